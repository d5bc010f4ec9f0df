package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.IntVector.SPECIES_PREFERRED;
import static jdk.incubator.vector.IntVector.fromArray;
import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

// Packing routines for 10-bit and 11-bit values: each packs 1024 input integers into
// 320 or 352 output words, working on lanes of the preferred integer vector species.
public class VectorIntegerPacker {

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

}
