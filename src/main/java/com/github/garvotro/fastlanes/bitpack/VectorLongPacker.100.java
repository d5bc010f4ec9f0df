package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.LongVector;

/**
 * Unpacks vectors of fixed-width values that were bit-packed across 16 interleaved lanes, using
 * the preferred vector species of the running JVM.
 */
public class VectorLongPacker {

    // Vectorized routine that unpacks 53-bit packed longs from an input array into an output array.
    public static void unpack53(long[] input, long[] output) {
        // Lane count of the preferred species, e.g. a 256-bit vector gives 256 / 64 = 4 lanes.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;
        // Each pass handles a slice of stride lane columns and never mixes lanes, so passes are
        // independent. Covering all 16 columns relies on the lane count dividing 16; with 4 lanes
        // this is 4 passes at column offsets 0, 4, 8 and 12.
        for (int i = 0; i < 16 / stride; i++) {
            LongVector src, tmp;
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // Value 0 occupies bits 0..52 of row 0; the mask is 2^53 - 1. LSHR is a logical shift,
            // so bits shifted in are zero.
            tmp = src.lanewise(LSHR, 0).and(9007199254740991L);
            tmp.intoArray(output, 0 + i * stride);
            // Value 1 starts at bit 53, so its low 11 bits are the top of row 0 (mask 2^11 - 1).
            // Its remaining 42 bits are the bottom of row 1, shifted up by 11 and ORed in.
            tmp = src.lanewise(LSHR, 53).and(2047L);
            // The next row may be loaded only after the previous row's leftover high bits are in
            // tmp. Swapping these two steps would lose them.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            tmp = tmp.or(src.and(4398046511103L).lanewise(LSHL, 11));
            // Value j of a lane is stored at 128 * (j mod 8) + 16 * order[j / 8], where order is
            // 0, 4, 2, 6, 1, 5, 3, 7. For value 1 that gives 128 * 1 + 0 = 128.
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(LSHR, 42).and(4194303L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(2147483647L).lanewise(LSHL, 22));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(LSHR, 31).and(8589934591L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            tmp = tmp.or(src.and(1048575L).lanewise(LSHL, 33));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(LSHR, 20).and(17592186044415L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(511L).lanewise(LSHL, 44));
            tmp.intoArray(output, 512 + i * stride);
            // Value 5 starts at bit 265, which is row 4 bit 9, and ends at bit 61 of the same
            // word. So no new row is loaded and src is reused.
            tmp = src.lanewise(LSHR, 9).and(9007199254740991L);
            tmp.intoArray(output, 640 + i * stride);
            // Only the top 2 bits of row 4 remain, and they begin value 6.
            tmp = src.lanewise(LSHR, 62).and(3L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            tmp = tmp.or(src.and(2251799813685247L).lanewise(LSHL, 2));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(LSHR, 51).and(8191L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(1099511627775L).lanewise(LSHL, 13));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(LSHR, 40).and(16777215L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            tmp = tmp.or(src.and(536870911L).lanewise(LSHL, 24));
            // Value 8 is the first of the second group of eight, so it lands at 128 * 0 + 16 * 4 =
            // 64 rather than right after value 7.
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(LSHR, 29).and(34359738367L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(262143L).lanewise(LSHL, 35));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(LSHR, 18).and(70368744177663L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            tmp = tmp.or(src.and(127L).lanewise(LSHL, 46));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(LSHR, 7).and(9007199254740991L);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(LSHR, 60).and(15L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(562949953421311L).lanewise(LSHL, 4));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(LSHR, 49).and(32767L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            tmp = tmp.or(src.and(274877906943L).lanewise(LSHL, 15));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(LSHR, 38).and(67108863L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(134217727L).lanewise(LSHL, 26));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(LSHR, 27).and(137438953471L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            tmp = tmp.or(src.and(65535L).lanewise(LSHL, 37));
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(LSHR, 16).and(281474976710655L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(31L).lanewise(LSHL, 48));
            // Value 16 starts the third group: 16 * order[2] = 32.
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(LSHR, 5).and(9007199254740991L);
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(LSHR, 58).and(63L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            tmp = tmp.or(src.and(140737488355327L).lanewise(LSHL, 6));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(LSHR, 47).and(131071L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(68719476735L).lanewise(LSHL, 17));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(LSHR, 36).and(268435455L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            tmp = tmp.or(src.and(33554431L).lanewise(LSHL, 28));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(LSHR, 25).and(549755813887L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(16383L).lanewise(LSHL, 39));
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(LSHR, 14).and(1125899906842623L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            tmp = tmp.or(src.and(7L).lanewise(LSHL, 50));
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(LSHR, 3).and(9007199254740991L);
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(LSHR, 56).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(35184372088831L).lanewise(LSHL, 8));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(LSHR, 45).and(524287L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            tmp = tmp.or(src.and(17179869183L).lanewise(LSHL, 19));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(LSHR, 34).and(1073741823L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and(8388607L).lanewise(LSHL, 30));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(LSHR, 23).and(2199023255551L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            tmp = tmp.or(src.and(4095L).lanewise(LSHL, 41));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(LSHR, 12).and(4503599627370495L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(1L).lanewise(LSHL, 52));
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(LSHR, 1).and(9007199254740991L);
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(LSHR, 54).and(1023L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            tmp = tmp.or(src.and(8796093022207L).lanewise(LSHL, 10));
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(LSHR, 43).and(2097151L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            tmp = tmp.or(src.and(4294967295L).lanewise(LSHL, 21));
            tmp.intoArray(output, 992 + i * stride);
            // Value 32 starts at bit 1696, exactly half-way through row 26. It takes 32 bits from
            // here and 21 from row 27.
            tmp = src.lanewise(LSHR, 32).and(4294967295L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            tmp = tmp.or(src.and(2097151L).lanewise(LSHL, 32));
            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(LSHR, 21).and(8796093022207L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(1023L).lanewise(LSHL, 43));
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(LSHR, 10).and(9007199254740991L);
            tmp.intoArray(output, 272 + i * stride);
            // Row 28 leaves just its top bit for value 37. The other 52 bits come from row 29,
            // shifted up by 1.
            tmp = src.lanewise(LSHR, 63).and(1L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            tmp = tmp.or(src.and(4503599627370495L).lanewise(LSHL, 1));
            tmp.intoArray(output, 400 + i * stride);
            tmp = src.lanewise(LSHR, 52).and(4095L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            tmp = tmp.or(src.and(2199023255551L).lanewise(LSHL, 12));
            tmp.intoArray(output, 528 + i * stride);
            tmp = src.lanewise(LSHR, 41).and(8388607L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            tmp = tmp.or(src.and(1073741823L).lanewise(LSHL, 23));
            tmp.intoArray(output, 656 + i * stride);
            tmp = src.lanewise(LSHR, 30).and(17179869183L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(524287L).lanewise(LSHL, 34));
            tmp.intoArray(output, 784 + i * stride);
            tmp = src.lanewise(LSHR, 19).and(35184372088831L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            tmp = tmp.or(src.and(255L).lanewise(LSHL, 45));
            tmp.intoArray(output, 912 + i * stride);
            tmp = src.lanewise(LSHR, 8).and(9007199254740991L);
            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(LSHR, 61).and(7L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            tmp = tmp.or(src.and(1125899906842623L).lanewise(LSHL, 3));
            tmp.intoArray(output, 208 + i * stride);
            tmp = src.lanewise(LSHR, 50).and(16383L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            tmp = tmp.or(src.and(549755813887L).lanewise(LSHL, 14));
            tmp.intoArray(output, 336 + i * stride);
            tmp = src.lanewise(LSHR, 39).and(33554431L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(268435455L).lanewise(LSHL, 25));
            tmp.intoArray(output, 464 + i * stride);
            tmp = src.lanewise(LSHR, 28).and(68719476735L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            tmp = tmp.or(src.and(131071L).lanewise(LSHL, 36));
            tmp.intoArray(output, 592 + i * stride);
            tmp = src.lanewise(LSHR, 17).and(140737488355327L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            tmp = tmp.or(src.and(63L).lanewise(LSHL, 47));
            tmp.intoArray(output, 720 + i * stride);
            tmp = src.lanewise(LSHR, 6).and(9007199254740991L);
            tmp.intoArray(output, 848 + i * stride);
            tmp = src.lanewise(LSHR, 59).and(31L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            tmp = tmp.or(src.and(281474976710655L).lanewise(LSHL, 5));
            tmp.intoArray(output, 976 + i * stride);
            tmp = src.lanewise(LSHR, 48).and(65535L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and(137438953471L).lanewise(LSHL, 16));
            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(LSHR, 37).and(134217727L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            tmp = tmp.or(src.and(67108863L).lanewise(LSHL, 27));
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(LSHR, 26).and(274877906943L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            tmp = tmp.or(src.and(32767L).lanewise(LSHL, 38));
            tmp.intoArray(output, 304 + i * stride);
            tmp = src.lanewise(LSHR, 15).and(562949953421311L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            tmp = tmp.or(src.and(15L).lanewise(LSHL, 49));
            tmp.intoArray(output, 432 + i * stride);
            tmp = src.lanewise(LSHR, 4).and(9007199254740991L);
            tmp.intoArray(output, 560 + i * stride);
            tmp = src.lanewise(LSHR, 57).and(127L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
            tmp = tmp.or(src.and(70368744177663L).lanewise(LSHL, 7));
            tmp.intoArray(output, 688 + i * stride);
            tmp = src.lanewise(LSHR, 46).and(262143L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            tmp = tmp.or(src.and(34359738367L).lanewise(LSHL, 18));
            tmp.intoArray(output, 816 + i * stride);
            tmp = src.lanewise(LSHR, 35).and(536870911L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            tmp = tmp.or(src.and(16777215L).lanewise(LSHL, 29));
            tmp.intoArray(output, 944 + i * stride);
            tmp = src.lanewise(LSHR, 24).and(1099511627775L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
            tmp = tmp.or(src.and(8191L).lanewise(LSHL, 40));
            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(LSHR, 13).and(2251799813685247L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
            tmp = tmp.or(src.and(3L).lanewise(LSHL, 51));
            tmp.intoArray(output, 240 + i * stride);
            tmp = src.lanewise(LSHR, 2).and(9007199254740991L);
            tmp.intoArray(output, 368 + i * stride);
            tmp = src.lanewise(LSHR, 55).and(511L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
            tmp = tmp.or(src.and(17592186044415L).lanewise(LSHL, 9));
            tmp.intoArray(output, 496 + i * stride);
            tmp = src.lanewise(LSHR, 44).and(1048575L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
            tmp = tmp.or(src.and(8589934591L).lanewise(LSHL, 20));
            tmp.intoArray(output, 624 + i * stride);
            tmp = src.lanewise(LSHR, 33).and(2147483647L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
            tmp = tmp.or(src.and(4194303L).lanewise(LSHL, 31));
            tmp.intoArray(output, 752 + i * stride);
            tmp = src.lanewise(LSHR, 22).and(4398046511103L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
            tmp = tmp.or(src.and(2047L).lanewise(LSHL, 42));
            tmp.intoArray(output, 880 + i * stride);
            // Value 63 starts at bit 3339, which is row 52 bit 11, and ends exactly at the word's
            // top bit. Since 64 * 53 = 53 * 64, the 64 values fill 53 rows with no padding.
            tmp = src.lanewise(LSHR, 11).and(9007199254740991L);
            tmp.intoArray(output, 1008 + i * stride);
        }
    }
}
