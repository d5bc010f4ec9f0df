package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.LongVector;

/**
 * Bit-unpacking kernels over blocks of 16 interleaved lanes. Lane j's k-th packed word is at input
 * index 16*k + j, and its unpacked values land at output index 16*row + j.
 */
public class VectorLongPacker {



    // Unpacks 54-bit packed values from the input array into the output array, one vector of lanes at a time.
    public static void unpack54(long[] input, long[] output) {
        // Input must hold at least 864 longs (54 words per lane × 16 lanes) and output at least
        // 1024 (64 values × 16 lanes). With shorter arrays fromArray or intoArray throws
        // IndexOutOfBoundsException partway through, after some output has already been written.
        // stride is the lane count of the preferred long vector; 256-bit vectors give 32*8/64 = 4.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Each pass handles stride of the 16 lanes, so 256-bit vectors run 4 passes and 512-bit
        // ones run 2. Lanes never mix; each pass only moves the starting offset within the 16-wide
        // row.
        for (int i = 0, limit = 16 / stride; i < limit; i++) {
            // Value 0 is the low 54 bits of word 0, and the mask 18014398509481983 is 2^54 - 1.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 0);
            LongVector tmp = src.lanewise(LSHR, 0).and(18014398509481983L);
            tmp.intoArray(output, stride*i + 0);
            // The high 10 bits of word 0 start value 1. They must be taken before src is reloaded
            // with word 1 on the next line; moving that load above this shift would read the wrong
            // word.
            tmp = src.lanewise(LSHR, 54).and(1023L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 16);
            // The rest of value 1 comes from the low 44 bits of word 1, placed above the first 10
            // bits: 10 + 44 = 54. Every split value below follows the same rule, with its
            // right-shift and left-shift widths summing to 54.
            tmp = tmp.or(src.and(17592186044415L).lanewise(LSHL, 10));
            // Values are stored to rows in a fixed permuted order rather than one after another.
            // Values 0 to 7 go to rows 0, 8, 16, ..., 56 (offsets 0, 128, ..., 896). Value 8 goes
            // to row 4 (offset 64), value 16 to row 2, value 24 to row 6, and value 32 to row 1.
            // Each of the 64 rows per lane is written exactly once.
            tmp.intoArray(output, stride*i + 128);
            tmp = src.lanewise(LSHR, 44).and(1048575L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 32);
            tmp = tmp.or(src.and(17179869183L).lanewise(LSHL, 20));
            tmp.intoArray(output, stride*i + 256);
            tmp = src.lanewise(LSHR, 34).and(1073741823L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 48);
            tmp = tmp.or(src.and(16777215L).lanewise(LSHL, 30));
            tmp.intoArray(output, stride*i + 384);
            tmp = src.lanewise(LSHR, 24).and(1099511627775L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 64);
            tmp = tmp.or(src.and(16383L).lanewise(LSHL, 40));
            tmp.intoArray(output, stride*i + 512);
            tmp = src.lanewise(LSHR, 14).and(1125899906842623L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 80);
            tmp = tmp.or(src.and(15L).lanewise(LSHL, 50));
            tmp.intoArray(output, stride*i + 640);
            // Here word 5 holds a whole value in bits 4 to 57, so no second load is needed. Its
            // top 6 bits then start the next value.
            tmp = src.lanewise(LSHR, 4).and(18014398509481983L);
            tmp.intoArray(output, stride*i + 768);
            tmp = src.lanewise(LSHR, 58).and(63L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 96);
            tmp = tmp.or(src.and(281474976710655L).lanewise(LSHL, 6));
            tmp.intoArray(output, stride*i + 896);
            tmp = src.lanewise(LSHR, 48).and(65535L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 112);
            tmp = tmp.or(src.and(274877906943L).lanewise(LSHL, 16));
            tmp.intoArray(output, stride*i + 64);
            tmp = src.lanewise(LSHR, 38).and(67108863L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 128);
            tmp = tmp.or(src.and(268435455L).lanewise(LSHL, 26));
            tmp.intoArray(output, stride*i + 192);
            tmp = src.lanewise(LSHR, 28).and(68719476735L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 144);
            tmp = tmp.or(src.and(262143L).lanewise(LSHL, 36));
            tmp.intoArray(output, stride*i + 320);
            tmp = src.lanewise(LSHR, 18).and(70368744177663L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 160);
            tmp = tmp.or(src.and(255L).lanewise(LSHL, 46));
            tmp.intoArray(output, stride*i + 448);
            tmp = src.lanewise(LSHR, 8).and(18014398509481983L);
            tmp.intoArray(output, stride*i + 576);
            tmp = src.lanewise(LSHR, 62).and(3L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 176);
            tmp = tmp.or(src.and(4503599627370495L).lanewise(LSHL, 2));
            tmp.intoArray(output, stride*i + 704);
            tmp = src.lanewise(LSHR, 52).and(4095L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 192);
            tmp = tmp.or(src.and(4398046511103L).lanewise(LSHL, 12));
            tmp.intoArray(output, stride*i + 832);
            tmp = src.lanewise(LSHR, 42).and(4194303L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 208);
            tmp = tmp.or(src.and(4294967295L).lanewise(LSHL, 22));
            tmp.intoArray(output, stride*i + 960);
            // The mask 4294967295 is 2^32 - 1. This value splits evenly: the high 32 bits of this
            // word and the low 32 bits of the next.
            tmp = src.lanewise(LSHR, 32).and(4294967295L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 224);
            tmp = tmp.or(src.and(4194303L).lanewise(LSHL, 32));
            tmp.intoArray(output, stride*i + 32);
            tmp = src.lanewise(LSHR, 22).and(4398046511103L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 240);
            tmp = tmp.or(src.and(4095L).lanewise(LSHL, 42));
            tmp.intoArray(output, stride*i + 160);
            tmp = src.lanewise(LSHR, 12).and(4503599627370495L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 256);
            tmp = tmp.or(src.and(3L).lanewise(LSHL, 52));
            tmp.intoArray(output, stride*i + 288);
            tmp = src.lanewise(LSHR, 2).and(18014398509481983L);
            tmp.intoArray(output, stride*i + 416);
            tmp = src.lanewise(LSHR, 56).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 272);
            tmp = tmp.or(src.and(70368744177663L).lanewise(LSHL, 8));
            tmp.intoArray(output, stride*i + 544);
            tmp = src.lanewise(LSHR, 46).and(262143L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 288);
            tmp = tmp.or(src.and(68719476735L).lanewise(LSHL, 18));
            tmp.intoArray(output, stride*i + 672);
            tmp = src.lanewise(LSHR, 36).and(268435455L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 304);
            tmp = tmp.or(src.and(67108863L).lanewise(LSHL, 28));
            tmp.intoArray(output, stride*i + 800);
            tmp = src.lanewise(LSHR, 26).and(274877906943L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 320);
            tmp = tmp.or(src.and(65535L).lanewise(LSHL, 38));
            tmp.intoArray(output, stride*i + 928);
            tmp = src.lanewise(LSHR, 16).and(281474976710655L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 336);
            tmp = tmp.or(src.and(63L).lanewise(LSHL, 48));
            tmp.intoArray(output, stride*i + 96);
            tmp = src.lanewise(LSHR, 6).and(18014398509481983L);
            tmp.intoArray(output, stride*i + 224);
            tmp = src.lanewise(LSHR, 60).and(15L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 352);
            tmp = tmp.or(src.and(1125899906842623L).lanewise(LSHL, 4));
            tmp.intoArray(output, stride*i + 352);
            tmp = src.lanewise(LSHR, 50).and(16383L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 368);
            tmp = tmp.or(src.and(1099511627775L).lanewise(LSHL, 14));
            tmp.intoArray(output, stride*i + 480);
            tmp = src.lanewise(LSHR, 40).and(16777215L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 384);
            tmp = tmp.or(src.and(1073741823L).lanewise(LSHL, 24));
            tmp.intoArray(output, stride*i + 608);
            tmp = src.lanewise(LSHR, 30).and(17179869183L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 400);
            tmp = tmp.or(src.and(1048575L).lanewise(LSHL, 34));
            tmp.intoArray(output, stride*i + 736);
            tmp = src.lanewise(LSHR, 20).and(17592186044415L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 416);
            tmp = tmp.or(src.and(1023L).lanewise(LSHL, 44));
            tmp.intoArray(output, stride*i + 864);
            tmp = src.lanewise(LSHR, 10).and(18014398509481983L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 432);
            tmp = tmp.or(src.and(0L).lanewise(LSHL, 54));
            tmp.intoArray(output, stride*i + 992);
            // 32 values × 54 bits = 1728 bits, exactly 27 words, so the second half starts on a
            // word boundary. From here it repeats the first half's shifts and masks, with input
            // offsets 432 higher and each output row one higher (offset +16).
            tmp = src.lanewise(LSHR, 0).and(18014398509481983L);
            tmp.intoArray(output, stride*i + 16);
            tmp = src.lanewise(LSHR, 54).and(1023L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 448);
            tmp = tmp.or(src.and(17592186044415L).lanewise(LSHL, 10));
            tmp.intoArray(output, stride*i + 144);
            tmp = src.lanewise(LSHR, 44).and(1048575L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 464);
            tmp = tmp.or(src.and(17179869183L).lanewise(LSHL, 20));
            tmp.intoArray(output, stride*i + 272);
            tmp = src.lanewise(LSHR, 34).and(1073741823L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 480);
            tmp = tmp.or(src.and(16777215L).lanewise(LSHL, 30));
            tmp.intoArray(output, stride*i + 400);
            tmp = src.lanewise(LSHR, 24).and(1099511627775L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 496);
            tmp = tmp.or(src.and(16383L).lanewise(LSHL, 40));
            tmp.intoArray(output, stride*i + 528);
            tmp = src.lanewise(LSHR, 14).and(1125899906842623L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 512);
            tmp = tmp.or(src.and(15L).lanewise(LSHL, 50));
            tmp.intoArray(output, stride*i + 656);
            tmp = src.lanewise(LSHR, 4).and(18014398509481983L);
            tmp.intoArray(output, stride*i + 784);
            tmp = src.lanewise(LSHR, 58).and(63L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 528);
            tmp = tmp.or(src.and(281474976710655L).lanewise(LSHL, 6));
            tmp.intoArray(output, stride*i + 912);
            tmp = src.lanewise(LSHR, 48).and(65535L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 544);
            tmp = tmp.or(src.and(274877906943L).lanewise(LSHL, 16));
            tmp.intoArray(output, stride*i + 80);
            tmp = src.lanewise(LSHR, 38).and(67108863L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 560);
            tmp = tmp.or(src.and(268435455L).lanewise(LSHL, 26));
            tmp.intoArray(output, stride*i + 208);
            tmp = src.lanewise(LSHR, 28).and(68719476735L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 576);
            tmp = tmp.or(src.and(262143L).lanewise(LSHL, 36));
            tmp.intoArray(output, stride*i + 336);
            tmp = src.lanewise(LSHR, 18).and(70368744177663L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 592);
            tmp = tmp.or(src.and(255L).lanewise(LSHL, 46));
            tmp.intoArray(output, stride*i + 464);
            tmp = src.lanewise(LSHR, 8).and(18014398509481983L);
            tmp.intoArray(output, stride*i + 592);
            tmp = src.lanewise(LSHR, 62).and(3L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 608);
            tmp = tmp.or(src.and(4503599627370495L).lanewise(LSHL, 2));
            tmp.intoArray(output, stride*i + 720);
            tmp = src.lanewise(LSHR, 52).and(4095L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 624);
            tmp = tmp.or(src.and(4398046511103L).lanewise(LSHL, 12));
            tmp.intoArray(output, stride*i + 848);
            tmp = src.lanewise(LSHR, 42).and(4194303L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 640);
            tmp = tmp.or(src.and(4294967295L).lanewise(LSHL, 22));
            tmp.intoArray(output, stride*i + 976);
            tmp = src.lanewise(LSHR, 32).and(4294967295L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 656);
            tmp = tmp.or(src.and(4194303L).lanewise(LSHL, 32));
            tmp.intoArray(output, stride*i + 48);
            tmp = src.lanewise(LSHR, 22).and(4398046511103L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 672);
            tmp = tmp.or(src.and(4095L).lanewise(LSHL, 42));
            tmp.intoArray(output, stride*i + 176);
            tmp = src.lanewise(LSHR, 12).and(4503599627370495L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 688);
            tmp = tmp.or(src.and(3L).lanewise(LSHL, 52));
            tmp.intoArray(output, stride*i + 304);
            tmp = src.lanewise(LSHR, 2).and(18014398509481983L);
            tmp.intoArray(output, stride*i + 432);
            tmp = src.lanewise(LSHR, 56).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 704);
            tmp = tmp.or(src.and(70368744177663L).lanewise(LSHL, 8));
            tmp.intoArray(output, stride*i + 560);
            tmp = src.lanewise(LSHR, 46).and(262143L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 720);
            tmp = tmp.or(src.and(68719476735L).lanewise(LSHL, 18));
            tmp.intoArray(output, stride*i + 688);
            tmp = src.lanewise(LSHR, 36).and(268435455L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 736);
            tmp = tmp.or(src.and(67108863L).lanewise(LSHL, 28));
            tmp.intoArray(output, stride*i + 816);
            tmp = src.lanewise(LSHR, 26).and(274877906943L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 752);
            tmp = tmp.or(src.and(65535L).lanewise(LSHL, 38));
            tmp.intoArray(output, stride*i + 944);
            tmp = src.lanewise(LSHR, 16).and(281474976710655L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 768);
            tmp = tmp.or(src.and(63L).lanewise(LSHL, 48));
            tmp.intoArray(output, stride*i + 112);
            tmp = src.lanewise(LSHR, 6).and(18014398509481983L);
            tmp.intoArray(output, stride*i + 240);
            tmp = src.lanewise(LSHR, 60).and(15L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 784);
            tmp = tmp.or(src.and(1125899906842623L).lanewise(LSHL, 4));
            tmp.intoArray(output, stride*i + 368);
            tmp = src.lanewise(LSHR, 50).and(16383L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 800);
            tmp = tmp.or(src.and(1099511627775L).lanewise(LSHL, 14));
            tmp.intoArray(output, stride*i + 496);
            tmp = src.lanewise(LSHR, 40).and(16777215L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 816);
            tmp = tmp.or(src.and(1073741823L).lanewise(LSHL, 24));
            tmp.intoArray(output, stride*i + 624);
            tmp = src.lanewise(LSHR, 30).and(17179869183L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 832);
            tmp = tmp.or(src.and(1048575L).lanewise(LSHL, 34));
            tmp.intoArray(output, stride*i + 752);
            tmp = src.lanewise(LSHR, 20).and(17592186044415L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride*i + 848);
            tmp = tmp.or(src.and(1023L).lanewise(LSHL, 44));
            tmp.intoArray(output, stride*i + 880);
            // Word 53 (offset 848) gives 10 bits to value 62 and its remaining 54 bits to value
            // 63: 10 + 54 = 64. So the block ends with no bits left over.
            tmp = src.lanewise(LSHR, 10).and(18014398509481983L);
            tmp.intoArray(output, stride*i + 1008);
        }
    }
}
