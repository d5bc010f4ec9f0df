package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Each lane only combines values from its own column, so lanes never exchange bits and the result
 * does not depend on the vector width.
 */
public class VectorIntegerPacker {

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
}
