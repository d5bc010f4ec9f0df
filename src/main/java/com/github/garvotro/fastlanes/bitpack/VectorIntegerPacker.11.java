package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;

import static jdk.incubator.vector.IntVector.SPECIES_PREFERRED;
import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

// Vectorized routines that pack 1024 integers into 22-bit and 23-bit fields,
// laid out across 32 interleaved lanes.
public class VectorIntegerPacker
{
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

}
