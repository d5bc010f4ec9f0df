package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-unpacking kernels over 1024-value blocks stored as 16 interleaved columns. Column c of the
 * packed input sits at indices c, 16 + c, 32 + c, and so on, so one vector load reads the same
 * word position of several adjacent columns at once.
 */
public class VectorLongPacker {

    // Unpacks 1024 values of 29 bits each, read from 464 packed longs in input, into output.
    public static void unpack29(long[] input, long[] output) {
        // Number of long lanes in the preferred vector shape. For example, 256-bit vectors give
        // 256 / 64 = 4 lanes and 512-bit vectors give 8.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Each pass handles stride adjacent columns. All 16 columns are covered only when stride
        // divides 16; with 4 lanes, passes i = 0..3 cover columns 0-3, 4-7, 8-11 and 12-15.
        for (int i = 0; i < 16 / stride; i++) {
            // Word 0 of each column. Each column is an independent stream of 64 values, and 64 *
            // 29 = 1856 bits fill exactly 29 longs. So 16 columns need 16 * 29 = 464 longs and
            // yield 16 * 64 = 1024 outputs. An input shorter than 464 or an output shorter than
            // 1024 makes fromArray or intoArray throw IndexOutOfBoundsException.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // LSHR is a logical shift, so every extracted value is zero-extended and lies in 0 ..
            // 2^29 - 1. Output slots follow a transposed order: a column's values land at 16 * (8
            // * r + o) + column. Here o steps through 0, 4, 2, 6, 1, 5, 3, 7, and for each o, r
            // runs 0..7; this first value is o = 0, r = 0.
            LongVector tmp = src.lanewise(VectorOperators.LSHR, 0).and((1L << 29) - 1);
            tmp.intoArray(output, 0 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 29).and((1L << 29) - 1);
            tmp.intoArray(output, 128 + i * stride);

            // A value straddling two words. Its low part is the top 64 - 58 = 6 bits of word 0,
            // and its high part is the low 23 bits of word 1 shifted left by 6, giving 6 + 23 = 29
            // bits. The high bits must be taken before src is reloaded, because the reload
            // overwrites src with the next word.
            tmp = src.lanewise(VectorOperators.LSHR, 58).and((1L << 6) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            // The split masks use int literals. They stay positive because no split part is wider
            // than 28 bits, so widening them to long gives the intended mask.
            tmp = tmp.or(src.and((1 << 23) - 1).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 256 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 23).and((1L << 29) - 1);
            tmp.intoArray(output, 384 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 52).and((1 << 12) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and((1 << 17) - 1).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 512 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 17).and((1L << 29) - 1);
            tmp.intoArray(output, 640 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 46).and((1 << 18) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            tmp = tmp.or(src.and((1 << 11) - 1).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 768 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 11).and((1L << 29) - 1);
            tmp.intoArray(output, 896 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 40).and((1 << 24) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 24));
            // After the eight values with o = 0, the destination moves to o = 4, which starts at
            // offset 64.
            tmp.intoArray(output, 64 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 5).and((1L << 29) - 1);
            tmp.intoArray(output, 192 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 34).and((1L << 29) - 1);
            tmp.intoArray(output, 320 + i * stride);

            // Only bit 63 is left in word 4, so this value takes 1 bit from here and 28 bits from
            // word 5.
            tmp = src.lanewise(VectorOperators.LSHR, 63).and((1L << 1) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            tmp = tmp.or(src.and((1 << 28) - 1).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 448 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and((1L << 29) - 1);
            tmp.intoArray(output, 576 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 57).and((1L << 7) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and((1 << 22) - 1).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 704 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and((1L << 29) - 1);
            tmp.intoArray(output, 832 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 51).and((1 << 13) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            tmp = tmp.or(src.and((1 << 16) - 1).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 960 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and((1L << 29) - 1);
            tmp.intoArray(output, 32 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 45).and((1 << 19) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and((1 << 10) - 1).lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 160 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and((1L << 29) - 1);
            tmp.intoArray(output, 288 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 39).and((1 << 25) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            tmp = tmp.or(src.and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 416 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and((1L << 29) - 1);
            tmp.intoArray(output, 544 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 33).and((1L << 29) - 1);
            tmp.intoArray(output, 672 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 62).and((1L << 2) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and((1 << 27) - 1).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 800 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 27).and((1L << 29) - 1);
            tmp.intoArray(output, 928 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 56).and((1L << 8) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            tmp = tmp.or(src.and((1 << 21) - 1).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 96 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 21).and((1L << 29) - 1);
            tmp.intoArray(output, 224 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 50).and((1 << 14) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and((1 << 15) - 1).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 352 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 15).and((1L << 29) - 1);
            tmp.intoArray(output, 480 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 44).and((1 << 20) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            tmp = tmp.or(src.and((1 << 9) - 1).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 608 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 9).and((1L << 29) - 1);
            tmp.intoArray(output, 736 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 38).and((1 << 26) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 864 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 3).and((1L << 29) - 1);
            tmp.intoArray(output, 992 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 32).and((1L << 29) - 1);
            tmp.intoArray(output, 16 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 61).and((1L << 3) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            tmp = tmp.or(src.and((1 << 26) - 1).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 144 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and((1L << 29) - 1);
            tmp.intoArray(output, 272 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 55).and((1 << 9) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and((1 << 20) - 1).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 400 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and((1L << 29) - 1);
            tmp.intoArray(output, 528 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 49).and((1 << 15) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            tmp = tmp.or(src.and((1 << 14) - 1).lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 656 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and((1L << 29) - 1);
            tmp.intoArray(output, 784 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 43).and((1 << 21) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and((1 << 8) - 1).lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 912 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and((1L << 29) - 1);
            tmp.intoArray(output, 80 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 37).and((1 << 27) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            tmp = tmp.or(src.and((1 << 2) - 1).lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 208 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 2).and((1L << 29) - 1);
            tmp.intoArray(output, 336 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 31).and((1L << 29) - 1);
            tmp.intoArray(output, 464 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 60).and((1L << 4) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and((1 << 25) - 1).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 592 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 25).and((1L << 29) - 1);
            tmp.intoArray(output, 720 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 54).and((1 << 10) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            tmp = tmp.or(src.and((1 << 19) - 1).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 848 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 19).and((1L << 29) - 1);
            tmp.intoArray(output, 976 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 48).and((1 << 16) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and((1 << 13) - 1).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 48 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 13).and((1L << 29) - 1);
            tmp.intoArray(output, 176 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 42).and((1 << 22) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            tmp = tmp.or(src.and((1 << 7) - 1).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 304 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 7).and((1L << 29) - 1);
            tmp.intoArray(output, 432 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 36).and((1 << 28) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and((1 << 1) - 1).lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 560 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 1).and((1L << 29) - 1);
            tmp.intoArray(output, 688 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and((1L << 29) - 1);
            tmp.intoArray(output, 816 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 59).and((1L << 5) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            tmp = tmp.or(src.and((1 << 24) - 1).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 944 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and((1L << 29) - 1);
            tmp.intoArray(output, 112 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 53).and((1 << 11) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            tmp = tmp.or(src.and((1 << 18) - 1).lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 240 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and((1L << 29) - 1);
            tmp.intoArray(output, 368 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 47).and((1 << 17) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            tmp = tmp.or(src.and((1 << 12) - 1).lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 496 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and((1L << 29) - 1);
            tmp.intoArray(output, 624 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 41).and((1 << 23) - 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and((1 << 6) - 1).lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 752 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and((1L << 29) - 1);
            tmp.intoArray(output, 880 + i * stride);

            // The last value ends exactly at bit 35 + 29 = 64 of word 28, so nothing carries over
            // and no further word is read.
            tmp = src.lanewise(VectorOperators.LSHR, 35).and((1L << 29) - 1);
            tmp.intoArray(output, 1008 + i * stride);
        }
    }
}
