package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Packs a block of 1024 ints, seen as 32 rows of 32 columns, into fields that are a fixed number
 * of bits wide. Each vector lane is one column, so column c of the input only ever lands in column
 * c of the output. With width w, the output is w rows of 32 ints.
 */
public class VectorIntegerPacker {
    /**
     * MASKn keeps the low n bits and equals (1 << n) - 1. For example, MASK5 = 0x1F = 31. MASK0
     * keeps nothing.
     */
    public static final int MASK0 = 0x0;
    public static final int MASK1 = 0x1;
    public static final int MASK2 = 0x3;
    public static final int MASK3 = 0x7;
    public static final int MASK4 = 0xF;
    public static final int MASK5 = 0x1F;
    public static final int MASK6 = 0x3F;
    public static final int MASK7 = 0x7F;
    public static final int MASK8 = 0xFF;
    public static final int MASK9 = 0x1FF;
    public static final int MASK10 = 0x3FF;
    public static final int MASK11 = 0x7FF;
    public static final int MASK12 = 0xFFF;
    public static final int MASK13 = 0x1FFF;
    public static final int MASK14 = 0x3FFF;
    public static final int MASK15 = 0x7FFF;
    public static final int MASK16 = 0xFFFF;
    public static final int MASK17 = 0x1FFFF;
    public static final int MASK18 = 0x3FFFF;
    public static final int MASK19 = 0x7FFFF;
    public static final int MASK20 = 0xFFFFF;
    public static final int MASK21 = 0x1FFFFF;
    public static final int MASK22 = 0x3FFFFF;
    public static final int MASK23 = 0x7FFFFF;
    public static final int MASK24 = 0xFFFFFF;
    public static final int MASK25 = 0x1FFFFFF;
    public static final int MASK26 = 0x3FFFFFF;
    public static final int MASK27 = 0x7FFFFFF;
    public static final int MASK28 = 0xFFFFFFF;
    public static final int MASK29 = 0x1FFFFFFF;
    public static final int MASK30 = 0x3FFFFFFF;
    public static final int MASK31 = 0x7FFFFFFF;

    /**
     * Width 0 has no bits to store, so no output element is written and output keeps its previous
     * contents.
     */
    public static void pack0(int[] input, int[] output) {
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / stride; ++i) {
        }
    }

    // The 1024 inputs are 32 rows of 32 ints; rows are taken in the interleaved
    // order 0,4,...,28, 2,6,...,30, 1,5,...,29, 3,7,...,31.
    public static void pack1(int[] input, int[] output) {
        // Lanes per vector. A 32-byte (256-bit) vector gives 32 * 8 / 32 = 8 lanes. The loop
        // covers all 32 columns only when this count divides 32. With 8 lanes that is 4 passes of
        // 8 columns each.
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        IntVector src;

        // tmp builds one packed output word per lane. It must be written out before a new word
        // starts.
        IntVector tmp;
        // input must hold at least 1024 ints and output at least 32. Otherwise fromArray or
        // intoArray throws IndexOutOfBoundsException.
        for (int i = 0; i < 32 / stride; ++i) {
            // Row r starts at r * 1024 / 32 = r * 32. The first field has shift 0, so tmp starts
            // from it and needs no zeroing.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0*1024/32 + i*stride);
            // Masking stops bits above the width from spilling into neighbouring fields. Those
            // higher bits are silently lost, so -1 packs as 1.
            src = src.and(MASK1);
            tmp = src;

            // Row 4 begins at 4 * 32 = 128 and goes into bit 1.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 4*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 8*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 12*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 16*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 20*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 24*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 28*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));

            // The second quarter of the order starts here at bit 8. An unpacker must read bits in
            // this same row order or values come back in the wrong rows.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 2*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 6*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 10*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 14*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 18*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 22*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 26*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 30*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 1*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 5*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 9*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 13*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 17*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 21*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 25*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 29*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 3*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 7*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 11*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 15*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 19*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 23*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 27*1024/32 + i*stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 31*1024/32 + i*stride);
            src = src.and(MASK1);
            // Row 31 fills bit 31, the sign bit, so packed words can be negative.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));

            // All 32 rows fit in one word per column, so this is the only output row written:
            // output[0..31].
            tmp.intoArray(output, 0*1024/32 + i*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1);
        }
    }

    /**
     * Two bits per value give 16 fields per word. The 32 rows therefore fill exactly two output
     * rows, output[0..63], and input must hold at least 1024 ints.
     */
    public static void pack2(int[] input, int[] output) {
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        IntVector src;

        IntVector tmp;
        for (int i = 0; i < 32 / stride; ++i) {
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0*1024/32 + i*stride);
            // Bits above the low two are dropped so they cannot overwrite the next field. For
            // example, an input of 7 packs as 3.
            src = src.and(MASK2);
            tmp = src;

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 4*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 8*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 12*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 16*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 20*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 24*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 28*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));

            // Row 2 begins at 64 and takes bits 16-17. After row 30, this word is full.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 2*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 6*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 10*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 14*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 18*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 22*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 26*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 30*1024/32 + i*stride);
            src = src.and(MASK2);
            // Row 30 takes bits 30-31, the top of the word. No space remains, so the next value
            // must start a new word.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));

            // The first word, holding the even rows in the shown order, goes to output row 0
            // before the odd rows are read.
            tmp.intoArray(output, 0*1024/32 + i*stride);
            // src holds a 2-bit value, so shifting right by 2 leaves zero and tmp starts the
            // second word empty. Because 32 is a multiple of 2, no field straddles two words and
            // there is never a carry.
            tmp = src.lanewise(VectorOperators.LSHR, 2);
            // The odd rows 1, 5, ..., 29 followed by 3, 7, ..., 31 fill the second word, starting
            // again at shift 0.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 1*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 5*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 9*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 13*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 17*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 21*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 25*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 29*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));

            // Row 3 begins at 96 and takes bits 16-17 of the second word.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 3*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 7*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 11*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 15*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 19*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 23*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 27*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 31*1024/32 + i*stride);
            src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));

            // The second word goes to output row 1, which starts at 1 * 32 = 32. For column c this
            // is output[32 + c].
            tmp.intoArray(output, 1*1024/32 + i*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
        }
    }

}
