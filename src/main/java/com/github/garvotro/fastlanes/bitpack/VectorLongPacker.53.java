package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

// Packs the low 60 bits of each of 1024 input values into 960 output longs
// using vector shifts and masks.
public class VectorLongPacker {
    /**
     * Input is read as 64 rows of 16 longs, with row r and column c at input[16 * r + c]. Output
     * is written as 60 rows of 16 longs, so input needs at least 1024 elements and output at least
     * 960, or a vector load or store throws IndexOutOfBoundsException. Each column is packed on
     * its own: its 64 values form a 3840-bit stream (64 * 60 = 60 * 64) spread over the 60 output
     * rows of that column. Input rows are taken in the order 0, 8, ..., 56, then 4, 12, ..., 60,
     * then 2, 10, ..., 58, then 6, ..., 62, then 1, 9, ..., 57, then 5, ..., 61, then 3, ..., 59,
     * then 7, ..., 63, so an unpacker must follow the same order. Only bits 0..59 of each input
     * are kept; higher bits are dropped without notice.
     */
    public static void pack60(long[] input, long[] output) {
        // number of 64-bit lanes in the preferred vector shape
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Each pass handles stride adjacent columns; with 256-bit vectors that is 4 passes of 4
        // columns. 16 / stride is integer division, so all 16 columns are covered only when stride
        // divides 16.
        for(int i=0; i < 16 / stride; i++){
            LongVector tmp = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // 1152921504606846975 is 2^60 - 1, so only bits 0..59 survive. Without this mask, bits
            // 60..63 of a value would be OR-ed over the low bits of the next value in the same
            // word, and the later right shift would carry them into the following word as well.
            tmp = tmp.and(1152921504606846975L);

            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and(1152921504606846975L);
            // Only the next value's low 4 bits fit, in bits 60..63 of output row 0. LSHL discards
            // its other 56 bits, which the right shift below picks up.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
            tmp.intoArray(output, 0 + i * stride);

            // LSHR is a logical shift, so the carried part (bits 4..59 of the previous value)
            // lands in bits 0..55 with zeros above it. That leaves bits 56..63 free for the next
            // value's low 8 bits.
            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and(1152921504606846975L);
            // From here on the pattern is fixed. Word j of a 15-word group holds the previous
            // value shifted right by 4 * j, OR-ed with the next value shifted left by 60 - 4 * j,
            // so every word is filled exactly. For example, j = 3 carries 48 bits (shift right 12)
            // and adds 16 new bits (shift left 48).
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
            // Output row k of a column is stored at 16 * k plus the column, so stores from
            // different passes never overlap.
            tmp.intoArray(output, 16 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
            tmp.intoArray(output, 32 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 12);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
            tmp.intoArray(output, 48 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(output, 64 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 20);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
            tmp.intoArray(output, 80 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(output, 96 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 28);
            // After eight values the input jumps from row 56 back to row 4, while the bit stream
            // continues without a break into output row 7.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 112 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 32);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 128 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 36);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 144 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 40);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 160 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 44);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 176 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 48);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 192 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 52);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 208 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 56);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and(1152921504606846975L);
            // The 16th value of the group, shifted left by 4, fills bits 4..63 exactly. The group
            // therefore ends on a word boundary: 16 values * 60 bits = 15 words * 64 bits.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 224 + i * stride);

            // Every value was masked to 60 bits, so shifting it right by 60 gives zero. The new
            // word therefore starts empty, and the next 16-value group begins at bit 0.
            tmp = src.lanewise(VectorOperators.LSHR, 60);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and(1152921504606846975L);
            // A shift of 0 leaves this value unchanged in bits 0..59. It is the first value of the
            // second 16-value group, taken from input row 2, and its successor from row 10
            // supplies bits 60..63 below.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
            tmp.intoArray(output, 240 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
            tmp.intoArray(output, 256 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
            tmp.intoArray(output, 272 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 12);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
            tmp.intoArray(output, 288 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(output, 304 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 20);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
            tmp.intoArray(output, 320 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(output, 336 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 28);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 352 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 32);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 368 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 36);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 384 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 40);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 400 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 44);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 416 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 48);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 432 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 52);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 448 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 56);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 464 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 60);
            // The third 16-value group starts at output row 30 and reads input rows 1, 9, ..., 57
            // and then 5, 13, ..., 61.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
            tmp.intoArray(output, 480 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
            tmp.intoArray(output, 496 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
            tmp.intoArray(output, 512 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 12);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
            tmp.intoArray(output, 528 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(output, 544 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 20);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
            tmp.intoArray(output, 560 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(output, 576 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 28);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 592 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 32);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 608 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 36);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 624 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 40);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 640 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 44);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 656 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 48);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 672 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 52);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 688 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 56);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 704 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 60);
            // The last group fills output rows 45..59 from input rows 3, 11, ..., 59 and then 7,
            // 15, ..., 63.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
            tmp.intoArray(output, 720 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
            tmp.intoArray(output, 736 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
            tmp.intoArray(output, 752 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 12);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
            tmp.intoArray(output, 768 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(output, 784 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 20);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
            tmp.intoArray(output, 800 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(output, 816 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 28);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 832 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 32);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 848 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 36);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 864 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 40);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 880 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 44);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 896 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 48);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 912 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 52);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 928 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 56);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
            src = src.and(1152921504606846975L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            // This writes output row 59 (944 = 59 * 16), the last row. The value from input row 63
            // fills bits 4..63, so no bits are left over.
            tmp.intoArray(output, 944 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 60);
        }
    }
}
