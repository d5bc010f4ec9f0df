package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-packs blocks of 1024 longs into 14-bit fields, 64 values per 14 output longs. A block's
 * input must hold at least 1024 longs and the output at least 224 (14 rows of 16).
 */
public class VectorLongPacker {

    // Packs 14-bit values from a long array into an output array using the preferred vector species.
    public static void pack14(long[] input, long[] output) {
        // src holds the current masked input vector; tmp builds the output word, and after each
        // store it carries the bits of the last value that did not fit.
        LongVector src;
        LongVector tmp;
        // Number of long lanes in the preferred species, e.g. 512-bit vectors give 512 / 64 = 8
        // lanes.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // The block is 16 columns wide, so this runs 16 / stride times (8 lanes gives 2 passes, 4
        // lanes gives 4). Each pass packs its own lane columns. If stride were above 16 the body
        // would never run, and a stride that does not divide 16 would leave the last columns
        // unwritten.
        for (int i = 0; i < 1024 / 64 / stride; ++i) {

            // Input row r starts at r * 16, and the lane offset i * stride picks the columns. The
            // highest read is 126 * 8 + 15 = 1023, so a shorter input makes fromArray throw
            // IndexOutOfBoundsException.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // Masking keeps only the low 14 bits, so larger or negative inputs lose their high
            // bits. It also keeps a value from spilling into its neighbours' fields.
            src = src.and((1L << 14) - 1);
            tmp = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            // Only 8 of the 14 bits fit at shift 56 (56 + 14 = 70 > 64). The top 6 bits are cut
            // off here and carried below.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));

            // Output row j starts at j * 16 and uses the same lane columns as the input rows.
            tmp.intoArray(output, 0 + i * stride);
            // The logical right shift by 8 brings the 6 overflow bits down to bit 0, and the next
            // value goes in at shift 6. Each spill works the same way: shift 62 carries 12 bits,
            // 60 carries 10, 54 carries 4, 52 carries 2 and 58 carries 8.
            tmp = src.lanewise(VectorOperators.LSHR, 8);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));

            // Input rows are not taken in order. The rows go 0, 8, 16, ... 56, then 4, 12, ...,
            // then 2, 6, ... and 6 + 8k. The unpacking side must read the fields back in this same
            // sequence, or values come back in the wrong places.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 8 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 24 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));

            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 40 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 56 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 72 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 88 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));

            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 104 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 120 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 4 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 20 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 36 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));

            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 52 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 68 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 84 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 100 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));

            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 116 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 12 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 28 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 44 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 60 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));

            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 76 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 92 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 108 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 124 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));

            // Shift 50 fills bits 50..63 exactly (50 + 14 = 64), so 32 values end on a word
            // boundary: 32 * 14 = 448 = 7 * 64.
            tmp.intoArray(output, 96 + i * stride);
            // Shifting right by 14 clears every bit, so the carry here is always zero. The second
            // half therefore starts fresh at shift 0.
            tmp = src.lanewise(VectorOperators.LSHR, 14);

            // The second half repeats the same shift pattern on input rows shifted by one (1, 9,
            // 17, ...), writing output rows 7 to 13.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 2 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 18 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 34 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 50 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 66 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));

            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 82 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 98 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 114 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 10 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 26 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));

            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 42 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 58 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 74 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 90 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));

            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 106 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 122 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 6 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 22 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 38 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));

            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 54 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 70 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 86 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 102 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));

            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 118 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 14 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 30 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 46 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 62 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));

            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 78 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 94 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 110 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 126 * 8 + i * stride);
            src = src.and((1L << 14) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));

            tmp.intoArray(output, 208 + i * stride);
            // This carry is always zero and is dropped. All 64 rows of the pass have already been
            // written to output rows 0 to 13.
            tmp = src.lanewise(VectorOperators.LSHR, 14);

        }
    }
}
