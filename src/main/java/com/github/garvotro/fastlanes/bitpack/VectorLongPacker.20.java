package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.LongVector.SPECIES_PREFERRED;
import static jdk.incubator.vector.LongVector.fromArray;
import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.LongVector;

/**
 * Packs with 16 independent lanes: the value at input[row * 16 + lane] only ever lands in
 * output[word * 16 + lane], so lanes never mix and the vector width changes only how many lanes
 * one iteration handles, not the packed layout.
 */
public class VectorLongPacker {

    // Packs 1024 values of 23 bits each from input into 368 longs of output.
    static public void pack23(long[] input, long[] output) {
        // Number of long lanes per vector. For example, a 256-bit vector gives 256 / 64 = 4 lanes
        // and a 512-bit vector gives 8.
        int stride = SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 64;
        // Each iteration handles one group of stride lanes, so stride must divide 16 for the
        // iterations to cover exactly lanes 0 to 15. For example, 4 lanes give 16 / 4 = 4
        // iterations.
        for (int i = 0; i < 16 / stride; ++i) {
            // Both arrays are indexed without checks of their own, so input needs at least 1024
            // elements and output at least 368. Otherwise the vector load or store throws
            // IndexOutOfBoundsException.
            LongVector src = fromArray(SPECIES_PREFERRED, input, 0 + i * stride);
            // The mask keeps only the low 23 bits, so larger or negative inputs are truncated
            // instead of spilling into the neighbouring fields when they are ORed together.
            src = src.and(0x7fffffL);
            LongVector tmp = src;

            src = fromArray(SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 23L));

            src = fromArray(SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 46L));
            // Output words are written once each, in order 0, 16, 32 and so on up to 352. That
            // makes 23 rows of 16 words, since 23 * 16 = 368.
            tmp.intoArray(output, 0 + i * stride);
            // The value at shift 46 has only 64 - 46 = 18 of its 23 bits in word 0. Shifting right
            // by 18 carries the other 5 bits into the next word, which is why the next value goes
            // in at shift 5.
            tmp = src.lanewise(LSHR, 18L);
            src = fromArray(SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 5L));

            src = fromArray(SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 28L));

            src = fromArray(SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 51L));
            tmp.intoArray(output, 16 + i * stride);
            // The value at shift 51 has 13 bits in the previous word, so 10 bits carry over and
            // the next value starts at shift 10.
            tmp = src.lanewise(LSHR, 13L);
            src = fromArray(SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 10L));

            src = fromArray(SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 33L));

            // Rows of 16 inputs are not read in sequence. Rows 0, 8, ... 56 come first, then 4,
            // 12, ... 60, then the groups starting at 2, 6, 1, 5, 3 and 7. An unpacker must
            // restore values in exactly this order.
            src = fromArray(SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 56L));
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(LSHR, 8L);
            src = fromArray(SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 15L));

            src = fromArray(SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 38L));

            src = fromArray(SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 61L));
            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(LSHR, 3L);
            src = fromArray(SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 20L));

            src = fromArray(SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 43L));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(LSHR, 21L);
            src = fromArray(SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 2L));

            src = fromArray(SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 25L));

            src = fromArray(SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 48L));
            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(LSHR, 16L);
            src = fromArray(SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 7L));

            src = fromArray(SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 30L));

            src = fromArray(SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 53L));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(LSHR, 11L);
            src = fromArray(SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 12L));

            src = fromArray(SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 35L));

            src = fromArray(SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 58L));
            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(LSHR, 6L);
            src = fromArray(SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 17L));

            src = fromArray(SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 40L));

            src = fromArray(SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 63L));
            tmp.intoArray(output, 128 + i * stride);
            // Shift 63 leaves room for only 1 bit of this value. The remaining 22 bits carry over,
            // and the next value is placed at shift 22.
            tmp = src.lanewise(LSHR, 1L);
            src = fromArray(SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 22L));

            src = fromArray(SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 45L));
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(LSHR, 19L);
            src = fromArray(SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 4L));

            src = fromArray(SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 27L));

            src = fromArray(SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 50L));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(LSHR, 14L);
            src = fromArray(SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 9L));

            src = fromArray(SPECIES_PREFERRED, input, 16 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 32L));

            src = fromArray(SPECIES_PREFERRED, input, 144 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 55L));
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(LSHR, 9L);
            src = fromArray(SPECIES_PREFERRED, input, 272 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 14L));

            src = fromArray(SPECIES_PREFERRED, input, 400 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 37L));

            src = fromArray(SPECIES_PREFERRED, input, 528 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 60L));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(LSHR, 4L);
            src = fromArray(SPECIES_PREFERRED, input, 656 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 19L));

            src = fromArray(SPECIES_PREFERRED, input, 784 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 42L));
            tmp.intoArray(output, 208 + i * stride);
            tmp = src.lanewise(LSHR, 22L);
            src = fromArray(SPECIES_PREFERRED, input, 912 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 1L));

            src = fromArray(SPECIES_PREFERRED, input, 80 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 24L));

            src = fromArray(SPECIES_PREFERRED, input, 208 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 47L));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(LSHR, 17L);
            src = fromArray(SPECIES_PREFERRED, input, 336 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 6L));

            src = fromArray(SPECIES_PREFERRED, input, 464 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 29L));

            src = fromArray(SPECIES_PREFERRED, input, 592 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 52L));
            tmp.intoArray(output, 240 + i * stride);
            tmp = src.lanewise(LSHR, 12L);
            src = fromArray(SPECIES_PREFERRED, input, 720 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 11L));

            src = fromArray(SPECIES_PREFERRED, input, 848 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 34L));

            src = fromArray(SPECIES_PREFERRED, input, 976 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 57L));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(LSHR, 7L);
            src = fromArray(SPECIES_PREFERRED, input, 48 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 16L));

            src = fromArray(SPECIES_PREFERRED, input, 176 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 39L));

            src = fromArray(SPECIES_PREFERRED, input, 304 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 62L));
            tmp.intoArray(output, 272 + i * stride);
            tmp = src.lanewise(LSHR, 2L);
            src = fromArray(SPECIES_PREFERRED, input, 432 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 21L));

            src = fromArray(SPECIES_PREFERRED, input, 560 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 44L));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(LSHR, 20L);
            src = fromArray(SPECIES_PREFERRED, input, 688 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 3L));

            src = fromArray(SPECIES_PREFERRED, input, 816 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 26L));

            src = fromArray(SPECIES_PREFERRED, input, 944 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 49L));
            tmp.intoArray(output, 304 + i * stride);
            tmp = src.lanewise(LSHR, 15L);
            src = fromArray(SPECIES_PREFERRED, input, 112 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 8L));

            src = fromArray(SPECIES_PREFERRED, input, 240 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 31L));

            src = fromArray(SPECIES_PREFERRED, input, 368 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 54L));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(LSHR, 10L);
            src = fromArray(SPECIES_PREFERRED, input, 496 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 13L));

            src = fromArray(SPECIES_PREFERRED, input, 624 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 36L));

            src = fromArray(SPECIES_PREFERRED, input, 752 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 59L));
            tmp.intoArray(output, 336 + i * stride);
            tmp = src.lanewise(LSHR, 5L);
            src = fromArray(SPECIES_PREFERRED, input, 880 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 18L));

            src = fromArray(SPECIES_PREFERRED, input, 1008 + i * stride);
            src = src.and(0x7fffffL);
            tmp = tmp.or(src.lanewise(LSHL, 41L));
            // The last value sits at shift 41 and ends exactly at bit 41 + 23 = 64, so the final
            // word is completely filled. In total, 1024 * 23 = 23552 bits equals 368 * 64, with no
            // padding.
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(LSHR, 23L);
        }
    }
}
