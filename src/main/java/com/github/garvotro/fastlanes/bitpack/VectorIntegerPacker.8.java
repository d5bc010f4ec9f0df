package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Each method treats input as 32 rows of 32 ints, with row r at input[32*r .. 32*r+31], and packs
 * them column by column into width*32 ints. Every lane carries only its own column's bits, so no
 * lanes are shuffled and any vector length gives the same layout.
 */
public class VectorIntegerPacker {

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
}
