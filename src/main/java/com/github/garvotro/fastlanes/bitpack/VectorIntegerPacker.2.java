package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

// Vectorized bit-packing routines pack3, pack4 and pack5, which pack blocks of 1024 ints
// into 3-, 4- and 5-bit fields using the preferred vector species.
public class VectorIntegerPacker {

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
}
