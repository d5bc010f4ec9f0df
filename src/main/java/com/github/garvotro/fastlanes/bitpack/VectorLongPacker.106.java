package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Vectorized bit unpacking with the Vector API. The input holds 16 independent lanes. Word w of
 * lane l sits at input[w * 16 + l], so every load below reads the same word index from a run of
 * adjacent lanes.
 */
public class VectorLongPacker {
    // Unpacks 1024 values of 59 bits each, stored across 16 interleaved lanes, into output.
    public static void unpack59(long[] input, long[] output) {
        // Lane count of the preferred long species, e.g. 256-bit vectors give 256 / 64 = 4 lanes
        // and 512-bit vectors give 8.
        var stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Each pass handles one block of `stride` lanes out of 16. All 16 lanes are covered only
        // when the lane count divides 16. With more than 16 lanes, 16 / stride is 0 and output is
        // left untouched.
        for (int j = 0; j < 16 / stride; j++) {
            // Word 0 of the lanes in this block. Later loads step by 16 (one word per lane) up to
            // word 58 at offset 928.
            var b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + j*stride);
            // A shift of 0 leaves the word as is. The 2^59 - 1 mask keeps bits 0..58, which form
            // the first value of each lane.
            var tmp = b0.lanewise(VectorOperators.LSHR, 0).and(576460752303423487L);
            tmp.intoArray(output, 0 + j*stride);
            // The first value used 59 bits, so the top 5 bits (59..63) start the second value.
            // Masking with 31 keeps exactly those 5 bits after the shift.
            tmp = b0.lanewise(VectorOperators.LSHR, 59).and(31L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + j*stride);
            // A value that crosses a word boundary is stitched from two words. The low 5 bits come
            // from bits 59..63 of the previous word. The next 54 bits come from the low end of the
            // new word. The mask of 2^54 - 1 must be applied before the left shift by 5, or the
            // new word's higher bits would land above bit 58 and corrupt the result. 5 + 54 = 59.
            tmp = tmp.or(b0.and(18014398509481983L).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 128 + j*stride);
            // Each word consumes 5 more bits of carry than the last. Here 54 bits were taken, so
            // 64 - 54 = 10 bits remain, and the next word supplies 49 of them shifted left by 10.
            tmp = b0.lanewise(VectorOperators.LSHR, 54).and(1023L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + j*stride);
            tmp = tmp.or(b0.and(562949953421311L).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 256 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 49).and(32767L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + j*stride);
            tmp = tmp.or(b0.and(17592186044415L).lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 384 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 44).and(1048575L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + j*stride);
            tmp = tmp.or(b0.and(549755813887L).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 512 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 39).and(33554431L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + j*stride);
            tmp = tmp.or(b0.and(17179869183L).lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 640 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 34).and(1073741823L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + j*stride);
            tmp = tmp.or(b0.and(536870911L).lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 768 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 29).and(34359738367L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + j*stride);
            tmp = tmp.or(b0.and(16777215L).lanewise(VectorOperators.LSHL, 35));
            tmp.intoArray(output, 896 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 24).and(1099511627775L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + j*stride);
            tmp = tmp.or(b0.and(524287L).lanewise(VectorOperators.LSHL, 40));
            // Values are not written in ascending row order. Row r of a lane goes to output[r * 16
            // + lane]. The first eight values fill rows 0, 8, 16, ..., 56. The next eight fill
            // rows 4, 12, ..., 60, then rows 2, 10, ..., 62, then 6, 14, ..., and so on through
            // the odd rows. Changing any offset breaks the pairing with the packed layout.
            tmp.intoArray(output, 64 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 19).and(35184372088831L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + j*stride);
            tmp = tmp.or(b0.and(16383L).lanewise(VectorOperators.LSHL, 45));
            tmp.intoArray(output, 192 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 14).and(1125899906842623L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + j*stride);
            tmp = tmp.or(b0.and(511L).lanewise(VectorOperators.LSHL, 50));
            tmp.intoArray(output, 320 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 9).and(36028797018963967L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + j*stride);
            tmp = tmp.or(b0.and(15L).lanewise(VectorOperators.LSHL, 55));
            tmp.intoArray(output, 448 + j*stride);
            // This value fits entirely in one word, at bits 4..62. The 2^59 - 1 mask drops bit 63,
            // which starts the following value.
            tmp = b0.lanewise(VectorOperators.LSHR, 4).and(576460752303423487L);
            tmp.intoArray(output, 576 + j*stride);
            // Only bit 63 of this word is left for the next value. A logical right shift by 63
            // already zero-fills everything else, so no mask is needed. The same holds for the
            // shifts by 62, 61 and 60 further on.
            tmp = b0.lanewise(VectorOperators.LSHR, 63);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + j*stride);
            tmp = tmp.or(b0.and(288230376151711743L).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 704 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 58).and(63L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + j*stride);
            tmp = tmp.or(b0.and(9007199254740991L).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 832 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 53).and(2047L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + j*stride);
            tmp = tmp.or(b0.and(281474976710655L).lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 960 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 48).and(65535L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + j*stride);
            tmp = tmp.or(b0.and(8796093022207L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 32 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 43).and(2097151L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + j*stride);
            tmp = tmp.or(b0.and(274877906943L).lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 160 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 38).and(67108863L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + j*stride);
            tmp = tmp.or(b0.and(8589934591L).lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 288 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 33).and(2147483647L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + j*stride);
            tmp = tmp.or(b0.and(268435455L).lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 416 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 28).and(68719476735L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + j*stride);
            tmp = tmp.or(b0.and(8388607L).lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(output, 544 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 23).and(2199023255551L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + j*stride);
            tmp = tmp.or(b0.and(262143L).lanewise(VectorOperators.LSHL, 41));
            tmp.intoArray(output, 672 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 18).and(70368744177663L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + j*stride);
            tmp = tmp.or(b0.and(8191L).lanewise(VectorOperators.LSHL, 46));
            tmp.intoArray(output, 800 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 13).and(2251799813685247L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + j*stride);
            tmp = tmp.or(b0.and(255L).lanewise(VectorOperators.LSHL, 51));
            tmp.intoArray(output, 928 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 8).and(72057594037927935L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + j*stride);
            tmp = tmp.or(b0.and(7L).lanewise(VectorOperators.LSHL, 56));
            tmp.intoArray(output, 96 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 3).and(576460752303423487L);
            tmp.intoArray(output, 224 + j*stride);
            // From here on the carry cycle restarts with a 2-bit remainder: 62 + 2 = 64.
            tmp = b0.lanewise(VectorOperators.LSHR, 62);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + j*stride);
            tmp = tmp.or(b0.and(144115188075855871L).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 352 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 57).and(127L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + j*stride);
            tmp = tmp.or(b0.and(4503599627370495L).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 480 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 52).and(4095L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + j*stride);
            tmp = tmp.or(b0.and(140737488355327L).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 608 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 47).and(131071L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + j*stride);
            tmp = tmp.or(b0.and(4398046511103L).lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 736 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 42).and(4194303L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + j*stride);
            tmp = tmp.or(b0.and(137438953471L).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 864 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 37).and(134217727L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + j*stride);
            tmp = tmp.or(b0.and(4294967295L).lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 992 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + j*stride);
            tmp = tmp.or(b0.and(134217727L).lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 16 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 27).and(137438953471L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + j*stride);
            tmp = tmp.or(b0.and(4194303L).lanewise(VectorOperators.LSHL, 37));
            tmp.intoArray(output, 144 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 22).and(4398046511103L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + j*stride);
            tmp = tmp.or(b0.and(131071L).lanewise(VectorOperators.LSHL, 42));
            tmp.intoArray(output, 272 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 17).and(140737488355327L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + j*stride);
            tmp = tmp.or(b0.and(4095L).lanewise(VectorOperators.LSHL, 47));
            tmp.intoArray(output, 400 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 12).and(4503599627370495L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + j*stride);
            tmp = tmp.or(b0.and(127L).lanewise(VectorOperators.LSHL, 52));
            tmp.intoArray(output, 528 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 7).and(144115188075855871L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + j*stride);
            tmp = tmp.or(b0.and(3L).lanewise(VectorOperators.LSHL, 57));
            tmp.intoArray(output, 656 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 2).and(576460752303423487L);
            tmp.intoArray(output, 784 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 61);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + j*stride);
            tmp = tmp.or(b0.and(72057594037927935L).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 912 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 56).and(255L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + j*stride);
            tmp = tmp.or(b0.and(2251799813685247L).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 80 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 51).and(8191L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + j*stride);
            tmp = tmp.or(b0.and(70368744177663L).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 208 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 46).and(262143L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + j*stride);
            tmp = tmp.or(b0.and(2199023255551L).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 336 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 41).and(8388607L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + j*stride);
            tmp = tmp.or(b0.and(68719476735L).lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 464 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 36).and(268435455L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + j*stride);
            tmp = tmp.or(b0.and(2147483647L).lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 592 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 31).and(8589934591L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + j*stride);
            tmp = tmp.or(b0.and(67108863L).lanewise(VectorOperators.LSHL, 33));
            tmp.intoArray(output, 720 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 26).and(274877906943L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + j*stride);
            tmp = tmp.or(b0.and(2097151L).lanewise(VectorOperators.LSHL, 38));
            tmp.intoArray(output, 848 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 21).and(8796093022207L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + j*stride);
            tmp = tmp.or(b0.and(65535L).lanewise(VectorOperators.LSHL, 43));
            tmp.intoArray(output, 976 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 16).and(281474976710655L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + j*stride);
            tmp = tmp.or(b0.and(2047L).lanewise(VectorOperators.LSHL, 48));
            tmp.intoArray(output, 48 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 11).and(9007199254740991L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + j*stride);
            tmp = tmp.or(b0.and(63L).lanewise(VectorOperators.LSHL, 53));
            tmp.intoArray(output, 176 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 6).and(288230376151711743L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + j*stride);
            tmp = tmp.or(b0.and(1L).lanewise(VectorOperators.LSHL, 58));
            tmp.intoArray(output, 304 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 1).and(576460752303423487L);
            tmp.intoArray(output, 432 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 60);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + j*stride);
            tmp = tmp.or(b0.and(36028797018963967L).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 560 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 55).and(511L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + j*stride);
            tmp = tmp.or(b0.and(1125899906842623L).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 688 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 50).and(16383L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + j*stride);
            tmp = tmp.or(b0.and(35184372088831L).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 816 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 45).and(524287L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + j*stride);
            tmp = tmp.or(b0.and(1099511627775L).lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 944 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 40).and(16777215L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + j*stride);
            tmp = tmp.or(b0.and(34359738367L).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 112 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 35).and(536870911L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + j*stride);
            tmp = tmp.or(b0.and(1073741823L).lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 240 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 30).and(17179869183L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + j*stride);
            tmp = tmp.or(b0.and(33554431L).lanewise(VectorOperators.LSHL, 34));
            tmp.intoArray(output, 368 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 25).and(549755813887L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + j*stride);
            tmp = tmp.or(b0.and(1048575L).lanewise(VectorOperators.LSHL, 39));
            tmp.intoArray(output, 496 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 20).and(17592186044415L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + j*stride);
            tmp = tmp.or(b0.and(32767L).lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(output, 624 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 15).and(562949953421311L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + j*stride);
            tmp = tmp.or(b0.and(1023L).lanewise(VectorOperators.LSHL, 49));
            tmp.intoArray(output, 752 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 10).and(18014398509481983L);
            b0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + j*stride);
            tmp = tmp.or(b0.and(31L).lanewise(VectorOperators.LSHL, 54));
            tmp.intoArray(output, 880 + j*stride);
            tmp = b0.lanewise(VectorOperators.LSHR, 5).and(576460752303423487L);
            // The final word ends exactly at bit 63. Bits 5..63 are the last value, stored at row
            // 63 (offset 1008). No bits are left over.
            tmp.intoArray(output, 1008 + j*stride);
        }
    }

}
