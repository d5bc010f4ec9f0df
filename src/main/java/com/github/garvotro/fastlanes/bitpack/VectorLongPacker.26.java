package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Fully unrolled bit-packing for 64-bit values. Any unpacker must read the rows in exactly the
 * order used here and apply the same shift amounts, or it will decode different values.
 */
public class VectorLongPacker {

    // Packs the low 30 bits of each of the 1024 input values into 480 longs of output,
    // working on the 16 interleaved lanes one vector at a time.
    public static void pack30(long[] input, long[] output) {
        // number of long lanes in one preferred vector
        int stride =
                LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;
        // There are 16 / stride passes, for example 4 passes of 4 longs with 256-bit vectors. The
        // stride is a power of two, so whenever it is at most 16 the passes cover lanes 0 to 15
        // exactly. A preferred vector wider than 16 longs gives 0 passes and writes nothing.
        for (int i = 0; i < 16 / stride; i++) {
            // Input index is row * 16 + lane, so each lane packs one column of 64 values. Reads
            // reach 1008 + 15 = 1023 and writes reach 464 + 15 = 479. The input must therefore
            // hold at least 1024 longs and the output at least 480, or fromArray/intoArray throws
            // IndexOutOfBoundsException.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // 1073741823 is 2^30 - 1. Masking drops bits 30 to 63, so a larger or negative value
            // keeps only its low 30 bits and can never spill into a neighbouring field.
            src = src.and(1073741823L);
            LongVector tmp = src;
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and(1073741823L);
            // The second value takes bits 30 to 59 of the same word.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and(1073741823L);
            // Only the low 4 bits of this value fit, at bits 60 to 63. The left shift discards its
            // upper 26 bits, and the right shift by 4 below recovers them.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60L));
            // Word k of a lane goes to output[16 * k + lane], so each lane's words are interleaved
            // with a step of 16, the same layout as the input. Per lane this is 64 values * 30
            // bits = 1920 bits = 30 words.
            tmp.intoArray(output, 0 + i * stride);
            // src still holds the value that straddles the word boundary, so its remaining upper
            // 26 bits become the low bits of the next word. Every carry shift and the left shift
            // that follows it sum to 30 (here 4 + 26). This lets each word be filled completely
            // with no gap between fields.
            tmp = src.lanewise(VectorOperators.LSHR, 4L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56L));
            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52L));
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18L));
            // Rows are taken in the order 0, 8, 16 ... 56, then 4, 12 ... 60, then 2, 10 ... 58,
            // then 6, 14 ... 62. The second half uses the odd rows 1, 9 ... in the same pattern.
            // Changing this order changes the packed format.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44L));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40L));
            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36L));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and(1073741823L);
            // The carry into this word is only 2 bits. The word therefore holds pieces of four
            // values: 2 + 30 + 30 + 2 = 64 bits.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62L));
            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58L));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54L));
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50L));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46L));
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42L));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38L));
            tmp.intoArray(output, 208 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34L));
            tmp.intoArray(output, 224 + i * stride);
            // After 32 values the lane has used 32 * 30 = 960 bits, exactly 15 words. This shift
            // of a 30-bit value therefore yields 0, and the next word starts on a clean boundary.
            // From here on the second half repeats the first half's shift amounts word for word.
            tmp = src.lanewise(VectorOperators.LSHR, 30L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            src = src.and(1073741823L);
            // A shift of 0 keeps the step uniform with the others; this value occupies bits 0 to
            // 29 of the new word.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60L));
            tmp.intoArray(output, 240 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56L));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52L));
            tmp.intoArray(output, 272 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44L));
            tmp.intoArray(output, 304 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40L));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36L));
            tmp.intoArray(output, 336 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62L));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58L));
            tmp.intoArray(output, 368 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54L));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50L));
            tmp.intoArray(output, 400 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46L));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42L));
            tmp.intoArray(output, 432 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38L));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
            src = src.and(1073741823L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34L));
            tmp.intoArray(output, 464 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30L);
        }
    }

}
