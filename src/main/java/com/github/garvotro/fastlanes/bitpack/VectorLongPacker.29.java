package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * 此类实现了元素类型为{@code long}的一维数组，通过Vector方式打包为紧凑二进制。
 * 使用incubator vector modules需要加上VM参数--add-modules jdk.incubator.vector。
 * <p>
 * <p>
 * This class implements bit packing of a 1D array of type {@code long} using Vector API (JDK incubator modules).
 * <p>
 * It needs the VM argument --add-modules jdk.incubator.vector.
 * </p>
 */
public class VectorLongPacker {
    /**
     * Packs 1024 longs into 528 longs, 33 bits per value (1024 * 33 / 64 = 528). Both arrays are
     * viewed as rows of 16 lanes: input has 64 rows, output 33. Output lane c only takes bits from
     * input lane c, so lanes never mix. Input rows are consumed in groups of eight, starting at
     * rows 0, 4, 2, 6, 1, 5, 3, 7; each group steps by 8 (0, 8, ..., 56, then 4, 12, ..., 60, and
     * so on). An unpacker must read back in the same order. Input needs at least 1024 elements and
     * output at least 528, or fromArray/intoArray throws IndexOutOfBoundsException. Every output
     * element in 0..527 is overwritten, so output need not be cleared first.
     */
    public static void pack33(long[] input, long[] output) {
        // Bit width of one long lane.
        final int T = 64;
        // lowest 33 bits
        long mask = (1L << 33) - 1;
        // Lanes per vector; with 256-bit vectors, 32 bytes * 8 / 64 = 4 lanes.
        int vL = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / T;
        // Each pass covers vL adjacent lanes of every row. With 4 lanes, i = 0..3 covers lanes
        // 0..15. The 16 lanes are fully covered only when vL divides 16.
        for (int i = 0; i < 16 / vL;  ++i) {
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * vL);
            // Masking to 33 bits stops higher input bits from spilling into the next field when
            // shifted left. It also makes the right shift after each store carry exactly the
            // leftover bits.
            LongVector tmp = src.and(mask);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * vL);
            src = src.and(mask);
            // The second value fills bits 33..63. Its top 2 bits do not fit and are carried into
            // the next word.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 33));
            // Output row k starts at offset 16 * k, so this store fills vL lanes of row 0.
            tmp.intoArray(output, 0 + i * vL);
            // LSHR is a logical shift, so the carry is zero above its 2 bits and the next field
            // can be ORed in at bit 2.
            tmp = src.lanewise(VectorOperators.LSHR, 31);
    
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * vL);
            src = src.and(mask);
            // The start offset grows by 2 per word, since 2 * 33 - 64 = 2. This field takes bits
            // 2..34, the next takes 35..63, and 4 bits carry.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 35));
            tmp.intoArray(output, 16 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 29);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 37));
            tmp.intoArray(output, 32 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 27);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 39));
            tmp.intoArray(output, 48 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 25);

            // Offset 64 is input row 4, the start of the second group in the row order.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 41));
            tmp.intoArray(output, 64 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 23);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 43));
            tmp.intoArray(output, 80 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 21);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 45));
            tmp.intoArray(output, 96 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 19);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 47));
            tmp.intoArray(output, 112 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 17);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 49));
            tmp.intoArray(output, 128 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 15);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 51));
            tmp.intoArray(output, 144 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 13);
            
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 53));
            tmp.intoArray(output, 160 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 11);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 55));
            tmp.intoArray(output, 176 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 9);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 57));
            tmp.intoArray(output, 192 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 7);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 59));
            tmp.intoArray(output, 208 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 5);
            
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 61));
            tmp.intoArray(output, 224 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 3);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 63));
            tmp.intoArray(output, 240 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 1);
            
            // After 16 words the carry holds 32 bits, so only one value fits in this word.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 +  i * vL);
            src = src.and(mask);
            // This value fills bits 32..63 exactly, and its top bit carries over.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 256 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 32);

            // From here the start offsets are odd (1, 3, 5, ...). Each word still takes one value
            // at the low offset and one at offset + 33.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 +  i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
            tmp.intoArray(output, 272 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 30);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(output, 288 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 28);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
            tmp.intoArray(output, 304 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 26);
            
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
            tmp.intoArray(output, 320 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 24);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
            tmp.intoArray(output, 336 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 22);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(output, 352 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 20);
            
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
            tmp.intoArray(output, 368 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 18);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
            tmp.intoArray(output, 384 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
            tmp.intoArray(output, 400 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 14);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
            tmp.intoArray(output, 416 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 12);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
            tmp.intoArray(output, 432 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 10);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
            tmp.intoArray(output, 448 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
            tmp.intoArray(output, 464 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 6);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
            tmp.intoArray(output, 480 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 4);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * vL);
            src = src.and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
            tmp.intoArray(output, 496 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 2);

            // The last value, input row 63, is the 1024th and is paired with the 31-bit carry from
            // row 55.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * vL);
            src = src.and(mask);
            // The last value fills bits 31..63 exactly. 33 rows * 64 bits = 1024 values * 33 bits,
            // so row 32 completes the block with no spare bits.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 512 + i * vL);
            tmp = src.lanewise(VectorOperators.LSHR, 33);
        }
    }
}
