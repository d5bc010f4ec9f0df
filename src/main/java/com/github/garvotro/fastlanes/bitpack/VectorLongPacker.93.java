package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Packs and unpacks longs with vector operations.
 */
public class VectorLongPacker {

    /**
     * Reads 45-bit values packed in the interleaved lane layout from {@code input} and writes
     * them out as 1024 longs to {@code output}, in transposed order.
     */
    public static void unpack45(long[] input, long[] output) {
        // Number of long lanes in the preferred vector shape. For example, 256-bit vectors give
        // 256 * 8 / 64... in bytes 32 * 8 / 64 = 4 lanes.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // The packed block is 16 interleaved columns wide, and each pass decodes stride adjacent
        // columns at once. Columns past (16 / stride) * stride are never decoded, so the lane
        // count is expected to divide 16.
        for (int i = 0; i < 16 / stride; i++) {
            LongVector src, tmp;

            // Packed row r of column c sits at input[16 * r + c]. Each column holds 64 values * 45
            // bits = 2880 bits, which is 45 rows, so input needs at least 720 longs and output at
            // least 1024. Otherwise fromArray or intoArray throws IndexOutOfBoundsException.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
            // 35184372088831 is 2^45 - 1, the mask for one whole value; here it takes bits 0..44
            // of row 0.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(35184372088831L);
            tmp.intoArray(output, i * stride + 0);

            // Value 1 straddles rows 0 and 1. Its low 19 bits are bits 45..63 of row 0, and LSHR
            // is an unsigned shift, so no sign bits come in; 524287 is 2^19 - 1.
            tmp = src.lanewise(VectorOperators.LSHR, 45).and(524287L);
            // The leftover high bits of the current row must be taken into tmp before src is
            // replaced by the next row. Every split value below depends on this order.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 16);
            // Masking before the left shift drops the bits of row 1 that belong to the next value.
            // The 26 bits taken here sit above the 19 already held, so 19 + 26 = 45.
            tmp = tmp.or(src.and(67108863L).lanewise(VectorOperators.LSHL, 19));
            // Decoded value j of a column goes to output row 8 * (j % 8) + {0, 4, 2, 6, 1, 5, 3,
            // 7}[j / 8], at offset 16 * row + column. Value 1 therefore lands on row 8, offset
            // 128.
            tmp.intoArray(output, i * stride + 128);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(274877906943L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 32);
            tmp = tmp.or(src.and(127L).lanewise(VectorOperators.LSHL, 38));
            tmp.intoArray(output, i * stride + 256);

            // Value 3 lies wholly inside row 2 (bits 7..51), so no further row is loaded. The same
            // holds wherever a shift is followed only by the full 45-bit mask.
            tmp = src.lanewise(VectorOperators.LSHR, 7).and(35184372088831L);
            tmp.intoArray(output, i * stride + 384);

            // Shifting by 52 leaves 12 bits, and 12 + 33 from the next row make 45.
            tmp = src.lanewise(VectorOperators.LSHR, 52).and(4095L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 48);
            tmp = tmp.or(src.and(8589934591L).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, i * stride + 512);

            tmp = src.lanewise(VectorOperators.LSHR, 33).and(2147483647L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 64);
            tmp = tmp.or(src.and(16383L).lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, i * stride + 640);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(35184372088831L);
            tmp.intoArray(output, i * stride + 768);

            tmp = src.lanewise(VectorOperators.LSHR, 59).and(31L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 80);
            tmp = tmp.or(src.and(1099511627775L).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, i * stride + 896);

            tmp = src.lanewise(VectorOperators.LSHR, 40).and(16777215L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 96);
            tmp = tmp.or(src.and(2097151L).lanewise(VectorOperators.LSHL, 24));
            // Value 8 starts the second group of eight, so by the row order above it lands on row
            // 4, offset 64, not row 1.
            tmp.intoArray(output, i * stride + 64);

            tmp = src.lanewise(VectorOperators.LSHR, 21).and(8796093022207L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 112);
            tmp = tmp.or(src.and(3L).lanewise(VectorOperators.LSHL, 43));
            tmp.intoArray(output, i * stride + 192);

            tmp = src.lanewise(VectorOperators.LSHR, 2).and(35184372088831L);
            tmp.intoArray(output, i * stride + 320);

            tmp = src.lanewise(VectorOperators.LSHR, 47).and(131071L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 128);
            tmp = tmp.or(src.and(268435455L).lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, i * stride + 448);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and(68719476735L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 144);
            tmp = tmp.or(src.and(511L).lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(output, i * stride + 576);

            tmp = src.lanewise(VectorOperators.LSHR, 9).and(35184372088831L);
            tmp.intoArray(output, i * stride + 704);

            tmp = src.lanewise(VectorOperators.LSHR, 54).and(1023L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 160);
            tmp = tmp.or(src.and(34359738367L).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, i * stride + 832);

            tmp = src.lanewise(VectorOperators.LSHR, 35).and(536870911L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 176);
            tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, i * stride + 960);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(35184372088831L);
            // Value 16 starts the third group and lands on row 2, offset 32.
            tmp.intoArray(output, i * stride + 32);

            tmp = src.lanewise(VectorOperators.LSHR, 61).and(7L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 192);
            tmp = tmp.or(src.and(4398046511103L).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, i * stride + 160);

            tmp = src.lanewise(VectorOperators.LSHR, 42).and(4194303L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 208);
            tmp = tmp.or(src.and(8388607L).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, i * stride + 288);

            tmp = src.lanewise(VectorOperators.LSHR, 23).and(2199023255551L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 224);
            tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 41));
            tmp.intoArray(output, i * stride + 416);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(35184372088831L);
            tmp.intoArray(output, i * stride + 544);

            tmp = src.lanewise(VectorOperators.LSHR, 49).and(32767L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 240);
            tmp = tmp.or(src.and(1073741823L).lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, i * stride + 672);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and(17179869183L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 256);
            tmp = tmp.or(src.and(2047L).lanewise(VectorOperators.LSHL, 34));
            tmp.intoArray(output, i * stride + 800);

            tmp = src.lanewise(VectorOperators.LSHR, 11).and(35184372088831L);
            tmp.intoArray(output, i * stride + 928);

            tmp = src.lanewise(VectorOperators.LSHR, 56).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 272);
            tmp = tmp.or(src.and(137438953471L).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, i * stride + 96);

            tmp = src.lanewise(VectorOperators.LSHR, 37).and(134217727L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 288);
            tmp = tmp.or(src.and(262143L).lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, i * stride + 224);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(35184372088831L);
            tmp.intoArray(output, i * stride + 352);

            // Only bit 63 of row 18 is left, so this value takes a single bit here and its other
            // 44 bits from row 19.
            tmp = src.lanewise(VectorOperators.LSHR, 63).and(1L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 304);
            tmp = tmp.or(src.and(17592186044415L).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, i * stride + 480);

            tmp = src.lanewise(VectorOperators.LSHR, 44).and(1048575L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 320);
            tmp = tmp.or(src.and(33554431L).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, i * stride + 608);

            tmp = src.lanewise(VectorOperators.LSHR, 25).and(549755813887L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 336);
            tmp = tmp.or(src.and(63L).lanewise(VectorOperators.LSHL, 39));
            tmp.intoArray(output, i * stride + 736);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(35184372088831L);
            tmp.intoArray(output, i * stride + 864);

            tmp = src.lanewise(VectorOperators.LSHR, 51).and(8191L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 352);
            tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, i * stride + 992);

            // The split falls exactly at the half word here: 32 bits from bits 32..63, plus 13
            // bits from the next row shifted left 32.
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 368);
            tmp = tmp.or(src.and(8191L).lanewise(VectorOperators.LSHL, 32));
            // Value 32 starts the fifth group and lands on row 1, offset 16.
            tmp.intoArray(output, i * stride + 16);

            tmp = src.lanewise(VectorOperators.LSHR, 13).and(35184372088831L);
            tmp.intoArray(output, i * stride + 144);

            tmp = src.lanewise(VectorOperators.LSHR, 58).and(63L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 384);
            tmp = tmp.or(src.and(549755813887L).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, i * stride + 272);

            tmp = src.lanewise(VectorOperators.LSHR, 39).and(33554431L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 400);
            tmp = tmp.or(src.and(1048575L).lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, i * stride + 400);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(17592186044415L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 416);
            // Only bit 0 of the new row completes this value, since the previous row supplied 44
            // bits (bits 20..63).
            tmp = tmp.or(src.and(1L).lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(output, i * stride + 528);

            // The next value starts at bit 1 of the same row, right after the single bit used
            // above.
            tmp = src.lanewise(VectorOperators.LSHR, 1).and(35184372088831L);
            tmp.intoArray(output, i * stride + 656);

            tmp = src.lanewise(VectorOperators.LSHR, 46).and(262143L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 432);
            tmp = tmp.or(src.and(134217727L).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, i * stride + 784);

            tmp = src.lanewise(VectorOperators.LSHR, 27).and(137438953471L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 448);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 37));
            tmp.intoArray(output, i * stride + 912);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(35184372088831L);
            tmp.intoArray(output, i * stride + 80);

            tmp = src.lanewise(VectorOperators.LSHR, 53).and(2047L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 464);
            tmp = tmp.or(src.and(17179869183L).lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, i * stride + 208);

            tmp = src.lanewise(VectorOperators.LSHR, 34).and(1073741823L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 480);
            tmp = tmp.or(src.and(32767L).lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, i * stride + 336);

            tmp = src.lanewise(VectorOperators.LSHR, 15).and(35184372088831L);
            tmp.intoArray(output, i * stride + 464);

            tmp = src.lanewise(VectorOperators.LSHR, 60).and(15L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 496);
            tmp = tmp.or(src.and(2199023255551L).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, i * stride + 592);

            tmp = src.lanewise(VectorOperators.LSHR, 41).and(8388607L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 512);
            tmp = tmp.or(src.and(4194303L).lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, i * stride + 720);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(4398046511103L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 528);
            tmp = tmp.or(src.and(7L).lanewise(VectorOperators.LSHL, 42));
            tmp.intoArray(output, i * stride + 848);

            tmp = src.lanewise(VectorOperators.LSHR, 3).and(35184372088831L);
            tmp.intoArray(output, i * stride + 976);

            tmp = src.lanewise(VectorOperators.LSHR, 48).and(65535L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 544);
            tmp = tmp.or(src.and(536870911L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, i * stride + 48);

            tmp = src.lanewise(VectorOperators.LSHR, 29).and(34359738367L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 560);
            tmp = tmp.or(src.and(1023L).lanewise(VectorOperators.LSHL, 35));
            tmp.intoArray(output, i * stride + 176);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(35184372088831L);
            tmp.intoArray(output, i * stride + 304);

            tmp = src.lanewise(VectorOperators.LSHR, 55).and(511L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 576);
            tmp = tmp.or(src.and(68719476735L).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, i * stride + 432);

            tmp = src.lanewise(VectorOperators.LSHR, 36).and(268435455L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 592);
            tmp = tmp.or(src.and(131071L).lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, i * stride + 560);

            tmp = src.lanewise(VectorOperators.LSHR, 17).and(35184372088831L);
            tmp.intoArray(output, i * stride + 688);

            tmp = src.lanewise(VectorOperators.LSHR, 62).and(3L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 608);
            tmp = tmp.or(src.and(8796093022207L).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, i * stride + 816);

            tmp = src.lanewise(VectorOperators.LSHR, 43).and(2097151L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 624);
            tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, i * stride + 944);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(1099511627775L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 640);
            tmp = tmp.or(src.and(31L).lanewise(VectorOperators.LSHL, 40));
            tmp.intoArray(output, i * stride + 112);

            tmp = src.lanewise(VectorOperators.LSHR, 5).and(35184372088831L);
            tmp.intoArray(output, i * stride + 240);

            tmp = src.lanewise(VectorOperators.LSHR, 50).and(16383L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 656);
            tmp = tmp.or(src.and(2147483647L).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, i * stride + 368);

            tmp = src.lanewise(VectorOperators.LSHR, 31).and(8589934591L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 672);
            tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 33));
            tmp.intoArray(output, i * stride + 496);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(35184372088831L);
            tmp.intoArray(output, i * stride + 624);

            tmp = src.lanewise(VectorOperators.LSHR, 57).and(127L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 688);
            tmp = tmp.or(src.and(274877906943L).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, i * stride + 752);

            tmp = src.lanewise(VectorOperators.LSHR, 38).and(67108863L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride + 704);
            tmp = tmp.or(src.and(524287L).lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, i * stride + 880);

            // Value 63 ends exactly at bit 63 of row 44 (19 + 45 = 64). All 720 input words are
            // used with no spare bits, and offset 1008 is the last output row.
            tmp = src.lanewise(VectorOperators.LSHR, 19).and(35184372088831L);
            tmp.intoArray(output, i * stride + 1008);
        }
    }
}
