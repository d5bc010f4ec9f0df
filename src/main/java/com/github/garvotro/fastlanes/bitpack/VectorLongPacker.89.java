package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-unpacking built on the incubating jdk.incubator.vector API, so that module has to be added
 * at both compile time and run time (for example with --add-modules jdk.incubator.vector).
 */
public class VectorLongPacker {

    // Unpacks 1024 values of 41 bits each from 656 interleaved packed longs in input into output,
    // using preferred-width vector lanes.
    public static void unpack41(long[] input, long[] output) {
        // Number of long lanes in the preferred vector: 128-bit vectors give 2, 256-bit give 4 and
        // 512-bit give 8. This is the same value as SPECIES_PREFERRED.length().
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Every input row is 16 longs wide, and this loop walks those 16 columns one vector at a
        // time. Lanes never mix, so column c of the input only feeds column c of the output. All
        // columns are covered only when stride divides 16. If stride were larger than 16, 16 /
        // stride would be 0 and the body would not run.
        for (int i = 0; i < 16 / stride; i++) {
            LongVector src0;
            // Input row r starts at index 16 * r, and there are 41 rows (16 * 41 = 656). input
            // must hold at least 656 longs and output at least 1024. Otherwise fromArray or
            // intoArray throws IndexOutOfBoundsException, and output may already be partly written
            // when that happens.
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
            // In each lane, 41 rows of 64 bits make 2624 bits, which is exactly 64 values of 41
            // bits. The bits form one stream, low bit first, with no padding. 2199023255551 is
            // 2^41 - 1, so value 0 is bits 0 to 40 of row 0.
            LongVector tmp0 = src0.lanewise(VectorOperators.LSHR, 0).and(2199023255551L);
            // Packed value k lands in output row 8 * (k % 8) + {0, 4, 2, 6, 1, 5, 3, 7}[k / 8], at
            // offset 16 * row plus the column. For example, k = 1 goes to row 8 (offset 128), and
            // k = 8 goes to row 4 (offset 64).
            tmp0.intoArray(output, 0 + i * stride);
            // Value 1 straddles two rows. Its low 23 bits are the top of row 0 (64 - 41 = 23), and
            // the mask is 2^23 - 1. tmp0 carries this partial value until the next row is loaded,
            // so the loads must stay in row order.
            tmp0 = src0.lanewise(VectorOperators.LSHR, 41).and(8388607L);
            LongVector src1;
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            // The low 18 bits of row 1 are shifted past the 23 bits already held (23 + 18 = 41).
            // Every straddling value follows the same rule: the left shift equals the carried
            // width, and carried width plus taken width is 41.
            tmp0 = tmp0.or(src1.and(262143L).lanewise(VectorOperators.LSHL, 23));
            tmp0.intoArray(output, 128 + i * stride);
            // After taking 18 bits, row 1 still has 46 bits left, so the next value fits whole in
            // bits 18 to 58.
            tmp0 = src1.lanewise(VectorOperators.LSHR, 18).and(2199023255551L);
            tmp0.intoArray(output, 256 + i * stride);
            // 18 + 41 = 59 bits of row 1 are used, which leaves 5 bits to carry into the next
            // value.
            tmp0 = src1.lanewise(VectorOperators.LSHR, 59).and(31L);
            LongVector src2;
            src2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp0 = tmp0.or(src2.and(68719476735L).lanewise(VectorOperators.LSHL, 5));
            tmp0.intoArray(output, 384 + i * stride);
            tmp0 = src2.lanewise(VectorOperators.LSHR, 36).and(268435455L);
            LongVector src3;
            src3 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            tmp0 = tmp0.or(src3.and(8191L).lanewise(VectorOperators.LSHL, 28));
            tmp0.intoArray(output, 512 + i * stride);
            tmp0 = src3.lanewise(VectorOperators.LSHR, 13).and(2199023255551L);
            tmp0.intoArray(output, 640 + i * stride);
            tmp0 = src3.lanewise(VectorOperators.LSHR, 54).and(1023L);
            LongVector src4;
            src4 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp0 = tmp0.or(src4.and(2147483647L).lanewise(VectorOperators.LSHL, 10));
            tmp0.intoArray(output, 768 + i * stride);
            tmp0 = src4.lanewise(VectorOperators.LSHR, 31).and(8589934591L);
            LongVector src5;
            src5 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            tmp0 = tmp0.or(src5.and(255L).lanewise(VectorOperators.LSHL, 33));
            tmp0.intoArray(output, 896 + i * stride);
            tmp0 = src5.lanewise(VectorOperators.LSHR, 8).and(2199023255551L);
            tmp0.intoArray(output, 64 + i * stride);
            tmp0 = src5.lanewise(VectorOperators.LSHR, 49).and(32767L);
            LongVector src6;
            src6 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp0 = tmp0.or(src6.and(67108863L).lanewise(VectorOperators.LSHL, 15));
            tmp0.intoArray(output, 192 + i * stride);
            tmp0 = src6.lanewise(VectorOperators.LSHR, 26).and(274877906943L);
            LongVector src7;
            src7 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            tmp0 = tmp0.or(src7.and(7L).lanewise(VectorOperators.LSHL, 38));
            tmp0.intoArray(output, 320 + i * stride);
            tmp0 = src7.lanewise(VectorOperators.LSHR, 3).and(2199023255551L);
            tmp0.intoArray(output, 448 + i * stride);
            tmp0 = src7.lanewise(VectorOperators.LSHR, 44).and(1048575L);
            LongVector src8;
            src8 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp0 = tmp0.or(src8.and(2097151L).lanewise(VectorOperators.LSHL, 20));
            tmp0.intoArray(output, 576 + i * stride);
            tmp0 = src8.lanewise(VectorOperators.LSHR, 21).and(2199023255551L);
            tmp0.intoArray(output, 704 + i * stride);
            tmp0 = src8.lanewise(VectorOperators.LSHR, 62).and(3L);
            LongVector src9;
            src9 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            tmp0 = tmp0.or(src9.and(549755813887L).lanewise(VectorOperators.LSHL, 2));
            tmp0.intoArray(output, 832 + i * stride);
            tmp0 = src9.lanewise(VectorOperators.LSHR, 39).and(33554431L);
            LongVector src10;
            src10 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp0 = tmp0.or(src10.and(65535L).lanewise(VectorOperators.LSHL, 25));
            tmp0.intoArray(output, 960 + i * stride);
            tmp0 = src10.lanewise(VectorOperators.LSHR, 16).and(2199023255551L);
            tmp0.intoArray(output, 32 + i * stride);
            tmp0 = src10.lanewise(VectorOperators.LSHR, 57).and(127L);
            LongVector src11;
            src11 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            tmp0 = tmp0.or(src11.and(17179869183L).lanewise(VectorOperators.LSHL, 7));
            tmp0.intoArray(output, 160 + i * stride);
            tmp0 = src11.lanewise(VectorOperators.LSHR, 34).and(1073741823L);
            LongVector src12;
            src12 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp0 = tmp0.or(src12.and(2047L).lanewise(VectorOperators.LSHL, 30));
            tmp0.intoArray(output, 288 + i * stride);
            tmp0 = src12.lanewise(VectorOperators.LSHR, 11).and(2199023255551L);
            tmp0.intoArray(output, 416 + i * stride);
            tmp0 = src12.lanewise(VectorOperators.LSHR, 52).and(4095L);
            LongVector src13;
            src13 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            tmp0 = tmp0.or(src13.and(536870911L).lanewise(VectorOperators.LSHL, 12));
            tmp0.intoArray(output, 544 + i * stride);
            tmp0 = src13.lanewise(VectorOperators.LSHR, 29).and(34359738367L);
            LongVector src14;
            src14 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp0 = tmp0.or(src14.and(63L).lanewise(VectorOperators.LSHL, 35));
            tmp0.intoArray(output, 672 + i * stride);
            tmp0 = src14.lanewise(VectorOperators.LSHR, 6).and(2199023255551L);
            tmp0.intoArray(output, 800 + i * stride);
            tmp0 = src14.lanewise(VectorOperators.LSHR, 47).and(131071L);
            LongVector src15;
            src15 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            tmp0 = tmp0.or(src15.and(16777215L).lanewise(VectorOperators.LSHL, 17));
            tmp0.intoArray(output, 928 + i * stride);
            tmp0 = src15.lanewise(VectorOperators.LSHR, 24).and(1099511627775L);
            LongVector src16;
            src16 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            // Row 15 carries 40 bits (64 - 24), so only bit 0 of row 16 is needed, shifted up to
            // bit 40.
            tmp0 = tmp0.or(src16.and(1L).lanewise(VectorOperators.LSHL, 40));
            tmp0.intoArray(output, 96 + i * stride);
            tmp0 = src16.lanewise(VectorOperators.LSHR, 1).and(2199023255551L);
            tmp0.intoArray(output, 224 + i * stride);
            tmp0 = src16.lanewise(VectorOperators.LSHR, 42).and(4194303L);
            LongVector src17;
            src17 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            tmp0 = tmp0.or(src17.and(524287L).lanewise(VectorOperators.LSHL, 22));
            tmp0.intoArray(output, 352 + i * stride);
            tmp0 = src17.lanewise(VectorOperators.LSHR, 19).and(2199023255551L);
            tmp0.intoArray(output, 480 + i * stride);
            tmp0 = src17.lanewise(VectorOperators.LSHR, 60).and(15L);
            LongVector src18;
            src18 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp0 = tmp0.or(src18.and(137438953471L).lanewise(VectorOperators.LSHL, 4));
            tmp0.intoArray(output, 608 + i * stride);
            tmp0 = src18.lanewise(VectorOperators.LSHR, 37).and(134217727L);
            LongVector src19;
            src19 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            tmp0 = tmp0.or(src19.and(16383L).lanewise(VectorOperators.LSHL, 27));
            tmp0.intoArray(output, 736 + i * stride);
            tmp0 = src19.lanewise(VectorOperators.LSHR, 14).and(2199023255551L);
            tmp0.intoArray(output, 864 + i * stride);
            tmp0 = src19.lanewise(VectorOperators.LSHR, 55).and(511L);
            LongVector src20;
            src20 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp0 = tmp0.or(src20.and(4294967295L).lanewise(VectorOperators.LSHL, 9));
            tmp0.intoArray(output, 992 + i * stride);
            // Row 20 is split exactly at bit 32. The 32 carried bits are joined with the low 9
            // bits of row 21.
            tmp0 = src20.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
            LongVector src21;
            src21 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            tmp0 = tmp0.or(src21.and(511L).lanewise(VectorOperators.LSHL, 32));
            tmp0.intoArray(output, 16 + i * stride);
            tmp0 = src21.lanewise(VectorOperators.LSHR, 9).and(2199023255551L);
            tmp0.intoArray(output, 144 + i * stride);
            tmp0 = src21.lanewise(VectorOperators.LSHR, 50).and(16383L);
            LongVector src22;
            src22 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp0 = tmp0.or(src22.and(134217727L).lanewise(VectorOperators.LSHL, 14));
            tmp0.intoArray(output, 272 + i * stride);
            tmp0 = src22.lanewise(VectorOperators.LSHR, 27).and(137438953471L);
            LongVector src23;
            src23 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            tmp0 = tmp0.or(src23.and(15L).lanewise(VectorOperators.LSHL, 37));
            tmp0.intoArray(output, 400 + i * stride);
            tmp0 = src23.lanewise(VectorOperators.LSHR, 4).and(2199023255551L);
            tmp0.intoArray(output, 528 + i * stride);
            tmp0 = src23.lanewise(VectorOperators.LSHR, 45).and(524287L);
            LongVector src24;
            src24 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp0 = tmp0.or(src24.and(4194303L).lanewise(VectorOperators.LSHL, 19));
            tmp0.intoArray(output, 656 + i * stride);
            tmp0 = src24.lanewise(VectorOperators.LSHR, 22).and(2199023255551L);
            tmp0.intoArray(output, 784 + i * stride);
            // Only bit 63 of row 24 is left over, so this value takes 1 bit here and its other 40
            // bits from row 25.
            tmp0 = src24.lanewise(VectorOperators.LSHR, 63).and(1L);
            LongVector src25;
            src25 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            tmp0 = tmp0.or(src25.and(1099511627775L).lanewise(VectorOperators.LSHL, 1));
            tmp0.intoArray(output, 912 + i * stride);
            tmp0 = src25.lanewise(VectorOperators.LSHR, 40).and(16777215L);
            LongVector src26;
            src26 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            tmp0 = tmp0.or(src26.and(131071L).lanewise(VectorOperators.LSHL, 24));
            tmp0.intoArray(output, 80 + i * stride);
            tmp0 = src26.lanewise(VectorOperators.LSHR, 17).and(2199023255551L);
            tmp0.intoArray(output, 208 + i * stride);
            tmp0 = src26.lanewise(VectorOperators.LSHR, 58).and(63L);
            LongVector src27;
            src27 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            tmp0 = tmp0.or(src27.and(34359738367L).lanewise(VectorOperators.LSHL, 6));
            tmp0.intoArray(output, 336 + i * stride);
            tmp0 = src27.lanewise(VectorOperators.LSHR, 35).and(536870911L);
            LongVector src28;
            src28 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp0 = tmp0.or(src28.and(4095L).lanewise(VectorOperators.LSHL, 29));
            tmp0.intoArray(output, 464 + i * stride);
            tmp0 = src28.lanewise(VectorOperators.LSHR, 12).and(2199023255551L);
            tmp0.intoArray(output, 592 + i * stride);
            tmp0 = src28.lanewise(VectorOperators.LSHR, 53).and(2047L);
            LongVector src29;
            src29 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            tmp0 = tmp0.or(src29.and(1073741823L).lanewise(VectorOperators.LSHL, 11));
            tmp0.intoArray(output, 720 + i * stride);
            tmp0 = src29.lanewise(VectorOperators.LSHR, 30).and(17179869183L);
            LongVector src30;
            src30 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            tmp0 = tmp0.or(src30.and(127L).lanewise(VectorOperators.LSHL, 34));
            tmp0.intoArray(output, 848 + i * stride);
            tmp0 = src30.lanewise(VectorOperators.LSHR, 7).and(2199023255551L);
            tmp0.intoArray(output, 976 + i * stride);
            tmp0 = src30.lanewise(VectorOperators.LSHR, 48).and(65535L);
            LongVector src31;
            src31 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            tmp0 = tmp0.or(src31.and(33554431L).lanewise(VectorOperators.LSHL, 16));
            tmp0.intoArray(output, 48 + i * stride);
            tmp0 = src31.lanewise(VectorOperators.LSHR, 25).and(549755813887L);
            LongVector src32;
            src32 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp0 = tmp0.or(src32.and(3L).lanewise(VectorOperators.LSHL, 39));
            tmp0.intoArray(output, 176 + i * stride);
            tmp0 = src32.lanewise(VectorOperators.LSHR, 2).and(2199023255551L);
            tmp0.intoArray(output, 304 + i * stride);
            tmp0 = src32.lanewise(VectorOperators.LSHR, 43).and(2097151L);
            LongVector src33;
            src33 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            tmp0 = tmp0.or(src33.and(1048575L).lanewise(VectorOperators.LSHL, 21));
            tmp0.intoArray(output, 432 + i * stride);
            tmp0 = src33.lanewise(VectorOperators.LSHR, 20).and(2199023255551L);
            tmp0.intoArray(output, 560 + i * stride);
            tmp0 = src33.lanewise(VectorOperators.LSHR, 61).and(7L);
            LongVector src34;
            src34 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            tmp0 = tmp0.or(src34.and(274877906943L).lanewise(VectorOperators.LSHL, 3));
            tmp0.intoArray(output, 688 + i * stride);
            tmp0 = src34.lanewise(VectorOperators.LSHR, 38).and(67108863L);
            LongVector src35;
            src35 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            tmp0 = tmp0.or(src35.and(32767L).lanewise(VectorOperators.LSHL, 26));
            tmp0.intoArray(output, 816 + i * stride);
            tmp0 = src35.lanewise(VectorOperators.LSHR, 15).and(2199023255551L);
            tmp0.intoArray(output, 944 + i * stride);
            tmp0 = src35.lanewise(VectorOperators.LSHR, 56).and(255L);
            LongVector src36;
            src36 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp0 = tmp0.or(src36.and(8589934591L).lanewise(VectorOperators.LSHL, 8));
            tmp0.intoArray(output, 112 + i * stride);
            tmp0 = src36.lanewise(VectorOperators.LSHR, 33).and(2147483647L);
            LongVector src37;
            src37 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            tmp0 = tmp0.or(src37.and(1023L).lanewise(VectorOperators.LSHL, 31));
            tmp0.intoArray(output, 240 + i * stride);
            tmp0 = src37.lanewise(VectorOperators.LSHR, 10).and(2199023255551L);
            tmp0.intoArray(output, 368 + i * stride);
            tmp0 = src37.lanewise(VectorOperators.LSHR, 51).and(8191L);
            LongVector src38;
            src38 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            tmp0 = tmp0.or(src38.and(268435455L).lanewise(VectorOperators.LSHL, 13));
            tmp0.intoArray(output, 496 + i * stride);
            tmp0 = src38.lanewise(VectorOperators.LSHR, 28).and(68719476735L);
            LongVector src39;
            src39 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            tmp0 = tmp0.or(src39.and(31L).lanewise(VectorOperators.LSHL, 36));
            tmp0.intoArray(output, 624 + i * stride);
            tmp0 = src39.lanewise(VectorOperators.LSHR, 5).and(2199023255551L);
            tmp0.intoArray(output, 752 + i * stride);
            tmp0 = src39.lanewise(VectorOperators.LSHR, 46).and(262143L);
            LongVector src40;
            src40 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp0 = tmp0.or(src40.and(8388607L).lanewise(VectorOperators.LSHL, 18));
            tmp0.intoArray(output, 880 + i * stride);
            // The last value ends exactly at bit 64 of row 40 (23 + 41 = 64). Nothing carries past
            // the block, and the bit offset returns to 0 after 41 rows, which is why 1024 values
            // fill exactly 656 longs.
            tmp0 = src40.lanewise(VectorOperators.LSHR, 23).and(2199023255551L);
            tmp0.intoArray(output, 1008 + i * stride);
        }
    }
}
