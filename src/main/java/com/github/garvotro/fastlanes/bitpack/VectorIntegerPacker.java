package com.github.garvotro.fastlanes.bitpack;

import java.util.Arrays;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;
import jdk.incubator.vector.VectorSpecies;

import static jdk.incubator.vector.IntVector.SPECIES_PREFERRED;
import static jdk.incubator.vector.IntVector.fromArray;
import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

/**
 * Packs a block of 1024 ints, seen as 32 rows of 32 columns, into fields that are a fixed number
 * of bits wide. Each vector lane is one column, so column c of the input only ever lands in column
 * c of the output. With width w, the output is w rows of 32 ints.
 */
@SuppressWarnings("Duplicates")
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

// Vectorized bit-packing routines pack3, pack4 and pack5, which pack blocks of 1024 ints
// into 3-, 4- and 5-bit fields using the preferred vector species.
    /**
     * Packs 1024 ints, read as 32 rows of 32, into 96 words: three output rows of 32 words each.
     * Output column c only takes input entries whose index mod 32 is c, so lanes never interact.
     * Rows are stored in the order 0,4,...,28, then 2,...,30, then 1,...,29, then 3,...,31, and an
     * unpacker has to follow the same order. input needs at least 1024 elements and output at
     * least 96, or fromArray/intoArray throws IndexOutOfBoundsException; only output[0..96) is
     * written.
     */
    public static void pack3(int[] input, int[] output) {
        // Lanes per vector: a 256-bit preferred species gives 256 / 32 = 8, a 512-bit one 16. The
        // loop bound assumes this divides 32.
        int jmp = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / Integer.SIZE;

        // Each iteration handles jmp adjacent columns through all 32 rows. With 8 lanes it runs 32
        // / 8 = 4 times, on columns 0-7, 8-15, 16-23 and 24-31. Nothing carries from one iteration
        // to the next.
        for (int i = 0; i < Integer.SIZE / jmp; i++) {
            IntVector src;
            IntVector tmp;

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * jmp);
            // The mask keeps only the low 3 bits, so larger or negative inputs are truncated
            // rather than rejected. The first value of each word goes in unshifted, and intoArray
            // overwrites the slot, so earlier output contents never mix in.
            tmp = src.and((1 << 3) - 1);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 3));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 6));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 9));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 12));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 15));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 18));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 21));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 24));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 27));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * jmp);
            // At shift 30 only the value's low 2 bits fit; its third bit is shifted out here and
            // picked up by the carry below.
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 30));

            tmp.intoArray(output, 0 + i * jmp);

            // carry the bits of the last value that did not fit into the previous word
            tmp = src.and((1 << 3) - 1).lanewise(VectorOperators.LSHR, 2);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * jmp);
            // The carried bit sits in bit 0, so this row starts at bit 1. Example: a row value of
            // 5 (binary 101) set bit 30 = 1 and bit 31 = 0 in the first word, and 5 >>> 2 = 1
            // lands in bit 0 here.
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 1));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 7));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 10));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 13));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 16));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 19));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 22));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 25));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 28));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * jmp);
            // Shift 31 keeps just this value's low bit; its upper two bits move to the next word.
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 31));

            tmp.intoArray(output, 32 + i * jmp);

            // LSHR is a logical shift, so zeros enter from the top; this puts the value's bits 1
            // and 2 into bits 0 and 1 of the third word, which is why the next shift is 2.
            tmp = src.and((1 << 3) - 1).lanewise(VectorOperators.LSHR, 1);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 2));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 5));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 11));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 14));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 17));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 20));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 23));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * jmp);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 26));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * jmp);
            // 29 + 3 = 32, so the third word ends exactly on a value boundary: 11 + 11 + 10 = 32
            // values per column, one for each row.
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 29));

            tmp.intoArray(output, 64 + i * jmp);

            tmp = src.and((1 << 3) - 1).lanewise(VectorOperators.LSHR, 3);

        }
    }

    /**
     * Same layout as pack3 with 4-bit fields. Eight values fill a word exactly, which gives four
     * output rows, so output needs at least 128 elements. Row order is again 0,4,...,28, then
     * 2,...,30, then 1,...,29, then 3,...,31.
     */
    public static void pack4(int[] input, int[] output) {
        int jmp = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / Integer.SIZE;

        for (int i = 0; i < Integer.SIZE / jmp; i++) {
            IntVector src;
            IntVector tmp;

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * jmp);
            tmp = src.and((1 << 4) - 1);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 12));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 16));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 20));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 24));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 28));

            tmp.intoArray(output, 0 + i * jmp);

            // A masked 4-bit value shifted right by 4 is always zero, so each new word starts
            // empty and the next value goes in at shift 0.
            tmp = src.and((1 << 4) - 1).lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 12));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 16));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 20));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 24));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 28));

            tmp.intoArray(output, 32 + i * jmp);

            tmp = src.and((1 << 4) - 1).lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 12));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 16));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 20));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 24));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 28));

            tmp.intoArray(output, 64 + i * jmp);

            tmp = src.and((1 << 4) - 1).lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 12));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 16));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 20));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 24));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * jmp);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 28));

            tmp.intoArray(output, 96 + i * jmp);

            tmp = src.and((1 << 4) - 1).lanewise(VectorOperators.LSHR, 4);

        }
    }

    /**
     * Same layout with 5-bit fields: 160 output words in five rows, so output needs at least 160
     * elements. The words hold 7, 6, 7, 6 and 6 values (32 per column), and values straddle the
     * first four word boundaries. Row order is 0,4,...,28, then 2,...,30, then 1,...,29, then
     * 3,...,31, as in the other widths.
     */
    public static void pack5(int[] input, int[] output) {
        int jmp = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / Integer.SIZE;

        for (int i = 0; i < Integer.SIZE / jmp; i++) {
            IntVector src;
            IntVector tmp;

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * jmp);
            tmp = src.and((1 << 5) - 1);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 5));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 10));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 15));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 20));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 25));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * jmp);
            // Shift 30 has room for only 2 of the 5 bits; the rest are shifted out here and
            // recovered by the carry below.
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 30));

            tmp.intoArray(output, 0 + i * jmp);

            // This must run before src is reloaded, because it takes the upper 3 bits of the row
            // just placed at shift 30; those bits fill bits 0 to 2 here, so the next value goes in
            // at shift 3.
            tmp = src.and((1 << 5) - 1).lanewise(VectorOperators.LSHR, 2);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 3));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 13));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 18));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 23));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * jmp);
            // At shift 28 four bits fit, and the fifth carries into bit 0 of the third word, hence
            // the shift of 1 that follows.
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 28));

            tmp.intoArray(output, 32 + i * jmp);

            tmp = src.and((1 << 5) - 1).lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 1));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 6));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 11));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 16));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 21));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 26));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * jmp);
            // Shift 31 keeps one bit; the other four carry into bits 0 to 3 of the fourth word.
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 31));

            tmp.intoArray(output, 64 + i * jmp);

            tmp = src.and((1 << 5) - 1).lanewise(VectorOperators.LSHR, 1);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 9));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 14));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 19));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 24));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * jmp);
            // At shift 29 three bits fit, and the top 2 carry, so the fifth word's first row value
            // sits at shift 2.
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 29));

            tmp.intoArray(output, 96 + i * jmp);

            tmp = src.and((1 << 5) - 1).lanewise(VectorOperators.LSHR, 3);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 2));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 7));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 12));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 17));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * jmp);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 22));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * jmp);
            // 27 + 5 = 32, so the fifth word ends exactly on a value boundary and all 32 rows of
            // this column are stored.
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 27));

            tmp.intoArray(output, 128 + i * jmp);

            tmp = src.and((1 << 5) - 1).lanewise(VectorOperators.LSHR, 5);

        }
    }

// Vectorized bit-packing of 1024-value int blocks into 6-bit and 7-bit fields,
// using the preferred vector species.
  /**
   * Packs 1024 ints into 192 ints of 6-bit fields, so val needs at least 1024 entries and out at
   * least 192. Each lane packs its own 32 values into 6 words. Lane l's word w lands at out[w * 32
   * + l]. The field order is fixed by the sequence of load offsets below, so reordering any step
   * changes the packed layout.
   */
  public static void pack6(int[] val, int[] out) {
    // This is the number of int lanes per vector. For example, 256-bit vectors give 8 lanes and 4
    // loop passes, and 512-bit vectors give 16 lanes and 2 passes. A power-of-two lane count
    // divides 32, so the passes cover all 32 lanes exactly.
    final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 32;

    // Each pass handles lanes i * stride up to i * stride + stride - 1. Lanes never exchange bits,
    // so passes can run in any order.
    for (int i = 0; i < 32 / stride; i++) {
      IntVector src_0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 0 + i * stride);
      // Only the low 6 bits are kept. Larger or negative inputs lose their high bits instead of
      // spilling into neighbouring fields.
      src_0 = src_0.and(63);

      IntVector tmp_0 = src_0;

      IntVector src_1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 128 + i * stride);
      src_1 = src_1.and(63);

      src_1 = src_1.lanewise(VectorOperators.LSHL, 6);
      tmp_0 = tmp_0.or(src_1);

      IntVector src_2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 256 + i * stride);
      src_2 = src_2.and(63);

      src_2 = src_2.lanewise(VectorOperators.LSHL, 12);
      tmp_0 = tmp_0.or(src_2);

      IntVector src_3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 384 + i * stride);
      src_3 = src_3.and(63);

      src_3 = src_3.lanewise(VectorOperators.LSHL, 18);
      tmp_0 = tmp_0.or(src_3);

      IntVector src_4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 512 + i * stride);
      src_4 = src_4.and(63);

      src_4 = src_4.lanewise(VectorOperators.LSHL, 24);
      tmp_0 = tmp_0.or(src_4);

      IntVector src_5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 640 + i * stride);
      src_5 = src_5.and(63);

      // src_5 stays unshifted: its high bits carry over into the next word
      tmp_0 = tmp_0.or(src_5.lanewise(VectorOperators.LSHL, 30));

      // Word 0 is full here. It holds 5 whole fields plus the low 2 bits of src_5.
      tmp_0.intoArray(out, 0 + i * stride);

      // The shift is logical, so no sign bits are pulled in. The 4 high bits of src_5 become bits
      // 0-3 of word 1. For example, 45 (101101) leaves 01 in bits 30-31 and carries 45 >>> 2 = 11
      // (1011).
      tmp_0 = src_5.lanewise(VectorOperators.LSHR, 2);

      IntVector src_7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 768 + i * stride);
      src_7 = src_7.and(63);

      src_7 = src_7.lanewise(VectorOperators.LSHL, 4);
      tmp_0 = tmp_0.or(src_7);

      IntVector src_8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 896 + i * stride);
      src_8 = src_8.and(63);

      src_8 = src_8.lanewise(VectorOperators.LSHL, 10);
      tmp_0 = tmp_0.or(src_8);

      // Rows are visited at base 0, then 64, 32 and 96, each stepping by 128. Any reader must
      // follow this same order.
      IntVector src_9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 64 + i * stride);
      src_9 = src_9.and(63);

      src_9 = src_9.lanewise(VectorOperators.LSHL, 16);
      tmp_0 = tmp_0.or(src_9);

      IntVector src_10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 192 + i * stride);
      src_10 = src_10.and(63);

      src_10 = src_10.lanewise(VectorOperators.LSHL, 22);
      tmp_0 = tmp_0.or(src_10);

      IntVector src_11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 320 + i * stride);
      src_11 = src_11.and(63);

      tmp_0 = tmp_0.or(src_11.lanewise(VectorOperators.LSHL, 28));

      tmp_0.intoArray(out, 32 + i * stride);

      // Only bits 0-3 of src_11 fit at 28-31. Its top 2 bits carry, so the next field starts at
      // shift 2.
      tmp_0 = src_11.lanewise(VectorOperators.LSHR, 4);

      IntVector src_13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 448 + i * stride);
      src_13 = src_13.and(63);

      src_13 = src_13.lanewise(VectorOperators.LSHL, 2);
      tmp_0 = tmp_0.or(src_13);

      IntVector src_14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 576 + i * stride);
      src_14 = src_14.and(63);

      src_14 = src_14.lanewise(VectorOperators.LSHL, 8);
      tmp_0 = tmp_0.or(src_14);

      IntVector src_15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 704 + i * stride);
      src_15 = src_15.and(63);

      src_15 = src_15.lanewise(VectorOperators.LSHL, 14);
      tmp_0 = tmp_0.or(src_15);

      IntVector src_16 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 832 + i * stride);
      src_16 = src_16.and(63);

      src_16 = src_16.lanewise(VectorOperators.LSHL, 20);
      tmp_0 = tmp_0.or(src_16);

      IntVector src_17 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 960 + i * stride);
      src_17 = src_17.and(63);

      tmp_0 = tmp_0.or(src_17.lanewise(VectorOperators.LSHL, 26));

      tmp_0.intoArray(out, 64 + i * stride);

      // src_17 exactly fills bits 26-31, so this carry is always zero. 3 words equal 16 fields (96
      // bits), so word 3 restarts the same shift pattern at bit 0.
      tmp_0 = src_17.lanewise(VectorOperators.LSHR, 6);

      IntVector src_19 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 32 + i * stride);
      src_19 = src_19.and(63);

      src_19 = src_19.lanewise(VectorOperators.LSHL, 0);
      tmp_0 = tmp_0.or(src_19);

      IntVector src_20 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 160 + i * stride);
      src_20 = src_20.and(63);

      src_20 = src_20.lanewise(VectorOperators.LSHL, 6);
      tmp_0 = tmp_0.or(src_20);

      IntVector src_21 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 288 + i * stride);
      src_21 = src_21.and(63);

      src_21 = src_21.lanewise(VectorOperators.LSHL, 12);
      tmp_0 = tmp_0.or(src_21);

      IntVector src_22 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 416 + i * stride);
      src_22 = src_22.and(63);

      src_22 = src_22.lanewise(VectorOperators.LSHL, 18);
      tmp_0 = tmp_0.or(src_22);

      IntVector src_23 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 544 + i * stride);
      src_23 = src_23.and(63);

      src_23 = src_23.lanewise(VectorOperators.LSHL, 24);
      tmp_0 = tmp_0.or(src_23);

      IntVector src_24 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 672 + i * stride);
      src_24 = src_24.and(63);

      tmp_0 = tmp_0.or(src_24.lanewise(VectorOperators.LSHL, 30));

      tmp_0.intoArray(out, 96 + i * stride);

      tmp_0 = src_24.lanewise(VectorOperators.LSHR, 2);

      IntVector src_26 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 800 + i * stride);
      src_26 = src_26.and(63);

      src_26 = src_26.lanewise(VectorOperators.LSHL, 4);
      tmp_0 = tmp_0.or(src_26);

      IntVector src_27 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 928 + i * stride);
      src_27 = src_27.and(63);

      src_27 = src_27.lanewise(VectorOperators.LSHL, 10);
      tmp_0 = tmp_0.or(src_27);

      IntVector src_28 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 96 + i * stride);
      src_28 = src_28.and(63);

      src_28 = src_28.lanewise(VectorOperators.LSHL, 16);
      tmp_0 = tmp_0.or(src_28);

      IntVector src_29 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 224 + i * stride);
      src_29 = src_29.and(63);

      src_29 = src_29.lanewise(VectorOperators.LSHL, 22);
      tmp_0 = tmp_0.or(src_29);

      IntVector src_30 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 352 + i * stride);
      src_30 = src_30.and(63);

      tmp_0 = tmp_0.or(src_30.lanewise(VectorOperators.LSHL, 28));

      tmp_0.intoArray(out, 128 + i * stride);

      tmp_0 = src_30.lanewise(VectorOperators.LSHR, 4);

      IntVector src_32 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 480 + i * stride);
      src_32 = src_32.and(63);

      src_32 = src_32.lanewise(VectorOperators.LSHL, 2);
      tmp_0 = tmp_0.or(src_32);

      IntVector src_33 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 608 + i * stride);
      src_33 = src_33.and(63);

      src_33 = src_33.lanewise(VectorOperators.LSHL, 8);
      tmp_0 = tmp_0.or(src_33);

      IntVector src_34 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 736 + i * stride);
      src_34 = src_34.and(63);

      src_34 = src_34.lanewise(VectorOperators.LSHL, 14);
      tmp_0 = tmp_0.or(src_34);

      IntVector src_35 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 864 + i * stride);
      src_35 = src_35.and(63);

      src_35 = src_35.lanewise(VectorOperators.LSHL, 20);
      tmp_0 = tmp_0.or(src_35);

      IntVector src_36 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 992 + i * stride);
      src_36 = src_36.and(63);

      tmp_0 = tmp_0.or(src_36.lanewise(VectorOperators.LSHL, 26));

      tmp_0.intoArray(out, 160 + i * stride);

      // The last field ends at bit 31, so this carry is always zero. All 6 words of every lane
      // have been stored by now.
      tmp_0 = src_36.lanewise(VectorOperators.LSHR, 6);
    }
  }

  /**
   * Packs 1024 ints into 224 ints of 7-bit fields, so val needs at least 1024 entries and out at
   * least 224. It follows the same lane layout and row order as pack6. Each lane packs 32 values
   * into 7 words, and because 32 * 7 = 224 bits is a whole number of words, no bits are left over.
   */
  public static void pack7(int[] val, int[] out) {
    final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 32;

    for (int i = 0; i < 32 / stride; i++) {
      IntVector src_0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 0 + i * stride);
      // Only the low 7 bits are kept. Larger or negative inputs lose their high bits instead of
      // spilling into neighbouring fields.
      src_0 = src_0.and(127);

      IntVector tmp_0 = src_0;

      IntVector src_1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 128 + i * stride);
      src_1 = src_1.and(127);

      src_1 = src_1.lanewise(VectorOperators.LSHL, 7);
      tmp_0 = tmp_0.or(src_1);

      IntVector src_2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 256 + i * stride);
      src_2 = src_2.and(127);

      src_2 = src_2.lanewise(VectorOperators.LSHL, 14);
      tmp_0 = tmp_0.or(src_2);

      IntVector src_3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 384 + i * stride);
      src_3 = src_3.and(127);

      src_3 = src_3.lanewise(VectorOperators.LSHL, 21);
      tmp_0 = tmp_0.or(src_3);

      IntVector src_4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 512 + i * stride);
      src_4 = src_4.and(127);

      // src_4 stays unshifted: its high bits carry over into the next word
      tmp_0 = tmp_0.or(src_4.lanewise(VectorOperators.LSHL, 28));

      tmp_0.intoArray(out, 0 + i * stride);

      // 4 bits of src_4 fit in word 0. Its 3 high bits start word 1, so the next field goes at
      // shift 3.
      tmp_0 = src_4.lanewise(VectorOperators.LSHR, 4);

      IntVector src_6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 640 + i * stride);
      src_6 = src_6.and(127);

      src_6 = src_6.lanewise(VectorOperators.LSHL, 3);
      tmp_0 = tmp_0.or(src_6);

      IntVector src_7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 768 + i * stride);
      src_7 = src_7.and(127);

      src_7 = src_7.lanewise(VectorOperators.LSHL, 10);
      tmp_0 = tmp_0.or(src_7);

      IntVector src_8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 896 + i * stride);
      src_8 = src_8.and(127);

      src_8 = src_8.lanewise(VectorOperators.LSHL, 17);
      tmp_0 = tmp_0.or(src_8);

      IntVector src_9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 64 + i * stride);
      src_9 = src_9.and(127);

      src_9 = src_9.lanewise(VectorOperators.LSHL, 24);
      tmp_0 = tmp_0.or(src_9);

      IntVector src_10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 192 + i * stride);
      src_10 = src_10.and(127);

      // Only bit 0 of src_10 fits at bit 31.
      tmp_0 = tmp_0.or(src_10.lanewise(VectorOperators.LSHL, 31));

      tmp_0.intoArray(out, 32 + i * stride);

      // The remaining 6 bits of src_10 open word 2, so the next field starts at shift 6.
      tmp_0 = src_10.lanewise(VectorOperators.LSHR, 1);

      IntVector src_12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 320 + i * stride);
      src_12 = src_12.and(127);

      src_12 = src_12.lanewise(VectorOperators.LSHL, 6);
      tmp_0 = tmp_0.or(src_12);

      IntVector src_13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 448 + i * stride);
      src_13 = src_13.and(127);

      src_13 = src_13.lanewise(VectorOperators.LSHL, 13);
      tmp_0 = tmp_0.or(src_13);

      IntVector src_14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 576 + i * stride);
      src_14 = src_14.and(127);

      src_14 = src_14.lanewise(VectorOperators.LSHL, 20);
      tmp_0 = tmp_0.or(src_14);

      IntVector src_15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 704 + i * stride);
      src_15 = src_15.and(127);

      tmp_0 = tmp_0.or(src_15.lanewise(VectorOperators.LSHL, 27));

      tmp_0.intoArray(out, 64 + i * stride);

      // src_15 put 5 bits at 27-31. Its 2 high bits open word 3.
      tmp_0 = src_15.lanewise(VectorOperators.LSHR, 5);

      IntVector src_17 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 832 + i * stride);
      src_17 = src_17.and(127);

      src_17 = src_17.lanewise(VectorOperators.LSHL, 2);
      tmp_0 = tmp_0.or(src_17);

      IntVector src_18 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 960 + i * stride);
      src_18 = src_18.and(127);

      src_18 = src_18.lanewise(VectorOperators.LSHL, 9);
      tmp_0 = tmp_0.or(src_18);

      IntVector src_19 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 32 + i * stride);
      src_19 = src_19.and(127);

      src_19 = src_19.lanewise(VectorOperators.LSHL, 16);
      tmp_0 = tmp_0.or(src_19);

      IntVector src_20 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 160 + i * stride);
      src_20 = src_20.and(127);

      src_20 = src_20.lanewise(VectorOperators.LSHL, 23);
      tmp_0 = tmp_0.or(src_20);

      IntVector src_21 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 288 + i * stride);
      src_21 = src_21.and(127);

      tmp_0 = tmp_0.or(src_21.lanewise(VectorOperators.LSHL, 30));

      tmp_0.intoArray(out, 96 + i * stride);

      // src_21 put 2 bits at 30-31. Its 5 high bits open word 4.
      tmp_0 = src_21.lanewise(VectorOperators.LSHR, 2);

      IntVector src_23 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 416 + i * stride);
      src_23 = src_23.and(127);

      src_23 = src_23.lanewise(VectorOperators.LSHL, 5);
      tmp_0 = tmp_0.or(src_23);

      IntVector src_24 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 544 + i * stride);
      src_24 = src_24.and(127);

      src_24 = src_24.lanewise(VectorOperators.LSHL, 12);
      tmp_0 = tmp_0.or(src_24);

      IntVector src_25 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 672 + i * stride);
      src_25 = src_25.and(127);

      src_25 = src_25.lanewise(VectorOperators.LSHL, 19);
      tmp_0 = tmp_0.or(src_25);

      IntVector src_26 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 800 + i * stride);
      src_26 = src_26.and(127);

      tmp_0 = tmp_0.or(src_26.lanewise(VectorOperators.LSHL, 26));

      tmp_0.intoArray(out, 128 + i * stride);

      // src_26 put 6 bits at 26-31. Its 1 high bit opens word 5.
      tmp_0 = src_26.lanewise(VectorOperators.LSHR, 6);

      IntVector src_28 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 928 + i * stride);
      src_28 = src_28.and(127);

      src_28 = src_28.lanewise(VectorOperators.LSHL, 1);
      tmp_0 = tmp_0.or(src_28);

      IntVector src_29 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 96 + i * stride);
      src_29 = src_29.and(127);

      src_29 = src_29.lanewise(VectorOperators.LSHL, 8);
      tmp_0 = tmp_0.or(src_29);

      IntVector src_30 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 224 + i * stride);
      src_30 = src_30.and(127);

      src_30 = src_30.lanewise(VectorOperators.LSHL, 15);
      tmp_0 = tmp_0.or(src_30);

      IntVector src_31 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 352 + i * stride);
      src_31 = src_31.and(127);

      src_31 = src_31.lanewise(VectorOperators.LSHL, 22);
      tmp_0 = tmp_0.or(src_31);

      IntVector src_32 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 480 + i * stride);
      src_32 = src_32.and(127);

      tmp_0 = tmp_0.or(src_32.lanewise(VectorOperators.LSHL, 29));

      tmp_0.intoArray(out, 160 + i * stride);

      // src_32 put 3 bits at 29-31. Its 4 high bits open word 6.
      tmp_0 = src_32.lanewise(VectorOperators.LSHR, 3);

      IntVector src_34 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 608 + i * stride);
      src_34 = src_34.and(127);

      src_34 = src_34.lanewise(VectorOperators.LSHL, 4);
      tmp_0 = tmp_0.or(src_34);

      IntVector src_35 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 736 + i * stride);
      src_35 = src_35.and(127);

      src_35 = src_35.lanewise(VectorOperators.LSHL, 11);
      tmp_0 = tmp_0.or(src_35);

      IntVector src_36 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 864 + i * stride);
      src_36 = src_36.and(127);

      src_36 = src_36.lanewise(VectorOperators.LSHL, 18);
      tmp_0 = tmp_0.or(src_36);

      IntVector src_37 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 992 + i * stride);
      src_37 = src_37.and(127);

      tmp_0 = tmp_0.or(src_37.lanewise(VectorOperators.LSHL, 25));

      tmp_0.intoArray(out, 192 + i * stride);

      // src_37 exactly fills bits 25-31, so this carry is always zero.
      tmp_0 = src_37.lanewise(VectorOperators.LSHR, 7);
    }
  }

/**
 * Bit-packs one block of 1024 ints using the incubator Vector API; each lane packs its own column,
 * and consecutive words of a column sit 32 ints apart in the output. The input read order and
 * output offsets here must match whatever unpacks these blocks.
 */
  // Packs the low 8 bits of 1024 input ints into 256 output ints, one lane group at a time.
  public static void pack8(int[] input, int[] output) {
    // Number of int lanes in the preferred shape: a 256-bit vector gives 256 / 32 = 8 lanes, so
    // the loop below runs 32 / 8 = 4 times.
    int stride = SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    // Together the iterations cover exactly 32 columns. This relies on the lane count dividing 32;
    // with more than 32 lanes, 32 / stride is 0 and nothing is written.
    for (int i = 0; i < 32 / stride; i++) {
      IntVector src;
      IntVector tmp;
      // Reads reach index 992 + 31 = 1023, so input needs at least 1024 elements, or fromArray
      // throws IndexOutOfBoundsException.
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 0 + i * stride);
      // Masking keeps stray high bits, including the sign bits of negative inputs, from being ORed
      // into neighbouring fields.
      src = src.and(255);
      tmp = src;
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 128 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 256 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 384 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      // Output words for this lane group start at 32 * word + i * stride. The last write ends at
      // index 224 + 31 = 255, so output needs at least 256 elements.
      tmp.intoArray(output, 0 + i * stride);
      // With 8-bit fields the fourth value ends exactly at bit 32, so this carry is always 0. It
      // keeps the same shape as the wider packers.
      tmp = src.lanewise(LSHR, 8);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 512 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 640 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 768 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 896 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      // Input rows are read in a fixed interleaved order (offsets 0, 128, ..., 896, then 64, 192,
      // ..., then 32, ..., then 96, ...). Reordering these reads changes the packed format.
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 64 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 192 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 320 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 448 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 576 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 704 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 960 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 32 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 160 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 288 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 416 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 544 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 800 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 928 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 96 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 224 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 352 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 480 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 736 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 864 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 992 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(LSHR, 8);
    }
  }


  // Packs the low 9 bits of 1024 input ints into 288 output ints, one lane group at a time.
  public static void pack9(int[] input, int[] output) {
    int stride = SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int i = 0; i < 32 / stride; i++) {
      IntVector src;
      IntVector tmp;
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 0 + i * stride);
      src = src.and(511);
      tmp = src;
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 128 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 9));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 256 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 18));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 384 + i * stride);
      src = src.and(511);
      // A field at bit 27 spans bits 27..35, so only its low 5 bits fit in this word. The
      // remaining 4 bits spill into the next word.
      tmp = tmp.or(src.lanewise(LSHL, 27));
      tmp.intoArray(output, 0 + i * stride);
      // The carry is taken from src, not tmp: src >>> 5 holds the 4 spilled bits of the value. The
      // next value is then shifted by 4 so it starts right after them.
      tmp = src.lanewise(LSHR, 5);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 512 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 4));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 640 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 13));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 768 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 22));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 896 + i * stride);
      src = src.and(511);
      // Only the lowest bit of this value fits at bit 31, and it lands in the sign bit. The shift
      // below is logical, and src was masked first, so no sign bits smear into the carry.
      tmp = tmp.or(src.lanewise(LSHL, 31));
      tmp.intoArray(output, 32 + i * stride);
      // The other 8 bits of the value carry over, so the next field starts at bit 8.
      tmp = src.lanewise(LSHR, 1);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 64 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 192 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 17));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 320 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 26));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(LSHR, 6);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 448 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 3));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 576 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 12));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 704 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 21));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 30));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(LSHR, 2);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 960 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 7));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 32 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 160 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 25));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(LSHR, 7);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 288 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 2));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 416 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 11));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 544 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 20));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 29));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(LSHR, 3);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 800 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 6));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 928 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 15));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 96 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 224 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 1));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 352 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 10));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 480 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 19));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 28));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(LSHR, 4);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 736 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 5));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 864 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 14));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 992 + i * stride);
      src = src.and(511);
      // This field occupies bits 23..31 (23 + 9 = 32), so the last word of each column is exactly
      // full.
      tmp = tmp.or(src.lanewise(LSHL, 23));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(LSHR, 9);
    }
  }

// Packing routines for 10-bit and 11-bit values: each packs 1024 input integers into
// 320 or 352 output words, working on lanes of the preferred integer vector species.
    /**
     * Packs 1024 values into 320 words at 10 bits each, keeping only the low 10 bits of every
     * value. Input needs at least 1024 ints and output at least 320. Column c is the input index
     * mod 32, and its 32 values fill 320 bits, which is 10 words. Those words sit at output[32*k +
     * c] for k = 0..9.
     */
    public static void pack10(int[] input, int[] output) {
        // This is the number of int lanes per vector. A 128-bit vector gives 4 lanes, so the loop
        // runs 8 passes. The passes cover all 32 columns only when this count divides 32.
        int s = SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / s; i++) {
            // Input rows are consumed in the order 0,4,...,28, then 2,6,...,30, then 1,5,...,29,
            // then 3,7,...,31, where row r starts at offset 32*r. Any unpacking must walk the same
            // order.
            var src = fromArray(SPECIES_PREFERRED, input, 0 + i * s).and(1023);
            var tmp = src;
            src = fromArray(SPECIES_PREFERRED, input, 128 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 10));
            src = fromArray(SPECIES_PREFERRED, input, 256 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 20));
            src = fromArray(SPECIES_PREFERRED, input, 384 + i * s);
            // At shift 30 only the low 2 bits of this value fit. Its remaining 8 bits open the
            // next word through the right shift by 2 that follows.
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 30));
            tmp.intoArray(output, 0 + i * s);

            tmp = src.and(1023).lanewise(LSHR, 2);
            src = fromArray(SPECIES_PREFERRED, input, 512 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 8));
            src = fromArray(SPECIES_PREFERRED, input, 640 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 18));
            src = fromArray(SPECIES_PREFERRED, input, 768 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 28));
            tmp.intoArray(output, 32 + i * s);

            tmp = src.and(1023).lanewise(LSHR, 4);
            src = fromArray(SPECIES_PREFERRED, input, 896 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 6));
            src = fromArray(SPECIES_PREFERRED, input, 64 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 16));
            src = fromArray(SPECIES_PREFERRED, input, 192 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 26));
            tmp.intoArray(output, 64 + i * s);

            tmp = src.and(1023).lanewise(LSHR, 6);
            src = fromArray(SPECIES_PREFERRED, input, 320 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 4));
            src = fromArray(SPECIES_PREFERRED, input, 448 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 14));
            src = fromArray(SPECIES_PREFERRED, input, 576 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 24));
            tmp.intoArray(output, 96 + i * s);

            tmp = src.and(1023).lanewise(LSHR, 8);
            src = fromArray(SPECIES_PREFERRED, input, 704 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 2));
            src = fromArray(SPECIES_PREFERRED, input, 832 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 12));
            src = fromArray(SPECIES_PREFERRED, input, 960 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 22));
            tmp.intoArray(output, 128 + i * s);

            // The previous value sat at shift 22, and 22 + 10 = 32, so it fit exactly. Shifting a
            // 10-bit value right by 10 gives zero, so this word starts empty and the next value
            // goes in at shift 0.
            tmp = src.and(1023).lanewise(LSHR, 10);
            src = fromArray(SPECIES_PREFERRED, input, 32 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 0));
            src = fromArray(SPECIES_PREFERRED, input, 160 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 10));
            src = fromArray(SPECIES_PREFERRED, input, 288 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 20));
            src = fromArray(SPECIES_PREFERRED, input, 416 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 30));
            tmp.intoArray(output, 160 + i * s);

            tmp = src.and(1023).lanewise(LSHR, 2);
            src = fromArray(SPECIES_PREFERRED, input, 544 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 8));
            src = fromArray(SPECIES_PREFERRED, input, 672 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 18));
            src = fromArray(SPECIES_PREFERRED, input, 800 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 28));
            tmp.intoArray(output, 192 + i * s);

            tmp = src.and(1023).lanewise(LSHR, 4);
            src = fromArray(SPECIES_PREFERRED, input, 928 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 6));
            src = fromArray(SPECIES_PREFERRED, input, 96 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 16));
            src = fromArray(SPECIES_PREFERRED, input, 224 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 26));
            tmp.intoArray(output, 224 + i * s);

            tmp = src.and(1023).lanewise(LSHR, 6);
            src = fromArray(SPECIES_PREFERRED, input, 352 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 4));
            src = fromArray(SPECIES_PREFERRED, input, 480 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 14));
            src = fromArray(SPECIES_PREFERRED, input, 608 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 24));
            tmp.intoArray(output, 256 + i * s);

            tmp = src.and(1023).lanewise(LSHR, 8);
            src = fromArray(SPECIES_PREFERRED, input, 736 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 2));
            src = fromArray(SPECIES_PREFERRED, input, 864 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 12));
            src = fromArray(SPECIES_PREFERRED, input, 992 + i * s);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 22));
            tmp.intoArray(output, 288 + i * s);

            // After the last word, 288 + 31 = 319 is the highest output index written.
            tmp = src.and(1023).lanewise(LSHR, 10);
        }
    }


    /**
     * Packs 1024 values into 352 words at 11 bits each, keeping only the low 11 bits of every
     * value. Input needs at least 1024 ints and output at least 352. A column's 32 values fill 352
     * bits, which is 11 words at output[32*k + c].
     */
    public static void pack11(int[] input, int[] output) {
        int s = SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / s; i++) {
            // This reads input rows in the same order as pack10.
            var src = fromArray(SPECIES_PREFERRED, input, 0 + i * s).and(2047);
            var tmp = src;
            src = fromArray(SPECIES_PREFERRED, input, 128 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 11));
            src = fromArray(SPECIES_PREFERRED, input, 256 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 22));
            tmp.intoArray(output, 0 + i * s);

            // The previous value sat at shift 22, so only 10 of its 11 bits fit. Its top bit
            // becomes bit 0 here, and the next value starts at shift 1.
            tmp = src.and(2047).lanewise(LSHR, 10);
            src = fromArray(SPECIES_PREFERRED, input, 384 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 1));
            src = fromArray(SPECIES_PREFERRED, input, 512 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 12));
            src = fromArray(SPECIES_PREFERRED, input, 640 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 23));
            tmp.intoArray(output, 32 + i * s);

            tmp = src.and(2047).lanewise(LSHR, 9);
            src = fromArray(SPECIES_PREFERRED, input, 768 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 2));
            src = fromArray(SPECIES_PREFERRED, input, 896 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 13));
            src = fromArray(SPECIES_PREFERRED, input, 64 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 24));
            tmp.intoArray(output, 64 + i * s);

            tmp = src.and(2047).lanewise(LSHR, 8);
            src = fromArray(SPECIES_PREFERRED, input, 192 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 3));
            src = fromArray(SPECIES_PREFERRED, input, 320 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 14));
            src = fromArray(SPECIES_PREFERRED, input, 448 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 25));
            tmp.intoArray(output, 96 + i * s);

            tmp = src.and(2047).lanewise(LSHR, 7);
            src = fromArray(SPECIES_PREFERRED, input, 576 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 4));
            src = fromArray(SPECIES_PREFERRED, input, 704 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 15));
            src = fromArray(SPECIES_PREFERRED, input, 832 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 26));
            tmp.intoArray(output, 128 + i * s);

            tmp = src.and(2047).lanewise(LSHR, 6);
            src = fromArray(SPECIES_PREFERRED, input, 960 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 5));
            src = fromArray(SPECIES_PREFERRED, input, 32 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 16));
            src = fromArray(SPECIES_PREFERRED, input, 160 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 27));
            tmp.intoArray(output, 160 + i * s);

            tmp = src.and(2047).lanewise(LSHR, 5);
            src = fromArray(SPECIES_PREFERRED, input, 288 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 6));
            src = fromArray(SPECIES_PREFERRED, input, 416 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 17));
            src = fromArray(SPECIES_PREFERRED, input, 544 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 28));
            tmp.intoArray(output, 192 + i * s);

            tmp = src.and(2047).lanewise(LSHR, 4);
            src = fromArray(SPECIES_PREFERRED, input, 672 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 7));
            src = fromArray(SPECIES_PREFERRED, input, 800 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 18));
            src = fromArray(SPECIES_PREFERRED, input, 928 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 29));
            tmp.intoArray(output, 224 + i * s);

            tmp = src.and(2047).lanewise(LSHR, 3);
            src = fromArray(SPECIES_PREFERRED, input, 96 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 8));
            src = fromArray(SPECIES_PREFERRED, input, 224 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 19));
            src = fromArray(SPECIES_PREFERRED, input, 352 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 30));
            tmp.intoArray(output, 256 + i * s);

            tmp = src.and(2047).lanewise(LSHR, 2);
            src = fromArray(SPECIES_PREFERRED, input, 480 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 9));
            src = fromArray(SPECIES_PREFERRED, input, 608 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 20));
            src = fromArray(SPECIES_PREFERRED, input, 736 + i * s);
            // At shift 31 only the lowest bit of this value fits. The other 10 bits open the next
            // word, and the value after that goes in at shift 10.
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 31));
            tmp.intoArray(output, 288 + i * s);

            tmp = src.and(2047).lanewise(LSHR, 1);
            src = fromArray(SPECIES_PREFERRED, input, 864 + i * s);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 10));
            src = fromArray(SPECIES_PREFERRED, input, 992 + i * s);
            // Here 21 + 11 = 32, so the last word is filled exactly and no bits carry past output
            // index 351.
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 21));
            tmp.intoArray(output, 320 + i * s);

            tmp = src.and(2047).lanewise(LSHR, 11);
        }
    }

/**
 * Bit-packs blocks of 1024 ints. The 1024 values are read as 32 rows of 32 columns, and each
 * vector lane works on one column. The packed words keep that same column layout, with a width of
 * w bits taking w output rows of 32 words.
 */
    /**
     * Packs 1024 integers, keeping the low 12 bits of each, into 384 words using the preferred
     * vector species.
     */
    public static void pack12(int[] input, int[] output) {
        // Number of int lanes in the preferred species. For example, 256-bit vectors give 256 / 32
        // = 8 lanes.
        int step = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        // Each pass handles the columns lane*step to lane*step+step-1. With 8 lanes that is 4
        // passes, and the third pass covers columns 16..23. All 32 columns are covered only when
        // the lane count divides 32. If there are more than 32 lanes the loop never runs.
        for (int lane = 0; lane < 32 / step; lane++) {
            // The largest index read is 992 + 31 = 1023, so input needs at least 1024 elements.
            // Output needs 384 here.
            IntVector in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + lane * step);
            in = in.and((1 << 12) - 1);
            IntVector tmp = in;
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + lane * step);
            in = in.and((1 << 12) - 1);
            // Rows are taken in the order 0,128,...,896, then 64,192,...,960, then 32,160,...,992,
            // then 96,224,...,992. This is the order the unpacker must use as well.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 12));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + lane * step);
            in = in.and((1 << 12) - 1);
            // Only the low 8 bits of this value fit (24 + 8 = 32). The other 4 bits carry into the
            // next word.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 24));
            // Output rows are 32 words apart, so every store stays within this pass's columns.
            tmp.intoArray(output, 0 + lane * step);

            // A logical shift brings down the 4 bits that did not fit. The mask keeps the value
            // non-negative, so no sign bits are pulled in.
            tmp = in.lanewise(VectorOperators.LSHR, 8);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 4));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 16));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + lane * step);
            in = in.and((1 << 12) - 1);
            // 28 + 12 = 40 bits, so 4 bits land here and 8 bits carry over.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 32 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 4);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 8));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + lane * step);
            in = in.and((1 << 12) - 1);
            // 8 carried bits + 12 + 12 fill this word exactly. Three words hold 8 values (96
            // bits), and that cycle repeats four times.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 64 + lane * step);

            // The value was masked to 12 bits, so shifting by 12 leaves zero and the next word
            // starts empty.
            tmp = in.lanewise(VectorOperators.LSHR, 12);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 0));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 12));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 24));
            // From here on the 96-bit cycle repeats with the next group of rows. Only the load
            // offsets change.
            tmp.intoArray(output, 96 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 8);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 4));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 16));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 128 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 4);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 8));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 160 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 12);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 0));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 12));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 192 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 8);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 4));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 16));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 224 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 4);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 8));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 256 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 12);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 0));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 12));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 288 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 8);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 4));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 16));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 320 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 4);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 8));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 352 + lane * step);
            // After the twelfth word, 32 rows x 12 bits = 384 words have been written for each
            // column.
            tmp = in.lanewise(VectorOperators.LSHR, 12);
        }
    }

    /**
     * Packs 1024 integers, keeping the low 13 bits of each, into 416 words using the preferred
     * vector species.
     */
    public static void pack13(int[] input, int[] output) {
        int step = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int lane = 0; lane < 32 / step; lane++) {
            // Same layout as pack12 with 13-bit fields. 13 does not divide 32, so the carry size
            // differs in every word. Output needs 416 words.
            IntVector in =
                    IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + lane * step);
            in = in.and((1 << 13) - 1);
            IntVector tmp = in;
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 13));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + lane * step);
            in = in.and((1 << 13) - 1);
            // 26 + 13 = 39 bits, so only the low 6 bits fit. The next word gets the upper 7 bits
            // (>>> 6).
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 0 + lane * step);

            // The carried 7 bits occupy bits 0..6, which is why the next field starts at shift 7.
            tmp = in.lanewise(VectorOperators.LSHR, 6);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 7));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + lane * step);
            in = in.and((1 << 13) - 1);
            // Only 12 bits fit at shift 20. Just 1 bit carries into the next word.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 32 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 12);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 1));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 14));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + lane * step);
            in = in.and((1 << 13) - 1);
            // At shift 27 five bits fit, and the remaining 8 carry (>>> 5).
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 64 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 5);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 8));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 96 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 11);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 2));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 15));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 128 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 4);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 9));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 160 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 10);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + lane * step);
            in = in.and((1 << 13) - 1);
            // Unlike pack12, the row order wraps from 960 to 32 inside a single word, because
            // fields do not line up with word boundaries.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 3));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 16));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 192 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 3);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 10));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 224 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 9);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 4));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 17));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 256 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 2);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 11));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 288 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 8);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 5));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 18));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + lane * step);
            in = in.and((1 << 13) - 1);
            // At shift 31 only the lowest bit of this value fits. The other 12 bits carry via >>>
            // 1.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 320 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 1);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 12));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 352 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 7);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 6));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + lane * step);
            in = in.and((1 << 13) - 1);
            // 19 + 13 = 32 fills the last word exactly. 1024 x 13 = 13312 bits = 416 words, with
            // nothing left over.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 19));
            // The thirteenth and final word of each column is at offset 384.
            tmp.intoArray(output, 384 + lane * step);
            tmp = in.lanewise(VectorOperators.LSHR, 13);
        }
    }

/**
 * Vectorised bit packers for blocks of 1024 ints seen as 32 rows of 32 columns. For each column,
 * every 32 packed bits become one output row.
 */
  // Packs 1024 values, read in interleaved row order, into 14-bit fields (448 output ints).
  public static void pack14(int[] in, int[] out) {
    // This is the number of int lanes per vector. For example, 256-bit vectors give 256 / 32 = 8
    // lanes, so the loop runs 32 / 8 = 4 times.
    final int L = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    // Each pass covers L of the 32 columns. Every lane packs only its own column, so output column
    // c depends only on input column c. L must divide 32, and with more than 32 lanes the loop
    // body never runs.
    for (int i = 0; i < 32 / L; i++) {
      IntVector v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 0 + i * L);
      // Masking to 14 bits (16383 = 2^14 - 1) keeps a wider input from spilling into its
      // neighbour's field. Any higher bits of the input are dropped without notice.
      IntVector tmp00 = v0.and(16383);
      IntVector v1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 128 + i * L);
      tmp00 = tmp00.or(v1.and(16383).lanewise(VectorOperators.LSHL, 14));
      IntVector v2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 256 + i * L);
      // Only the low 4 bits of this value fit above bit 28. The shift discards its top 10 bits,
      // and the next word picks them up.
      tmp00 = tmp00.or(v2.and(16383).lanewise(VectorOperators.LSHL, 28));
      // Packed word k of a column is stored at out[k * 32 + column]. fromArray and intoArray throw
      // IndexOutOfBoundsException if in has fewer than 1024 entries or out fewer than 448.
      tmp00.intoArray(out, 0 + i * L);
      // A logical right shift by 4 carries over the 10 bits dropped from word 0, so this value
      // straddles two output words. The mask already makes the value non-negative, so no sign bits
      // are shifted in.
      IntVector tmp01 = v2.and(16383).lanewise(VectorOperators.LSHR, 4);
      IntVector v3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 384 + i * L);
      tmp01 = tmp01.or(v3.and(16383).lanewise(VectorOperators.LSHL, 10));
      IntVector v4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 512 + i * L);
      tmp01 = tmp01.or(v4.and(16383).lanewise(VectorOperators.LSHL, 24));
      tmp01.intoArray(out, 32 + i * L);
      IntVector tmp02 = v4.and(16383).lanewise(VectorOperators.LSHR, 8);
      IntVector v5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 640 + i * L);
      tmp02 = tmp02.or(v5.and(16383).lanewise(VectorOperators.LSHL, 6));
      IntVector v6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 768 + i * L);
      tmp02 = tmp02.or(v6.and(16383).lanewise(VectorOperators.LSHL, 20));
      tmp02.intoArray(out, 64 + i * L);
      IntVector tmp03 = v6.and(16383).lanewise(VectorOperators.LSHR, 12);
      IntVector v7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 896 + i * L);
      tmp03 = tmp03.or(v7.and(16383).lanewise(VectorOperators.LSHL, 2));
      // Input rows are read in the order 0, 4, 8, ..., 28, then 2, 6, ..., 30, then 1, 5, ..., 29,
      // then 3, 7, ..., 31 (the row is offset / 32). An unpacker must read the fields back in this
      // same order, not in plain row order.
      IntVector v8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 64 + i * L);
      tmp03 = tmp03.or(v8.and(16383).lanewise(VectorOperators.LSHL, 16));
      IntVector v9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 192 + i * L);
      tmp03 = tmp03.or(v9.and(16383).lanewise(VectorOperators.LSHL, 30));
      tmp03.intoArray(out, 96 + i * L);
      IntVector tmp04 = v9.and(16383).lanewise(VectorOperators.LSHR, 2);
      IntVector v10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 320 + i * L);
      tmp04 = tmp04.or(v10.and(16383).lanewise(VectorOperators.LSHL, 12));
      IntVector v11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 448 + i * L);
      tmp04 = tmp04.or(v11.and(16383).lanewise(VectorOperators.LSHL, 26));
      tmp04.intoArray(out, 128 + i * L);
      IntVector tmp05 = v11.and(16383).lanewise(VectorOperators.LSHR, 6);
      IntVector v12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 576 + i * L);
      tmp05 = tmp05.or(v12.and(16383).lanewise(VectorOperators.LSHL, 8));
      IntVector v13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 704 + i * L);
      tmp05 = tmp05.or(v13.and(16383).lanewise(VectorOperators.LSHL, 22));
      tmp05.intoArray(out, 160 + i * L);
      IntVector tmp06 = v13.and(16383).lanewise(VectorOperators.LSHR, 10);
      IntVector v14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 832 + i * L);
      tmp06 = tmp06.or(v14.and(16383).lanewise(VectorOperators.LSHL, 4));
      IntVector v15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 960 + i * L);
      tmp06 = tmp06.or(v15.and(16383).lanewise(VectorOperators.LSHL, 18));
      tmp06.intoArray(out, 192 + i * L);
      // v15 ended at bit 18 + 14 = 32, so this shift yields zero. 16 values fill exactly 7 words
      // (16 * 14 = 224 bits), and the next value starts again at bit 0.
      IntVector tmp07 = v15.and(16383).lanewise(VectorOperators.LSHR, 14);
      IntVector v16 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 32 + i * L);
      tmp07 = tmp07.or(v16.and(16383).lanewise(VectorOperators.LSHL, 0));
      IntVector v17 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 160 + i * L);
      tmp07 = tmp07.or(v17.and(16383).lanewise(VectorOperators.LSHL, 14));
      IntVector v18 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 288 + i * L);
      tmp07 = tmp07.or(v18.and(16383).lanewise(VectorOperators.LSHL, 28));
      tmp07.intoArray(out, 224 + i * L);
      IntVector tmp08 = v18.and(16383).lanewise(VectorOperators.LSHR, 4);
      IntVector v19 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 416 + i * L);
      tmp08 = tmp08.or(v19.and(16383).lanewise(VectorOperators.LSHL, 10));
      IntVector v20 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 544 + i * L);
      tmp08 = tmp08.or(v20.and(16383).lanewise(VectorOperators.LSHL, 24));
      tmp08.intoArray(out, 256 + i * L);
      IntVector tmp09 = v20.and(16383).lanewise(VectorOperators.LSHR, 8);
      IntVector v21 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 672 + i * L);
      tmp09 = tmp09.or(v21.and(16383).lanewise(VectorOperators.LSHL, 6));
      IntVector v22 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 800 + i * L);
      tmp09 = tmp09.or(v22.and(16383).lanewise(VectorOperators.LSHL, 20));
      tmp09.intoArray(out, 288 + i * L);
      IntVector tmp10 = v22.and(16383).lanewise(VectorOperators.LSHR, 12);
      IntVector v23 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 928 + i * L);
      tmp10 = tmp10.or(v23.and(16383).lanewise(VectorOperators.LSHL, 2));
      IntVector v24 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 96 + i * L);
      tmp10 = tmp10.or(v24.and(16383).lanewise(VectorOperators.LSHL, 16));
      IntVector v25 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 224 + i * L);
      tmp10 = tmp10.or(v25.and(16383).lanewise(VectorOperators.LSHL, 30));
      tmp10.intoArray(out, 320 + i * L);
      IntVector tmp11 = v25.and(16383).lanewise(VectorOperators.LSHR, 2);
      IntVector v26 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 352 + i * L);
      tmp11 = tmp11.or(v26.and(16383).lanewise(VectorOperators.LSHL, 12));
      IntVector v27 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 480 + i * L);
      tmp11 = tmp11.or(v27.and(16383).lanewise(VectorOperators.LSHL, 26));
      tmp11.intoArray(out, 352 + i * L);
      IntVector tmp12 = v27.and(16383).lanewise(VectorOperators.LSHR, 6);
      IntVector v28 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 608 + i * L);
      tmp12 = tmp12.or(v28.and(16383).lanewise(VectorOperators.LSHL, 8));
      IntVector v29 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 736 + i * L);
      tmp12 = tmp12.or(v29.and(16383).lanewise(VectorOperators.LSHL, 22));
      tmp12.intoArray(out, 384 + i * L);
      IntVector tmp13 = v29.and(16383).lanewise(VectorOperators.LSHR, 10);
      IntVector v30 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 864 + i * L);
      tmp13 = tmp13.or(v30.and(16383).lanewise(VectorOperators.LSHL, 4));
      IntVector v31 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 992 + i * L);
      tmp13 = tmp13.or(v31.and(16383).lanewise(VectorOperators.LSHL, 18));
      tmp13.intoArray(out, 416 + i * L);
      IntVector tmp14 = v31.and(16383).lanewise(VectorOperators.LSHR, 14);
    }
  }

  // Packs 1024 values, read in interleaved row order, into 15-bit fields (480 output ints).
  public static void pack15(int[] in, int[] out) {
    final int L = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int i = 0; i < 32 / L; i++) {
      IntVector v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 0 + i * L);
      // The layout matches pack14 but with 15-bit fields (32767 = 2^15 - 1), so out needs at least
      // 480 entries.
      IntVector tmp00 = v0.and(32767);
      IntVector v1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 128 + i * L);
      tmp00 = tmp00.or(v1.and(32767).lanewise(VectorOperators.LSHL, 15));
      IntVector v2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 256 + i * L);
      tmp00 = tmp00.or(v2.and(32767).lanewise(VectorOperators.LSHL, 30));
      tmp00.intoArray(out, 0 + i * L);
      IntVector tmp01 = v2.and(32767).lanewise(VectorOperators.LSHR, 2);
      IntVector v3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 384 + i * L);
      tmp01 = tmp01.or(v3.and(32767).lanewise(VectorOperators.LSHL, 13));
      IntVector v4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 512 + i * L);
      tmp01 = tmp01.or(v4.and(32767).lanewise(VectorOperators.LSHL, 28));
      tmp01.intoArray(out, 32 + i * L);
      IntVector tmp02 = v4.and(32767).lanewise(VectorOperators.LSHR, 4);
      IntVector v5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 640 + i * L);
      tmp02 = tmp02.or(v5.and(32767).lanewise(VectorOperators.LSHL, 11));
      IntVector v6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 768 + i * L);
      tmp02 = tmp02.or(v6.and(32767).lanewise(VectorOperators.LSHL, 26));
      tmp02.intoArray(out, 64 + i * L);
      IntVector tmp03 = v6.and(32767).lanewise(VectorOperators.LSHR, 6);
      IntVector v7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 896 + i * L);
      tmp03 = tmp03.or(v7.and(32767).lanewise(VectorOperators.LSHL, 9));
      IntVector v8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 64 + i * L);
      tmp03 = tmp03.or(v8.and(32767).lanewise(VectorOperators.LSHL, 24));
      tmp03.intoArray(out, 96 + i * L);
      IntVector tmp04 = v8.and(32767).lanewise(VectorOperators.LSHR, 8);
      IntVector v9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 192 + i * L);
      tmp04 = tmp04.or(v9.and(32767).lanewise(VectorOperators.LSHL, 7));
      IntVector v10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 320 + i * L);
      tmp04 = tmp04.or(v10.and(32767).lanewise(VectorOperators.LSHL, 22));
      tmp04.intoArray(out, 128 + i * L);
      IntVector tmp05 = v10.and(32767).lanewise(VectorOperators.LSHR, 10);
      IntVector v11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 448 + i * L);
      tmp05 = tmp05.or(v11.and(32767).lanewise(VectorOperators.LSHL, 5));
      IntVector v12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 576 + i * L);
      tmp05 = tmp05.or(v12.and(32767).lanewise(VectorOperators.LSHL, 20));
      tmp05.intoArray(out, 160 + i * L);
      IntVector tmp06 = v12.and(32767).lanewise(VectorOperators.LSHR, 12);
      IntVector v13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 704 + i * L);
      tmp06 = tmp06.or(v13.and(32767).lanewise(VectorOperators.LSHL, 3));
      IntVector v14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 832 + i * L);
      tmp06 = tmp06.or(v14.and(32767).lanewise(VectorOperators.LSHL, 18));
      tmp06.intoArray(out, 192 + i * L);
      IntVector tmp07 = v14.and(32767).lanewise(VectorOperators.LSHR, 14);
      IntVector v15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 960 + i * L);
      tmp07 = tmp07.or(v15.and(32767).lanewise(VectorOperators.LSHL, 1));
      IntVector v16 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 32 + i * L);
      tmp07 = tmp07.or(v16.and(32767).lanewise(VectorOperators.LSHL, 16));
      IntVector v17 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 160 + i * L);
      // Only bit 0 of v17 fits at bit 31. Its remaining 14 bits move to the next word through the
      // right shift by 1 below.
      tmp07 = tmp07.or(v17.and(32767).lanewise(VectorOperators.LSHL, 31));
      tmp07.intoArray(out, 224 + i * L);
      // This carries the 14 high bits of v17 that did not fit in word 7 into the bottom of word 8.
      IntVector tmp08 = v17.and(32767).lanewise(VectorOperators.LSHR, 1);
      IntVector v18 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 288 + i * L);
      tmp08 = tmp08.or(v18.and(32767).lanewise(VectorOperators.LSHL, 14));
      IntVector v19 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 416 + i * L);
      tmp08 = tmp08.or(v19.and(32767).lanewise(VectorOperators.LSHL, 29));
      tmp08.intoArray(out, 256 + i * L);
      IntVector tmp09 = v19.and(32767).lanewise(VectorOperators.LSHR, 3);
      IntVector v20 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 544 + i * L);
      tmp09 = tmp09.or(v20.and(32767).lanewise(VectorOperators.LSHL, 12));
      IntVector v21 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 672 + i * L);
      tmp09 = tmp09.or(v21.and(32767).lanewise(VectorOperators.LSHL, 27));
      tmp09.intoArray(out, 288 + i * L);
      IntVector tmp10 = v21.and(32767).lanewise(VectorOperators.LSHR, 5);
      IntVector v22 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 800 + i * L);
      tmp10 = tmp10.or(v22.and(32767).lanewise(VectorOperators.LSHL, 10));
      IntVector v23 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 928 + i * L);
      tmp10 = tmp10.or(v23.and(32767).lanewise(VectorOperators.LSHL, 25));
      tmp10.intoArray(out, 320 + i * L);
      IntVector tmp11 = v23.and(32767).lanewise(VectorOperators.LSHR, 7);
      IntVector v24 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 96 + i * L);
      tmp11 = tmp11.or(v24.and(32767).lanewise(VectorOperators.LSHL, 8));
      IntVector v25 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 224 + i * L);
      tmp11 = tmp11.or(v25.and(32767).lanewise(VectorOperators.LSHL, 23));
      tmp11.intoArray(out, 352 + i * L);
      IntVector tmp12 = v25.and(32767).lanewise(VectorOperators.LSHR, 9);
      IntVector v26 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 352 + i * L);
      tmp12 = tmp12.or(v26.and(32767).lanewise(VectorOperators.LSHL, 6));
      IntVector v27 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 480 + i * L);
      tmp12 = tmp12.or(v27.and(32767).lanewise(VectorOperators.LSHL, 21));
      tmp12.intoArray(out, 384 + i * L);
      IntVector tmp13 = v27.and(32767).lanewise(VectorOperators.LSHR, 11);
      IntVector v28 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 608 + i * L);
      tmp13 = tmp13.or(v28.and(32767).lanewise(VectorOperators.LSHL, 4));
      IntVector v29 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 736 + i * L);
      tmp13 = tmp13.or(v29.and(32767).lanewise(VectorOperators.LSHL, 19));
      tmp13.intoArray(out, 416 + i * L);
      IntVector tmp14 = v29.and(32767).lanewise(VectorOperators.LSHR, 13);
      IntVector v30 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 864 + i * L);
      tmp14 = tmp14.or(v30.and(32767).lanewise(VectorOperators.LSHL, 2));
      IntVector v31 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 992 + i * L);
      // v31 ends at bit 17 + 15 = 32, so 32 values fill exactly 15 words (480 bits) with no spare
      // bits.
      tmp14 = tmp14.or(v31.and(32767).lanewise(VectorOperators.LSHL, 17));
      tmp14.intoArray(out, 448 + i * L);
      IntVector tmp15 = v31.and(32767).lanewise(VectorOperators.LSHR, 15);
    }
  }

/**
 * Each method treats input as 32 rows of 32 ints, with row r at input[32*r .. 32*r+31], and packs
 * them column by column into width*32 ints. Every lane carries only its own column's bits, so no
 * lanes are shuffled and any vector length gives the same layout.
 */
    // Masks each input value to 16 bits and packs two values into every 32-bit output lane.
    public static void pack16(final int[] input, int[] output) {
        // Stride is the lane count of the preferred vector. For example, a 256-bit vector gives 8
        // lanes and a 512-bit vector gives 16. pack16 needs at least 1024 ints in input and 512 in
        // output. A shorter array makes fromArray or intoArray throw IndexOutOfBoundsException,
        // possibly after some rows were already written.
        final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / Integer.SIZE;

        // Each pass covers stride columns: 8 lanes gives 4 passes and 16 lanes gives 2. A stride
        // above 32 makes the bound 0, so nothing is written.
        for (int i = 0; i < Integer.SIZE / stride; i++) {
            IntVector src, tmp;

            // Rows are read in the order 0,4,...,28, then 2,6,...,30, then 1,5,...,29, then
            // 3,7,...,31 (offset / 32). The packed layout depends on this order, so any reader
            // must consume rows in the same sequence.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // Masking keeps a value's stray high bits, including the sign bits of a negative int,
            // out of its neighbour's field. For example, -1 is stored as 0xFFFF.
            src = src.and(0x0000FFFF);
            tmp = src;

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and(0x0000FFFF);
            // The second value fills the upper half, completing the 32-bit word for output row 0.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 0 + i * stride);
            // src was masked to 16 bits, so this shift always yields zero and the next word starts
            // empty. It is the same carry step that wider widths need.
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            // Output row k lives at offset 32*k, so lane j of each row holds bits of column j
            // only.
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and(0x0000FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);
        }
    }

    // Masks each input value to 17 bits; values crossing a 32-bit boundary are split over two output lanes.
    public static void pack17(final int[] input, int[] output) {
        // pack17 writes rows 0..16, so output needs at least 544 ints (17 * 32) and input at least
        // 1024. Out-of-range arrays throw IndexOutOfBoundsException.
        final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / Integer.SIZE;

        for (int i = 0; i < Integer.SIZE / stride; i++) {
            IntVector src, tmp;

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // Without this mask, bits above 17 would land in the neighbouring field or the next
            // word.
            src = src.and(0x0001FFFF);
            tmp = src;

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and(0x0001FFFF);
            // Only the low 15 bits of this value fit above the first 17. LSHL discards the other
            // 2.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 0 + i * stride);
            // The logical right shift recovers the 2 bits lost above and places them at the bottom
            // of the next word. The mask leaves the high bits clear, so no sign bits are dragged
            // in.
            tmp = src.lanewise(VectorOperators.LSHR, 15);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and(0x0001FFFF);
            // Each word's first shift equals the bits carried from the previous word. Here they
            // run 2, 4, ..., 14, so fields sit back to back with no gaps.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and(0x0001FFFF);
            // The second shift is always the first shift plus 17. For example, 2 + 17 = 19,
            // leaving 13 bits in this word and carrying 4.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and(0x0001FFFF);
            // At shift 31 only 1 bit of this value fits, so 16 bits carry into the next word.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and(0x0001FFFF);
            // This word holds the 16 carried bits plus the low 16 bits of this value. Only 1 bit
            // remains to carry, so offsets continue at odd values 1, 3, ..., 15.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 256 + i * stride);
            // Since 16 of its 17 bits were stored, the shift leaves only the top bit as the carry.
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and(0x0001FFFF);
            // From here the first shift is odd. Changing any earlier shift moves every later field
            // and breaks the reader.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 384 + i * stride);
            // Of this value, 8 bits went into the word just stored and 9 remain for the next. The
            // shift by 8 keeps those 9.
            tmp = src.lanewise(VectorOperators.LSHR, 8);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and(0x0001FFFF);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and(0x0001FFFF);
            // 15 + 17 = 32, so the final value exactly fills output row 16 and no bits are left
            // over. 32 values of 17 bits fill exactly 17 words: 32 * 17 = 544 = 17 * 32.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 17);
        }
    }

// Vectorized bit-packing routines for 18-bit and 19-bit integer widths.
    /**
     * Packs 1024 ints at 18 bits each into 576 ints. Input is read as 32 rows of 32 ints (value at
     * row*32 + lane), and each of the 32 lanes is packed on its own into a column, so packed word
     * j of a lane lands at output[j*32 + lane]. Needs input.length >= 1024 and output.length >=
     * 576; otherwise fromArray or intoArray throws IndexOutOfBoundsException, possibly after some
     * words were already stored.
     */
    public static void pack18(int[] input, int[] output) {
        // Ints per vector, equal to the species length. For example, a 256-bit vector gives
        // 32*8/32 = 8, so the loop runs 32/8 = 4 times over lanes 0-7, 8-15, 16-23 and 24-31. If a
        // vector held more than 32 ints, the loop would run zero times and leave output unchanged.
        final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 32;
        for (int i = 0; i < 32 / stride; i++) {
            // Rows are taken in a fixed order: 0,4,...,28 (offsets 0..896), then 2,6,...,30
            // (64..960), then 1,5,...,29 (32..928), then 3,7,...,31 (96..992). This order is part
            // of the packed format, so an unpacker must walk rows the same way.
            IntVector src0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 0 * 128);
            // Keeps only the low 18 bits. Negative or too-wide inputs are truncated rather than
            // corrupting the neighbouring field.
            src0 = src0.and(0x3ffff);
            IntVector tmp = src0;
            IntVector src1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 1 * 128);
            src1 = src1.and(0x3ffff);
            // Word 0 holds value 0 in bits 0-17 and the low 14 bits of value 1 in bits 18-31. The
            // left shift drops value 1's top 4 bits.
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, i * stride + 0 * 32);

            // Carries the 4 bits of value 1 that did not fit (18 - 14 = 4), so the next value
            // starts at bit 4. Each carry shift equals 32 minus the previous left shift, and each
            // new offset is (old offset + 18) mod 32.
            tmp = src1.lanewise(VectorOperators.LSHR, 14);
            IntVector src2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 2 * 128);
            src2 = src2.and(0x3ffff);
            tmp = tmp.or(src2.lanewise(VectorOperators.LSHL, 4));
            IntVector src3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 3 * 128);
            src3 = src3.and(0x3ffff);
            tmp = tmp.or(src3.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, i * stride + 1 * 32);

            tmp = src3.lanewise(VectorOperators.LSHR, 10);
            IntVector src4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 4 * 128);
            src4 = src4.and(0x3ffff);
            tmp = tmp.or(src4.lanewise(VectorOperators.LSHL, 8));
            IntVector src5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 5 * 128);
            src5 = src5.and(0x3ffff);
            tmp = tmp.or(src5.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, i * stride + 2 * 32);

            tmp = src5.lanewise(VectorOperators.LSHR, 6);
            IntVector src6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 6 * 128);
            src6 = src6.and(0x3ffff);
            tmp = tmp.or(src6.lanewise(VectorOperators.LSHL, 12));
            IntVector src7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 7 * 128);
            src7 = src7.and(0x3ffff);
            tmp = tmp.or(src7.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, i * stride + 3 * 32);

            tmp = src7.lanewise(VectorOperators.LSHR, 2);
            // From here on the second group of rows (2,6,...,30) is packed, continuing the same
            // bit stream.
            IntVector src8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 64);
            src8 = src8.and(0x3ffff);
            tmp = tmp.or(src8.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, i * stride + 4 * 32);

            tmp = src8.lanewise(VectorOperators.LSHR, 16);
            IntVector src9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 192);
            src9 = src9.and(0x3ffff);
            tmp = tmp.or(src9.lanewise(VectorOperators.LSHL, 2));
            IntVector src10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 320);
            src10 = src10.and(0x3ffff);
            tmp = tmp.or(src10.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, i * stride + 5 * 32);

            tmp = src10.lanewise(VectorOperators.LSHR, 12);
            IntVector src11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 448);
            src11 = src11.and(0x3ffff);
            tmp = tmp.or(src11.lanewise(VectorOperators.LSHL, 6));
            IntVector src12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 576);
            src12 = src12.and(0x3ffff);
            tmp = tmp.or(src12.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, i * stride + 6 * 32);

            tmp = src12.lanewise(VectorOperators.LSHR, 8);
            IntVector src13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 704);
            src13 = src13.and(0x3ffff);
            tmp = tmp.or(src13.lanewise(VectorOperators.LSHL, 10));
            IntVector src14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 832);
            src14 = src14.and(0x3ffff);
            tmp = tmp.or(src14.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, i * stride + 7 * 32);

            tmp = src14.lanewise(VectorOperators.LSHR, 4);
            IntVector src15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 960);
            src15 = src15.and(0x3ffff);
            tmp = tmp.or(src15.lanewise(VectorOperators.LSHL, 14));
            // Value 14 supplies 14 bits and value 15 fills bits 14-31 exactly. 16 values * 18 bits
            // = 288 bits = 9 words, so word 8 ends on a value boundary.
            tmp.intoArray(output, i * stride + 8 * 32);

            // Because value 15 ended at bit 31, this carry is always zero. Word 9 therefore starts
            // fresh at bit 0 with the third row group, hence the shift by 0 below.
            tmp = src15.lanewise(VectorOperators.LSHR, 18);
            // src1..src15 are reused for rows 1,5,...,29 and 3,7,...,31. Their earlier contents
            // are no longer needed once word 8 is stored.
            src1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 32);
            src1 = src1.and(0x3ffff);
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 0));
            src2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 160);
            src2 = src2.and(0x3ffff);
            tmp = tmp.or(src2.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, i * stride + 9 * 32);

            tmp = src2.lanewise(VectorOperators.LSHR, 14);
            src3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 288);
            src3 = src3.and(0x3ffff);
            tmp = tmp.or(src3.lanewise(VectorOperators.LSHL, 4));
            src4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 416);
            src4 = src4.and(0x3ffff);
            tmp = tmp.or(src4.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, i * stride + 10 * 32);

            tmp = src4.lanewise(VectorOperators.LSHR, 10);
            src5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 544);
            src5 = src5.and(0x3ffff);
            tmp = tmp.or(src5.lanewise(VectorOperators.LSHL, 8));
            src6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 672);
            src6 = src6.and(0x3ffff);
            tmp = tmp.or(src6.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, i * stride + 11 * 32);

            tmp = src6.lanewise(VectorOperators.LSHR, 6);
            src7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 800);
            src7 = src7.and(0x3ffff);
            tmp = tmp.or(src7.lanewise(VectorOperators.LSHL, 12));
            src8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 928);
            src8 = src8.and(0x3ffff);
            tmp = tmp.or(src8.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, i * stride + 12 * 32);

            tmp = src8.lanewise(VectorOperators.LSHR, 2);
            src9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 96);
            src9 = src9.and(0x3ffff);
            tmp = tmp.or(src9.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, i * stride + 13 * 32);

            tmp = src9.lanewise(VectorOperators.LSHR, 16);
            src10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 224);
            src10 = src10.and(0x3ffff);
            tmp = tmp.or(src10.lanewise(VectorOperators.LSHL, 2));
            src11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 352);
            src11 = src11.and(0x3ffff);
            tmp = tmp.or(src11.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, i * stride + 14 * 32);

            tmp = src11.lanewise(VectorOperators.LSHR, 12);
            src12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 480);
            src12 = src12.and(0x3ffff);
            tmp = tmp.or(src12.lanewise(VectorOperators.LSHL, 6));
            src13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 608);
            src13 = src13.and(0x3ffff);
            tmp = tmp.or(src13.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, i * stride + 15 * 32);

            tmp = src13.lanewise(VectorOperators.LSHR, 8);
            src14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 736);
            src14 = src14.and(0x3ffff);
            tmp = tmp.or(src14.lanewise(VectorOperators.LSHL, 10));
            src15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 864);
            src15 = src15.and(0x3ffff);
            tmp = tmp.or(src15.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, i * stride + 16 * 32);

            tmp = src15.lanewise(VectorOperators.LSHR, 4);
            src1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 992);
            src1 = src1.and(0x3ffff);
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 14));
            // Word 17 ends exactly at bit 31 as well: 32 values * 18 bits = 576 bits = 18 words
            // per lane.
            tmp.intoArray(output, i * stride + 17 * 32);

            tmp = src1.lanewise(VectorOperators.LSHR, 18);
        }
    }

    /**
     * Packs 1024 ints at 19 bits each into 608 ints (19 words per lane). Input order, column
     * layout and length rules are the same as in pack18, with output.length >= 608.
     */
    public static void pack19(int[] input, int[] output) {
        final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 32;
        for (int i = 0; i < 32 / stride; i++) {
            IntVector src0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 0 * 128);
            // Keeps only the low 19 bits, truncating negative or too-wide inputs.
            src0 = src0.and(0x7ffff);
            IntVector tmp = src0;
            IntVector src1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 1 * 128);
            src1 = src1.and(0x7ffff);
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, i * stride + 0 * 32);

            tmp = src1.lanewise(VectorOperators.LSHR, 13);
            IntVector src2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 2 * 128);
            src2 = src2.and(0x7ffff);
            tmp = tmp.or(src2.lanewise(VectorOperators.LSHL, 6));
            IntVector src3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 3 * 128);
            src3 = src3.and(0x7ffff);
            tmp = tmp.or(src3.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, i * stride + 1 * 32);

            tmp = src3.lanewise(VectorOperators.LSHR, 7);
            IntVector src4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 4 * 128);
            src4 = src4.and(0x7ffff);
            tmp = tmp.or(src4.lanewise(VectorOperators.LSHL, 12));
            IntVector src5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 5 * 128);
            src5 = src5.and(0x7ffff);
            // Value 4 ends at bit 30 (12 + 19 = 31 bits used), so only the lowest bit of value 5
            // fits, at bit 31. The shift by 1 below carries its other 18 bits into word 3.
            tmp = tmp.or(src5.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, i * stride + 2 * 32);

            tmp = src5.lanewise(VectorOperators.LSHR, 1);
            IntVector src6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 6 * 128);
            src6 = src6.and(0x7ffff);
            tmp = tmp.or(src6.lanewise(VectorOperators.LSHL, 18));
            // Word 3 takes 18 bits of value 5 and the low 14 bits of value 6. Since 19 does not
            // divide 32, word boundaries keep falling inside values, and every carry must match
            // the preceding left shift.
            tmp.intoArray(output, i * stride + 3 * 32);

            tmp = src6.lanewise(VectorOperators.LSHR, 14);
            IntVector src7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 7 * 128);
            src7 = src7.and(0x7ffff);
            tmp = tmp.or(src7.lanewise(VectorOperators.LSHL, 5));
            IntVector src8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 64);
            src8 = src8.and(0x7ffff);
            tmp = tmp.or(src8.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, i * stride + 4 * 32);

            tmp = src8.lanewise(VectorOperators.LSHR, 8);
            IntVector src9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 192);
            src9 = src9.and(0x7ffff);
            tmp = tmp.or(src9.lanewise(VectorOperators.LSHL, 11));
            IntVector src10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 320);
            src10 = src10.and(0x7ffff);
            tmp = tmp.or(src10.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, i * stride + 5 * 32);

            tmp = src10.lanewise(VectorOperators.LSHR, 2);
            IntVector src11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 448);
            src11 = src11.and(0x7ffff);
            tmp = tmp.or(src11.lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, i * stride + 6 * 32);

            tmp = src11.lanewise(VectorOperators.LSHR, 15);
            IntVector src12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 576);
            src12 = src12.and(0x7ffff);
            tmp = tmp.or(src12.lanewise(VectorOperators.LSHL, 4));
            IntVector src13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 704);
            src13 = src13.and(0x7ffff);
            tmp = tmp.or(src13.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, i * stride + 7 * 32);

            tmp = src13.lanewise(VectorOperators.LSHR, 9);
            IntVector src14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 832);
            src14 = src14.and(0x7ffff);
            tmp = tmp.or(src14.lanewise(VectorOperators.LSHL, 10));
            IntVector src15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 960);
            src15 = src15.and(0x7ffff);
            tmp = tmp.or(src15.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, i * stride + 8 * 32);

            // Unlike pack18, 16 * 19 = 304 bits ends mid-word. The last 16 bits of value 15 share
            // word 9 with the first value of the third row group, which therefore starts at bit 16
            // instead of bit 0.
            tmp = src15.lanewise(VectorOperators.LSHR, 3);
            src1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 32);
            src1 = src1.and(0x7ffff);
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, i * stride + 9 * 32);

            tmp = src1.lanewise(VectorOperators.LSHR, 16);
            src2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 160);
            src2 = src2.and(0x7ffff);
            tmp = tmp.or(src2.lanewise(VectorOperators.LSHL, 3));
            src3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 288);
            src3 = src3.and(0x7ffff);
            tmp = tmp.or(src3.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, i * stride + 10 * 32);

            tmp = src3.lanewise(VectorOperators.LSHR, 10);
            src4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 416);
            src4 = src4.and(0x7ffff);
            tmp = tmp.or(src4.lanewise(VectorOperators.LSHL, 9));
            src5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 544);
            src5 = src5.and(0x7ffff);
            tmp = tmp.or(src5.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, i * stride + 11 * 32);

            tmp = src5.lanewise(VectorOperators.LSHR, 4);
            src6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 672);
            src6 = src6.and(0x7ffff);
            tmp = tmp.or(src6.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, i * stride + 12 * 32);

            tmp = src6.lanewise(VectorOperators.LSHR, 17);
            src7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 800);
            src7 = src7.and(0x7ffff);
            tmp = tmp.or(src7.lanewise(VectorOperators.LSHL, 2));
            src8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 928);
            src8 = src8.and(0x7ffff);
            tmp = tmp.or(src8.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, i * stride + 13 * 32);

            tmp = src8.lanewise(VectorOperators.LSHR, 11);
            src9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 96);
            src9 = src9.and(0x7ffff);
            tmp = tmp.or(src9.lanewise(VectorOperators.LSHL, 8));
            src10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 224);
            src10 = src10.and(0x7ffff);
            tmp = tmp.or(src10.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, i * stride + 14 * 32);

            tmp = src10.lanewise(VectorOperators.LSHR, 5);
            src11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 352);
            src11 = src11.and(0x7ffff);
            tmp = tmp.or(src11.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, i * stride + 15 * 32);

            tmp = src11.lanewise(VectorOperators.LSHR, 18);
            src12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 480);
            src12 = src12.and(0x7ffff);
            tmp = tmp.or(src12.lanewise(VectorOperators.LSHL, 1));
            src13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 608);
            src13 = src13.and(0x7ffff);
            tmp = tmp.or(src13.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, i * stride + 16 * 32);

            tmp = src13.lanewise(VectorOperators.LSHR, 12);
            src14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 736);
            src14 = src14.and(0x7ffff);
            tmp = tmp.or(src14.lanewise(VectorOperators.LSHL, 7));
            src15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 864);
            src15 = src15.and(0x7ffff);
            tmp = tmp.or(src15.lanewise(VectorOperators.LSHL, 26));
            // Word 17 holds 7 bits of value 13, all of value 14 and the low 6 bits of value 15.
            // Value 15 is the first row of the last group (offset 864 is row 27 of the 1,5,...,29
            // set), so the 3,7,...,31 group continues at bit 13 of word 18.
            tmp.intoArray(output, i * stride + 17 * 32);

            tmp = src15.lanewise(VectorOperators.LSHR, 6);
            src1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 992);
            src1 = src1.and(0x7ffff);
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 13));
            // Value 31 fills bits 13-31 of word 18. 32 values * 19 bits = 608 bits = 19 words, so
            // the stream ends exactly on a word boundary.
            tmp.intoArray(output, i * stride + 18 * 32);

            tmp = src1.lanewise(VectorOperators.LSHR, 19);
        }
    }

/**
 * Packs 1024-int blocks into fixed-width bit fields with the incubating Vector API. The block is
 * treated as 32 rows of 32 lanes. Lane j of each input row only ever lands in lane j of an output
 * row, so packing needs only per-lane shifts and ORs and never a shuffle.
 */
    /**
     * Packs the low 20 bits of input[0..1023] into 20 rows of 32 ints, output[0..639]. input needs
     * at least 1024 ints and output at least 640, or fromArray/intoArray throw
     * IndexOutOfBoundsException. Bits above bit 19 are dropped without a check, so a negative
     * value keeps only its low 20 bits.
     */
    public static void pack20(int[] input, int[] output) {
        // Number of int lanes in the preferred vector: 256-bit vectors give 256 / 32 = 8 lanes,
        // 512-bit vectors give 16.
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        // Each pass covers stride of the 32 columns, so 32 / stride passes cover them all; with 8
        // lanes that is 4 passes. The bound relies on the lane count dividing 32.
        for (int i = 0; i < 1024 / 32 / stride; i++) {
            IntVector src, tmp;

            // Rows are consumed in the order 0,4,8,...,28, then 2,6,...,30, then 1,5,...,29, then
            // 3,7,...,31 (input offsets 0,128,...,896, then 64,..., then 32,..., then 96,...). The
            // bit positions in the output follow this order, not plain row order.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // The mask comes before any shift. Without it a value's upper bits, or a negative
            // sign, would spill into the neighbouring field.
            src = src.and((1 << 20) - 1);
            tmp = src;

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and((1 << 20) - 1);
            // The second value starts at bit 20. Only its low 12 bits fit here, and the shift
            // drops the rest.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            // Output row k is stored at output[32k + lane], the same 32-wide row shape as the
            // input.
            tmp.intoArray(output, 0 + i * stride);
            // LSHR is the unsigned shift, so the 8 leftover high bits (20 - 12) arrive
            // zero-extended at the bottom of the next word.
            tmp = src.lanewise(VectorOperators.LSHR, 12);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and((1 << 20) - 1);
            // Only 4 bits of this value fit at shift 28. The shift by 4 below carries the other 16
            // into the next word.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and((1 << 20) - 1);
            // 16 carried bits plus this value's 20 make 36, so the word fills at 32 and 4 bits
            // carry over.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 128 + i * stride);
            // Eight 20-bit values take 160 bits, exactly 5 words, so this shift always yields zero
            // because the masked value has no bit 20. The next row therefore starts a fresh word
            // at shift 0.
            tmp = src.lanewise(VectorOperators.LSHR, 20);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and((1 << 20) - 1);
            // The shift by 0 leaves the value as is. From here the shift sequence
            // 0,20,8,28,16,4,24,12 repeats for every group of 8 rows.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20);

        }
    }

    /**
     * Same layout as pack20 with 21-bit fields: the low 21 bits of input[0..1023] go into 21 rows,
     * output[0..671], so output needs at least 672 ints. 21 and 32 share no factor, so field edges
     * meet a word edge only after all 32 rows and the shift pattern never restarts inside the
     * block.
     */
    public static void pack21(int[] input, int[] output) {
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 1024 / 32 / stride; i++) {
            IntVector src, tmp;

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // Keeps bits 0..20; the mask is 2^21 - 1 = 2097151.
            src = src.and((1 << 21) - 1);
            tmp = src;

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and((1 << 21) - 1);
            // Each field starts 21 bits after the previous one, modulo 32: 0,21,10,31,20,9,... and
            // ending at 11.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and((1 << 21) - 1);
            // At shift 31 only bit 0 of this value fits in the word. The shift by 1 below carries
            // its remaining 20 bits.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and((1 << 21) - 1);
            // 20 carried bits plus 21 new bits make 41. This word takes 12 bits of the value and
            // the other 9 carry over through the shift by 12.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and((1 << 21) - 1);
            // A value at shift 9 fits whole (9 + 21 = 30), so no word is stored at this step.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 17);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 19);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 640 + i * stride);
            // 32 values of 21 bits are 672 bits, exactly 21 words, so this shift always yields
            // zero and no bits are left over.
            tmp = src.lanewise(VectorOperators.LSHR, 21);

        }
    }

// Vectorized routines that pack 1024 integers into 22-bit and 23-bit fields,
// laid out across 32 interleaved lanes.
    /**
     * Packs 1024 ints into 704 ints, keeping the low 22 bits of each. Output lane j (j = 0..31)
     * only ever holds values from input column j, so the lanes are independent. input must have at
     * least 1024 elements and output at least 704 (22 rows of 32). Otherwise fromArray or
     * intoArray throws IndexOutOfBoundsException.
     */
    public static void pack22(int[] input, int[] output) {
        // Number of int lanes in the preferred vector. For example, 256-bit vectors give 256 / 32
        // = 8 lanes.
        int stride = SPECIES_PREFERRED.vectorByteSize() * 8 /32;
        // Each pass handles stride adjacent columns of every 32-int row. With 8 lanes that is 4
        // passes, covering columns 0..31.
        for(int i = 0; i < 32/stride;i++) {
            IntVector t0,t1,tmp;
            // The first value of each lane starts at bit 0 of output row 0. There are no carried
            // bits yet.
            t0 = IntVector.fromArray(SPECIES_PREFERRED, input, 0 + i * stride);
            // Bits above 22 are cleared so they cannot spill into the neighbouring field. Negative
            // inputs keep only their low 22 bits.
            t0 = t0.and((1<<22) - 1);
            tmp = t0;

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 128 + i * stride);
            t1 = t1.and((1<<22) - 1);
            // At bit offset 22 only the low 10 bits fit before bit 32. Bits shifted past bit 31
            // are dropped here and picked up by the carry below.
            tmp = tmp.or(t1.lanewise(LSHL, 22));
            tmp.intoArray(output, 0 + i * stride);
            // The 12 high bits that did not fit become the start of the next output word. LSHR is
            // an unsigned shift, and after the mask no sign bits come in anyway.
            tmp = t1.lanewise(LSHR, 10);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 256 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 12));
            tmp.intoArray(output, 32 + i * stride);
            tmp = t1.lanewise(LSHR, 20);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 384 + i * stride);
            t1 = t1.and((1<<22) - 1);
            // 2 carried bits + 22 = 24 bits, so the word is not full yet and nothing is stored.
            tmp = tmp.or(t1.lanewise(LSHL, 2));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 512 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 24));
            tmp.intoArray(output, 64 + i * stride);
            // From bit 24, 8 bits fit in the current word and 14 carry over. The shift amounts
            // follow that arithmetic, and every stored row has exactly 32 bits filled.
            tmp = t1.lanewise(LSHR, 8);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 640 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 14));
            tmp.intoArray(output, 96 + i * stride);
            tmp = t1.lanewise(LSHR, 18);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 768 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 4));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 896 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 26));
            tmp.intoArray(output, 128 + i * stride);
            tmp = t1.lanewise(LSHR, 6);

            // Input rows of 32 ints are read in the order 0,4,8..28, then 2,6..30, then 1,5..29,
            // then 3,7..31. The position of a value in the packed stream depends on this order, so
            // unpacking must visit rows in the same order.
            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 64 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 16));
            tmp.intoArray(output, 160 + i * stride);
            tmp = t1.lanewise(LSHR, 16);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 192 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 6));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 320 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 28));
            tmp.intoArray(output, 192 + i * stride);
            tmp = t1.lanewise(LSHR, 4);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 448 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 18));
            tmp.intoArray(output, 224 + i * stride);
            tmp = t1.lanewise(LSHR, 14);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 576 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 8));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 704 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 30));
            tmp.intoArray(output, 256 + i * stride);
            tmp = t1.lanewise(LSHR, 2);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 832 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 20));
            tmp.intoArray(output, 288 + i * stride);
            tmp = t1.lanewise(LSHR, 12);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 960 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 10));
            tmp.intoArray(output, 320 + i * stride);
            // The value at offset 10 fills exactly to bit 32 (10 + 22), so nothing carries over.
            // The next value starts a fresh word at shift 0. This is the halfway point: 16 values
            // × 22 bits = 352 bits = 11 words, and the second half repeats the same shift pattern.
            tmp = t1.lanewise(LSHR, 22);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 32 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 0));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 160 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 22));
            tmp.intoArray(output, 352 + i * stride);
            tmp = t1.lanewise(LSHR, 10);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 288 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 12));
            tmp.intoArray(output, 384 + i * stride);
            tmp = t1.lanewise(LSHR, 20);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 416 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 2));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 544 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 24));
            tmp.intoArray(output, 416 + i * stride);
            tmp = t1.lanewise(LSHR, 8);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 672 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 14));
            tmp.intoArray(output, 448 + i * stride);
            tmp = t1.lanewise(LSHR, 18);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 800 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 4));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 928 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 26));
            tmp.intoArray(output, 480 + i * stride);
            tmp = t1.lanewise(LSHR, 6);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 96 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 16));
            tmp.intoArray(output, 512 + i * stride);
            tmp = t1.lanewise(LSHR, 16);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 224 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 6));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 352 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 28));
            tmp.intoArray(output, 544 + i * stride);
            tmp = t1.lanewise(LSHR, 4);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 480 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 18));
            tmp.intoArray(output, 576 + i * stride);
            tmp = t1.lanewise(LSHR, 14);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 608 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 8));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 736 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 30));
            tmp.intoArray(output, 608 + i * stride);
            tmp = t1.lanewise(LSHR, 2);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 864 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 20));
            tmp.intoArray(output, 640 + i * stride);
            tmp = t1.lanewise(LSHR, 12);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 992 + i * stride);
            t1 = t1.and((1<<22) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 10));
            tmp.intoArray(output, 672 + i * stride);
            tmp = t1.lanewise(LSHR, 22);

        }
    }

    /**
     * Packs 1024 ints into 736 ints, keeping the low 23 bits of each, with the same lane layout
     * and row order as pack22. input needs at least 1024 elements and output at least 736 (23 rows
     * of 32).
     */
    public static void pack23(int[] input, int[] output) {
        int stride = SPECIES_PREFERRED.vectorByteSize() * 8 /32;
        for(int i = 0; i < 32/stride;i++) {
            IntVector t0,t1,tmp;
            t0 = IntVector.fromArray(SPECIES_PREFERRED, input, 0 + i * stride);
            // Clears bits above 23 so a value cannot overwrite the field stored next to it.
            t0 = t0.and((1<<23) - 1);
            tmp = t0;

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 128 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 23));
            tmp.intoArray(output, 0 + i * stride);
            // Only 9 of the 23 bits fit above bit 23. The remaining 14 carry into the next word,
            // which is why the next value is shifted by 14.
            tmp = t1.lanewise(LSHR, 9);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 256 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 14));
            tmp.intoArray(output, 32 + i * stride);
            tmp = t1.lanewise(LSHR, 18);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 384 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 5));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 512 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 28));
            tmp.intoArray(output, 64 + i * stride);
            tmp = t1.lanewise(LSHR, 4);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 640 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 19));
            tmp.intoArray(output, 96 + i * stride);
            tmp = t1.lanewise(LSHR, 13);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 768 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 10));
            tmp.intoArray(output, 128 + i * stride);
            tmp = t1.lanewise(LSHR, 22);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 896 + i * stride);
            t1 = t1.and((1<<23) - 1);
            // 1 carried bit + 23 = 24 bits, so the current word still has room and is not stored
            // yet.
            tmp = tmp.or(t1.lanewise(LSHL, 1));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 64 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 24));
            tmp.intoArray(output, 160 + i * stride);
            tmp = t1.lanewise(LSHR, 8);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 192 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 15));
            tmp.intoArray(output, 192 + i * stride);
            tmp = t1.lanewise(LSHR, 17);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 320 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 6));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 448 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 29));
            tmp.intoArray(output, 224 + i * stride);
            tmp = t1.lanewise(LSHR, 3);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 576 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 20));
            tmp.intoArray(output, 256 + i * stride);
            tmp = t1.lanewise(LSHR, 12);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 704 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 11));
            tmp.intoArray(output, 288 + i * stride);
            tmp = t1.lanewise(LSHR, 21);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 832 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 2));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 960 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 25));
            tmp.intoArray(output, 320 + i * stride);
            tmp = t1.lanewise(LSHR, 7);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 32 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 16));
            tmp.intoArray(output, 352 + i * stride);
            tmp = t1.lanewise(LSHR, 16);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 160 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 7));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 288 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 30));
            tmp.intoArray(output, 384 + i * stride);
            tmp = t1.lanewise(LSHR, 2);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 416 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 21));
            tmp.intoArray(output, 416 + i * stride);
            tmp = t1.lanewise(LSHR, 11);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 544 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 12));
            tmp.intoArray(output, 448 + i * stride);
            tmp = t1.lanewise(LSHR, 20);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 672 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 3));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 800 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 26));
            tmp.intoArray(output, 480 + i * stride);
            tmp = t1.lanewise(LSHR, 6);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 928 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 17));
            tmp.intoArray(output, 512 + i * stride);
            tmp = t1.lanewise(LSHR, 15);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 96 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 8));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 224 + i * stride);
            t1 = t1.and((1<<23) - 1);
            // At offset 31 only bit 0 of this value fits in the word. The other 22 bits become the
            // carry.
            tmp = tmp.or(t1.lanewise(LSHL, 31));
            tmp.intoArray(output, 544 + i * stride);
            tmp = t1.lanewise(LSHR, 1);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 352 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 22));
            tmp.intoArray(output, 576 + i * stride);
            tmp = t1.lanewise(LSHR, 10);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 480 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 13));
            tmp.intoArray(output, 608 + i * stride);
            tmp = t1.lanewise(LSHR, 19);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 608 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 4));

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 736 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 27));
            tmp.intoArray(output, 640 + i * stride);
            tmp = t1.lanewise(LSHR, 5);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 864 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 18));
            tmp.intoArray(output, 672 + i * stride);
            tmp = t1.lanewise(LSHR, 14);

            t1 = IntVector.fromArray(SPECIES_PREFERRED, input, 992 + i * stride);
            t1 = t1.and((1<<23) - 1);
            tmp = tmp.or(t1.lanewise(LSHL, 9));
            tmp.intoArray(output, 704 + i * stride);
            // 9 + 23 = 32 exactly, so the last word is full. 32 values × 23 bits = 736 bits = 23
            // words per lane.
            tmp = t1.lanewise(LSHR, 23);

        }
    }

// Vectorized bit-packing of 1024-int blocks into fixed-width fields, using the interleaved
// lane layout of 32-int columns.
    // Packs the low 24 bits of 1024 ints into 768 output ints.
    public static void pack24(final int[] input, final int[] output) {
        // Number of int lanes in the preferred vector. For a 256-bit species, vectorByteSize is
        // 32, so 32 * 8 / 32 = 8 lanes, and the loop below makes 4 passes.
        int stride = SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        // Each pass handles stride adjacent columns of the 32-int rows, and lanes never interact,
        // so column c is packed on its own. The passes cover all 32 columns when the lane count
        // divides 32, as 4, 8 and 16 lanes do.
        for (int row = 0; row < 32 / stride; row++) {
        IntVector tmp, src;
            // The mask 16777215 is 2^24 - 1. It keeps only the low 24 bits, so wider or negative
            // inputs are truncated rather than rejected. Without it, high bits would be ORed into
            // the neighbouring field. input needs at least 1024 ints and output at least 768, or
            // the vector load or store throws.
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 0 + row * stride).and(16777215);
            tmp = src;
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 128 + row * stride).and(16777215);
            // Only the low 8 bits of this value fit above the first 24-bit field, since 24 + 8 =
            // 32. The left shift drops the rest, and the next word picks them up.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            // Packed word k of column c is stored at output[k * 32 + c], so each output row of 32
            // ints holds one word for every column.
            tmp.intoArray(output, 0 + row * stride);
    
            // The logical right shift brings down the 16 bits of the previous value that did not
            // fit. It must run before src is reloaded, because src still holds that value.
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 256 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 32 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 384 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 64 + row * stride);
    
            // The value loaded at 384 was fully stored in the previous word, so this shift leaves
            // zero. This word starts with a new value at bit 0 and ends with 8 bits of the one
            // after it.
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 512 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 640 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 96 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 768 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 128 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 896 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 160 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            // Input rows are consumed in the order 0, 4, ..., 28, then 2, 6, ..., 30, then 1, 5,
            // ..., 29, then 3, 7, ..., 31. Unpacking has to walk the rows in this same order to
            // recover each value.
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 64 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 192 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            // Every 3 words hold exactly 4 values (96 bits), so after 24 words the 32 values of a
            // column end on a word boundary.
            tmp.intoArray(output, 192 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 320 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 224 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 448 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 256 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 576 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 704 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 288 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 832 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 320 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 960 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 352 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 32 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 160 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 384 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 288 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 416 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 416 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 448 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 544 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 672 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 480 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 800 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 512 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 928 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 544 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 96 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 224 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 576 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 352 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 608 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 480 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 640 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 608 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 736 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 672 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 864 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 704 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 992 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            // The last word takes the final 8 bits of the value from row 29 and all 24 bits of row
            // 31, which fills it exactly.
            tmp.intoArray(output, 736 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
        }
    }

    // Packs the low 25 bits of 1024 ints into 800 output ints.
    public static void pack25(final int[] input, final int[] output) {
        // The lane count and pass structure are the same as in pack24; only the field width and
        // shifts differ.
        int stride = SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int row = 0; row < 32 / stride; row++) {
        IntVector tmp, src;
            // The mask 33554431 is 2^25 - 1, so only the low 25 bits of each input are kept. input
            // needs 1024 ints and output 800 ints.
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 0 + row * stride).and(33554431);
            tmp = src;
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 128 + row * stride).and(33554431);
            // Only 7 bits of this value fit above bit 25. The other 18 bits start the next word.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 0 + row * stride);
    
            // Each shift pair sums to 25 across a word boundary. Here 7 bits were already written,
            // so shifting right by 7 leaves the upper 18 bits, and the next value goes in at bit
            // 18.
            tmp = src.lanewise(VectorOperators.LSHR, 7);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 256 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 32 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 14);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 384 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 64 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 21);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 512 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 640 + row * stride).and(33554431);
            // Three values share this word: 4 leftover bits, a full 25-bit value at bit 4, and the
            // low 3 bits of the next value at bit 29.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 96 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 3);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 768 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 128 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 10);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 896 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 160 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 17);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 64 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 192 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 192 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 320 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 224 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 6);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 448 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 256 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 13);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 576 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 288 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 20);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 704 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 832 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 320 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 2);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 960 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 352 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 9);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 32 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 384 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 160 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 416 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 23);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 288 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 416 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 448 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 5);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 544 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 480 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 12);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 672 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 512 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 19);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 800 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 928 + row * stride).and(33554431);
            // A shift of 31 keeps only bit 0 of this value in the top bit. The shift right by 1
            // that follows carries the remaining 24 bits into the next word.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 544 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 1);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 96 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 576 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 224 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 608 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 15);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 352 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 640 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 22);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 480 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 608 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 672 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 736 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 704 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 11);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 864 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 736 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 18);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 992 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
            // 32 values of 25 bits make 800 bits, which is exactly 25 words per column. This last
            // word holds 7 leftover bits plus a full value shifted by 7, filling all 32 bits.
            tmp.intoArray(output, 768 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 25);
        }
    }

/**
 * Each lane only combines values from its own column, so lanes never exchange bits and the result
 * does not depend on the vector width.
 */
    // Packs 1024 input values, masked to 26 bits, into 832 output ints.
    public static void pack26(int[] input, int[] output) {
        // Lane count of the preferred species; 256-bit vectors give 8 int lanes. The input is read
        // as 32 rows of 32 ints, and each iteration handles stride adjacent columns of every row,
        // so 32 / stride iterations cover all 32 columns. With more than 32 lanes the quotient is
        // 0 and nothing is written.
        final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int l = 0; l < 32 / stride; l++) {
            IntVector tmp;
            int[] src = input;
            int[] dst = output;
            // Reads input[0..1023] and writes output[0..831]. A shorter array makes fromArray or
            // intoArray throw IndexOutOfBoundsException, possibly after earlier rows were stored.
            // Input and output must be different arrays, because output row 1 (offset 32) is
            // stored before input row 1 is read into t16.
            IntVector t0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 0 + l * stride).and(0x03ffffff);
            tmp = t0;
            // Input rows are consumed in the order 0,4,...,28, then 2,6,...,30, then 1,5,...,29,
            // then 3,7,...,31, while output rows 0..25 are written in sequence. Reading the packed
            // data back requires the same row order.
            IntVector t1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 128 + l * stride).and(0x03ffffff);

            // The 26-bit mask on every load drops higher bits, so negative or oversized inputs are
            // truncated rather than rejected, and no value spills into its neighbour's field.
            // Shifting left by 26 keeps only t1's low 6 bits, in bits 26..31.
            tmp = tmp.or(t1.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(dst, 0 + l * stride);
            // LSHR is unsigned, so the carry arrives without sign fill. Here it is t1's upper 20
            // bits in bits 0..19, and t2's low 12 bits then fill bits 20..31.
            tmp = t1.lanewise(VectorOperators.LSHR, 6);

            IntVector t2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 256 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t2.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(dst, 32 + l * stride);
            tmp = t2.lanewise(VectorOperators.LSHR, 12);

            IntVector t3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 384 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t3.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(dst, 64 + l * stride);
            tmp = t3.lanewise(VectorOperators.LSHR, 18);

            IntVector t4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 512 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t4.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(dst, 96 + l * stride);
            tmp = t4.lanewise(VectorOperators.LSHR, 24);

            IntVector t5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 640 + l * stride).and(0x03ffffff);
            // Only 2 bits were carried from t4, so t5 fits whole in bits 2..27. That is why there
            // is no store before t6 adds its low 4 bits at 28..31.
            tmp = tmp.or(t5.lanewise(VectorOperators.LSHL, 2));
            IntVector t6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 768 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t6.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(dst, 128 + l * stride);
            tmp = t6.lanewise(VectorOperators.LSHR, 4);

            IntVector t7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 896 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t7.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(dst, 160 + l * stride);
            tmp = t7.lanewise(VectorOperators.LSHR, 10);

            IntVector t8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 64 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t8.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(dst, 192 + l * stride);
            tmp = t8.lanewise(VectorOperators.LSHR, 16);

            IntVector t9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 192 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t9.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(dst, 224 + l * stride);
            tmp = t9.lanewise(VectorOperators.LSHR, 22);

            IntVector t10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 320 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t10.lanewise(VectorOperators.LSHL, 4));
            IntVector t11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 448 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t11.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(dst, 256 + l * stride);
            tmp = t11.lanewise(VectorOperators.LSHR, 2);

            IntVector t12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 576 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t12.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(dst, 288 + l * stride);
            tmp = t12.lanewise(VectorOperators.LSHR, 8);

            IntVector t13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 704 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t13.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(dst, 320 + l * stride);
            tmp = t13.lanewise(VectorOperators.LSHR, 14);

            IntVector t14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 832 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t14.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(dst, 352 + l * stride);
            tmp = t14.lanewise(VectorOperators.LSHR, 20);

            IntVector t15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 960 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t15.lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(dst, 384 + l * stride);
            // t15 is 26 bits wide, so this carry is zero: 16 values × 26 bits = 416 bits = exactly
            // 13 words. The next word starts fresh with t16 at bit 0.
            tmp = t15.lanewise(VectorOperators.LSHR, 26);

            IntVector t16 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 32 + l * stride).and(0x03ffffff);
            // A shift of 0 is correct only because the carry from t15 is zero.
            tmp = tmp.or(t16.lanewise(VectorOperators.LSHL, 0));
            IntVector t17 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 160 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t17.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(dst, 416 + l * stride);
            tmp = t17.lanewise(VectorOperators.LSHR, 6);

            IntVector t18 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 288 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t18.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(dst, 448 + l * stride);
            tmp = t18.lanewise(VectorOperators.LSHR, 12);

            IntVector t19 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 416 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t19.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(dst, 480 + l * stride);
            tmp = t19.lanewise(VectorOperators.LSHR, 18);

            IntVector t20 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 544 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t20.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(dst, 512 + l * stride);
            tmp = t20.lanewise(VectorOperators.LSHR, 24);

            IntVector t21 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 672 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t21.lanewise(VectorOperators.LSHL, 2));
            IntVector t22 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 800 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t22.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(dst, 544 + l * stride);
            tmp = t22.lanewise(VectorOperators.LSHR, 4);

            IntVector t23 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 928 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t23.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(dst, 576 + l * stride);
            tmp = t23.lanewise(VectorOperators.LSHR, 10);

            IntVector t24 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 96 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t24.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(dst, 608 + l * stride);
            tmp = t24.lanewise(VectorOperators.LSHR, 16);

            IntVector t25 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 224 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t25.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(dst, 640 + l * stride);
            tmp = t25.lanewise(VectorOperators.LSHR, 22);

            IntVector t26 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 352 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t26.lanewise(VectorOperators.LSHL, 4));
            IntVector t27 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 480 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t27.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(dst, 672 + l * stride);
            tmp = t27.lanewise(VectorOperators.LSHR, 2);

            IntVector t28 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 608 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t28.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(dst, 704 + l * stride);
            tmp = t28.lanewise(VectorOperators.LSHR, 8);

            IntVector t29 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 736 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t29.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(dst, 736 + l * stride);
            tmp = t29.lanewise(VectorOperators.LSHR, 14);

            IntVector t30 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 864 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t30.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(dst, 768 + l * stride);
            tmp = t30.lanewise(VectorOperators.LSHR, 20);

            IntVector t31 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 992 + l * stride).and(0x03ffffff);
            tmp = tmp.or(t31.lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(dst, 800 + l * stride);
            // 32 values × 26 bits = 832 bits = exactly 26 words, so this final carry is zero and
            // is never stored.
            tmp = t31.lanewise(VectorOperators.LSHR, 26);

        }
    }

    // Packs 1024 input values, masked to 27 bits, into 864 output ints.
    public static void pack27(int[] input, int[] output) {
        // Same lane and row scheme as pack26. The input rows are taken in the same order, and
        // output rows 0..26 are written in sequence.
        final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int l = 0; l < 32 / stride; l++) {
            IntVector tmp;
            int[] src = input;
            int[] dst = output;
            // Masks to 27 bits, reads input[0..1023] and writes output[0..863]. Input and output
            // must be different arrays, since output row 1 is stored before input row 1 is read
            // into t16.
            IntVector t0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 0 + l * stride).and(0x07ffffff);
            tmp = t0;
            IntVector t1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 128 + l * stride).and(0x07ffffff);

            // Only t1's low 5 bits fit above t0. The remaining 22 bits are carried by the unsigned
            // shift below.
            tmp = tmp.or(t1.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(dst, 0 + l * stride);
            tmp = t1.lanewise(VectorOperators.LSHR, 5);

            IntVector t2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 256 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t2.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(dst, 32 + l * stride);
            tmp = t2.lanewise(VectorOperators.LSHR, 10);

            IntVector t3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 384 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t3.lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(dst, 64 + l * stride);
            tmp = t3.lanewise(VectorOperators.LSHR, 15);

            IntVector t4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 512 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t4.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(dst, 96 + l * stride);
            tmp = t4.lanewise(VectorOperators.LSHR, 20);

            IntVector t5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 640 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t5.lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(dst, 128 + l * stride);
            tmp = t5.lanewise(VectorOperators.LSHR, 25);

            IntVector t6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 768 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t6.lanewise(VectorOperators.LSHL, 2));
            IntVector t7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 896 + l * stride).and(0x07ffffff);
            // t5 left a 2-bit carry, t6 fills bits 2..28, and only t7's low 3 bits fit at 29..31.
            tmp = tmp.or(t7.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(dst, 160 + l * stride);
            tmp = t7.lanewise(VectorOperators.LSHR, 3);

            IntVector t8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 64 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t8.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(dst, 192 + l * stride);
            tmp = t8.lanewise(VectorOperators.LSHR, 8);

            IntVector t9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 192 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t9.lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(dst, 224 + l * stride);
            tmp = t9.lanewise(VectorOperators.LSHR, 13);

            IntVector t10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 320 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t10.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(dst, 256 + l * stride);
            tmp = t10.lanewise(VectorOperators.LSHR, 18);

            IntVector t11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 448 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t11.lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(dst, 288 + l * stride);
            tmp = t11.lanewise(VectorOperators.LSHR, 23);

            IntVector t12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 576 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t12.lanewise(VectorOperators.LSHL, 4));
            IntVector t13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 704 + l * stride).and(0x07ffffff);
            // A shift of 31 keeps a single bit of t13. Its other 26 bits become the carry into the
            // next word.
            tmp = tmp.or(t13.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(dst, 320 + l * stride);
            tmp = t13.lanewise(VectorOperators.LSHR, 1);

            IntVector t14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 832 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t14.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(dst, 352 + l * stride);
            tmp = t14.lanewise(VectorOperators.LSHR, 6);

            IntVector t15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 960 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t15.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(dst, 384 + l * stride);
            tmp = t15.lanewise(VectorOperators.LSHR, 11);

            IntVector t16 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 32 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t16.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(dst, 416 + l * stride);
            tmp = t16.lanewise(VectorOperators.LSHR, 16);

            IntVector t17 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 160 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t17.lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(dst, 448 + l * stride);
            tmp = t17.lanewise(VectorOperators.LSHR, 21);

            IntVector t18 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 288 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t18.lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(dst, 480 + l * stride);
            tmp = t18.lanewise(VectorOperators.LSHR, 26);

            IntVector t19 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 416 + l * stride).and(0x07ffffff);
            // t18 left just 1 bit, so t19 fits whole in bits 1..27 with no store in between. t20
            // then supplies its low 4 bits at 28..31.
            tmp = tmp.or(t19.lanewise(VectorOperators.LSHL, 1));
            IntVector t20 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 544 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t20.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(dst, 512 + l * stride);
            tmp = t20.lanewise(VectorOperators.LSHR, 4);

            IntVector t21 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 672 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t21.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(dst, 544 + l * stride);
            tmp = t21.lanewise(VectorOperators.LSHR, 9);

            IntVector t22 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 800 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t22.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(dst, 576 + l * stride);
            tmp = t22.lanewise(VectorOperators.LSHR, 14);

            IntVector t23 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 928 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t23.lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(dst, 608 + l * stride);
            tmp = t23.lanewise(VectorOperators.LSHR, 19);

            IntVector t24 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 96 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t24.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(dst, 640 + l * stride);
            tmp = t24.lanewise(VectorOperators.LSHR, 24);

            IntVector t25 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 224 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t25.lanewise(VectorOperators.LSHL, 3));
            IntVector t26 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 352 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t26.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(dst, 672 + l * stride);
            tmp = t26.lanewise(VectorOperators.LSHR, 2);

            IntVector t27 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 480 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t27.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(dst, 704 + l * stride);
            tmp = t27.lanewise(VectorOperators.LSHR, 7);

            IntVector t28 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 608 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t28.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(dst, 736 + l * stride);
            tmp = t28.lanewise(VectorOperators.LSHR, 12);

            IntVector t29 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 736 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t29.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(dst, 768 + l * stride);
            tmp = t29.lanewise(VectorOperators.LSHR, 17);

            IntVector t30 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 864 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t30.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(dst, 800 + l * stride);
            tmp = t30.lanewise(VectorOperators.LSHR, 22);

            IntVector t31 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, src, 992 + l * stride).and(0x07ffffff);
            tmp = tmp.or(t31.lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(dst, 832 + l * stride);
            // 32 values × 27 bits = 864 bits = exactly 27 words, so this carry is zero and is
            // never stored.
            tmp = t31.lanewise(VectorOperators.LSHR, 27);

        }
    }

/**
 * Bit-packs blocks of 1024 ints viewed as 32 rows of 32 lanes. Lane j of every output word draws
 * only on lane j of the input rows, so the lanes can be split into any vector-sized chunks. Input
 * must hold at least 1024 ints and output at least 32 times the bit width. Otherwise fromArray or
 * intoArray throws IndexOutOfBoundsException.
 */
  // Packs 1024 values, keeping the low 28 bits of each, into 896 ints.
  public static void pack28(int[] input, int[] output) {
    // stride is the int lane count of the preferred vector. For example, 256-bit vectors give 8
    // lanes and 4 passes. When stride divides 32, the passes together cover all 32 lanes.
    final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Integer.SIZE;
    // The same i * stride offset is added to input and output because input lane j feeds only
    // output lane j.
    for (int i = 0; i < 32 / stride; i++) {
      // Input rows are taken in the order 0, 4, 8 .. 28, then 2, 6 .. 30, then 1, 5 .. 29, then 3,
      // 7 .. 31 (offset divided by 32). Reading the data back depends on this order. Output rows
      // are written in plain order at offsets 32 apart.
      IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // The mask 2^28 - 1 clears bits above the width. Without it, those bits would spill into a
      // neighbouring field when ORed in, or be carried into the next word by LSHR.
      src = src.and(268435455);
      IntVector tmp = src;
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
      src = src.and(268435455);
      // Output word 0 holds the first value in bits 0-27 and the low 4 bits of the next value in
      // bits 28-31. LSHL drops the other 24 bits, which the next line carries forward.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 0 + i * stride);
      // LSHR is a logical shift, so the carried 24 bits arrive with zeros above them. The next
      // value can then be ORed in at bit 24 without clearing anything.
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
      src = src.and(268435455);
      // Each later word shifts 4 bits less than the one before (24, 20, 16 .. 4). This is because
      // each carry is 4 bits longer: 24, then 20 remain free.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 192 + i * stride);
      // After 8 values the fields end on a word boundary (8 * 28 = 224 = 7 * 32 bits). Since the
      // value was masked, this carry is always zero and word 7 starts over with a value at shift
      // 0. The 8-value, 7-word pattern repeats four times to make 28 words.
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 288 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 320 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 384 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 512 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 544 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 576 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 608 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 640 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 672 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 704 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 736 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 768 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 800 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 832 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 864 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
    }
  }

  // Packs 1024 values, keeping the low 29 bits of each, into 928 ints.
  public static void pack29(int[] input, int[] output) {
    // The lane layout and input row order match pack28. Because 29 is odd, the fields realign only
    // after all 32 values (32 * 29 = 928 = 29 * 32 bits), so the carries form one unbroken chain
    // across all 29 words.
    final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Integer.SIZE;
    for (int i = 0; i < 32 / stride; i++) {
      IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // The mask 2^29 - 1 keeps bits above the width out of neighbouring fields and out of the
      // carried high part.
      src = src.and(536870911);
      IntVector tmp = src;
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
      src = src.and(536870911);
      // Word 0 holds the first value in bits 0-28 and the low 3 bits of the next value in bits
      // 29-31. Each later shift is 3 less: 26, 23, 20 and so on.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
      tmp.intoArray(output, 0 + i * stride);
      // The logical shift brings down the remaining 26 bits with zeros above them, so the next OR
      // needs no clearing.
      tmp = src.lanewise(VectorOperators.LSHR, 3);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 9);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 15);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 18);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 21);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 27);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
      src = src.and(536870911);
      // The carry here is only 2 bits (29 - 27), so this whole value fits in bits 2-30. The next
      // value adds just its lowest bit at bit 31, making this word span three inputs.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
      tmp.intoArray(output, 288 + i * stride);
      // The value just placed at bit 31 contributed only 1 bit, so 28 bits are carried.
      tmp = src.lanewise(VectorOperators.LSHR, 1);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 320 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 7);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 384 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 10);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 13);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 19);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(output, 512 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
      tmp.intoArray(output, 544 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 25);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 576 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and(536870911);
      // The same three-input case: a 1-bit carry, this value in bits 1-29, and the low 2 bits of
      // the next value in bits 30-31.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(output, 608 + i * stride);
      // 27 bits are carried because the previous word took only 2 bits of this value.
      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
      tmp.intoArray(output, 640 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 5);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 672 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
      tmp.intoArray(output, 704 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 11);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 736 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 14);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
      tmp.intoArray(output, 768 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 17);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 800 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
      tmp.intoArray(output, 832 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 23);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 864 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 26);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
      tmp.intoArray(output, 896 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 29);
    }
  }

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

/**
 * Each bit width is a fully unrolled copy of the same pattern with different shifts, masks and
 * offsets, so duplicate-code warnings are silenced for the whole class.
 */
    /**
     * Specialized loop unrolling optimized for vector.
     */
    public static void pack32(int[] input, int[] output) {
        // SPECIES_WIDTH is the number of int lanes in the preferred vector; 256-bit vectors, for
        // example, give 8 lanes and 4 loop passes. Each pass covers lanes i * SPECIES_WIDTH to i *
        // SPECIES_WIDTH + SPECIES_WIDTH - 1 of every 32-int row, so the lane count must divide 32,
        // and above 32 lanes the loop body never runs. Both arrays need at least 1024 ints, or
        // fromArray/intoArray throw IndexOutOfBoundsException.
        int SPECIES_WIDTH = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / SPECIES_WIDTH; ++i) {
            // Output word group k (ints 32k to 32k + 31) is a copy of the input row at offset 128
            // * (k % 8) + 32 * g, with g = 0, 2, 1, 3 for k / 8 = 0..3. This is the same row order
            // the unpack methods use for field k; for example, output 256 (k = 8) comes from input
            // 64. No shifting or masking is needed, since a 32-bit field fills a whole word.
            IntVector res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * SPECIES_WIDTH);
            res.intoArray(output, 0 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * SPECIES_WIDTH);
            res.intoArray(output, 32 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * SPECIES_WIDTH);
            res.intoArray(output, 64 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * SPECIES_WIDTH);
            res.intoArray(output, 96 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * SPECIES_WIDTH);
            res.intoArray(output, 128 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * SPECIES_WIDTH);
            res.intoArray(output, 160 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * SPECIES_WIDTH);
            res.intoArray(output, 192 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * SPECIES_WIDTH);
            res.intoArray(output, 224 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * SPECIES_WIDTH);
            res.intoArray(output, 256 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * SPECIES_WIDTH);
            res.intoArray(output, 288 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * SPECIES_WIDTH);
            res.intoArray(output, 320 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * SPECIES_WIDTH);
            res.intoArray(output, 352 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * SPECIES_WIDTH);
            res.intoArray(output, 384 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * SPECIES_WIDTH);
            res.intoArray(output, 416 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * SPECIES_WIDTH);
            res.intoArray(output, 448 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * SPECIES_WIDTH);
            res.intoArray(output, 480 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * SPECIES_WIDTH);
            res.intoArray(output, 512 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * SPECIES_WIDTH);
            res.intoArray(output, 544 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * SPECIES_WIDTH);
            res.intoArray(output, 576 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * SPECIES_WIDTH);
            res.intoArray(output, 608 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * SPECIES_WIDTH);
            res.intoArray(output, 640 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * SPECIES_WIDTH);
            res.intoArray(output, 672 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * SPECIES_WIDTH);
            res.intoArray(output, 704 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * SPECIES_WIDTH);
            res.intoArray(output, 736 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * SPECIES_WIDTH);
            res.intoArray(output, 768 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * SPECIES_WIDTH);
            res.intoArray(output, 800 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * SPECIES_WIDTH);
            res.intoArray(output, 832 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * SPECIES_WIDTH);
            res.intoArray(output, 864 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * SPECIES_WIDTH);
            res.intoArray(output, 896 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * SPECIES_WIDTH);
            res.intoArray(output, 928 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * SPECIES_WIDTH);
            res.intoArray(output, 960 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * SPECIES_WIDTH);
            res.intoArray(output, 992 + i * SPECIES_WIDTH);
        }
    }

    /**
     * Dispatcher method of the pack family of functions.
     */
    public static void pack(int[] input, int bitWidth, int[] output) {
        // bitWidth must be 0 to 32; any other value throws before output is touched. On the unpack
        // side, width b reads 32 * b packed ints, e.g. 96 for width 3.
        switch (bitWidth) {
            case 0:
                pack0(input, output);
                break;
            case 1:
                pack1(input, output);
                break;
            case 2:
                pack2(input, output);
                break;
            case 3:
                pack3(input, output);
                break;
            case 4:
                pack4(input, output);
                break;
            case 5:
                pack5(input, output);
                break;
            case 6:
                pack6(input, output);
                break;
            case 7:
                pack7(input, output);
                break;
            case 8:
                pack8(input, output);
                break;
            case 9:
                pack9(input, output);
                break;
            case 10:
                pack10(input, output);
                break;
            case 11:
                pack11(input, output);
                break;
            case 12:
                pack12(input, output);
                break;
            case 13:
                pack13(input, output);
                break;
            case 14:
                pack14(input, output);
                break;
            case 15:
                pack15(input, output);
                break;
            case 16:
                pack16(input, output);
                break;
            case 17:
                pack17(input, output);
                break;
            case 18:
                pack18(input, output);
                break;
            case 19:
                pack19(input, output);
                break;
            case 20:
                pack20(input, output);
                break;
            case 21:
                pack21(input, output);
                break;
            case 22:
                pack22(input, output);
                break;
            case 23:
                pack23(input, output);
                break;
            case 24:
                pack24(input, output);
                break;
            case 25:
                pack25(input, output);
                break;
            case 26:
                pack26(input, output);
                break;
            case 27:
                pack27(input, output);
                break;
            case 28:
                pack28(input, output);
                break;
            case 29:
                pack29(input, output);
                break;
            case 30:
                pack30(input, output);
                break;
            case 31:
                pack31(input, output);
                break;
            case 32:
                pack32(input, output);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Unpack methods
     * input is the packed buffer.
     * output is the unpacked buffer, it is expected to have 1024 elements.
     */

    public static void unpack0(int[] input, int[] output) {
        // Width 0 stores no bits, so input is never read, and every element of output, whatever
        // its length, is set to 0. Repeating the fill on each pass leaves the same result.
        int SPECIES_WIDTH = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / SPECIES_WIDTH; ++i) {
            Arrays.fill(output, 0);
        }
    }

    /**
     * All 32 one-bit fields of a column sit in the single word input[c], so input needs at least
     * 32 ints and output 1024.
     */
    public static void unpack1(int[] input, int[] output) {
        int SPECIES_WIDTH = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / SPECIES_WIDTH; ++i) {
            // Lanes never interact. Lane l of this pass handles column c = i * SPECIES_WIDTH + l,
            // and every value it produces is written back into the same column of some 32-int
            // output row.
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * SPECIES_WIDTH);
            // Bit k of input[c] becomes output[rowOffset(k) + c]. The row offset is 128 * (k % 8)
            // + 32 * g, with g = 0, 2, 1, 3 for k / 8 = 0, 1, 2, 3. For example, k = 9 gives 128 +
            // 64 = 192 and k = 16 gives 32.
            IntVector res = src.lanewise(VectorOperators.LSHR, 0).and(1);
            res.intoArray(output, 0 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 1).and(1);
            res.intoArray(output, 128 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 2).and(1);
            res.intoArray(output, 256 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 3).and(1);
            res.intoArray(output, 384 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 4).and(1);
            res.intoArray(output, 512 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 5).and(1);
            res.intoArray(output, 640 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 6).and(1);
            res.intoArray(output, 768 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 7).and(1);
            res.intoArray(output, 896 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 8).and(1);
            res.intoArray(output, 64 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 9).and(1);
            res.intoArray(output, 192 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 10).and(1);
            res.intoArray(output, 320 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 11).and(1);
            res.intoArray(output, 448 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 12).and(1);
            res.intoArray(output, 576 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 13).and(1);
            res.intoArray(output, 704 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 14).and(1);
            res.intoArray(output, 832 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 15).and(1);
            res.intoArray(output, 960 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 16).and(1);
            res.intoArray(output, 32 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 17).and(1);
            res.intoArray(output, 160 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 18).and(1);
            res.intoArray(output, 288 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 19).and(1);
            res.intoArray(output, 416 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 20).and(1);
            res.intoArray(output, 544 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 21).and(1);
            res.intoArray(output, 672 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 22).and(1);
            res.intoArray(output, 800 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 23).and(1);
            res.intoArray(output, 928 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 24).and(1);
            res.intoArray(output, 96 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 25).and(1);
            res.intoArray(output, 224 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 26).and(1);
            res.intoArray(output, 352 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 27).and(1);
            res.intoArray(output, 480 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 28).and(1);
            res.intoArray(output, 608 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 29).and(1);
            res.intoArray(output, 736 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 30).and(1);
            res.intoArray(output, 864 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 31).and(1);
            res.intoArray(output, 992 + i * SPECIES_WIDTH);
        }
    }

    /**
     * A 32-bit word holds 16 two-bit fields, so each column's 32 values come from input[c] and
     * input[32 + c]. Input must hold at least 64 ints and output 1024.
     */
    public static void unpack2(int[] input, int[] output) {
        int SPECIES_WIDTH = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / SPECIES_WIDTH; ++i) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * SPECIES_WIDTH);
            IntVector res = src.lanewise(VectorOperators.LSHR, 0).and(3);
            res.intoArray(output, 0 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 2).and(3);
            res.intoArray(output, 128 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 4).and(3);
            res.intoArray(output, 256 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 6).and(3);
            res.intoArray(output, 384 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 8).and(3);
            res.intoArray(output, 512 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 10).and(3);
            res.intoArray(output, 640 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 12).and(3);
            res.intoArray(output, 768 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 14).and(3);
            res.intoArray(output, 896 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 16).and(3);
            res.intoArray(output, 64 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 18).and(3);
            res.intoArray(output, 192 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 20).and(3);
            res.intoArray(output, 320 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 22).and(3);
            res.intoArray(output, 448 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 24).and(3);
            res.intoArray(output, 576 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 26).and(3);
            res.intoArray(output, 704 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 28).and(3);
            res.intoArray(output, 832 + i * SPECIES_WIDTH);
            // With 2-bit fields the 16th field ends exactly at bit 31, so or-ing in and(0) adds no
            // bits and row 960 comes from the first word alone. The reload only switches src to
            // input[32 + c] for the remaining 16 fields.
            res = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * SPECIES_WIDTH);
            res = res.or(src.and(0).lanewise(VectorOperators.LSHL, 2));
            res.intoArray(output, 960 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 0).and(3);
            res.intoArray(output, 32 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 2).and(3);
            res.intoArray(output, 160 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 4).and(3);
            res.intoArray(output, 288 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 6).and(3);
            res.intoArray(output, 416 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 8).and(3);
            res.intoArray(output, 544 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 10).and(3);
            res.intoArray(output, 672 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 12).and(3);
            res.intoArray(output, 800 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 14).and(3);
            res.intoArray(output, 928 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 16).and(3);
            res.intoArray(output, 96 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 18).and(3);
            res.intoArray(output, 224 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 20).and(3);
            res.intoArray(output, 352 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 22).and(3);
            res.intoArray(output, 480 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 24).and(3);
            res.intoArray(output, 608 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 26).and(3);
            res.intoArray(output, 736 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 28).and(3);
            res.intoArray(output, 864 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 30).and(3);
            res.intoArray(output, 992 + i * SPECIES_WIDTH);
        }
    }

    /**
     * 32 fields of 3 bits need 96 bits per column, spread over input[c], input[32 + c] and
     * input[64 + c], so input must hold at least 96 ints. Each word holds 10 whole fields, and two
     * fields cross a word boundary.
     */
    public static void unpack3(int[] input, int[] output) {
        int SPECIES_WIDTH = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / SPECIES_WIDTH; ++i) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * SPECIES_WIDTH);
            IntVector res = src.lanewise(VectorOperators.LSHR, 0).and(7);
            res.intoArray(output, 0 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 3).and(7);
            res.intoArray(output, 128 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 6).and(7);
            res.intoArray(output, 256 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 9).and(7);
            res.intoArray(output, 384 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 12).and(7);
            res.intoArray(output, 512 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 15).and(7);
            res.intoArray(output, 640 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 18).and(7);
            res.intoArray(output, 768 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 21).and(7);
            res.intoArray(output, 896 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 24).and(7);
            res.intoArray(output, 64 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 27).and(7);
            res.intoArray(output, 192 + i * SPECIES_WIDTH);
            // Field 10 straddles the word boundary. Bits 30-31 hold its low two bits (mask 3), and
            // bit 0 of the next word holds its top bit, shifted left by 2. Example: a value of 5
            // (binary 101) is stored as 01 in bits 30-31 and as 1 in bit 0 of input[32 + c],
            // giving 1 | (1 << 2) = 5.
            res = src.lanewise(VectorOperators.LSHR, 30).and(3);
            // The next packed word for the same lanes is 32 ints further on. src is replaced
            // before the straddling field is stored, so this field and every later shift in the
            // block read input[32 + c].
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * SPECIES_WIDTH);
            res = res.or(src.and(1).lanewise(VectorOperators.LSHL, 2));
            res.intoArray(output, 320 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 1).and(7);
            res.intoArray(output, 448 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 4).and(7);
            res.intoArray(output, 576 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 7).and(7);
            res.intoArray(output, 704 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 10).and(7);
            res.intoArray(output, 832 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 13).and(7);
            res.intoArray(output, 960 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 16).and(7);
            res.intoArray(output, 32 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 19).and(7);
            res.intoArray(output, 160 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 22).and(7);
            res.intoArray(output, 288 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 25).and(7);
            res.intoArray(output, 416 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 28).and(7);
            res.intoArray(output, 544 + i * SPECIES_WIDTH);
            // This is the second straddling field. Only bit 31 is left in this word (mask 1), and
            // the two low bits of input[64 + c] supply bits 1-2 of the value, hence the left shift
            // by 1. The third word's fields therefore start at bit 2.
            res = src.lanewise(VectorOperators.LSHR, 31).and(1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * SPECIES_WIDTH);
            res = res.or(src.and(3).lanewise(VectorOperators.LSHL, 1));
            res.intoArray(output, 672 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 2).and(7);
            res.intoArray(output, 800 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 5).and(7);
            res.intoArray(output, 928 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 8).and(7);
            res.intoArray(output, 96 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 11).and(7);
            res.intoArray(output, 224 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 14).and(7);
            res.intoArray(output, 352 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 17).and(7);
            res.intoArray(output, 480 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 20).and(7);
            res.intoArray(output, 608 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 23).and(7);
            res.intoArray(output, 736 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 26).and(7);
            res.intoArray(output, 864 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 29).and(7);
            res.intoArray(output, 992 + i * SPECIES_WIDTH);
        }
    }

// Routines that unpack 4-, 5-, 6- and 7-bit packed integers from an input array into an
// output array using vector lanes.
  /**
   * Input is read as rows of 32 ints, so bit b of row r for column c is in input[32*r + c]. This
   * 4-bit form reads 128 ints (4 rows) and writes 1024 ints. Each column packs its 32 values low
   * bits first with no gaps. Input and output must be different arrays, in this method and in the
   * others here, because some stores hit indices that are read later.
   */
  public static void unpack4(int[] input, int[] output) {
    // 32 is the number of columns; each vector lane decodes one column.
    int length = 32;
    // This is the int lane count of the preferred species. For example, 256-bit vectors give 256 /
    // 32 = 8 lanes, so the loop runs 32 / 8 = 4 passes. Every column is covered only when width is
    // at most 32 and divides it.
    int width = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int laneIdx = 0; laneIdx < length / width; laneIdx++) {
      // Lane j holds column laneIdx*width + j. No step mixes lanes, so each pass touches only its
      // own columns.
      IntVector inputVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, width * laneIdx);
      IntVector tmp;
      // LSHR is a logical shift, so bit 31 is never sign-extended into a value. The mask keeps
      // exactly 4 bits.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(15);
      // Value k of a column goes to output[column + 32*blk]. blk runs 0,4,...,28, then 2,6,...,30,
      // then 1,5,...,29, then 3,7,...,31, so value 1 lands at offset 128 and value 8 at offset 64.
      // Every method here uses this order.
      tmp.intoArray(output, 0 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(15);
      tmp.intoArray(output, 128 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(15);
      tmp.intoArray(output, 256 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(15);
      tmp.intoArray(output, 384 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(15);
      tmp.intoArray(output, 512 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(15);
      tmp.intoArray(output, 640 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(15);
      tmp.intoArray(output, 768 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      // tmp has already taken bits 28-31 from the current row. Loading the next row before that
      // step would lose those bits.
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + laneIdx * width);
      // With mask 0 this OR adds nothing. Since 32 is a multiple of 4, bits 28-31 already hold a
      // whole value and no value crosses into the next row.
      tmp = tmp.or(inputVec.and(0).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 896 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(15);
      tmp.intoArray(output, 64 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(15);
      tmp.intoArray(output, 192 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(15);
      tmp.intoArray(output, 320 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(15);
      tmp.intoArray(output, 448 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(15);
      tmp.intoArray(output, 576 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(15);
      tmp.intoArray(output, 704 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(15);
      tmp.intoArray(output, 832 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + laneIdx * width);
      tmp = tmp.or(inputVec.and(0).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 960 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(15);
      tmp.intoArray(output, 32 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(15);
      tmp.intoArray(output, 160 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(15);
      tmp.intoArray(output, 288 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(15);
      tmp.intoArray(output, 416 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(15);
      tmp.intoArray(output, 544 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(15);
      tmp.intoArray(output, 672 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(15);
      tmp.intoArray(output, 800 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + laneIdx * width);
      tmp = tmp.or(inputVec.and(0).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 928 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(15);
      tmp.intoArray(output, 96 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(15);
      tmp.intoArray(output, 224 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(15);
      tmp.intoArray(output, 352 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(15);
      tmp.intoArray(output, 480 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(15);
      tmp.intoArray(output, 608 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(15);
      tmp.intoArray(output, 736 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(15);
      tmp.intoArray(output, 864 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      tmp.intoArray(output, 992 + laneIdx * width);
    }
  }

  /**
   * Same column layout and output order as unpack4. This form reads 160 ints (5 rows) and writes
   * 1024. Here 5 does not divide 32, so four values straddle two rows.
   */
  public static void unpack5(int[] input, int[] output) {
    int length = 32;
    int width = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int laneIdx = 0; laneIdx < length / width; laneIdx++) {
      IntVector inputVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, width * laneIdx);
      IntVector tmp;
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(31);
      tmp.intoArray(output, 0 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 5).and(31);
      tmp.intoArray(output, 128 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 10).and(31);
      tmp.intoArray(output, 256 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 15).and(31);
      tmp.intoArray(output, 384 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(31);
      tmp.intoArray(output, 512 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 25).and(31);
      tmp.intoArray(output, 640 + laneIdx * width);
      // Value 6 straddles rows 0 and 1. Its low 2 bits are bits 30-31 here, and its high 3 bits
      // are bits 0-2 of the next row. For example, 0b10 here and 0b101 there give 0b101 << 2 |
      // 0b10 = 22.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 30).and(3);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + laneIdx * width);
      // The mask width (3) plus the shift (2) must add up to 5. A wider mask would pull in the
      // next value's bits, and a narrower one would truncate this value.
      tmp = tmp.or(inputVec.and(7).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 768 + laneIdx * width);
      // The next value starts at bit 3, just past the bits the split value used.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 3).and(31);
      tmp.intoArray(output, 896 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(31);
      tmp.intoArray(output, 64 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 13).and(31);
      tmp.intoArray(output, 192 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 18).and(31);
      tmp.intoArray(output, 320 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 23).and(31);
      tmp.intoArray(output, 448 + laneIdx * width);
      // Split 4 + 1: bits 28-31 here, and the high bit is bit 0 of row 2.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + laneIdx * width);
      tmp = tmp.or(inputVec.and(1).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 576 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 1).and(31);
      tmp.intoArray(output, 704 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 6).and(31);
      tmp.intoArray(output, 832 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 11).and(31);
      tmp.intoArray(output, 960 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(31);
      tmp.intoArray(output, 32 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 21).and(31);
      tmp.intoArray(output, 160 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 26).and(31);
      tmp.intoArray(output, 288 + laneIdx * width);
      // Only bit 31 is left in this row, so the other 4 bits come from row 3, shifted up by 1.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 31).and(1);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + laneIdx * width);
      tmp = tmp.or(inputVec.and(15).lanewise(VectorOperators.LSHL, 1));
      tmp.intoArray(output, 416 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(31);
      tmp.intoArray(output, 544 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 9).and(31);
      tmp.intoArray(output, 672 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 14).and(31);
      tmp.intoArray(output, 800 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 19).and(31);
      tmp.intoArray(output, 928 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(31);
      tmp.intoArray(output, 96 + laneIdx * width);
      // Split 3 + 2: bits 29-31 here, then bits 0-1 of row 4 shifted up by 3.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 29).and(7);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + laneIdx * width);
      tmp = tmp.or(inputVec.and(3).lanewise(VectorOperators.LSHL, 3));
      tmp.intoArray(output, 224 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 2).and(31);
      tmp.intoArray(output, 352 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 7).and(31);
      tmp.intoArray(output, 480 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(31);
      tmp.intoArray(output, 608 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 17).and(31);
      tmp.intoArray(output, 736 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 22).and(31);
      tmp.intoArray(output, 864 + laneIdx * width);
      // 27 + 5 = 32, so the last value ends exactly at bit 31 of row 4. 5 rows of 32 bits hold
      // exactly 32 values of 5 bits.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 27).and(31);
      tmp.intoArray(output, 992 + laneIdx * width);
    }
  }

  /**
   * Same column layout and output order as unpack4. This form reads 192 ints (6 rows). 16 values
   * of 6 bits fill 96 bits, which is exactly 3 rows, so rows 3-5 repeat the shifts and splits of
   * rows 0-2.
   */
  public static void unpack6(int[] input, int[] output) {
    int length = 32;
    int width = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int laneIdx = 0; laneIdx < length / width; laneIdx++) {
      IntVector inputVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, width * laneIdx);
      IntVector tmp;
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(63);
      tmp.intoArray(output, 0 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 6).and(63);
      tmp.intoArray(output, 128 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(63);
      tmp.intoArray(output, 256 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 18).and(63);
      tmp.intoArray(output, 384 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(63);
      tmp.intoArray(output, 512 + laneIdx * width);
      // Split 2 + 4: bits 30-31 here, then bits 0-3 of row 1 shifted up by 2.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 30).and(3);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + laneIdx * width);
      tmp = tmp.or(inputVec.and(15).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 640 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(63);
      tmp.intoArray(output, 768 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 10).and(63);
      tmp.intoArray(output, 896 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(63);
      tmp.intoArray(output, 64 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 22).and(63);
      tmp.intoArray(output, 192 + laneIdx * width);
      // Split 4 + 2: bits 28-31 here, then bits 0-1 of row 2 shifted up by 4.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + laneIdx * width);
      tmp = tmp.or(inputVec.and(3).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 320 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 2).and(63);
      tmp.intoArray(output, 448 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(63);
      tmp.intoArray(output, 576 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 14).and(63);
      tmp.intoArray(output, 704 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(63);
      tmp.intoArray(output, 832 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 26).and(63);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + laneIdx * width);
      // With mask 0 this OR adds nothing. Bits 26-31 are already a whole 6-bit value, because row
      // 2 ends on a value boundary.
      tmp = tmp.or(inputVec.and(0).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 960 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(63);
      tmp.intoArray(output, 32 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 6).and(63);
      tmp.intoArray(output, 160 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(63);
      tmp.intoArray(output, 288 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 18).and(63);
      tmp.intoArray(output, 416 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(63);
      tmp.intoArray(output, 544 + laneIdx * width);
      // Same 2 + 4 split as the row 0/row 1 boundary, one 3-row group later.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 30).and(3);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + laneIdx * width);
      tmp = tmp.or(inputVec.and(15).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 672 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(63);
      tmp.intoArray(output, 800 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 10).and(63);
      tmp.intoArray(output, 928 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(63);
      tmp.intoArray(output, 96 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 22).and(63);
      tmp.intoArray(output, 224 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + laneIdx * width);
      tmp = tmp.or(inputVec.and(3).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 352 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 2).and(63);
      tmp.intoArray(output, 480 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(63);
      tmp.intoArray(output, 608 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 14).and(63);
      tmp.intoArray(output, 736 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(63);
      tmp.intoArray(output, 864 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 26).and(63);
      tmp.intoArray(output, 992 + laneIdx * width);
    }
  }

  /**
   * Same column layout and output order as unpack4. This form reads 224 ints (7 rows). Every
   * boundary between rows splits a value, and only row 6 ends on a boundary (25 + 7 = 32).
   */
  public static void unpack7(int[] input, int[] output) {
    int length = 32;
    int width = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int laneIdx = 0; laneIdx < length / width; laneIdx++) {
      IntVector inputVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, width * laneIdx);
      IntVector tmp;
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(127);
      tmp.intoArray(output, 0 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 7).and(127);
      tmp.intoArray(output, 128 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 14).and(127);
      tmp.intoArray(output, 256 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 21).and(127);
      tmp.intoArray(output, 384 + laneIdx * width);
      // Split 4 + 3: bits 28-31 here, then bits 0-2 of row 1 shifted up by 4. For example, 0b1111
      // here and 0b010 there give 0b010 << 4 | 0b1111 = 47.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + laneIdx * width);
      tmp = tmp.or(inputVec.and(7).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 512 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 3).and(127);
      tmp.intoArray(output, 640 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 10).and(127);
      tmp.intoArray(output, 768 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 17).and(127);
      tmp.intoArray(output, 896 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(127);
      tmp.intoArray(output, 64 + laneIdx * width);
      // Only bit 31 remains, so 6 bits come from row 2, shifted up by 1.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 31).and(1);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + laneIdx * width);
      tmp = tmp.or(inputVec.and(63).lanewise(VectorOperators.LSHL, 1));
      tmp.intoArray(output, 192 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 6).and(127);
      tmp.intoArray(output, 320 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 13).and(127);
      tmp.intoArray(output, 448 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(127);
      tmp.intoArray(output, 576 + laneIdx * width);
      // Split 5 + 2: bits 27-31 here, then bits 0-1 of row 3 shifted up by 5.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 27).and(31);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + laneIdx * width);
      tmp = tmp.or(inputVec.and(3).lanewise(VectorOperators.LSHL, 5));
      tmp.intoArray(output, 704 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 2).and(127);
      tmp.intoArray(output, 832 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 9).and(127);
      tmp.intoArray(output, 960 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(127);
      tmp.intoArray(output, 32 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 23).and(127);
      tmp.intoArray(output, 160 + laneIdx * width);
      // Split 2 + 5: bits 30-31 here, then bits 0-4 of row 4 shifted up by 2.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 30).and(3);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + laneIdx * width);
      tmp = tmp.or(inputVec.and(31).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 288 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 5).and(127);
      tmp.intoArray(output, 416 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(127);
      tmp.intoArray(output, 544 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 19).and(127);
      tmp.intoArray(output, 672 + laneIdx * width);
      // Split 6 + 1: bits 26-31 here, then bit 0 of row 5 shifted up by 6.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 26).and(63);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + laneIdx * width);
      tmp = tmp.or(inputVec.and(1).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 800 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 1).and(127);
      tmp.intoArray(output, 928 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(127);
      tmp.intoArray(output, 96 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 15).and(127);
      tmp.intoArray(output, 224 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 22).and(127);
      tmp.intoArray(output, 352 + laneIdx * width);
      // Split 3 + 4: bits 29-31 here, then bits 0-3 of row 6 shifted up by 3.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 29).and(7);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + laneIdx * width);
      tmp = tmp.or(inputVec.and(15).lanewise(VectorOperators.LSHL, 3));
      tmp.intoArray(output, 480 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(127);
      tmp.intoArray(output, 608 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 11).and(127);
      tmp.intoArray(output, 736 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 18).and(127);
      tmp.intoArray(output, 864 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 25).and(127);
      tmp.intoArray(output, 992 + laneIdx * width);
    }
  }

    /**
     * Inverse of pack8: reads 8 rows of 32 ints (256 ints) and writes the 1024 values, each in
     * 0..2^8 - 1, back in the row order 0, 4, ..., 28, 2, 6, ..., 30, 1, 5, ..., 29, 3, 7, ..., 31.
     */
    public static void unpack8(int[] input, int[] output) {
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / stride; i++) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
            IntVector tmp;
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK8);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK8);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK8);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK8);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK8);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK8);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK8);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK8);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK8);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK8);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK8);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK8);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK8);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK8);
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK8);
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK8);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK8);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK8);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK8);
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK8);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK8);
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK8);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK8);
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK8);
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            tmp.intoArray(output, 992 + i * stride);
        }
    }

    /**
     * Inverse of pack9: reads 9 rows of 32 ints (288 ints) and writes the 1024 values, each in
     * 0..2^9 - 1, back in the row order 0, 4, ..., 28, 2, 6, ..., 30, 1, 5, ..., 29, 3, 7, ..., 31.
     */
    public static void unpack9(int[] input, int[] output) {
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / stride; i++) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
            IntVector tmp;
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK9);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9).and(MASK9);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18).and(MASK9);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 27).and(MASK5);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(MASK9);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13).and(MASK9);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22).and(MASK9);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 31).and(MASK1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK9);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 17).and(MASK9);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26).and(MASK6);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(MASK3).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3).and(MASK9);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(MASK9);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 21).and(MASK9);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(MASK2);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK7).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7).and(MASK9);
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK9);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 25).and(MASK7);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(MASK9);
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11).and(MASK9);
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(MASK9);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 29).and(MASK3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK6).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6).and(MASK9);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15).and(MASK9);
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(MASK1).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1).and(MASK9);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10).and(MASK9);
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 19).and(MASK9);
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(MASK4);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(MASK5).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5).and(MASK9);
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14).and(MASK9);
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 23).and(MASK9);
            tmp.intoArray(output, 992 + i * stride);
        }
    }

    /**
     * Inverse of pack10: reads 10 rows of 32 ints (320 ints) and writes the 1024 values, each in
     * 0..2^10 - 1, back in the row order 0, 4, ..., 28, 2, 6, ..., 30, 1, 5, ..., 29, 3, 7, ...,
     * 31.
     */
    public static void unpack10(int[] input, int[] output) {
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / stride; i++) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
            IntVector tmp;
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK10);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10).and(MASK10);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(MASK10);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(MASK2);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK10);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18).and(MASK10);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(MASK4);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(MASK6).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6).and(MASK10);
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK10);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26).and(MASK6);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(MASK10);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14).and(MASK10);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(MASK10);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(MASK10);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22).and(MASK10);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK10);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10).and(MASK10);
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(MASK10);
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(MASK2);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK10);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18).and(MASK10);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(MASK4);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(MASK6).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6).and(MASK10);
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK10);
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26).and(MASK6);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(MASK10);
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14).and(MASK10);
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(MASK10);
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(MASK10);
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22).and(MASK10);
            tmp.intoArray(output, 992 + i * stride);
        }
    }

/**
 * Decodes blocks of 1024 values packed W bits each across 32 independent lanes. Input row r is
 * input[32*r .. 32*r+31], and lane j reads only column j of every row, so 32 lanes times 32 values
 * fill 1024 outputs. Each method needs at least 32*W input ints and 1024 output ints;
 * IntVector.fromArray and intoArray throw IndexOutOfBoundsException otherwise. Only
 * output[0..1023] is written.
 */
    // Unpacks 1024 11-bit values from 352 packed ints.
    public static void unpack11(int[] input, int[] output) {
        // stride is the number of int lanes in the preferred vector. For example, 256-bit vectors
        // give 8 lanes and 4 loop passes, and 512-bit vectors give 16 lanes and 2 passes. Each
        // pass decodes columns i*stride up to i*stride+stride-1, so stride must divide 32 for
        // every column to be decoded exactly once.
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Integer.SIZE;
        for (int i = 0; i < 32 / stride; i++) {
            // This is row 0 of the current column group. Later rows sit at offsets 32, 64, and so
            // on, because each row is 32 ints wide.
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride);
            IntVector tmp;
            // LSHR is a logical shift, so bits above a field come in as zero, but the mask is
            // still needed to drop the fields stored above it. A shift of 0 leaves the vector
            // unchanged.
            tmp = src.lanewise(LSHR, 0).and(2047);
            // Output positions are a multiple of 32 plus the column. They are visited in a fixed
            // order: 0, 128, ..., 896, then 64, 192, ..., 960, then 32, 160, ..., 928, then 96,
            // 224, ..., 992. Changing any offset moves that value and can overwrite another one.
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(LSHR, 11).and(2047);
            tmp.intoArray(output, 128 + i * stride);
            // This value straddles two rows. Its low 32 - 22 = 10 bits come from the top of the
            // current row (mask 1023). The remaining 11 - 10 = 1 bit comes from the bottom of the
            // next row (mask 1, shifted left by 10).
            tmp = src.lanewise(LSHR, 22).and(1023);
            // The next row may be loaded only after the high bits of the current row are already
            // in tmp, because src is overwritten here.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(1).lanewise(LSHL, 10));
            tmp.intoArray(output, 256 + i * stride);
            // Each row starts where the straddling value ended. Row 1 starts at bit 1, row 2 at
            // bit 2, up to row 10 at bit 10.
            tmp = src.lanewise(LSHR, 1).and(2047);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(LSHR, 12).and(2047);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(LSHR, 23).and(511);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(3).lanewise(LSHL, 9));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(LSHR, 2).and(2047);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(LSHR, 13).and(2047);
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(7).lanewise(LSHL, 8));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(LSHR, 3).and(2047);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(LSHR, 14).and(2047);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(LSHR, 25).and(127);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(LSHL, 7));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(LSHR, 4).and(2047);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(LSHR, 15).and(2047);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(31).lanewise(LSHL, 6));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(LSHR, 5).and(2047);
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(LSHR, 16).and(2047);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(LSHR, 27).and(31);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(63).lanewise(LSHL, 5));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(LSHR, 6).and(2047);
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(LSHR, 17).and(2047);
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(127).lanewise(LSHL, 4));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(LSHR, 7).and(2047);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(LSHR, 18).and(2047);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(LSHR, 29).and(7);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(LSHL, 3));
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(LSHR, 8).and(2047);
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(LSHR, 19).and(2047);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(511).lanewise(LSHL, 2));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(LSHR, 9).and(2047);
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(LSHR, 20).and(2047);
            tmp.intoArray(output, 608 + i * stride);
            // Only bit 31 is left in row 9, so this value takes 1 bit here and 10 bits (mask 1023)
            // from row 10. Row 10 then ends exactly at bit 10 + 11 + 11 = 32.
            tmp = src.lanewise(LSHR, 31).and(1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 1));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(LSHR, 10).and(2047);
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(LSHR, 21).and(2047);
            tmp.intoArray(output, 992 + i * stride);
        }
    }

    // Unpacks 1024 12-bit values from 384 packed ints.
    public static void unpack12(int[] input, int[] output) {
        // With 12 bits, 8 values fill 3 rows exactly (96 bits). The same shift pattern therefore
        // repeats for rows 3-5, 6-8 and 9-11.
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Integer.SIZE;
        for (int i = 0; i < 32 / stride; i++) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride);
            IntVector tmp;
            tmp = src.lanewise(LSHR, 0).and(4095);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(LSHR, 12).and(4095);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(LSHL, 8));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(LSHR, 4).and(4095);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(LSHR, 16).and(4095);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(LSHL, 4));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(LSHR, 8).and(4095);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(LSHR, 20).and(4095);
            // Bits 20..31 hold a whole value, so nothing spills into the next row, and src.and(0)
            // below adds zero. The load is still needed because the following extractions read the
            // new row.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(LSHL, 12));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(LSHR, 0).and(4095);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(LSHR, 12).and(4095);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(LSHL, 8));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(LSHR, 4).and(4095);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(LSHR, 16).and(4095);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(LSHL, 4));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(LSHR, 8).and(4095);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(LSHL, 12));
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(LSHR, 0).and(4095);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(LSHR, 12).and(4095);
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(LSHL, 8));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(LSHR, 4).and(4095);
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(LSHR, 16).and(4095);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(LSHL, 4));
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(LSHR, 8).and(4095);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(LSHL, 12));
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(LSHR, 0).and(4095);
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(LSHR, 12).and(4095);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(LSHL, 8));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(LSHR, 4).and(4095);
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(LSHR, 16).and(4095);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(LSHL, 4));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(LSHR, 8).and(4095);
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(LSHR, 20).and(4095);
            tmp.intoArray(output, 992 + i * stride);
        }
    }

    // Unpacks 1024 13-bit values from 416 packed ints.
    public static void unpack13(int[] input, int[] output) {
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Integer.SIZE;
        for (int i = 0; i < 32 / stride; i++) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride);
            IntVector tmp;
            tmp = src.lanewise(LSHR, 0).and(8191);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(LSHR, 13).and(8191);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(127).lanewise(LSHL, 6));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(LSHR, 7).and(8191);
            tmp.intoArray(output, 384 + i * stride);
            // Bits 20..31 give 12 of the 13 bits (mask 4095). The last bit comes from bit 0 of the
            // next row, shifted left by 12.
            tmp = src.lanewise(LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(1).lanewise(LSHL, 12));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(LSHR, 1).and(8191);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(LSHR, 14).and(8191);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(LSHR, 27).and(31);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(LSHL, 5));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(LSHR, 8).and(8191);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(LSHR, 21).and(2047);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(3).lanewise(LSHL, 11));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(LSHR, 2).and(8191);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(LSHR, 15).and(8191);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(511).lanewise(LSHL, 4));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(LSHR, 9).and(8191);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(LSHR, 22).and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(7).lanewise(LSHL, 10));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(LSHR, 3).and(8191);
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(LSHR, 16).and(8191);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(LSHR, 29).and(7);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 3));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(LSHR, 10).and(8191);
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(LSHR, 23).and(511);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(LSHL, 9));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(LSHR, 4).and(8191);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(LSHR, 17).and(8191);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 2));
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(LSHR, 11).and(8191);
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(31).lanewise(LSHL, 8));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(LSHR, 5).and(8191);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(LSHR, 18).and(8191);
            tmp.intoArray(output, 352 + i * stride);
            // Only bit 31 remains in this row, so this value takes 1 bit here and 12 bits (mask
            // 4095) from row 11.
            tmp = src.lanewise(LSHR, 31).and(1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and(4095).lanewise(LSHL, 1));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(LSHR, 12).and(8191);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(LSHR, 25).and(127);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(63).lanewise(LSHL, 7));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(LSHR, 6).and(8191);
            tmp.intoArray(output, 864 + i * stride);
            // Row 12 ends at bit 19 + 13 = 32, so all 13 * 32 = 416 input ints are consumed
            // exactly.
            tmp = src.lanewise(LSHR, 19).and(8191);
            tmp.intoArray(output, 992 + i * stride);
        }
    }

/**
 * Unpacks 1024 values per call, 32 interleaved columns of 32 values each. Column c occupies
 * input[c], input[32 + c], input[64 + c], ... and its values sit back to back in those words, low
 * bits first. Value k of column c lands in output[row * 32 + c], where the row order is 0, 4, ...,
 * 28, 2, 6, ..., 30, 1, 5, ..., 29, 3, 7, ..., 31. Outputs are non-negative and below 2^width.
 */
    /**
     * 14-bit values: 32 values * 14 bits = 448 bits = 14 words per column, so input needs at least
     * 448 ints and output at least 1024. Output rows are written before later input rows are read,
     * so input and output must not be the same array.
     */
    public static void unpack14(int[] input, int[] output) {
        // Number of int lanes in the preferred vector shape.
        final int S = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;

        // Each pass handles S columns in parallel, one per lane. All 32 columns are covered only
        // when S divides 32, and a species wider than 32 lanes makes this loop run zero times.
        for (int i = 0; i < 32 / S; i++) {
            // Word 0 of these columns. src always holds the word the current bit position falls
            // in.
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * S);
            IntVector tmp;

            // LSHR is a logical shift, so bits above a field come in as zero even when bit 31 is
            // set.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(16383);
            tmp.intoArray(output, 0 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(16383);
            tmp.intoArray(output, 128 + i * S);

            // Value 2 starts at bit 28 and straddles two words. Its low 4 bits are bits 28..31 of
            // word 0, and its high 10 bits are bits 0..9 of word 1, shifted up by 4.
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * S);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 256 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(16383);
            tmp.intoArray(output, 384 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * S);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 512 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(16383);
            tmp.intoArray(output, 640 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * S);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 768 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 2).and(16383);
            tmp.intoArray(output, 896 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(16383);
            // Value 8 starts at bit 112, which is word 3 at bit 16. It belongs to output row 2
            // because the second group of eight rows starts here.
            tmp.intoArray(output, 64 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * S);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 192 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(16383);
            tmp.intoArray(output, 320 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * S);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 448 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(16383);
            tmp.intoArray(output, 576 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * S);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 704 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(16383);
            tmp.intoArray(output, 832 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * S);
            // 16 values * 14 bits = 224 bits, exactly 7 words, so value 15 ends at bit 31 and the
            // mask of 0 adds nothing. The load is still needed because value 16 reads word 7.
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 960 + i * S);

            // Value 16 starts at bit 0 of word 7, so the second half of each column repeats the
            // first half's shifts and masks.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(16383);
            tmp.intoArray(output, 32 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(16383);
            tmp.intoArray(output, 160 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * S);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 288 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(16383);
            tmp.intoArray(output, 416 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * S);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 544 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(16383);
            tmp.intoArray(output, 672 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * S);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 800 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 2).and(16383);
            tmp.intoArray(output, 928 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(16383);
            tmp.intoArray(output, 96 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * S);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 224 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(16383);
            tmp.intoArray(output, 352 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * S);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 480 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(16383);
            tmp.intoArray(output, 608 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * S);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 736 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(16383);
            tmp.intoArray(output, 864 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            // Value 31 is bits 18..31 of word 13, the last input word, at offset 416 + c.
            tmp.intoArray(output, 992 + i * S);
        }
    }

    /**
     * 15-bit values: 32 * 15 = 480 bits = 15 words per column, so input needs at least 480 ints
     * and output at least 1024. Input and output must not be the same array, for the same reason
     * as in unpack14.
     */
    public static void unpack15(int[] input, int[] output) {
        // Number of int lanes in the preferred vector shape.
        final int S = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;

        for (int i = 0; i < 32 / S; i++) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * S);
            IntVector tmp;

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(32767);
            tmp.intoArray(output, 0 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 15).and(32767);
            tmp.intoArray(output, 128 + i * S);

            // Value 2 starts at bit 30. Its 2 low bits come from word 0 and its 13 high bits come
            // from word 1, shifted up by 2, so 2 + 13 = 15.
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * S);
            tmp = tmp.or(src.and(8191).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 256 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 13).and(32767);
            tmp.intoArray(output, 384 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * S);
            tmp = tmp.or(src.and(2047).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 512 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 11).and(32767);
            tmp.intoArray(output, 640 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * S);
            tmp = tmp.or(src.and(511).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 768 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 9).and(32767);
            tmp.intoArray(output, 896 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * S);
            tmp = tmp.or(src.and(127).lanewise(VectorOperators.LSHL, 8));
            // Value 8 starts at bit 120, word 3 at bit 24. It takes 8 bits there and 7 bits from
            // word 4.
            tmp.intoArray(output, 64 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 7).and(32767);
            tmp.intoArray(output, 192 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * S);
            tmp = tmp.or(src.and(31).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 320 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 5).and(32767);
            tmp.intoArray(output, 448 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * S);
            tmp = tmp.or(src.and(7).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 576 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 3).and(32767);
            tmp.intoArray(output, 704 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * S);
            // Value 15 takes bits 18..31 of word 6 (14 bits) plus bit 0 of word 7, shifted up by
            // 14.
            tmp = tmp.or(src.and(1).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 832 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 1).and(32767);
            tmp.intoArray(output, 960 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(32767);
            tmp.intoArray(output, 32 + i * S);

            // Value 17 starts at bit 255. Only bit 31 of word 7 is left, so it takes 1 bit there
            // and 14 bits from word 8, shifted up by 1.
            tmp = src.lanewise(VectorOperators.LSHR, 31).and(1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * S);
            tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 160 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(32767);
            tmp.intoArray(output, 288 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 29).and(7);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * S);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 416 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(32767);
            tmp.intoArray(output, 544 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 27).and(31);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * S);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 672 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(32767);
            tmp.intoArray(output, 800 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 25).and(127);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * S);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 928 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(32767);
            tmp.intoArray(output, 96 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 23).and(511);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * S);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 224 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(32767);
            tmp.intoArray(output, 352 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 21).and(2047);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * S);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 480 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(32767);
            tmp.intoArray(output, 608 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 19).and(8191);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * S);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 736 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 2).and(32767);
            tmp.intoArray(output, 864 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 17).and(32767);
            // Value 31 is bits 17..31 of word 14, the last input word, at offset 448 + c.
            tmp.intoArray(output, 992 + i * S);
        }
    }

    /**
     * 16-bit values: each word holds exactly two values, so a column spans 16 words. Input needs
     * at least 512 ints and output at least 1024, and they must not be the same array.
     */
    public static void unpack16(int[] input, int[] output) {
        // Number of int lanes in the preferred vector shape.
        final int S = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;

        for (int i = 0; i < 32 / S; i++) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * S);
            IntVector tmp;

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 0 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * S);
            // No value crosses a word boundary at 16 bits, so every mask of 0 makes the OR add
            // nothing. Each of these loads only advances src to the next word for the following
            // low half.
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 128 + i * S);

            // The low half of word k is value 2k, and the high half is value 2k + 1.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 256 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 384 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 512 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 640 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 768 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 896 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 64 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 192 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 320 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 448 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 576 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 704 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 832 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 960 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 32 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 160 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 288 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 416 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 544 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 672 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 800 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 928 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 96 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 224 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 352 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 480 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 608 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 736 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 864 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            // The high half of word 15, the last input word at offset 480 + c, is value 31.
            tmp.intoArray(output, 992 + i * S);
        }
    }

// Vectorised unpack routines for 17-bit and 18-bit packed integers.
    /**
     * Unpacks 1024 values of 17 bits each. The input holds 17 rows of 32 ints (544 ints), where
     * row k is word k of 32 independent columns. Column c packs its 32 values back to back from
     * bit 0 of row 0 upward. The output must hold at least 1024 ints, and every value written lies
     * in [0, 131071].
     */
    public static void unpack17(int[] input, int[] output) {
        // The vector width comes from the running platform, so the number of lanes is only known
        // at run time.
        int SPECIES_BIT_SIZE = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE;
        // This equals the lane count of SPECIES_PREFERRED, since each int lane takes Integer.BYTES
        // bytes. For example, a 256-bit vector gives 256 / 8 / 4 = 8 lanes.
        int lanes = SPECIES_BIT_SIZE / Byte.SIZE / Integer.BYTES;

        // Each pass handles columns i*lanes to i*lanes+lanes-1, so 32 columns take 32/lanes
        // passes, e.g. 4 passes with 8 lanes. Integer division makes this 0 when a vector holds
        // more than 32 ints, and then nothing is written.
        for (int i = 0; i < 32/lanes; i++) {

            // Column c sits in lane c of every load, so every step below works on lanes
            // independent columns at once. fromArray throws IndexOutOfBoundsException if input is
            // shorter than the row being read.
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i*lanes)
                    .lanewise(VectorOperators.LSHR, 0);
            IntVector tmp = src.and(131071);

            tmp.intoArray(output, 0 + i*lanes);

            // A value that crosses a word boundary is built from two rows. Here 32 - 17 = 15 bits
            // come from the top of row 0 (mask 32767), and the missing 2 bits come from the bottom
            // of row 1 (mask 3), shifted left by 15, giving 15 + 2 = 17.
            tmp = src.lanewise(VectorOperators.LSHR, 17)
                    .and(32767);
            // This load has to come after the shift above, because src is reused and still held
            // row 0 until now.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*1 + i*lanes);
            tmp = tmp
                    .or(src.and(3)
                    .lanewise(VectorOperators.LSHL, 15));

            // Value j of column c is stored at output[base + c], where base follows the fixed
            // sequence 0, 128, ..., 896, then 64 + 128*k, then 32 + 128*k, then 96 + 128*k. The
            // packing side must use this same order, or values come back permuted.
            tmp.intoArray(output, 0 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 2)
                    .and(131071);

            tmp.intoArray(output, 0 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 19)
                    .and(8191);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*2 + i*lanes);
            tmp = tmp
                    .or(src.and(15)
                    .lanewise(VectorOperators.LSHL, 13));

            tmp.intoArray(output, 0 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 4)
                    .and(131071);

            tmp.intoArray(output, 0 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 21)
                    .and(2047);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*3 + i*lanes);
            tmp = tmp
                    .or(src.and(63)
                    .lanewise(VectorOperators.LSHL, 11));

            tmp.intoArray(output, 0 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 6)
                    .and(131071);

            tmp.intoArray(output, 0 + (128 * 6) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 23)
                    .and(511);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*4 + i*lanes);
            tmp = tmp
                    .or(src.and(255)
                    .lanewise(VectorOperators.LSHL, 9));

            tmp.intoArray(output, 0 + (128 * 7) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 8)
                    .and(131071);

            // After eight values at bases 0..896, the sequence moves on to the 64 + 128*k group.
            tmp.intoArray(output, 64 + (128 * 0) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 25)
                    .and(127);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*5 + i*lanes);
            tmp = tmp
                    .or(src.and(1023)
                    .lanewise(VectorOperators.LSHL, 7));

            tmp.intoArray(output, 64 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 10)
                    .and(131071);

            tmp.intoArray(output, 64 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 27)
                    .and(31);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*6 + i*lanes);
            tmp = tmp
                    .or(src.and(4095)
                    .lanewise(VectorOperators.LSHL, 5));

            tmp.intoArray(output, 64 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 12)
                    .and(131071);

            tmp.intoArray(output, 64 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 29)
                    .and(7);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*7 + i*lanes);
            tmp = tmp
                    .or(src.and(16383)
                    .lanewise(VectorOperators.LSHL, 3));

            tmp.intoArray(output, 64 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 14)
                    .and(131071);

            tmp.intoArray(output, 64 + (128 * 6) + i*lanes);

            // LSHR is an unsigned shift, so bit 31 arrives as 0 or 1 rather than being
            // sign-extended to -1. An arithmetic shift here would corrupt every value that starts
            // in the top bit of a word.
            tmp = src.lanewise(VectorOperators.LSHR, 31)
                    .and(1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*8 + i*lanes);
            tmp = tmp
                    .or(src.and(65535)
                    .lanewise(VectorOperators.LSHL, 1));

            tmp.intoArray(output, 64 + (128 * 7) + i*lanes);

            // Value 16 starts at bit 16*17 = 272, which is bit 16 of row 8. It takes 16 bits from
            // row 8 and 1 bit from row 9.
            tmp = src.lanewise(VectorOperators.LSHR, 16)
                    .and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*9 + i*lanes);
            tmp = tmp
                    .or(src.and(1)
                    .lanewise(VectorOperators.LSHL, 16));

            // The third group of eight values goes to the bases 32 + 128*k.
            tmp.intoArray(output, 32 + (128 * 0) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 1)
                    .and(131071);

            tmp.intoArray(output, 32 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 18)
                    .and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*10 + i*lanes);
            tmp = tmp
                    .or(src.and(7)
                    .lanewise(VectorOperators.LSHL, 14));

            tmp.intoArray(output, 32 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 3)
                    .and(131071);

            tmp.intoArray(output, 32 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 20)
                    .and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*11 + i*lanes);
            tmp = tmp
                    .or(src.and(31)
                    .lanewise(VectorOperators.LSHL, 12));

            tmp.intoArray(output, 32 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 5)
                    .and(131071);

            tmp.intoArray(output, 32 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 22)
                    .and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*12 + i*lanes);
            tmp = tmp
                    .or(src.and(127)
                    .lanewise(VectorOperators.LSHL, 10));

            tmp.intoArray(output, 32 + (128 * 6) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 7)
                    .and(131071);

            tmp.intoArray(output, 32 + (128 * 7) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 24)
                    .and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*13 + i*lanes);
            tmp = tmp
                    .or(src.and(511)
                    .lanewise(VectorOperators.LSHL, 8));

            // The last group of eight values goes to the bases 96 + 128*k.
            tmp.intoArray(output, 96 + (128 * 0) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 9)
                    .and(131071);

            tmp.intoArray(output, 96 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 26)
                    .and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*14 + i*lanes);
            tmp = tmp
                    .or(src.and(2047)
                    .lanewise(VectorOperators.LSHL, 6));

            tmp.intoArray(output, 96 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 11)
                    .and(131071);

            tmp.intoArray(output, 96 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 28)
                    .and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*15 + i*lanes);
            tmp = tmp
                    .or(src.and(8191)
                    .lanewise(VectorOperators.LSHL, 4));

            tmp.intoArray(output, 96 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 13)
                    .and(131071);

            tmp.intoArray(output, 96 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 30)
                    .and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*16 + i*lanes);
            tmp = tmp
                    .or(src.and(32767)
                    .lanewise(VectorOperators.LSHL, 2));

            tmp.intoArray(output, 96 + (128 * 6) + i*lanes);

            // The last value ends at bit 32*17 = 544, which is exactly the end of row 16, so no
            // further row is read.
            tmp = src.lanewise(VectorOperators.LSHR, 15)
                    .and(131071);

            tmp.intoArray(output, 96 + (128 * 7) + i*lanes);

        }
    }

    /**
     * Same layout as unpack17, but with 18-bit values. The input must hold 18 rows of 32 ints (576
     * ints), the output at least 1024 ints, and every value written lies in [0, 262143].
     */
    public static void unpack18(int[] input, int[] output) {
        int SPECIES_BIT_SIZE = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE;
        int lanes = SPECIES_BIT_SIZE / Byte.SIZE / Integer.BYTES;

        // With 18 bits, 16 values fill exactly 16*18 = 288 bits, which is 9 rows. The second half
        // of each column therefore repeats the shift and mask pattern of the first half, starting
        // at row 9.
        for (int i = 0; i < 32/lanes; i++) {

            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i*lanes)
                    .lanewise(VectorOperators.LSHR, 0);
            IntVector tmp = src.and(262143);

            tmp.intoArray(output, 0 + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 18)
                    .and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*1 + i*lanes);
            tmp = tmp
                    .or(src.and(15)
                    .lanewise(VectorOperators.LSHL, 14));

            tmp.intoArray(output, 0 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 4)
                    .and(262143);

            tmp.intoArray(output, 0 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 22)
                    .and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*2 + i*lanes);
            tmp = tmp
                    .or(src.and(255)
                    .lanewise(VectorOperators.LSHL, 10));

            tmp.intoArray(output, 0 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 8)
                    .and(262143);

            tmp.intoArray(output, 0 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 26)
                    .and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*3 + i*lanes);
            tmp = tmp
                    .or(src.and(4095)
                    .lanewise(VectorOperators.LSHL, 6));

            tmp.intoArray(output, 0 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 12)
                    .and(262143);

            tmp.intoArray(output, 0 + (128 * 6) + i*lanes);

            // A value can span the top 2 bits of one row and 16 bits of the next: 2 + 16 = 18.
            tmp = src.lanewise(VectorOperators.LSHR, 30)
                    .and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*4 + i*lanes);
            tmp = tmp
                    .or(src.and(65535)
                    .lanewise(VectorOperators.LSHL, 2));

            tmp.intoArray(output, 0 + (128 * 7) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 16)
                    .and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*5 + i*lanes);
            tmp = tmp
                    .or(src.and(3)
                    .lanewise(VectorOperators.LSHL, 16));

            tmp.intoArray(output, 64 + (128 * 0) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 2)
                    .and(262143);

            tmp.intoArray(output, 64 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 20)
                    .and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*6 + i*lanes);
            tmp = tmp
                    .or(src.and(63)
                    .lanewise(VectorOperators.LSHL, 12));

            tmp.intoArray(output, 64 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 6)
                    .and(262143);

            tmp.intoArray(output, 64 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 24)
                    .and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*7 + i*lanes);
            tmp = tmp
                    .or(src.and(1023)
                    .lanewise(VectorOperators.LSHL, 8));

            tmp.intoArray(output, 64 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 10)
                    .and(262143);

            tmp.intoArray(output, 64 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 28)
                    .and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*8 + i*lanes);
            tmp = tmp
                    .or(src.and(16383)
                    .lanewise(VectorOperators.LSHL, 4));

            tmp.intoArray(output, 64 + (128 * 6) + i*lanes);

            // Value 15 occupies bits 14..31 of row 8, which is a full 18 bits. Row 9 is loaded
            // here for the following values; masking it with 0 adds no bits to this value.
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                    .and(262143);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*9 + i*lanes);
            tmp = tmp
                    .or(src.and(0)
                    .lanewise(VectorOperators.LSHL, 18));

            tmp.intoArray(output, 64 + (128 * 7) + i*lanes);

            // Value 16 starts at bit 0 of row 9, because the first 16 values ended exactly on a
            // word boundary.
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                    .and(262143);

            // From here on the shifts match those after the first load, with each row index raised
            // by 9.
            tmp.intoArray(output, 32 + (128 * 0) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 18)
                    .and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*10 + i*lanes);
            tmp = tmp
                    .or(src.and(15)
                    .lanewise(VectorOperators.LSHL, 14));

            tmp.intoArray(output, 32 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 4)
                    .and(262143);

            tmp.intoArray(output, 32 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 22)
                    .and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*11 + i*lanes);
            tmp = tmp
                    .or(src.and(255)
                    .lanewise(VectorOperators.LSHL, 10));

            tmp.intoArray(output, 32 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 8)
                    .and(262143);

            tmp.intoArray(output, 32 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 26)
                    .and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*12 + i*lanes);
            tmp = tmp
                    .or(src.and(4095)
                    .lanewise(VectorOperators.LSHL, 6));

            tmp.intoArray(output, 32 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 12)
                    .and(262143);

            tmp.intoArray(output, 32 + (128 * 6) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 30)
                    .and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*13 + i*lanes);
            tmp = tmp
                    .or(src.and(65535)
                    .lanewise(VectorOperators.LSHL, 2));

            tmp.intoArray(output, 32 + (128 * 7) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 16)
                    .and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*14 + i*lanes);
            tmp = tmp
                    .or(src.and(3)
                    .lanewise(VectorOperators.LSHL, 16));

            tmp.intoArray(output, 96 + (128 * 0) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 2)
                    .and(262143);

            tmp.intoArray(output, 96 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 20)
                    .and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*15 + i*lanes);
            tmp = tmp
                    .or(src.and(63)
                    .lanewise(VectorOperators.LSHL, 12));

            tmp.intoArray(output, 96 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 6)
                    .and(262143);

            tmp.intoArray(output, 96 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 24)
                    .and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*16 + i*lanes);
            tmp = tmp
                    .or(src.and(1023)
                    .lanewise(VectorOperators.LSHL, 8));

            tmp.intoArray(output, 96 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 10)
                    .and(262143);

            tmp.intoArray(output, 96 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 28)
                    .and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*17 + i*lanes);
            tmp = tmp
                    .or(src.and(16383)
                    .lanewise(VectorOperators.LSHL, 4));

            tmp.intoArray(output, 96 + (128 * 6) + i*lanes);

            // The last value is bits 14..31 of row 17 and ends exactly at bit 576, the end of the
            // input block.
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                    .and(262143);

            tmp.intoArray(output, 96 + (128 * 7) + i*lanes);

        }
    }

/**
 * Vectorized routines that unpack bit-packed integers in the transposed
 * FastLanes layout.
 */
    /**
     * Decodes 1024 unsigned 19-bit values laid out as 32 lanes. Each lane is one column c (0..31)
     * of packed, spread over rows 0..18 at packed[32 * row + c]. That is 32 values * 19 bits = 608
     * bits = 19 words per lane, so packed needs at least 608 ints and unpacked at least 1024. The
     * two arrays must be distinct: the store to unpacked[128 + pos] lands on packed row 4 before
     * that row is loaded. Every result lies in 0..524287.
     */
    public static void unpack19(int[] packed, int[] unpacked) {
        // Lane count and row width of the layout. Each packed row and each unpacked row is 32 ints
        // wide, and every offset below is a multiple of it.
        var fastlanes = 32;
        // Number of int lanes in the preferred vector species.
        final int UINT_LEN = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / fastlanes;
        // Each mask_k_bits keeps only the low k bits of a lane. Masks are applied after LSHR and
        // before LSHL, so bits of a neighbouring value never leak into the one being built.
        final int mask_19_bits = 0b00000000000001111111111111111111;
        final int mask_13_bits = 0b00000000000000000001111111111111;
        final int mask_6_bits = 0b00000000000000000000000000111111;
        final int mask_7_bits = 0b00000000000000000000000001111111;
        final int mask_12_bits = 0b00000000000000000000111111111111;
        final int mask_1_bits = 0b00000000000000000000000000000001;
        final int mask_18_bits = 0b00000000000000111111111111111111;
        final int mask_14_bits = 0b00000000000000000011111111111111;
        final int mask_5_bits = 0b00000000000000000000000000011111;
        final int mask_8_bits = 0b00000000000000000000000011111111;
        final int mask_11_bits = 0b00000000000000000000011111111111;
        final int mask_2_bits = 0b00000000000000000000000000000011;
        final int mask_17_bits = 0b00000000000000011111111111111111;
        final int mask_15_bits = 0b00000000000000000111111111111111;
        final int mask_4_bits = 0b00000000000000000000000000001111;
        final int mask_9_bits = 0b00000000000000000000000111111111;
        final int mask_10_bits = 0b00000000000000000000001111111111;
        final int mask_3_bits = 0b00000000000000000000000000000111;
        final int mask_16_bits = 0b00000000000000001111111111111111;
        // Walks the 32 columns one vector at a time. For example, with 256-bit vectors UINT_LEN is
        // 8, giving 4 passes at pos 0, 8, 16 and 24. The columns are independent, so every pass
        // repeats the same shift pattern.
        for (var i = 0; i < fastlanes / UINT_LEN; ++i) {
            var pos = i * UINT_LEN;
            var v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, pos);
            // LSHR is a logical shift, so bits filled in from the top are zero and values come out
            // unsigned even when bit 31 of the word is set.
            var tmp0 = v0.lanewise(VectorOperators.LSHR, 0).and(mask_19_bits);
            tmp0.intoArray(unpacked, 0 + pos);
            // A value that straddles two words starts with the high bits of the current word. Here
            // that is bits 19..31, 13 bits, which will become bits 0..12 of the value.
            var tmp1 = v0.lanewise(VectorOperators.LSHR, 19).and(mask_13_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes + pos);
            // Completes the straddling value with the low 6 bits of the next word, placed above
            // the 13 already held: 13 + 6 = 19.
            tmp1 = tmp1.or(v0.and(mask_6_bits).lanewise(VectorOperators.LSHL, 13));
            // Results are stored in the transposed FastLanes row order, not sequentially. The k-th
            // value of a lane goes to row 0, 4, 8, ... 28, then 2, 6, ... 30, then 1, 5, ... 29,
            // then 3, 7, ... 31. Each target offset belongs to its shift and must move with it.
            tmp1.intoArray(unpacked, 128 + pos);
            var tmp2 = v0.lanewise(VectorOperators.LSHR, 6).and(mask_19_bits);
            tmp2.intoArray(unpacked, 256 + pos);
            var tmp3 = v0.lanewise(VectorOperators.LSHR, 25).and(mask_7_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 2 + pos);
            tmp3 = tmp3.or(v0.and(mask_12_bits).lanewise(VectorOperators.LSHL, 7));
            tmp3.intoArray(unpacked, 384 + pos);
            var tmp4 = v0.lanewise(VectorOperators.LSHR, 12).and(mask_19_bits);
            tmp4.intoArray(unpacked, 512 + pos);
            // Only bit 31 of this word is left for the next value, so the value carries 1 bit and
            // takes its other 18 bits from the following word.
            var tmp5 = v0.lanewise(VectorOperators.LSHR, 31).and(mask_1_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 3 + pos);
            tmp5 = tmp5.or(v0.and(mask_18_bits).lanewise(VectorOperators.LSHL, 1));
            tmp5.intoArray(unpacked, 640 + pos);
            var tmp6 = v0.lanewise(VectorOperators.LSHR, 18).and(mask_14_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 4 + pos);
            tmp6 = tmp6.or(v0.and(mask_5_bits).lanewise(VectorOperators.LSHL, 14));
            tmp6.intoArray(unpacked, 768 + pos);
            var tmp7 = v0.lanewise(VectorOperators.LSHR, 5).and(mask_19_bits);
            tmp7.intoArray(unpacked, 896 + pos);
            var tmp8 = v0.lanewise(VectorOperators.LSHR, 24).and(mask_8_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 5 + pos);
            tmp8 = tmp8.or(v0.and(mask_11_bits).lanewise(VectorOperators.LSHL, 8));
            tmp8.intoArray(unpacked, 64 + pos);
            var tmp9 = v0.lanewise(VectorOperators.LSHR, 11).and(mask_19_bits);
            tmp9.intoArray(unpacked, 192 + pos);
            var tmp10 = v0.lanewise(VectorOperators.LSHR, 30).and(mask_2_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 6 + pos);
            tmp10 = tmp10.or(v0.and(mask_17_bits).lanewise(VectorOperators.LSHL, 2));
            tmp10.intoArray(unpacked, 320 + pos);
            var tmp11 = v0.lanewise(VectorOperators.LSHR, 17).and(mask_15_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 7 + pos);
            tmp11 = tmp11.or(v0.and(mask_4_bits).lanewise(VectorOperators.LSHL, 15));
            tmp11.intoArray(unpacked, 448 + pos);
            var tmp12 = v0.lanewise(VectorOperators.LSHR, 4).and(mask_19_bits);
            tmp12.intoArray(unpacked, 576 + pos);
            var tmp13 = v0.lanewise(VectorOperators.LSHR, 23).and(mask_9_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 8 + pos);
            tmp13 = tmp13.or(v0.and(mask_10_bits).lanewise(VectorOperators.LSHL, 9));
            tmp13.intoArray(unpacked, 704 + pos);
            var tmp14 = v0.lanewise(VectorOperators.LSHR, 10).and(mask_19_bits);
            tmp14.intoArray(unpacked, 832 + pos);
            var tmp15 = v0.lanewise(VectorOperators.LSHR, 29).and(mask_3_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 9 + pos);
            tmp15 = tmp15.or(v0.and(mask_16_bits).lanewise(VectorOperators.LSHL, 3));
            tmp15.intoArray(unpacked, 960 + pos);
            // The split falls exactly halfway: 16 bits from this word plus 3 from the next, at
            // shift 16.
            var tmp16 = v0.lanewise(VectorOperators.LSHR, 16).and(mask_16_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 10 + pos);
            tmp16 = tmp16.or(v0.and(mask_3_bits).lanewise(VectorOperators.LSHL, 16));
            tmp16.intoArray(unpacked, 32 + pos);
            var tmp17 = v0.lanewise(VectorOperators.LSHR, 3).and(mask_19_bits);
            tmp17.intoArray(unpacked, 160 + pos);
            var tmp18 = v0.lanewise(VectorOperators.LSHR, 22).and(mask_10_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 11 + pos);
            tmp18 = tmp18.or(v0.and(mask_9_bits).lanewise(VectorOperators.LSHL, 10));
            tmp18.intoArray(unpacked, 288 + pos);
            var tmp19 = v0.lanewise(VectorOperators.LSHR, 9).and(mask_19_bits);
            tmp19.intoArray(unpacked, 416 + pos);
            var tmp20 = v0.lanewise(VectorOperators.LSHR, 28).and(mask_4_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 12 + pos);
            tmp20 = tmp20.or(v0.and(mask_15_bits).lanewise(VectorOperators.LSHL, 4));
            tmp20.intoArray(unpacked, 544 + pos);
            var tmp21 = v0.lanewise(VectorOperators.LSHR, 15).and(mask_17_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 13 + pos);
            tmp21 = tmp21.or(v0.and(mask_2_bits).lanewise(VectorOperators.LSHL, 17));
            tmp21.intoArray(unpacked, 672 + pos);
            var tmp22 = v0.lanewise(VectorOperators.LSHR, 2).and(mask_19_bits);
            tmp22.intoArray(unpacked, 800 + pos);
            var tmp23 = v0.lanewise(VectorOperators.LSHR, 21).and(mask_11_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 14 + pos);
            tmp23 = tmp23.or(v0.and(mask_8_bits).lanewise(VectorOperators.LSHL, 11));
            tmp23.intoArray(unpacked, 928 + pos);
            var tmp24 = v0.lanewise(VectorOperators.LSHR, 8).and(mask_19_bits);
            tmp24.intoArray(unpacked, 96 + pos);
            var tmp25 = v0.lanewise(VectorOperators.LSHR, 27).and(mask_5_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 15 + pos);
            tmp25 = tmp25.or(v0.and(mask_14_bits).lanewise(VectorOperators.LSHL, 5));
            tmp25.intoArray(unpacked, 224 + pos);
            var tmp26 = v0.lanewise(VectorOperators.LSHR, 14).and(mask_18_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 16 + pos);
            tmp26 = tmp26.or(v0.and(mask_1_bits).lanewise(VectorOperators.LSHL, 18));
            tmp26.intoArray(unpacked, 352 + pos);
            var tmp27 = v0.lanewise(VectorOperators.LSHR, 1).and(mask_19_bits);
            tmp27.intoArray(unpacked, 480 + pos);
            var tmp28 = v0.lanewise(VectorOperators.LSHR, 20).and(mask_12_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 17 + pos);
            tmp28 = tmp28.or(v0.and(mask_7_bits).lanewise(VectorOperators.LSHL, 12));
            tmp28.intoArray(unpacked, 608 + pos);
            var tmp29 = v0.lanewise(VectorOperators.LSHR, 7).and(mask_19_bits);
            tmp29.intoArray(unpacked, 736 + pos);
            var tmp30 = v0.lanewise(VectorOperators.LSHR, 26).and(mask_6_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 18 + pos);
            tmp30 = tmp30.or(v0.and(mask_13_bits).lanewise(VectorOperators.LSHL, 6));
            tmp30.intoArray(unpacked, 864 + pos);
            var tmp31 = v0.lanewise(VectorOperators.LSHR, 13).and(mask_19_bits);
            // Bit 13 + 19 = 32, so the nineteenth word is used up with nothing carried over.
            tmp31.intoArray(unpacked, 992 + pos);
        }
    }

    /**
     * Decodes 1024 unsigned 20-bit values in the same transposed layout. Each lane uses 20 words,
     * so packed needs at least 640 ints and unpacked at least 1024, and the two arrays must be
     * distinct. The shift pattern repeats every 5 words, since 8 values * 20 bits = 160 bits, so
     * every eighth value starts again at bit 0. Results lie in 0..1048575.
     */
    public static void unpack20(int[] packed, int[] unpacked) {
        // Lane count and row width, as in unpack19.
        var fastlanes = 32;
        // Number of int lanes in the preferred vector species.
        final int UINT_LEN = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / fastlanes;
        final int mask_20_bits = 0b00000000000011111111111111111111;
        final int mask_12_bits = 0b00000000000000000000111111111111;
        final int mask_8_bits = 0b00000000000000000000000011111111;
        final int mask_4_bits = 0b00000000000000000000000000001111;
        final int mask_16_bits = 0b00000000000000001111111111111111;
        // At a 5-word boundary nothing spills into the next word. Masking with 0 makes that step's
        // OR add nothing, which keeps every value on the same combine step.
        final int mask_0_bits = 0;
        // Column passes, as in unpack19. Columns never share bits, so each pass is independent.
        for (var i = 0; i < fastlanes / UINT_LEN; ++i) {
            var pos = i * UINT_LEN;
            var v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, pos);
            // The first value of each 5-word group starts at bit 0, so shift 0 with a 20-bit mask
            // is enough.
            var tmp0 = v0.lanewise(VectorOperators.LSHR, 0).and(mask_20_bits);
            tmp0.intoArray(unpacked, 0 + pos);
            // Bits 20..31 become the low 12 bits of a value that is finished with 8 bits from the
            // next word.
            var tmp1 = v0.lanewise(VectorOperators.LSHR, 20).and(mask_12_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes + pos);
            tmp1 = tmp1.or(v0.and(mask_8_bits).lanewise(VectorOperators.LSHL, 12));
            tmp1.intoArray(unpacked, 128 + pos);
            var tmp2 = v0.lanewise(VectorOperators.LSHR, 8).and(mask_20_bits);
            tmp2.intoArray(unpacked, 256 + pos);
            var tmp3 = v0.lanewise(VectorOperators.LSHR, 28).and(mask_4_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 2 + pos);
            tmp3 = tmp3.or(v0.and(mask_16_bits).lanewise(VectorOperators.LSHL, 4));
            tmp3.intoArray(unpacked, 384 + pos);
            // Another even split: 16 bits here and 4 from the next word, 16 + 4 = 20.
            var tmp4 = v0.lanewise(VectorOperators.LSHR, 16).and(mask_16_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 3 + pos);
            tmp4 = tmp4.or(v0.and(mask_4_bits).lanewise(VectorOperators.LSHL, 16));
            tmp4.intoArray(unpacked, 512 + pos);
            var tmp5 = v0.lanewise(VectorOperators.LSHR, 4).and(mask_20_bits);
            tmp5.intoArray(unpacked, 640 + pos);
            var tmp6 = v0.lanewise(VectorOperators.LSHR, 24).and(mask_8_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 4 + pos);
            tmp6 = tmp6.or(v0.and(mask_12_bits).lanewise(VectorOperators.LSHL, 8));
            tmp6.intoArray(unpacked, 768 + pos);
            // Shift 12 leaves exactly 20 bits, 12 + 20 = 32, so this value fits entirely in the
            // current word.
            var tmp7 = v0.lanewise(VectorOperators.LSHR, 12).and(mask_20_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 5 + pos);
            // Contributes nothing, because mask_0_bits clears every lane. The value read at shift
            // 12 is already complete.
            tmp7 = tmp7.or(v0.and(mask_0_bits).lanewise(VectorOperators.LSHL, 20));
            tmp7.intoArray(unpacked, 896 + pos);
            // The loaded word starts a new 5-word group, so this value begins at bit 0 with no
            // carry.
            var tmp8 = v0.lanewise(VectorOperators.LSHR, 0).and(mask_20_bits);
            tmp8.intoArray(unpacked, 64 + pos);
            var tmp9 = v0.lanewise(VectorOperators.LSHR, 20).and(mask_12_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 6 + pos);
            tmp9 = tmp9.or(v0.and(mask_8_bits).lanewise(VectorOperators.LSHL, 12));
            tmp9.intoArray(unpacked, 192 + pos);
            var tmp10 = v0.lanewise(VectorOperators.LSHR, 8).and(mask_20_bits);
            tmp10.intoArray(unpacked, 320 + pos);
            var tmp11 = v0.lanewise(VectorOperators.LSHR, 28).and(mask_4_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 7 + pos);
            tmp11 = tmp11.or(v0.and(mask_16_bits).lanewise(VectorOperators.LSHL, 4));
            tmp11.intoArray(unpacked, 448 + pos);
            var tmp12 = v0.lanewise(VectorOperators.LSHR, 16).and(mask_16_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 8 + pos);
            tmp12 = tmp12.or(v0.and(mask_4_bits).lanewise(VectorOperators.LSHL, 16));
            tmp12.intoArray(unpacked, 576 + pos);
            var tmp13 = v0.lanewise(VectorOperators.LSHR, 4).and(mask_20_bits);
            tmp13.intoArray(unpacked, 704 + pos);
            var tmp14 = v0.lanewise(VectorOperators.LSHR, 24).and(mask_8_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 9 + pos);
            tmp14 = tmp14.or(v0.and(mask_12_bits).lanewise(VectorOperators.LSHL, 8));
            tmp14.intoArray(unpacked, 832 + pos);
            var tmp15 = v0.lanewise(VectorOperators.LSHR, 12).and(mask_20_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 10 + pos);
            tmp15 = tmp15.or(v0.and(mask_0_bits).lanewise(VectorOperators.LSHL, 20));
            tmp15.intoArray(unpacked, 960 + pos);
            var tmp16 = v0.lanewise(VectorOperators.LSHR, 0).and(mask_20_bits);
            tmp16.intoArray(unpacked, 32 + pos);
            var tmp17 = v0.lanewise(VectorOperators.LSHR, 20).and(mask_12_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 11 + pos);
            tmp17 = tmp17.or(v0.and(mask_8_bits).lanewise(VectorOperators.LSHL, 12));
            tmp17.intoArray(unpacked, 160 + pos);
            var tmp18 = v0.lanewise(VectorOperators.LSHR, 8).and(mask_20_bits);
            tmp18.intoArray(unpacked, 288 + pos);
            var tmp19 = v0.lanewise(VectorOperators.LSHR, 28).and(mask_4_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 12 + pos);
            tmp19 = tmp19.or(v0.and(mask_16_bits).lanewise(VectorOperators.LSHL, 4));
            tmp19.intoArray(unpacked, 416 + pos);
            var tmp20 = v0.lanewise(VectorOperators.LSHR, 16).and(mask_16_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 13 + pos);
            tmp20 = tmp20.or(v0.and(mask_4_bits).lanewise(VectorOperators.LSHL, 16));
            tmp20.intoArray(unpacked, 544 + pos);
            var tmp21 = v0.lanewise(VectorOperators.LSHR, 4).and(mask_20_bits);
            tmp21.intoArray(unpacked, 672 + pos);
            var tmp22 = v0.lanewise(VectorOperators.LSHR, 24).and(mask_8_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 14 + pos);
            tmp22 = tmp22.or(v0.and(mask_12_bits).lanewise(VectorOperators.LSHL, 8));
            tmp22.intoArray(unpacked, 800 + pos);
            var tmp23 = v0.lanewise(VectorOperators.LSHR, 12).and(mask_20_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 15 + pos);
            tmp23 = tmp23.or(v0.and(mask_0_bits).lanewise(VectorOperators.LSHL, 20));
            tmp23.intoArray(unpacked, 928 + pos);
            var tmp24 = v0.lanewise(VectorOperators.LSHR, 0).and(mask_20_bits);
            tmp24.intoArray(unpacked, 96 + pos);
            var tmp25 = v0.lanewise(VectorOperators.LSHR, 20).and(mask_12_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 16 + pos);
            tmp25 = tmp25.or(v0.and(mask_8_bits).lanewise(VectorOperators.LSHL, 12));
            tmp25.intoArray(unpacked, 224 + pos);
            var tmp26 = v0.lanewise(VectorOperators.LSHR, 8).and(mask_20_bits);
            tmp26.intoArray(unpacked, 352 + pos);
            var tmp27 = v0.lanewise(VectorOperators.LSHR, 28).and(mask_4_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 17 + pos);
            tmp27 = tmp27.or(v0.and(mask_16_bits).lanewise(VectorOperators.LSHL, 4));
            tmp27.intoArray(unpacked, 480 + pos);
            var tmp28 = v0.lanewise(VectorOperators.LSHR, 16).and(mask_16_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 18 + pos);
            tmp28 = tmp28.or(v0.and(mask_4_bits).lanewise(VectorOperators.LSHL, 16));
            tmp28.intoArray(unpacked, 608 + pos);
            var tmp29 = v0.lanewise(VectorOperators.LSHR, 4).and(mask_20_bits);
            tmp29.intoArray(unpacked, 736 + pos);
            var tmp30 = v0.lanewise(VectorOperators.LSHR, 24).and(mask_8_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 19 + pos);
            tmp30 = tmp30.or(v0.and(mask_12_bits).lanewise(VectorOperators.LSHL, 8));
            tmp30.intoArray(unpacked, 864 + pos);
            var tmp31 = v0.lanewise(VectorOperators.LSHR, 12).and(mask_20_bits);
            // Bit 12 + 20 = 32 ends the twentieth word exactly, so no partial value is left over.
            tmp31.intoArray(unpacked, 992 + pos);
        }
    }

/**
 * Static helpers that unpack blocks of 1024 fixed-width values stored as 32 interleaved 32-bit
 * columns. Lane j of every 32-int input row belongs to column j, and each column holds 32
 * consecutive values packed low bit first.
 */
    // Unpacks 1024 values of 21 bits each from 672 packed ints in input into output.
    public static void unpack21(int[] input, int[] output) {
        IntVector tmp;
        IntVector src;
        // Number of int lanes in the preferred vector, for example 8 for 256-bit vectors. The loop
        // walks 32 / stride vector-wide slices, so every column is covered only when the lane
        // count divides 32.
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        // Iteration i handles columns i*stride to i*stride+stride-1. Every load and store below
        // adds the same i*stride offset, so a lane never mixes bits from two columns.
        for (int i = 0;i < 32 / stride; i++) {
            // Row 0 is input[0..31]. Each later load reads the next row at offset 32*r. The
            // highest row read here is 640, so input needs at least 672 ints and output at least
            // 1024, or fromArray/intoArray throws IndexOutOfBoundsException.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(2097151);
            tmp.intoArray(output, 0 + i * stride);
            // Value 1 straddles two rows: its 11 low bits are bits 21..31 of row 0, and its 10
            // high bits are bits 0..9 of row 1. It is rebuilt as (row0 >>> 21) | ((row1 & 1023) <<
            // 11), and 11 + 10 = 21 bits.
            tmp = src.lanewise(VectorOperators.LSHR, 21).and(2047);
            // src must be reloaded only after the high bits of the old row are taken. Every
            // straddling value below follows the same take-then-reload order.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 11));
            // Values are not stored in column order. The value with index k goes to output row
            // perm(k)*32 in the order 0, 128, 256, ..., 896, then 64, 192, ..., 960, then 32, ...,
            // then 96, ..., 992. Any packer feeding this method must use the same permutation.
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10).and(2097151);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 31).and(1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(511).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9).and(2097151);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(524287).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 19).and(8191);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(2097151);
            // The eighth value ends the first pass over rows 0, 4, 8, ..., 28. From here on, the
            // store offsets restart at 64 and step by 128.
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 29).and(7);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(262143).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(127).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7).and(2097151);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(131071).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 17).and(32767);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6).and(2097151);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 27).and(31);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and(31).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5).and(2097151);
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(32767).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15).and(131071);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(2097151);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 25).and(127);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14).and(262143);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
            tmp = tmp.or(src.and(7).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3).and(2097151);
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(8191).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13).and(524287);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(2097151);
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 23).and(511);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
            tmp = tmp.or(src.and(1).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1).and(2097151);
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and(2047).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 864 + i * stride);
            // The last value takes exactly the top 11 bits of row 20. Thirty-two values of 21 bits
            // fill 21 rows (672 bits) with nothing left over.
            tmp = src.lanewise(VectorOperators.LSHR, 11).and(2097151);
            tmp.intoArray(output, 992 + i * stride);
        }
    }

    // Unpacks 1024 values of 22 bits each from 704 packed ints in input into output.
    public static void unpack22(int[] input, int[] output) {
        // Same layout as unpack21, with 22-bit values: 32 values per column fill 22 rows, so input
        // needs at least 704 ints.
        IntVector tmp;
        IntVector src;
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        // Sixteen values of 22 bits are 352 bits, exactly 11 rows. The steps for rows 11..21
        // therefore mirror those for rows 0..10, with output offsets moved up by 32.
        for (int i = 0;i < 32 / stride; i++) {
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(4194303);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            // Value 2 takes the top 20 bits of row 1 and the low 2 bits of row 2. For example, a
            // row-1 lane of 0xFFF00000 with a row-2 low pair of 01 gives 0xFFFFF | (1 << 20) =
            // 0x1FFFFF.
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(4194303);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14).and(262143);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(4194303);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6).and(4194303);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(262143).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(4194303);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 832 + i * stride);
            // Bits 10..31 of row 10 hold all 22 bits of this value. The mask 0 on the next line
            // makes the OR add nothing.
            tmp = src.lanewise(VectorOperators.LSHR, 10).and(4194303);
            // This load does not feed the current value, but it is still required. It moves src to
            // row 11, where the second half starts reading at bit 0.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 960 + i * stride);
            // Start of the second half. Each value here is placed 32 output slots after its twin
            // in the first half, for example 32 instead of 0 and 160 instead of 128.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(4194303);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(4194303);
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14).and(262143);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(4194303);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6).and(4194303);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(262143).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(4194303);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 864 + i * stride);
            // The final value fills bits 10..31 of row 21, so all 704 bits per column have been
            // read.
            tmp = src.lanewise(VectorOperators.LSHR, 10).and(4194303);
            tmp.intoArray(output, 992 + i * stride);
        }
    }

    /**
     * Inverse of pack23: reads 23 rows of 32 ints (736 ints) and writes the 1024 values, each in
     * 0..2^23 - 1, back in the row order 0, 4, ..., 28, 2, 6, ..., 30, 1, 5, ..., 29, 3, 7, ...,
     * 31.
     */
    public static void unpack23(int[] input, int[] output) {
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / stride; i++) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
            IntVector tmp;
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK23);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 23).and(MASK9);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(MASK14).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14).and(MASK18);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(MASK5).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5).and(MASK23);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(MASK4);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(MASK19).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 19).and(MASK13);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK10).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10).and(MASK22);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(MASK1).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1).and(MASK23);
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK15).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15).and(MASK17);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(MASK6).lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6).and(MASK23);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 29).and(MASK3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(MASK20).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(MASK12);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(MASK11).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11).and(MASK21);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(MASK23);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 25).and(MASK7);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and(MASK16).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK16);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(MASK7).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7).and(MASK23);
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(MASK2);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
            tmp = tmp.or(src.and(MASK21).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 21).and(MASK11);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(MASK12).lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(MASK20);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
            tmp = tmp.or(src.and(MASK3).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3).and(MASK23);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26).and(MASK6);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(MASK17).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 17).and(MASK15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK23);
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 31).and(MASK1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(MASK22).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22).and(MASK10);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
            tmp = tmp.or(src.and(MASK13).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13).and(MASK19);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(MASK23);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 27).and(MASK5);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
            tmp = tmp.or(src.and(MASK18).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18).and(MASK14);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
            tmp = tmp.or(src.and(MASK9).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9).and(MASK23);
            tmp.intoArray(output, 992 + i * stride);
        }
    }

    /**
     * Inverse of pack24: reads 24 rows of 32 ints (768 ints) and writes the 1024 values, each in
     * 0..2^24 - 1, back in the row order 0, 4, ..., 28, 2, 6, ..., 30, 1, 5, ..., 29, 3, 7, ...,
     * 31.
     */
    public static void unpack24(int[] input, int[] output) {
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / stride; i++) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
            IntVector tmp;
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK24);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(MASK16).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK16);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK24);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK24);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK16).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK16);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK24);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK24);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(MASK16).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK16);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK24);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK24);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(MASK16).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK16);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK24);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK24);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
            tmp = tmp.or(src.and(MASK16).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK16);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK24);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK24);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(MASK16).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK16);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK24);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK24);
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
            tmp = tmp.or(src.and(MASK16).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK16);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK24);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(MASK24);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(MASK8);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
            tmp = tmp.or(src.and(MASK16).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(MASK16);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(MASK24);
            tmp.intoArray(output, 992 + i * stride);
        }
    }

// Vectorized unpacking of 1024 values stored at 25 or 26 bits each, one vector lane group at a time.
  /**
   * Decodes 1024 values of 25 bits laid out as 25 rows of 32 ints. Int r*32+c holds column c's
   * bits, continuing from row r-1. Input must hold at least 800 ints and output at least 1024, or
   * fromArray/intoArray throw IndexOutOfBoundsException. Each value comes out in the low 25 bits
   * with the upper bits zero.
   */
  public static void unpack25(int[] input, int[] output) {
    // This is the lane count of the preferred species. For example, 256-bit vectors give 8 lanes
    // and 4 passes. The passes cover all 32 columns only when the lane count divides 32.
    int N = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    // Each pass decodes N adjacent columns. Only lanewise operations are used, so bits never cross
    // lanes and the passes are independent.
    for (int i = 0; i < 32 / N; i++) {
      IntVector vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * N);
      // A shift of 0 keeps the pattern uniform, and the mask 2^25-1 keeps bits 0..24 of row 0.
      var tmp = vec.lanewise(LSHR, 0).and(33554431);
      tmp.intoArray(output, 0 + i * N);
      // This value straddles two rows. Bits 25..31 of row 0 give its low 7 bits, and row 1's low
      // 18 bits are shifted left 7 above them, 7 + 18 = 25. Because vec is reused, the next load
      // must come after this shift.
      tmp = vec.lanewise(LSHR, 25).and(127);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * N);
      tmp = tmp.or(vec.and(262143).lanewise(LSHL, 7));
      // Results go to output rows 0,4,8,...,28, then 2,6,...,30, then 1,5,...,29, then 3,7,...,31.
      // Each 32-int output row is written exactly once. Changing a target offset reorders the
      // decoded values.
      tmp.intoArray(output, 128 + i * N);
      tmp = vec.lanewise(LSHR, 18).and(16383);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * N);
      tmp = tmp.or(vec.and(2047).lanewise(LSHL, 14));
      tmp.intoArray(output, 256 + i * N);
      tmp = vec.lanewise(LSHR, 11).and(2097151);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * N);
      tmp = tmp.or(vec.and(15).lanewise(LSHL, 21));
      tmp.intoArray(output, 384 + i * N);
      // Bits 4..28 of row 3 hold a whole value, so no new row is loaded before it.
      tmp = vec.lanewise(LSHR, 4).and(33554431);
      tmp.intoArray(output, 512 + i * N);
      tmp = vec.lanewise(LSHR, 29).and(7);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * N);
      tmp = tmp.or(vec.and(4194303).lanewise(LSHL, 3));
      tmp.intoArray(output, 640 + i * N);
      tmp = vec.lanewise(LSHR, 22).and(1023);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * N);
      tmp = tmp.or(vec.and(32767).lanewise(LSHL, 10));
      tmp.intoArray(output, 768 + i * N);
      tmp = vec.lanewise(LSHR, 15).and(131071);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * N);
      tmp = tmp.or(vec.and(255).lanewise(LSHL, 17));
      tmp.intoArray(output, 896 + i * N);
      tmp = vec.lanewise(LSHR, 8).and(16777215);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * N);
      tmp = tmp.or(vec.and(1).lanewise(LSHL, 24));
      tmp.intoArray(output, 64 + i * N);
      tmp = vec.lanewise(LSHR, 1).and(33554431);
      tmp.intoArray(output, 192 + i * N);
      tmp = vec.lanewise(LSHR, 26).and(63);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * N);
      tmp = tmp.or(vec.and(524287).lanewise(LSHL, 6));
      tmp.intoArray(output, 320 + i * N);
      tmp = vec.lanewise(LSHR, 19).and(8191);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * N);
      tmp = tmp.or(vec.and(4095).lanewise(LSHL, 13));
      tmp.intoArray(output, 448 + i * N);
      tmp = vec.lanewise(LSHR, 12).and(1048575);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * N);
      tmp = tmp.or(vec.and(31).lanewise(LSHL, 20));
      tmp.intoArray(output, 576 + i * N);
      tmp = vec.lanewise(LSHR, 5).and(33554431);
      tmp.intoArray(output, 704 + i * N);
      tmp = vec.lanewise(LSHR, 30).and(3);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * N);
      tmp = tmp.or(vec.and(8388607).lanewise(LSHL, 2));
      tmp.intoArray(output, 832 + i * N);
      tmp = vec.lanewise(LSHR, 23).and(511);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * N);
      tmp = tmp.or(vec.and(65535).lanewise(LSHL, 9));
      tmp.intoArray(output, 960 + i * N);
      tmp = vec.lanewise(LSHR, 16).and(65535);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * N);
      tmp = tmp.or(vec.and(511).lanewise(LSHL, 16));
      tmp.intoArray(output, 32 + i * N);
      tmp = vec.lanewise(LSHR, 9).and(8388607);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * N);
      tmp = tmp.or(vec.and(3).lanewise(LSHL, 23));
      tmp.intoArray(output, 160 + i * N);
      tmp = vec.lanewise(LSHR, 2).and(33554431);
      tmp.intoArray(output, 288 + i * N);
      tmp = vec.lanewise(LSHR, 27).and(31);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * N);
      tmp = tmp.or(vec.and(1048575).lanewise(LSHL, 5));
      tmp.intoArray(output, 416 + i * N);
      tmp = vec.lanewise(LSHR, 20).and(4095);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * N);
      tmp = tmp.or(vec.and(8191).lanewise(LSHL, 12));
      tmp.intoArray(output, 544 + i * N);
      tmp = vec.lanewise(LSHR, 13).and(524287);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * N);
      tmp = tmp.or(vec.and(63).lanewise(LSHL, 19));
      tmp.intoArray(output, 672 + i * N);
      tmp = vec.lanewise(LSHR, 6).and(33554431);
      tmp.intoArray(output, 800 + i * N);
      // Only bit 31 of row 17 belongs to this value; the remaining 24 bits come from row 18
      // shifted left 1.
      tmp = vec.lanewise(LSHR, 31).and(1);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * N);
      tmp = tmp.or(vec.and(16777215).lanewise(LSHL, 1));
      tmp.intoArray(output, 928 + i * N);
      tmp = vec.lanewise(LSHR, 24).and(255);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * N);
      tmp = tmp.or(vec.and(131071).lanewise(LSHL, 8));
      tmp.intoArray(output, 96 + i * N);
      tmp = vec.lanewise(LSHR, 17).and(32767);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * N);
      tmp = tmp.or(vec.and(1023).lanewise(LSHL, 15));
      tmp.intoArray(output, 224 + i * N);
      tmp = vec.lanewise(LSHR, 10).and(4194303);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * N);
      tmp = tmp.or(vec.and(7).lanewise(LSHL, 22));
      tmp.intoArray(output, 352 + i * N);
      tmp = vec.lanewise(LSHR, 3).and(33554431);
      tmp.intoArray(output, 480 + i * N);
      tmp = vec.lanewise(LSHR, 28).and(15);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * N);
      tmp = tmp.or(vec.and(2097151).lanewise(LSHL, 4));
      tmp.intoArray(output, 608 + i * N);
      tmp = vec.lanewise(LSHR, 21).and(2047);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * N);
      tmp = tmp.or(vec.and(16383).lanewise(LSHL, 11));
      tmp.intoArray(output, 736 + i * N);
      tmp = vec.lanewise(LSHR, 14).and(262143);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * N);
      tmp = tmp.or(vec.and(127).lanewise(LSHL, 18));
      tmp.intoArray(output, 864 + i * N);
      // The last value takes bits 7..31 of row 24 (7 + 25 = 32), so the 800 bits of 32 values end
      // exactly at the row end.
      tmp = vec.lanewise(LSHR, 7).and(33554431);
      tmp.intoArray(output, 992 + i * N);
    }
  }

  /**
   * Uses the same row layout and output order at 26 bits. Here 16 values fill 13 rows exactly
   * (16*26 = 416 = 13*32), so rows 13..25 repeat the shifts of rows 0..12. Input needs at least
   * 832 ints and output 1024.
   */
  public static void unpack26(int[] input, int[] output) {
    int N = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int i = 0; i < 32 / N; i++) {
      IntVector vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * N);
      var tmp = vec.lanewise(LSHR, 0).and(67108863);
      tmp.intoArray(output, 0 + i * N);
      tmp = vec.lanewise(LSHR, 26).and(63);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * N);
      tmp = tmp.or(vec.and(1048575).lanewise(LSHL, 6));
      tmp.intoArray(output, 128 + i * N);
      tmp = vec.lanewise(LSHR, 20).and(4095);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * N);
      tmp = tmp.or(vec.and(16383).lanewise(LSHL, 12));
      tmp.intoArray(output, 256 + i * N);
      tmp = vec.lanewise(LSHR, 14).and(262143);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * N);
      tmp = tmp.or(vec.and(255).lanewise(LSHL, 18));
      tmp.intoArray(output, 384 + i * N);
      tmp = vec.lanewise(LSHR, 8).and(16777215);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * N);
      tmp = tmp.or(vec.and(3).lanewise(LSHL, 24));
      tmp.intoArray(output, 512 + i * N);
      tmp = vec.lanewise(LSHR, 2).and(67108863);
      tmp.intoArray(output, 640 + i * N);
      tmp = vec.lanewise(LSHR, 28).and(15);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * N);
      tmp = tmp.or(vec.and(4194303).lanewise(LSHL, 4));
      tmp.intoArray(output, 768 + i * N);
      tmp = vec.lanewise(LSHR, 22).and(1023);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * N);
      tmp = tmp.or(vec.and(65535).lanewise(LSHL, 10));
      tmp.intoArray(output, 896 + i * N);
      tmp = vec.lanewise(LSHR, 16).and(65535);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * N);
      tmp = tmp.or(vec.and(1023).lanewise(LSHL, 16));
      tmp.intoArray(output, 64 + i * N);
      tmp = vec.lanewise(LSHR, 10).and(4194303);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * N);
      tmp = tmp.or(vec.and(15).lanewise(LSHL, 22));
      tmp.intoArray(output, 192 + i * N);
      tmp = vec.lanewise(LSHR, 4).and(67108863);
      tmp.intoArray(output, 320 + i * N);
      tmp = vec.lanewise(LSHR, 30).and(3);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * N);
      tmp = tmp.or(vec.and(16777215).lanewise(LSHL, 2));
      tmp.intoArray(output, 448 + i * N);
      tmp = vec.lanewise(LSHR, 24).and(255);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * N);
      tmp = tmp.or(vec.and(262143).lanewise(LSHL, 8));
      tmp.intoArray(output, 576 + i * N);
      tmp = vec.lanewise(LSHR, 18).and(16383);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * N);
      tmp = tmp.or(vec.and(4095).lanewise(LSHL, 14));
      tmp.intoArray(output, 704 + i * N);
      tmp = vec.lanewise(LSHR, 12).and(1048575);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * N);
      tmp = tmp.or(vec.and(63).lanewise(LSHL, 20));
      tmp.intoArray(output, 832 + i * N);
      // This value occupies bits 6..31 of row 12 and ends exactly at the row boundary (6 + 26 =
      // 32). Masking the next row with 0 adds no bits; the load only supplies row 13 for the
      // following value.
      tmp = vec.lanewise(LSHR, 6).and(67108863);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * N);
      tmp = tmp.or(vec.and(0).lanewise(LSHL, 26));
      tmp.intoArray(output, 960 + i * N);
      // Row 13 starts a value at bit 0, exactly as row 0 does.
      tmp = vec.lanewise(LSHR, 0).and(67108863);
      tmp.intoArray(output, 32 + i * N);
      tmp = vec.lanewise(LSHR, 26).and(63);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * N);
      tmp = tmp.or(vec.and(1048575).lanewise(LSHL, 6));
      tmp.intoArray(output, 160 + i * N);
      tmp = vec.lanewise(LSHR, 20).and(4095);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * N);
      tmp = tmp.or(vec.and(16383).lanewise(LSHL, 12));
      tmp.intoArray(output, 288 + i * N);
      tmp = vec.lanewise(LSHR, 14).and(262143);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * N);
      tmp = tmp.or(vec.and(255).lanewise(LSHL, 18));
      tmp.intoArray(output, 416 + i * N);
      tmp = vec.lanewise(LSHR, 8).and(16777215);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * N);
      tmp = tmp.or(vec.and(3).lanewise(LSHL, 24));
      tmp.intoArray(output, 544 + i * N);
      tmp = vec.lanewise(LSHR, 2).and(67108863);
      tmp.intoArray(output, 672 + i * N);
      tmp = vec.lanewise(LSHR, 28).and(15);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * N);
      tmp = tmp.or(vec.and(4194303).lanewise(LSHL, 4));
      tmp.intoArray(output, 800 + i * N);
      tmp = vec.lanewise(LSHR, 22).and(1023);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * N);
      tmp = tmp.or(vec.and(65535).lanewise(LSHL, 10));
      tmp.intoArray(output, 928 + i * N);
      tmp = vec.lanewise(LSHR, 16).and(65535);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * N);
      tmp = tmp.or(vec.and(1023).lanewise(LSHL, 16));
      tmp.intoArray(output, 96 + i * N);
      tmp = vec.lanewise(LSHR, 10).and(4194303);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * N);
      tmp = tmp.or(vec.and(15).lanewise(LSHL, 22));
      tmp.intoArray(output, 224 + i * N);
      tmp = vec.lanewise(LSHR, 4).and(67108863);
      tmp.intoArray(output, 352 + i * N);
      tmp = vec.lanewise(LSHR, 30).and(3);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * N);
      tmp = tmp.or(vec.and(16777215).lanewise(LSHL, 2));
      tmp.intoArray(output, 480 + i * N);
      tmp = vec.lanewise(LSHR, 24).and(255);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * N);
      tmp = tmp.or(vec.and(262143).lanewise(LSHL, 8));
      tmp.intoArray(output, 608 + i * N);
      tmp = vec.lanewise(LSHR, 18).and(16383);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * N);
      tmp = tmp.or(vec.and(4095).lanewise(LSHL, 14));
      tmp.intoArray(output, 736 + i * N);
      tmp = vec.lanewise(LSHR, 12).and(1048575);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * N);
      tmp = tmp.or(vec.and(63).lanewise(LSHL, 20));
      tmp.intoArray(output, 864 + i * N);
      // The final value takes bits 6..31 of row 25, completing the 1024 outputs.
      tmp = vec.lanewise(LSHR, 6).and(67108863);
      tmp.intoArray(output, 992 + i * N);
    }
  }

/**
 * Decodes blocks of 1024 values that were bit-packed into 32 interleaved columns. Column c is
 * input[c], input[32 + c], input[64 + c] and so on, with its 32 values packed from the low bits
 * up. Lanes never interact, so each vector step decodes the same value position for several
 * columns at once.
 */
  // vectorizable
  public static void unpack27(int[] input, int[] output) {
    // Unpacks 27-bit values. It reads 27 rows of 32 ints, so input needs at least 864 ints and
    // output at least 1024. fromArray and intoArray throw IndexOutOfBoundsException otherwise.
    // stride is the int lane count of the preferred vector. For example, a 256-bit vector gives 32
    // bytes * 8 / 32 = 8 lanes.
    int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Integer.SIZE;
    // Each iteration handles columns i*stride to i*stride+stride-1. With 8 lanes that is 32 / 8 =
    // 4 iterations. The columns are fully covered only when stride divides 32. A stride above 32
    // gives 0 iterations and writes nothing.
    int iters = 32 / stride;
    for (int i = 0; i < iters; i++) {
      IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // Value 0 occupies bits 0 to 26. The mask 134217727 is 2^27 - 1. LSHR is an unsigned shift,
      // so a set sign bit in the packed word never leaks into the result. Every decoded value is
      // in 0 to 2^27 - 1.
      IntVector tmp = src.lanewise(VectorOperators.LSHR, 0).and(134217727);
      tmp.intoArray(output, 0 + i * stride);
      // Value k starts at bit 27k of its column. Value 1 starts at bit 27, so it straddles words.
      // Its low 5 bits are bits 27 to 31 of word 0, and the low 22 bits of word 1, shifted up by
      // 5, supply the rest (5 + 22 = 27). The shift amount must equal the bit count taken from the
      // previous word.
      tmp = src.lanewise(VectorOperators.LSHR, 27).and(31);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
      tmp = tmp.or(src.and(4194303).lanewise(VectorOperators.LSHL, 5));
      // Value 1 goes to row 4, not row 1. Values 0 to 31 fill rows 0,4,...,28, then 2,6,...,30,
      // then 1,5,...,29, then 3,7,...,31. Changing any output offset breaks that mapping.
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
      tmp = tmp.or(src.and(131071).lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 17).and(32767);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 15));
      tmp.intoArray(output, 384 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmp = tmp.or(src.and(127).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 512 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 7).and(33554431);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 25));
      tmp.intoArray(output, 640 + i * stride);
      // Value 6 starts at bit 162, which is word 5 bit 2. It ends at bit 28 of the same word, so
      // no new row is loaded.
      tmp = src.lanewise(VectorOperators.LSHR, 2).and(134217727);
      tmp.intoArray(output, 768 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 29).and(7);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 3));
      tmp.intoArray(output, 896 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
      tmp = tmp.or(src.and(524287).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 19).and(8191);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 13));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 14).and(262143);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
      tmp = tmp.or(src.and(511).lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 320 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 9).and(8388607);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
      tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 23));
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(134217727);
      tmp.intoArray(output, 576 + i * stride);
      // Value 13 starts at bit 351, which is word 10 bit 31. It takes a single bit from word 10
      // and 26 bits from word 11.
      tmp = src.lanewise(VectorOperators.LSHR, 31).and(1);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
      tmp = tmp.or(src.and(67108863).lanewise(VectorOperators.LSHL, 1));
      tmp.intoArray(output, 704 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
      tmp = tmp.or(src.and(2097151).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 832 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 21).and(2047);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
      tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 11));
      tmp.intoArray(output, 960 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
      tmp = tmp.or(src.and(2047).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 11).and(2097151);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
      tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 21));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 6).and(67108863);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
      tmp = tmp.or(src.and(1).lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 288 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 1).and(134217727);
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
      tmp = tmp.or(src.and(8388607).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 544 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 23).and(511);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
      tmp = tmp.or(src.and(262143).lanewise(VectorOperators.LSHL, 9));
      tmp.intoArray(output, 672 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
      tmp = tmp.or(src.and(8191).lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 800 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 13).and(524287);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
      tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 19));
      tmp.intoArray(output, 928 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
      tmp = tmp.or(src.and(7).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 3).and(134217727);
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
      tmp = tmp.or(src.and(33554431).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 25).and(127);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
      tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 7));
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
      tmp = tmp.or(src.and(32767).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 608 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 15).and(131071);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
      tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 17));
      tmp.intoArray(output, 736 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 10).and(4194303);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
      tmp = tmp.or(src.and(31).lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 864 + i * stride);
      // Value 31 starts at bit 837, which is word 26 bit 5, and ends exactly at the word's top
      // bit. 32 values * 27 bits = 864 bits, exactly 27 rows.
      tmp = src.lanewise(VectorOperators.LSHR, 5).and(134217727);
      tmp.intoArray(output, 992 + i * stride);
    }
  }

  // vectorizable
  public static void unpack28(int[] input, int[] output) {
    // Unpacks 28-bit values. 8 values fill exactly 7 words (8 * 28 = 224 = 7 * 32), so the same
    // shift pattern repeats four times. It reads 28 rows, so input needs at least 896 ints and
    // output at least 1024. The stride and iteration count follow the same rules as the 27-bit
    // method.
    int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Integer.SIZE;
    int iters = 32 / stride;
    for (int i = 0; i < iters; i++) {
      IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // The mask 268435455 is 2^28 - 1.
      IntVector tmp = src.lanewise(VectorOperators.LSHR, 0).and(268435455);
      tmp.intoArray(output, 0 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
      tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
      tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 384 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 512 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 640 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 768 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(268435455);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
      // Value 7 starts at bit 196, which is word 6 bit 4, and ends at that word's top bit. The
      // and(0) term therefore adds nothing. The load on the line above is still required, because
      // the next step reads from the new row.
      tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 896 + i * stride);
      // Value 8 starts at bit 224, which is word 7 bit 0. This opens the second 7-word group.
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(268435455);
      // The rows follow the same order as in the 27-bit method: value 8 lands in row 2.
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
      tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 320 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
      tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
      tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 576 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
      tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 704 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
      tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 832 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(268435455);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
      tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 960 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(268435455);
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
      tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
      tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 288 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
      tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
      tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 544 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
      tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 672 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
      tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 800 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(268435455);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
      tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 928 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(268435455);
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
      tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
      tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
      tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
      tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 608 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
      tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 736 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
      tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 864 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(268435455);
      // Value 31 covers bits 4 to 31 of word 27, which is the last row read, at offset 864.
      tmp.intoArray(output, 992 + i * stride);
    }
  }

/**
 * Both methods treat `in` as rows of 32 words, one word per column, and unpack each column on its
 * own. A vector lane is one column, so bits never cross lanes. `out` must hold at least 1024 ints,
 * or the vector store throws an index exception.
 */
    // Unpacks 1024 values of 29 bits each from 29 rows of 32 packed words, writing them in the interleaved output order.
    public static void unpack29(int[] in, int[] out) {
        final VectorSpecies<Integer> species = IntVector.SPECIES_PREFERRED;
        // This is the lane count of the preferred shape. For example, 256-bit vectors give 8 lanes
        // and 4 passes, and 512-bit vectors give 16 lanes and 2 passes.
        final int LOOP = species.vectorByteSize() * 8 / Integer.SIZE;

        // Each pass handles LOOP adjacent columns, at offset i*LOOP in every input row and every
        // output block. All 32 columns are covered exactly when LOOP divides 32.
        for (int i = 0; i < 32 / LOOP; i++) {
            IntVector tmp;
            IntVector src;

            // `in` must hold at least 29*32 = 928 ints, because the last row read starts at 896.
            src = IntVector.fromArray(species, in, 0 + i * LOOP);
            // Masking to 29 bits keeps every result between 0 and 2^29-1, so no output is negative
            // even when a row's sign bit is set.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(536870911);
            tmp.intoArray(out, 0 + i * LOOP);

            // Value k of a column starts at bit 29*k of that column's bit stream, which is row
            // 29k/32, bit 29k%32. Value 1 starts at bit 29, so its low 3 bits are the top of row
            // 0. Its other 26 bits come from row 1, shifted left by 3 (67108863 is 2^26-1).
            tmp = src.lanewise(VectorOperators.LSHR, 29).and(7);
            // `src` may be replaced only after the previous row's leftover high bits were taken
            // from it on the line above. Swapping these two lines would lose those bits.
            src = IntVector.fromArray(species, in, 32 + i * LOOP);
            tmp = tmp.or(src.and(67108863).lanewise(VectorOperators.LSHL, 3));
            // Value k of a column is stored at out[128*(k%8) + 32*p + column], where p is 0, 2, 1,
            // 3 for k in 0-7, 8-15, 16-23 and 24-31. For example, value 8 lands at offset 64 and
            // value 16 at offset 32.
            tmp.intoArray(out, 128 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(species, in, 64 + i * LOOP);
            tmp = tmp.or(src.and(8388607).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(out, 256 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 23).and(511);
            src = IntVector.fromArray(species, in, 96 + i * LOOP);
            tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(out, 384 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(species, in, 128 + i * LOOP);
            tmp = tmp.or(src.and(131071).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(out, 512 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 17).and(32767);
            src = IntVector.fromArray(species, in, 160 + i * LOOP);
            tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(out, 640 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(262143);
            src = IntVector.fromArray(species, in, 192 + i * LOOP);
            tmp = tmp.or(src.and(2047).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(out, 768 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 11).and(2097151);
            src = IntVector.fromArray(species, in, 224 + i * LOOP);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(out, 896 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
            src = IntVector.fromArray(species, in, 256 + i * LOOP);
            tmp = tmp.or(src.and(31).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(out, 64 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 5).and(134217727);
            src = IntVector.fromArray(species, in, 288 + i * LOOP);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(out, 192 + i * LOOP);

            // Value 10 starts at bit 290 (row 9, bit 2) and ends at bit 31 of that row, so no new
            // row is loaded.
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(536870911);
            tmp.intoArray(out, 320 + i * LOOP);

            // Value 11 starts at bit 319, which leaves one bit in row 9. Its other 28 bits come
            // from row 10.
            tmp = src.lanewise(VectorOperators.LSHR, 31).and(1);
            src = IntVector.fromArray(species, in, 320 + i * LOOP);
            tmp = tmp.or(src.and(268435455).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(out, 448 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(species, in, 352 + i * LOOP);
            tmp = tmp.or(src.and(33554431).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(out, 576 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 25).and(127);
            src = IntVector.fromArray(species, in, 384 + i * LOOP);
            tmp = tmp.or(src.and(4194303).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(out, 704 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(species, in, 416 + i * LOOP);
            tmp = tmp.or(src.and(524287).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(out, 832 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 19).and(8191);
            src = IntVector.fromArray(species, in, 448 + i * LOOP);
            tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(out, 960 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(species, in, 480 + i * LOOP);
            tmp = tmp.or(src.and(8191).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(out, 32 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 13).and(524287);
            src = IntVector.fromArray(species, in, 512 + i * LOOP);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(out, 160 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(4194303);
            src = IntVector.fromArray(species, in, 544 + i * LOOP);
            tmp = tmp.or(src.and(127).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(out, 288 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 7).and(33554431);
            src = IntVector.fromArray(species, in, 576 + i * LOOP);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(out, 416 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(268435455);
            src = IntVector.fromArray(species, in, 608 + i * LOOP);
            tmp = tmp.or(src.and(1).lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(out, 544 + i * LOOP);

            // Value 21 starts at bit 609 (row 19, bit 1) and fits wholly in that row.
            tmp = src.lanewise(VectorOperators.LSHR, 1).and(536870911);
            tmp.intoArray(out, 672 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(species, in, 640 + i * LOOP);
            tmp = tmp.or(src.and(134217727).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(out, 800 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 27).and(31);
            src = IntVector.fromArray(species, in, 672 + i * LOOP);
            tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(out, 928 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(species, in, 704 + i * LOOP);
            tmp = tmp.or(src.and(2097151).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(out, 96 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 21).and(2047);
            src = IntVector.fromArray(species, in, 736 + i * LOOP);
            tmp = tmp.or(src.and(262143).lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(out, 224 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(species, in, 768 + i * LOOP);
            tmp = tmp.or(src.and(32767).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(out, 352 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 15).and(131071);
            src = IntVector.fromArray(species, in, 800 + i * LOOP);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(out, 480 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
            src = IntVector.fromArray(species, in, 832 + i * LOOP);
            tmp = tmp.or(src.and(511).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(out, 608 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 9).and(8388607);
            src = IntVector.fromArray(species, in, 864 + i * LOOP);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(out, 736 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(67108863);
            src = IntVector.fromArray(species, in, 896 + i * LOOP);
            tmp = tmp.or(src.and(7).lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(out, 864 + i * LOOP);

            // Value 31 starts at bit 899 (row 28, bit 3) and ends on the row's last bit, so all 29
            // rows are used up exactly.
            tmp = src.lanewise(VectorOperators.LSHR, 3).and(536870911);
            tmp.intoArray(out, 992 + i * LOOP);

        }
    }

    // Unpacks 1024 values of 30 bits each from 30 rows of 32 packed words, writing them in the interleaved output order.
    public static void unpack30(int[] in, int[] out) {
        final VectorSpecies<Integer> species = IntVector.SPECIES_PREFERRED;
        final int LOOP = species.vectorByteSize() * 8 / Integer.SIZE;

        for (int i = 0; i < 32 / LOOP; i++) {
            IntVector tmp;
            IntVector src;

            // `in` must hold at least 30*32 = 960 ints, because the last row read starts at 928.
            src = IntVector.fromArray(species, in, 0 + i * LOOP);
            // Masking to 30 bits keeps every result between 0 and 2^30-1, so no output is
            // negative.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(1073741823);
            tmp.intoArray(out, 0 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(species, in, 32 + i * LOOP);
            tmp = tmp.or(src.and(268435455).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(out, 128 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(species, in, 64 + i * LOOP);
            tmp = tmp.or(src.and(67108863).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(out, 256 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(species, in, 96 + i * LOOP);
            tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(out, 384 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(species, in, 128 + i * LOOP);
            tmp = tmp.or(src.and(4194303).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(out, 512 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(species, in, 160 + i * LOOP);
            tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(out, 640 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(species, in, 192 + i * LOOP);
            tmp = tmp.or(src.and(262143).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(out, 768 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(species, in, 224 + i * LOOP);
            tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(out, 896 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(species, in, 256 + i * LOOP);
            tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(out, 64 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(262143);
            src = IntVector.fromArray(species, in, 288 + i * LOOP);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(out, 192 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
            src = IntVector.fromArray(species, in, 320 + i * LOOP);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(out, 320 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(4194303);
            src = IntVector.fromArray(species, in, 352 + i * LOOP);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(out, 448 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
            src = IntVector.fromArray(species, in, 384 + i * LOOP);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(out, 576 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(67108863);
            src = IntVector.fromArray(species, in, 416 + i * LOOP);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(out, 704 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(268435455);
            src = IntVector.fromArray(species, in, 448 + i * LOOP);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(out, 832 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 2).and(1073741823);
            // Value 15 starts at bit 450 (row 14, bit 2) and ends exactly at the top of that row,
            // so row 15 adds no bits to it. The load is still needed because the next value reads
            // from `src`.
            src = IntVector.fromArray(species, in, 480 + i * LOOP);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(out, 960 + i * LOOP);

            // Sixteen 30-bit values fill exactly 15 rows (480 bits), so value 16 starts at row 15,
            // bit 0. From here on, the shifts and masks repeat those used for values 0 to 15.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(1073741823);
            tmp.intoArray(out, 32 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(species, in, 512 + i * LOOP);
            tmp = tmp.or(src.and(268435455).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(out, 160 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(species, in, 544 + i * LOOP);
            tmp = tmp.or(src.and(67108863).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(out, 288 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(species, in, 576 + i * LOOP);
            tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(out, 416 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(species, in, 608 + i * LOOP);
            tmp = tmp.or(src.and(4194303).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(out, 544 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(species, in, 640 + i * LOOP);
            tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(out, 672 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(species, in, 672 + i * LOOP);
            tmp = tmp.or(src.and(262143).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(out, 800 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(species, in, 704 + i * LOOP);
            tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(out, 928 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(species, in, 736 + i * LOOP);
            tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(out, 96 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(262143);
            src = IntVector.fromArray(species, in, 768 + i * LOOP);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(out, 224 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
            src = IntVector.fromArray(species, in, 800 + i * LOOP);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(out, 352 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(4194303);
            src = IntVector.fromArray(species, in, 832 + i * LOOP);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(out, 480 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
            src = IntVector.fromArray(species, in, 864 + i * LOOP);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(out, 608 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(67108863);
            src = IntVector.fromArray(species, in, 896 + i * LOOP);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(out, 736 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(268435455);
            src = IntVector.fromArray(species, in, 928 + i * LOOP);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(out, 864 + i * LOOP);

            // Value 31 occupies bits 2 to 31 of row 29, the last row, so all 30 rows are used up
            // exactly.
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(1073741823);
            tmp.intoArray(out, 992 + i * LOOP);

        }
    }

/**
 * Vectorized IntegerPacker using jdk.incubator.vector.
 */
  /* **************************** *
   *  Vectorized unpack methods   *
   * **************************** */

  public static void unpack31(final int[] input, final int[] output) {
    // Reads 31 rows of 32 ints, where row k sits at input[32k..32k+31] and column j of every row
    // holds the bits of one lane; the 31-bit values of that column are laid end to end across
    // those rows. Input must hold at least 992 ints (31 × 32), output at least 1024. stride is the
    // lane count of the preferred vector, e.g. 8 for a 256-bit vector.
    int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    // Each pass covers stride adjacent columns through all 32 output values, so 32 / stride passes
    // cover every column once; stride has to divide 32 (4, 8 or 16 for 128-, 256- and 512-bit
    // vectors).
    for (int i = 0; i < 32 / stride; ++i) {
      // Word 0 of a column carries value 0 in bits 0..30 and the lowest bit of value 1 in bit 31.
      IntVector srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride);
      // o0
      IntVector tmpVec = srcVec.lanewise(VectorOperators.LSHR, 0).and(0x7fffffff);
      // Output rows are written out of order: value r of a column lands in row (r % 8) * 4 + {0,
      // 2, 1, 3}[r / 8]. For example value 1 goes to row 4 (offset 128), value 8 to row 2 (offset
      // 64), value 16 to row 1 (offset 32) and value 24 to row 3 (offset 96). Every pass writes
      // only its own stride columns of each row, and the 32 rows together fill all 1024 slots
      // exactly once.
      tmpVec.intoArray(output, 0 + i * stride);
      // o1
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 31).and(0x1);
      // srcVec is reused, so the next word may only be loaded after the previous word's leftover
      // high bits are in tmpVec; swapping these two steps would lose those bits.
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
      // Value k joins the top k bits of word k-1, already shifted down into its low bits, with the
      // low 31 - k bits of word k moved up by k. For k = 1 that is bit 31 of word 0 in bit 0, plus
      // bits 0..29 of word 1 in bits 1..30, which gives 31 bits in all.
      tmpVec = tmpVec.or(srcVec.and(0x3fffffff).lanewise(VectorOperators.LSHL, 1));
      tmpVec.intoArray(output, 128 + i * stride);
      // o2
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 30).and(0x3);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
      // LSHR is a logical shift, so bits shifted in from the top are zero whatever the sign of the
      // packed word, and the result never has bit 31 set.
      tmpVec = tmpVec.or(srcVec.and(0x1fffffff).lanewise(VectorOperators.LSHL, 2));
      tmpVec.intoArray(output, 256 + i * stride);
      // o3
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 29).and(0x7);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0xfffffff).lanewise(VectorOperators.LSHL, 3));
      tmpVec.intoArray(output, 384 + i * stride);
      // o4
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 28).and(0xf);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x7ffffff).lanewise(VectorOperators.LSHL, 4));
      tmpVec.intoArray(output, 512 + i * stride);
      // o5
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 27).and(0x1f);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x3ffffff).lanewise(VectorOperators.LSHL, 5));
      tmpVec.intoArray(output, 640 + i * stride);
      // o6
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 26).and(0x3f);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x1ffffff).lanewise(VectorOperators.LSHL, 6));
      tmpVec.intoArray(output, 768 + i * stride);
      // o7
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 25).and(0x7f);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0xffffff).lanewise(VectorOperators.LSHL, 7));
      tmpVec.intoArray(output, 896 + i * stride);
      // o8
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 24).and(0xff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x7fffff).lanewise(VectorOperators.LSHL, 8));
      tmpVec.intoArray(output, 64 + i * stride);
      // o9
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 23).and(0x1ff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x3fffff).lanewise(VectorOperators.LSHL, 9));
      tmpVec.intoArray(output, 192 + i * stride);
      // o10
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 22).and(0x3ff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x1fffff).lanewise(VectorOperators.LSHL, 10));
      tmpVec.intoArray(output, 320 + i * stride);
      // o11
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 21).and(0x7ff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0xfffff).lanewise(VectorOperators.LSHL, 11));
      tmpVec.intoArray(output, 448 + i * stride);
      // o12
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 20).and(0xfff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x7ffff).lanewise(VectorOperators.LSHL, 12));
      tmpVec.intoArray(output, 576 + i * stride);
      // o13
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 19).and(0x1fff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x3ffff).lanewise(VectorOperators.LSHL, 13));
      tmpVec.intoArray(output, 704 + i * stride);
      // o14
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 18).and(0x3fff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x1ffff).lanewise(VectorOperators.LSHL, 14));
      tmpVec.intoArray(output, 832 + i * stride);
      // o15
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 17).and(0x7fff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0xffff).lanewise(VectorOperators.LSHL, 15));
      tmpVec.intoArray(output, 960 + i * stride);
      // o16
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 16).and(0xffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x7fff).lanewise(VectorOperators.LSHL, 16));
      tmpVec.intoArray(output, 32 + i * stride);
      // o17
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 15).and(0x1ffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x3fff).lanewise(VectorOperators.LSHL, 17));
      tmpVec.intoArray(output, 160 + i * stride);
      // o18
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 14).and(0x3ffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x1fff).lanewise(VectorOperators.LSHL, 18));
      tmpVec.intoArray(output, 288 + i * stride);
      // o19
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 13).and(0x7ffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0xfff).lanewise(VectorOperators.LSHL, 19));
      tmpVec.intoArray(output, 416 + i * stride);
      // o20
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 12).and(0xfffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x7ff).lanewise(VectorOperators.LSHL, 20));
      tmpVec.intoArray(output, 544 + i * stride);
      // o21
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 11).and(0x1fffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x3ff).lanewise(VectorOperators.LSHL, 21));
      tmpVec.intoArray(output, 672 + i * stride);
      // o22
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 10).and(0x3fffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x1ff).lanewise(VectorOperators.LSHL, 22));
      tmpVec.intoArray(output, 800 + i * stride);
      // o23
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 9).and(0x7fffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0xff).lanewise(VectorOperators.LSHL, 23));
      tmpVec.intoArray(output, 928 + i * stride);
      // o24
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 8).and(0xffffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x7f).lanewise(VectorOperators.LSHL, 24));
      tmpVec.intoArray(output, 96 + i * stride);
      // o25
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 7).and(0x1ffffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x3f).lanewise(VectorOperators.LSHL, 25));
      tmpVec.intoArray(output, 224 + i * stride);
      // o26
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 6).and(0x3ffffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x1f).lanewise(VectorOperators.LSHL, 26));
      tmpVec.intoArray(output, 352 + i * stride);
      // o27
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 5).and(0x7ffffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0xf).lanewise(VectorOperators.LSHL, 27));
      tmpVec.intoArray(output, 480 + i * stride);
      // o28
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 4).and(0xfffffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x7).lanewise(VectorOperators.LSHL, 28));
      tmpVec.intoArray(output, 608 + i * stride);
      // o29
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 3).and(0x1fffffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x3).lanewise(VectorOperators.LSHL, 29));
      tmpVec.intoArray(output, 736 + i * stride);
      // o30
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 2).and(0x3fffffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
      // Word 30 gives only its bit 0 to value 30; its other 31 bits are exactly value 31.
      tmpVec = tmpVec.or(srcVec.and(0x1).lanewise(VectorOperators.LSHL, 30));
      tmpVec.intoArray(output, 864 + i * stride);
      // o31
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 1).and(0x7fffffff);
      // Value 31 needs no further load because it lies whole in the top 31 bits of word 30. The
      // highest input index read is 960 + 31 = 991.
      tmpVec.intoArray(output, 992 + i * stride);
    }
  }

  /**
   * At full width no shifting or masking is needed. Each of the 32 input rows is copied whole, but
   * into the same permuted output rows as unpack31, so callers see one layout for every width.
   * Input and output must each hold at least 1024 ints, and the stride must divide 32 here as
   * well.
   */
  public static void unpack32(final int[] input, final int[] output) {
    int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int i = 0; i < 32 / stride; ++i) {
      IntVector srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // o0
      srcVec.intoArray(output, 0 + i * stride);
      // o1
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
      srcVec.intoArray(output, 128 + i * stride);
      // o2
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
      srcVec.intoArray(output, 256 + i * stride);
      // o3
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
      srcVec.intoArray(output, 384 + i * stride);
      // o4
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
      srcVec.intoArray(output, 512 + i * stride);
      // o5
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
      srcVec.intoArray(output, 640 + i * stride);
      // o6
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
      srcVec.intoArray(output, 768 + i * stride);
      // o7
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
      srcVec.intoArray(output, 896 + i * stride);
      // o8
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
      // Row 8 goes to offset 64 and row 16 to offset 32: the {0, 2, 1, 3} order of the eight-row
      // groups is the same one unpack31 uses.
      srcVec.intoArray(output, 64 + i * stride);
      // o9
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
      srcVec.intoArray(output, 192 + i * stride);
      // o10
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
      srcVec.intoArray(output, 320 + i * stride);
      // o11
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
      srcVec.intoArray(output, 448 + i * stride);
      // o12
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
      srcVec.intoArray(output, 576 + i * stride);
      // o13
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
      srcVec.intoArray(output, 704 + i * stride);
      // o14
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
      srcVec.intoArray(output, 832 + i * stride);
      // o15
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
      srcVec.intoArray(output, 960 + i * stride);
      // o16
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
      srcVec.intoArray(output, 32 + i * stride);
      // o17
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
      srcVec.intoArray(output, 160 + i * stride);
      // o18
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
      srcVec.intoArray(output, 288 + i * stride);
      // o19
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
      srcVec.intoArray(output, 416 + i * stride);
      // o20
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
      srcVec.intoArray(output, 544 + i * stride);
      // o21
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
      srcVec.intoArray(output, 672 + i * stride);
      // o22
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
      srcVec.intoArray(output, 800 + i * stride);
      // o23
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
      srcVec.intoArray(output, 928 + i * stride);
      // o24
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
      srcVec.intoArray(output, 96 + i * stride);
      // o25
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
      srcVec.intoArray(output, 224 + i * stride);
      // o26
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
      srcVec.intoArray(output, 352 + i * stride);
      // o27
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
      srcVec.intoArray(output, 480 + i * stride);
      // o28
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
      srcVec.intoArray(output, 608 + i * stride);
      // o29
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
      srcVec.intoArray(output, 736 + i * stride);
      // o30
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
      srcVec.intoArray(output, 864 + i * stride);
      // o31
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * stride);
      srcVec.intoArray(output, 992 + i * stride);
    }
  }

  /**
   * Picks the routine specialised for one bit width from 0 to 32. The sizes of compressedInts and
   * unpackedInts are not checked here; each routine reads and writes fixed offsets, so a short
   * array fails inside it at the first access out of range.
   */
  public static void unpack(int[] compressedInts, int bits, int[] unpackedInts) {
    switch (bits) {
      case 0: unpack0(compressedInts, unpackedInts); break;
      case 1: unpack1(compressedInts, unpackedInts); break;
      case 2: unpack2(compressedInts, unpackedInts); break;
      case 3: unpack3(compressedInts, unpackedInts); break;
      case 4: unpack4(compressedInts, unpackedInts); break;
      case 5: unpack5(compressedInts, unpackedInts); break;
      case 6: unpack6(compressedInts, unpackedInts); break;
      case 7: unpack7(compressedInts, unpackedInts); break;
      case 8: unpack8(compressedInts, unpackedInts); break;
      case 9: unpack9(compressedInts, unpackedInts); break;
      case 10: unpack10(compressedInts, unpackedInts); break;
      case 11: unpack11(compressedInts, unpackedInts); break;
      case 12: unpack12(compressedInts, unpackedInts); break;
      case 13: unpack13(compressedInts, unpackedInts); break;
      case 14: unpack14(compressedInts, unpackedInts); break;
      case 15: unpack15(compressedInts, unpackedInts); break;
      case 16: unpack16(compressedInts, unpackedInts); break;
      case 17: unpack17(compressedInts, unpackedInts); break;
      case 18: unpack18(compressedInts, unpackedInts); break;
      case 19: unpack19(compressedInts, unpackedInts); break;
      case 20: unpack20(compressedInts, unpackedInts); break;
      case 21: unpack21(compressedInts, unpackedInts); break;
      case 22: unpack22(compressedInts, unpackedInts); break;
      case 23: unpack23(compressedInts, unpackedInts); break;
      case 24: unpack24(compressedInts, unpackedInts); break;
      case 25: unpack25(compressedInts, unpackedInts); break;
      case 26: unpack26(compressedInts, unpackedInts); break;
      case 27: unpack27(compressedInts, unpackedInts); break;
      case 28: unpack28(compressedInts, unpackedInts); break;
      case 29: unpack29(compressedInts, unpackedInts); break;
      case 30: unpack30(compressedInts, unpackedInts); break;
      case 31: unpack31(compressedInts, unpackedInts); break;
      case 32: unpack32(compressedInts, unpackedInts); break;
      // Any width outside 0..32, including a negative one, is rejected with an exception that
      // carries no message, and the output is left unchanged.
      default: throw new IllegalArgumentException();
    }
  }
}
