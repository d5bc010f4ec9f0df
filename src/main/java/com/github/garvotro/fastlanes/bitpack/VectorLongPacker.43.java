package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

// Vectorized routine that packs 64-bit longs into a compact 48-bit bit-packed layout.
public class VectorLongPacker {

    /**
     * Packs one block of 1024 values into 768 output longs, keeping the low 48 bits of each. Each
     * of the 16 columns is packed on its own: input[16*k + j] only ever lands in output[16*r + j]
     * with the same j, so each column squeezes 64 values into 48 words. The input must hold at
     * least 1024 longs and the output at least 768. Otherwise fromArray or intoArray throws
     * IndexOutOfBoundsException, possibly after part of the output was already written. Only
     * output[0..767] is written.
     */
    public static void pack48(long[] input, long[] output) {
        // Number of long lanes per hardware vector, e.g. a 256-bit species gives 32 * 8 / 64 = 4
        // and a 512-bit species gives 8.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

        // Low 48 bits set, 0x0000FFFFFFFFFFFF. Any higher bits of an input, including the sign of
        // a negative value, are dropped without error.
        long mask0 = (1L << (48 - 0)) - 1;

        // Walks the 16 columns of a row in chunks of stride, e.g. 16 / 4 = 4 passes with 4 lanes.
        // All 16 columns are covered only when stride divides 16. A species wider than 1024 bits
        // gives a stride above 16, so the loop body never runs and the output stays untouched.
        for (int i = 0; i < 1024 / 64 / stride; i++) {
            // Each load takes part of one 16-long input row starting at a multiple of 16. The 64
            // loads below visit every row from 0 to 1008 exactly once.
            LongVector tmp = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // Masking has to come before any shift. Without it, the upper 16 bits of one value
            // would be ORed over the bits of its neighbour in the same word.
            tmp = tmp.and(mask0);

            LongVector n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            n1 = n1.and(mask0);
            // Four 48-bit values fill exactly three 64-bit words (4 * 48 = 192 = 3 * 64). This
            // first word gets the first value in bits 0-47 and the low 16 bits of the second value
            // in bits 48-63. The rest of the second value falls off the top of the shift.
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            // Each stored word advances the output by one 16-long row, so consecutive words of the
            // same column are 16 apart.
            tmp.intoArray(output, 0 + i * stride);
            // Carries the 32 bits of the second value that did not fit. LSHR is an unsigned shift,
            // so no sign bits leak into the next word.
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            n1 = n1.and(mask0);
            // Second word: the 32-bit carry in bits 0-31 and the low 32 bits of the third value
            // above it.
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 16 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            n1 = n1.and(mask0);
            // Third word: the 16-bit carry in bits 0-15 and the whole fourth value in bits 16-63.
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 32 + i * stride);
            // The fourth value is at most 48 bits wide after masking, so this carry is always zero
            // and the next group of four starts on a fresh word.
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            n1 = n1.and(mask0);
            // Shifting by 0 and ORing into a zero carry makes this value the start of the next
            // word.
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            // Every eight input rows produce six output rows (8 * 48 = 6 * 64), and this pattern
            // repeats eight times over the block.
            tmp.intoArray(output, 48 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 64 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 80 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            // Input rows are not read in order. After the eight rows 0, 128, ..., 896 come the
            // eight rows starting at 64, then those starting at 32, 96, 16, 80, 48 and 112, each
            // stepping by 128. Any matching unpacker has to follow this same order to put values
            // back at their original indices.
            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 96 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 112 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 128 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 144 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 160 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 176 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 192 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 208 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 224 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 240 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 256 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 272 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 288 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 304 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 320 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 336 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 352 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 368 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 384 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 400 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 416 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 432 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 448 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 464 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 480 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 496 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 512 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 528 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 544 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 560 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 576 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 592 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 608 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 624 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 640 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 656 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 672 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 688 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 704 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 0));

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 720 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 16);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 736 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 32);

            n1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
            n1 = n1.and(mask0);
            tmp = tmp.or(n1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 752 + i * stride);
            tmp = n1.lanewise(VectorOperators.LSHR, 48);

        }
    }

}
