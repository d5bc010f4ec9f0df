package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

// Vectorized routine that unpacks 14-bit packed longs from the input array into the output array.
public class VectorLongPacker {
    /**
     * Unpacks 1024 values of 14 bits each. Each of 16 lane columns holds 14 packed longs at
     * input[row*16 + lane], rows 0..13, which is 896 bits or 64 values. The values go to
     * output[row*16 + lane] for 64 rows. input needs at least 224 longs and output at least 1024;
     * otherwise fromArray or intoArray throws IndexOutOfBoundsException, possibly after part of
     * output is already written.
     */
    public static void unpack14(long[] input, long[] output) {
        // Number of long lanes per vector: the vector size in bits divided by 64. For example, a
        // 256-bit vector gives 4.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Each pass handles `stride` adjacent lanes of every row, so this relies on stride
        // dividing 16. With 512-bit vectors stride is 8 and two passes run. If the preferred
        // species had more than 16 long lanes, the quotient would be 0 and nothing would be
        // written.
        for (int i = 0; i < 16 / stride; i++) {
            LongVector src, tmp;
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // A logical shift keeps the packed word's sign bit out of the values, and 16383 = 2^14
            // - 1 keeps exactly one value, so every output is in 0..16383.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(16383);
            tmp.intoArray(output, 0 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(16383);
            tmp.intoArray(output, 128 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and(16383);
            tmp.intoArray(output, 256 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 42).and(16383);
            tmp.intoArray(output, 384 + i * stride);

            // This value straddles two words. Bits 56..63 of this word are its low 8 bits, and the
            // low 6 bits of the next word, shifted left by 8, are its high part: 8 + 6 = 14. The
            // same split recurs at every word boundary, as 2+12, 10+4, 4+10, 12+2 and 6+8.
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(255);
            // src is replaced only after the top bits of the previous word have been extracted;
            // loading earlier would lose them.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 512 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(16383);
            tmp.intoArray(output, 640 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(16383);
            tmp.intoArray(output, 768 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 34).and(16383);
            tmp.intoArray(output, 896 + i * stride);

            // Rows are filled out of packing order. The k-th packed value of a lane goes to row
            // 8*(k%8) + p[k/8], where p = 0,4,2,6,1,5,3,7. So values 0..7 land in rows 0,8,...,56,
            // and this value, k = 8, lands in row 4, which is output offset 64.
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(16383);
            tmp.intoArray(output, 64 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 62).and(3);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 192 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(16383);
            tmp.intoArray(output, 320 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(16383);
            tmp.intoArray(output, 448 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 40).and(16383);
            tmp.intoArray(output, 576 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 54).and(1023);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 704 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(16383);
            tmp.intoArray(output, 832 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            tmp.intoArray(output, 960 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 32).and(16383);
            tmp.intoArray(output, 32 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 46).and(16383);
            tmp.intoArray(output, 160 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 60).and(15);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 288 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(16383);
            tmp.intoArray(output, 416 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(16383);
            tmp.intoArray(output, 544 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 38).and(16383);
            tmp.intoArray(output, 672 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 52).and(4095);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 800 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 2).and(16383);
            tmp.intoArray(output, 928 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(16383);
            tmp.intoArray(output, 96 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and(16383);
            tmp.intoArray(output, 224 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 44).and(16383);
            tmp.intoArray(output, 352 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 58).and(63);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 480 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(16383);
            tmp.intoArray(output, 608 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(16383);
            tmp.intoArray(output, 736 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 36).and(16383);
            tmp.intoArray(output, 864 + i * stride);

            // Bits 50..63 hold a whole value, so the OR below adds no bits. The next word is
            // loaded here because the following values come from it.
            tmp = src.lanewise(VectorOperators.LSHR, 50).and(16383);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 992 + i * stride);

            // The first seven words hold 7*64 = 448 = 32*14 bits exactly. So this word starts on a
            // value boundary, and the shift pattern of words 0..6 repeats for words 7..13.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(16383);
            tmp.intoArray(output, 16 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(16383);
            tmp.intoArray(output, 144 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and(16383);
            tmp.intoArray(output, 272 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 42).and(16383);
            tmp.intoArray(output, 400 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 56).and(255);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 528 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(16383);
            tmp.intoArray(output, 656 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(16383);
            tmp.intoArray(output, 784 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 34).and(16383);
            tmp.intoArray(output, 912 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 48).and(16383);
            tmp.intoArray(output, 80 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 62).and(3);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 208 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(16383);
            tmp.intoArray(output, 336 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(16383);
            tmp.intoArray(output, 464 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 40).and(16383);
            tmp.intoArray(output, 592 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 54).and(1023);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 720 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(16383);
            tmp.intoArray(output, 848 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            tmp.intoArray(output, 976 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 32).and(16383);
            tmp.intoArray(output, 48 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 46).and(16383);
            tmp.intoArray(output, 176 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 60).and(15);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 304 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(16383);
            tmp.intoArray(output, 432 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(16383);
            tmp.intoArray(output, 560 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 38).and(16383);
            tmp.intoArray(output, 688 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 52).and(4095);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 816 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 2).and(16383);
            tmp.intoArray(output, 944 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(16383);
            tmp.intoArray(output, 112 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and(16383);
            tmp.intoArray(output, 240 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 44).and(16383);
            tmp.intoArray(output, 368 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 58).and(63);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 496 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(16383);
            tmp.intoArray(output, 624 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(16383);
            tmp.intoArray(output, 752 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 36).and(16383);
            tmp.intoArray(output, 880 + i * stride);

            // 13*64 + 50 + 14 = 896 = 14*64, so the last value ends exactly at the top of the
            // fourteenth word and no further input is read.
            tmp = src.lanewise(VectorOperators.LSHR, 50).and(16383);
            tmp.intoArray(output, 1008 + i * stride);

        }
    }
}
