package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

public class VectorIntegerPacker {

    /**
     * Packs 1024 values, keeping the low 30 bits of each, into 960 ints of the interleaved lane layout.
     *
     * @param input  1024 values to pack
     * @param output receives the packed words
     */
    public static void pack30(int[] input, int[] output) {
        // Number of 32-bit lanes in the preferred vector species. For example, this is 8 for
        // 256-bit vectors and 16 for 512-bit ones. Each vector covers that many adjacent columns
        // of a 32-column row.
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        // Each pass packs stride of the 32 columns. With 8 lanes this runs 4 times, covering
        // columns 0-7, 8-15, 16-23 and 24-31. Columns never share output bits, so the passes are
        // independent. The last pass reads up to input[1023] and writes up to output[959]. With
        // shorter arrays, fromArray or intoArray throws IndexOutOfBoundsException, and output may
        // already be partly written by then.
        for (int i = 0; i < 32 / stride; i++) {
            // Input is read as 32 rows of 32 values, with row r starting at r*32. Rows are
            // consumed in the order 0,4,...,28, then 2,6,...,30, then 1,5,...,29, then 3,7,...,31.
            // Unpacking has to follow this same order.
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // Keeping only the low 30 bits stops a negative or oversized value from setting bits
            // 30-31 of this word, which belong to the next value. Any higher bits are dropped
            // without error.
            src = src.and((1 << 30) - 1);
            // tmp accumulates the current output word for each lane. Row 0 fills its bits 0-29.
            IntVector tmp = src;
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and((1 << 30) - 1);
            // The low 2 bits of row 4 land in bits 30-31, completing word 0. The left shift
            // discards the rest of row 4.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
            // Output word k of every column is stored as row k, at output[k*32 + column]. This
            // pass writes the stride words starting at output[i*stride].
            tmp.intoArray(output, 0 + i * stride);
            // The 28 bits of row 4 not yet stored carry into bits 0-27 of the next word.
            tmp = src.lanewise(VectorOperators.LSHR, 2);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and((1 << 30) - 1);
            // Each step places the next value 2 bits lower, because the carry grows by 2 bits per
            // word. Left shifts fall 30, 28, 26 ... 2 while right shifts rise 2, 4 ... 30. For
            // example, word 1 holds row 4 bits 2-29 in bits 0-27 and row 8 bits 0-3 in bits 28-31.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14);
            // After row 28 the order continues with row 2, at offset 64.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 448 + i * stride);
            // After 16 values, 16 * 30 = 480 bits fill exactly 15 words. This shift by 30
            // therefore leaves zero, and word 15 starts fresh with row 1 at bit 0.
            tmp = src.lanewise(VectorOperators.LSHR, 30);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and((1 << 30) - 1);
            // A shift by 0 keeps the step uniform with the others and leaves the value unchanged.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and((1 << 30) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 928 + i * stride);
            // The second half also ends on a word boundary: 32 values * 30 bits = 960 bits = 30
            // words. This last carry is zero and is not stored.
            tmp = src.lanewise(VectorOperators.LSHR, 30);
        }
    }

    /**
     * Packs 1024 values, keeping the low 31 bits of each, into 992 ints of the interleaved lane layout.
     *
     * @param input  1024 values to pack
     * @param output receives the packed words
     */
    public static void pack31(int[] input, int[] output) {
        // Lane count and column split match pack30. The last pass writes up to output[991], so
        // output needs at least 992 ints.
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / stride; i++) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // (1 << 31) - 1 wraps to Integer.MAX_VALUE (0x7FFFFFFF), so this mask clears only the
            // sign bit.
            src = src.and((1 << 31) - 1);
            IntVector tmp = src;
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and((1 << 31) - 1);
            // The low bit of row 4 lands in bit 31 of word 0, and its remaining 30 bits carry into
            // word 1.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and((1 << 31) - 1);
            // With 31-bit values the carry grows by 1 bit per word. Left shifts fall from 31 down
            // to 1 and right shifts rise from 1 up to 31. In total, 32 values * 31 bits = 992 bits
            // = 31 words, written as rows 0-30 of output.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15);
            // Unlike pack30, there is no boundary halfway through. Word 15 holds bits 15-30 of row
            // 30 in its low 16 bits and bits 0-15 of row 1 in its high 16 bits.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 17);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 19);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 21);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 23);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 25);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 27);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 29);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and((1 << 31) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 960 + i * stride);
            // A 31-bit value shifted right by 31 is zero, so the final carry holds nothing to
            // store.
            tmp = src.lanewise(VectorOperators.LSHR, 31);
        }
    }

}
