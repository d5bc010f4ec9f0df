package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

// Packs the low 47 bits of each of 1024 input values into 752 output words
// using vector operations.
public class VectorLongPacker {

    /**
     * Input must hold at least 1024 longs and output at least 752, or fromArray or intoArray
     * throws IndexOutOfBoundsException; any words stored before the throw stay written. Only
     * output[0..751] is written, and each of those words is overwritten whole, so output need not
     * be cleared first. Input is only read. Bits 47 and up of each value are dropped, so negative
     * values or values of 2^47 or more lose their high bits.
     */
    public static void pack47(long[] input, long[] output) {
        // stride is the number of long lanes in the preferred vector: a 256-bit vector gives 32 *
        // 8 / 64 = 4, and a 512-bit one gives 8.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;

        // Input is handled as 64 rows of 16 columns and output as 47 rows of 16. Each pass covers
        // stride adjacent columns, so 256-bit vectors take 4 passes of 4 lanes. Lane counts are
        // powers of two, so up to 16 lanes the passes cover columns 0 to 15 exactly; a vector of
        // more than 16 longs would give 0 passes. Lanes never mix, so each column's 64 values land
        // only in that column's 47 words: 64 * 47 = 3008 bits = 47 * 64.
        for (int lane = 0; lane < 16 / stride; lane++) {
            // Rows are taken in groups by row number mod 8, in the order 0, 4, 2, 6, 1, 5, 3, 7;
            // each group runs, for example, 0, 8, 16, ..., 56. Any reader of this layout must walk
            // the values in this same order.
            LongVector src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + lane * stride);
            // Masking to 47 bits stops a value's higher bits from being ORed into the slot of the
            // next value.
            src0 = src0.and(0x7fff_ffffffffL);
            LongVector tmp0 = src0;
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            // Word 0 holds row 0 in bits 0 to 46 and the low 17 bits of row 8 in bits 47 to 63.
            // The left shift drops row 8's other 30 bits. Each LSHL amount below is the bit where
            // that value starts in the word being built.
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 47));
            tmp0.intoArray(output, 0 + lane * stride);
            // The 30 bits of row 8 that did not fit start the next word at bit 0, so the right
            // shift is 64 - 47 = 17. After every store, the LSHR amount is 64 minus the start bit
            // of the value that overflowed. LSHR is unsigned, but masked values are non-negative
            // anyway.
            tmp0 = src0.lanewise(VectorOperators.LSHR, 17);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 30));
            tmp0.intoArray(output, 16 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 34);
            // Word 16 ends with 34 bits of row 16, leaving 13 bits. Row 24 placed at bit 13 ends
            // at bit 59, so it fits whole and no store falls between these two loads.
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 13));
            // Row 32 is split. Its low 4 bits fill bits 60 to 63 of word 32, and its other 43 bits
            // move down by 4 into word 48.
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 60));
            tmp0.intoArray(output, 32 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 4);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 43));
            tmp0.intoArray(output, 48 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 21);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 26));
            tmp0.intoArray(output, 64 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 38);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 9));
            // Here the order jumps from row 56 to row 4. tmp0 still holds the carried bits, so the
            // bit stream in each column runs on without a gap.
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 56));
            tmp0.intoArray(output, 80 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 8);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 39));
            tmp0.intoArray(output, 96 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 25);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 22));
            tmp0.intoArray(output, 112 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 42);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 5));
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 52));
            tmp0.intoArray(output, 128 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 12);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 35));
            tmp0.intoArray(output, 144 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 29);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 18));
            tmp0.intoArray(output, 160 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 46);
            // Row 60 at bit 1 ends at bit 47, so it fits whole; row 2 then starts at bit 48 of the
            // same word.
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 1));
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 48));
            tmp0.intoArray(output, 176 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 16);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 31));
            tmp0.intoArray(output, 192 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 33);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 14));
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 61));
            tmp0.intoArray(output, 208 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 3);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 44));
            tmp0.intoArray(output, 224 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 20);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 27));
            tmp0.intoArray(output, 240 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 37);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 10));
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 57));
            tmp0.intoArray(output, 256 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 7);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 40));
            tmp0.intoArray(output, 272 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 24);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 23));
            tmp0.intoArray(output, 288 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 41);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 6));
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 53));
            tmp0.intoArray(output, 304 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 11);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 36));
            tmp0.intoArray(output, 320 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 28);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 19));
            tmp0.intoArray(output, 336 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 45);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 2));
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 49));
            tmp0.intoArray(output, 352 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 15);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 32));
            tmp0.intoArray(output, 368 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 32);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 15));
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 62));
            tmp0.intoArray(output, 384 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 2);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 45));
            tmp0.intoArray(output, 400 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 19);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 28));
            tmp0.intoArray(output, 416 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 36);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 11));
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 58));
            tmp0.intoArray(output, 432 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 6);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 41));
            tmp0.intoArray(output, 448 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 23);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 24));
            tmp0.intoArray(output, 464 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 40);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 7));
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 54));
            tmp0.intoArray(output, 480 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 10);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 37));
            tmp0.intoArray(output, 496 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 27);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 20));
            tmp0.intoArray(output, 512 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 44);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 3));
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 50));
            tmp0.intoArray(output, 528 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 14);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 33));
            tmp0.intoArray(output, 544 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 31);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 16));
            // At a shift of 63 only bit 0 of row 11 lands in the top bit of word 560. Its other 46
            // bits carry into word 576 through the right shift by 1.
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 63));
            tmp0.intoArray(output, 560 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 1);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 46));
            tmp0.intoArray(output, 576 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 18);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 29));
            tmp0.intoArray(output, 592 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 35);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 12));
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 59));
            tmp0.intoArray(output, 608 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 5);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 42));
            tmp0.intoArray(output, 624 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 22);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 25));
            tmp0.intoArray(output, 640 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 39);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 8));
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 55));
            tmp0.intoArray(output, 656 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 9);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 38));
            tmp0.intoArray(output, 672 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 26);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 21));
            tmp0.intoArray(output, 688 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 43);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 4));
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 51));
            tmp0.intoArray(output, 704 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 13);
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 34));
            tmp0.intoArray(output, 720 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 30);
            // Row 63 starts at bit 17 and ends at bit 63, so word 736 fills exactly and no bits
            // are left over for a 48th word.
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + lane * stride);
            src0 = src0.and(0x7fff_ffffffffL);
            tmp0 = tmp0.or(src0.lanewise(VectorOperators.LSHL, 17));
            tmp0.intoArray(output, 736 + lane * stride);
            tmp0 = src0.lanewise(VectorOperators.LSHR, 47);
        }
    }
}
