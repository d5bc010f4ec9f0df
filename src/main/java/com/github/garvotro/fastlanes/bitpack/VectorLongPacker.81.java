package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;

import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

/**
 * Input holds 33 rows of 16 longs (528 longs). Column j of every row is an independent bit stream
 * of 33-bit values, packed least significant bit first. Value k of a column occupies stream bits
 * 33k..33k+32, and stream bit n sits in row n/64 at bit n%64. Each column yields 64 values, 1024
 * in total.
 */
public class VectorLongPacker {

    // Unpacks 33-bit values from the packed input longs into output.
    public static void unpack33(long[] input, long[] output) {
        // stride is the number of long lanes in the preferred vector; 256 bits gives 4, so each
        // pass handles 4 of the 16 columns. input needs at least 528 elements and output at least
        // 1024. Shorter arrays make fromArray or intoArray throw IndexOutOfBoundsException,
        // possibly after part of output is written. input and output must be distinct arrays,
        // because output block 128 is written before input row 8 is read.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 64;
        // 16 / stride passes cover all 16 columns, e.g. 4 passes of 4 lanes; this relies on the
        // lane count dividing 16.
        for (int lane = 0; lane < 16 / stride; lane++) {
            {
                LongVector src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, lane * stride);
                // 8589934591 is 2^33 - 1 and keeps exactly one value. The shift amount is the
                // value's bit offset within its row.
                LongVector tmp0 = src0.lanewise(LSHR, 0).and(8589934591L);
                tmp0.intoArray(output, 0 + lane * stride);

                // Value 1 starts at stream bit 33, so only its low 31 bits fit in row 0 (bits
                // 33..63). The remaining 2 bits come from the bottom of row 1 and are placed at
                // bit 31 (31 + 2 = 33). Every value that straddles two rows follows this pattern,
                // with the offset advancing by 33 mod 64.
                tmp0 = src0.lanewise(LSHR, 33).and(2147483647L);

                LongVector src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + lane * stride);
                tmp0 = tmp0.or(src1.and(3L).lanewise(LSHL, 31));
                // Outputs are not sequential. Value k = 8a + b of a column goes to block 128b + 16
                // * order[a] plus the column index, with order = 0, 4, 2, 6, 1, 5, 3, 7. Here k =
                // 1 lands at 128; below, value 8 lands at 64 and value 9 at 192. Each base is
                // fixed by this rule, and moving one misplaces that value's 16 slots.
                tmp0.intoArray(output, 128 + lane * stride);

                tmp0 = src1.lanewise(LSHR, 2).and(8589934591L);
                tmp0.intoArray(output, 256 + lane * stride);

                tmp0 = src1.lanewise(LSHR, 35).and(536870911L);

                LongVector src2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + lane * stride);
                tmp0 = tmp0.or(src2.and(15L).lanewise(LSHL, 29));
                tmp0.intoArray(output, 384 + lane * stride);

                tmp0 = src2.lanewise(LSHR, 4).and(8589934591L);
                tmp0.intoArray(output, 512 + lane * stride);

                tmp0 = src2.lanewise(LSHR, 37).and(134217727L);

                LongVector src3 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + lane * stride);
                tmp0 = tmp0.or(src3.and(63L).lanewise(LSHL, 27));
                tmp0.intoArray(output, 640 + lane * stride);

                tmp0 = src3.lanewise(LSHR, 6).and(8589934591L);
                tmp0.intoArray(output, 768 + lane * stride);

                tmp0 = src3.lanewise(LSHR, 39).and(33554431L);

                LongVector src4 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + lane * stride);
                tmp0 = tmp0.or(src4.and(255L).lanewise(LSHL, 25));
                tmp0.intoArray(output, 896 + lane * stride);

                tmp0 = src4.lanewise(LSHR, 8).and(8589934591L);
                tmp0.intoArray(output, 64 + lane * stride);

                tmp0 = src4.lanewise(LSHR, 41).and(8388607L);

                LongVector src5 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + lane * stride);
                tmp0 = tmp0.or(src5.and(1023L).lanewise(LSHL, 23));
                tmp0.intoArray(output, 192 + lane * stride);

                tmp0 = src5.lanewise(LSHR, 10).and(8589934591L);
                tmp0.intoArray(output, 320 + lane * stride);

                tmp0 = src5.lanewise(LSHR, 43).and(2097151L);

                LongVector src6 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + lane * stride);
                tmp0 = tmp0.or(src6.and(4095L).lanewise(LSHL, 21));
                tmp0.intoArray(output, 448 + lane * stride);

                tmp0 = src6.lanewise(LSHR, 12).and(8589934591L);
                tmp0.intoArray(output, 576 + lane * stride);

                tmp0 = src6.lanewise(LSHR, 45).and(524287L);

                LongVector src7 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + lane * stride);
                tmp0 = tmp0.or(src7.and(16383L).lanewise(LSHL, 19));
                tmp0.intoArray(output, 704 + lane * stride);

                tmp0 = src7.lanewise(LSHR, 14).and(8589934591L);
                tmp0.intoArray(output, 832 + lane * stride);

                tmp0 = src7.lanewise(LSHR, 47).and(131071L);

                LongVector src8 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + lane * stride);
                tmp0 = tmp0.or(src8.and(65535L).lanewise(LSHL, 17));
                tmp0.intoArray(output, 960 + lane * stride);

                tmp0 = src8.lanewise(LSHR, 16).and(8589934591L);
                tmp0.intoArray(output, 32 + lane * stride);

                tmp0 = src8.lanewise(LSHR, 49).and(32767L);

                LongVector src9 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + lane * stride);
                tmp0 = tmp0.or(src9.and(262143L).lanewise(LSHL, 15));
                tmp0.intoArray(output, 160 + lane * stride);

                tmp0 = src9.lanewise(LSHR, 18).and(8589934591L);
                tmp0.intoArray(output, 288 + lane * stride);

                tmp0 = src9.lanewise(LSHR, 51).and(8191L);

                LongVector src10 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + lane * stride);
                tmp0 = tmp0.or(src10.and(1048575L).lanewise(LSHL, 13));
                tmp0.intoArray(output, 416 + lane * stride);

                tmp0 = src10.lanewise(LSHR, 20).and(8589934591L);
                tmp0.intoArray(output, 544 + lane * stride);

                tmp0 = src10.lanewise(LSHR, 53).and(2047L);

                LongVector src11 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + lane * stride);
                tmp0 = tmp0.or(src11.and(4194303L).lanewise(LSHL, 11));
                tmp0.intoArray(output, 672 + lane * stride);

                tmp0 = src11.lanewise(LSHR, 22).and(8589934591L);
                tmp0.intoArray(output, 800 + lane * stride);

                tmp0 = src11.lanewise(LSHR, 55).and(511L);

                LongVector src12 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + lane * stride);
                tmp0 = tmp0.or(src12.and(16777215L).lanewise(LSHL, 9));
                tmp0.intoArray(output, 928 + lane * stride);

                tmp0 = src12.lanewise(LSHR, 24).and(8589934591L);
                tmp0.intoArray(output, 96 + lane * stride);

                tmp0 = src12.lanewise(LSHR, 57).and(127L);

                LongVector src13 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + lane * stride);
                tmp0 = tmp0.or(src13.and(67108863L).lanewise(LSHL, 7));
                tmp0.intoArray(output, 224 + lane * stride);

                tmp0 = src13.lanewise(LSHR, 26).and(8589934591L);
                tmp0.intoArray(output, 352 + lane * stride);

                tmp0 = src13.lanewise(LSHR, 59).and(31L);

                LongVector src14 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + lane * stride);
                tmp0 = tmp0.or(src14.and(268435455L).lanewise(LSHL, 5));
                tmp0.intoArray(output, 480 + lane * stride);

                tmp0 = src14.lanewise(LSHR, 28).and(8589934591L);
                tmp0.intoArray(output, 608 + lane * stride);

                tmp0 = src14.lanewise(LSHR, 61).and(7L);

                LongVector src15 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + lane * stride);
                tmp0 = tmp0.or(src15.and(1073741823L).lanewise(LSHL, 3));
                tmp0.intoArray(output, 736 + lane * stride);

                tmp0 = src15.lanewise(LSHR, 30).and(8589934591L);
                tmp0.intoArray(output, 864 + lane * stride);

                // Shift 63 leaves a single bit, so 32 of value 31's bits come from row 16.
                tmp0 = src15.lanewise(LSHR, 63).and(1L);

                LongVector src16 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + lane * stride);
                tmp0 = tmp0.or(src16.and(4294967295L).lanewise(LSHL, 1));
                tmp0.intoArray(output, 992 + lane * stride);

                // Row 16 splits at bit 32: value 32 takes its top 32 bits plus one bit from row
                // 17, so row 17's whole values start at offset 1.
                tmp0 = src16.lanewise(LSHR, 32).and(4294967295L);

                LongVector src17 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + lane * stride);
                tmp0 = tmp0.or(src17.and(1L).lanewise(LSHL, 32));
                tmp0.intoArray(output, 16 + lane * stride);

                tmp0 = src17.lanewise(LSHR, 1).and(8589934591L);
                tmp0.intoArray(output, 144 + lane * stride);

                tmp0 = src17.lanewise(LSHR, 34).and(1073741823L);

                LongVector src18 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + lane * stride);
                tmp0 = tmp0.or(src18.and(7L).lanewise(LSHL, 30));
                tmp0.intoArray(output, 272 + lane * stride);

                tmp0 = src18.lanewise(LSHR, 3).and(8589934591L);
                tmp0.intoArray(output, 400 + lane * stride);

                tmp0 = src18.lanewise(LSHR, 36).and(268435455L);

                LongVector src19 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + lane * stride);
                tmp0 = tmp0.or(src19.and(31L).lanewise(LSHL, 28));
                tmp0.intoArray(output, 528 + lane * stride);

                tmp0 = src19.lanewise(LSHR, 5).and(8589934591L);
                tmp0.intoArray(output, 656 + lane * stride);

                tmp0 = src19.lanewise(LSHR, 38).and(67108863L);

                LongVector src20 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + lane * stride);
                tmp0 = tmp0.or(src20.and(127L).lanewise(LSHL, 26));
                tmp0.intoArray(output, 784 + lane * stride);

                tmp0 = src20.lanewise(LSHR, 7).and(8589934591L);
                tmp0.intoArray(output, 912 + lane * stride);

                tmp0 = src20.lanewise(LSHR, 40).and(16777215L);

                LongVector src21 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + lane * stride);
                tmp0 = tmp0.or(src21.and(511L).lanewise(LSHL, 24));
                tmp0.intoArray(output, 80 + lane * stride);

                tmp0 = src21.lanewise(LSHR, 9).and(8589934591L);
                tmp0.intoArray(output, 208 + lane * stride);

                tmp0 = src21.lanewise(LSHR, 42).and(4194303L);

                LongVector src22 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + lane * stride);
                tmp0 = tmp0.or(src22.and(2047L).lanewise(LSHL, 22));
                tmp0.intoArray(output, 336 + lane * stride);

                tmp0 = src22.lanewise(LSHR, 11).and(8589934591L);
                tmp0.intoArray(output, 464 + lane * stride);

                tmp0 = src22.lanewise(LSHR, 44).and(1048575L);

                LongVector src23 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + lane * stride);
                tmp0 = tmp0.or(src23.and(8191L).lanewise(LSHL, 20));
                tmp0.intoArray(output, 592 + lane * stride);

                tmp0 = src23.lanewise(LSHR, 13).and(8589934591L);
                tmp0.intoArray(output, 720 + lane * stride);

                tmp0 = src23.lanewise(LSHR, 46).and(262143L);

                LongVector src24 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + lane * stride);
                tmp0 = tmp0.or(src24.and(32767L).lanewise(LSHL, 18));
                tmp0.intoArray(output, 848 + lane * stride);

                tmp0 = src24.lanewise(LSHR, 15).and(8589934591L);
                tmp0.intoArray(output, 976 + lane * stride);

                tmp0 = src24.lanewise(LSHR, 48).and(65535L);

                LongVector src25 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + lane * stride);
                tmp0 = tmp0.or(src25.and(131071L).lanewise(LSHL, 16));
                tmp0.intoArray(output, 48 + lane * stride);

                tmp0 = src25.lanewise(LSHR, 17).and(8589934591L);
                tmp0.intoArray(output, 176 + lane * stride);

                tmp0 = src25.lanewise(LSHR, 50).and(16383L);

                LongVector src26 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + lane * stride);
                tmp0 = tmp0.or(src26.and(524287L).lanewise(LSHL, 14));
                tmp0.intoArray(output, 304 + lane * stride);

                tmp0 = src26.lanewise(LSHR, 19).and(8589934591L);
                tmp0.intoArray(output, 432 + lane * stride);

                tmp0 = src26.lanewise(LSHR, 52).and(4095L);

                LongVector src27 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + lane * stride);
                tmp0 = tmp0.or(src27.and(2097151L).lanewise(LSHL, 12));
                tmp0.intoArray(output, 560 + lane * stride);

                tmp0 = src27.lanewise(LSHR, 21).and(8589934591L);
                tmp0.intoArray(output, 688 + lane * stride);

                tmp0 = src27.lanewise(LSHR, 54).and(1023L);

                LongVector src28 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + lane * stride);
                tmp0 = tmp0.or(src28.and(8388607L).lanewise(LSHL, 10));
                tmp0.intoArray(output, 816 + lane * stride);

                tmp0 = src28.lanewise(LSHR, 23).and(8589934591L);
                tmp0.intoArray(output, 944 + lane * stride);

                tmp0 = src28.lanewise(LSHR, 56).and(255L);

                LongVector src29 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + lane * stride);
                tmp0 = tmp0.or(src29.and(33554431L).lanewise(LSHL, 8));
                tmp0.intoArray(output, 112 + lane * stride);

                tmp0 = src29.lanewise(LSHR, 25).and(8589934591L);
                tmp0.intoArray(output, 240 + lane * stride);

                tmp0 = src29.lanewise(LSHR, 58).and(63L);

                LongVector src30 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + lane * stride);
                tmp0 = tmp0.or(src30.and(134217727L).lanewise(LSHL, 6));
                tmp0.intoArray(output, 368 + lane * stride);

                tmp0 = src30.lanewise(LSHR, 27).and(8589934591L);
                tmp0.intoArray(output, 496 + lane * stride);

                tmp0 = src30.lanewise(LSHR, 60).and(15L);

                LongVector src31 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + lane * stride);
                tmp0 = tmp0.or(src31.and(536870911L).lanewise(LSHL, 4));
                tmp0.intoArray(output, 624 + lane * stride);

                tmp0 = src31.lanewise(LSHR, 29).and(8589934591L);
                tmp0.intoArray(output, 752 + lane * stride);

                tmp0 = src31.lanewise(LSHR, 62).and(3L);

                LongVector src32 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + lane * stride);
                tmp0 = tmp0.or(src32.and(2147483647L).lanewise(LSHL, 2));
                tmp0.intoArray(output, 880 + lane * stride);

                // Value 63 ends exactly at bit 63 of row 32, since 64 * 33 = 2112 bits is exactly
                // 33 rows. No row past 32 is read and nothing carries over.
                tmp0 = src32.lanewise(LSHR, 31).and(8589934591L);
                tmp0.intoArray(output, 1008 + lane * stride);
            }
        }
    }
}
