package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-unpacking routines built on the incubating Vector API, which must be enabled with the
 * jdk.incubator.vector module at compile time and run time.
 */
public class VectorLongPacker {

    // Unpacks 1024 values of 49 bits each from 784 packed longs, using the preferred vector species.
    public static void unpack49(long[] input, long[] output) {
        // Input layout is 16 interleaved lanes: lane j owns the 49 longs input[j + 16*w] for w =
        // 0..48, which is 3136 bits, exactly 64 values of 49 bits. Value k of a lane starts at bit
        // 49*k, so it lies in word 49*k / 64 at shift 49*k % 64. Input needs at least 784 longs
        // and output at least 1024; shorter arrays make fromArray or intoArray throw
        // IndexOutOfBoundsException. Every output value is non-negative and below 2^49.
        LongVector tmp, src;
        // stride is the number of 64-bit lanes per vector. For example, 256-bit vectors give 4 and
        // 512-bit vectors give 8.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Each iteration decodes stride of the 16 lanes at once, so stride must divide 16. With a
        // stride of 4 the loop runs 4 times and covers lanes 0-3, 4-7, 8-11 and 12-15. The last
        // read ends at 768 + 16 - 1 = 783.
        for (int i = 0; i < 16 / stride; i++) {
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
            // 562949953421311 is 2^49 - 1. Value 0 of every lane is bits 0..48 of word 0.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(562949953421311L);
            // Value k of a lane goes to output row 8*(k % 8) + p[k / 8], with p = 0,4,2,6,1,5,3,7.
            // Lane j of row r is output[16*r + j]. This scatter order is why the store offsets
            // below run 0,128,...,896, then 64,192,..., then 32,160, and so on.
            tmp.intoArray(output, 0 + i * stride);

            // Value 1 straddles words 0 and 1. This step keeps the 15 bits 49..63 of word 0 as its
            // low part.
            tmp = src.lanewise(VectorOperators.LSHR, 49).and(32767L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            // 17179869183 is 2^34 - 1. The low 34 bits of word 1 move up to bits 15..48, where the
            // low part is zero, so OR joins 15 + 34 = 49 bits. Every two-word value below follows
            // this pattern, with the two shift counts always summing to 64 and the two widths to
            // 49.
            tmp = tmp.or(src.and(17179869183L).lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 128 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 34).and(1073741823L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(524287L).lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 256 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 19).and(35184372088831L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 45));
            tmp.intoArray(output, 384 + i * stride);

            // Value 4 starts at bit 196, which is word 3 shift 4. Bits 4..52 fit inside word 3, so
            // no next word is loaded before storing.
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(562949953421311L);
            tmp.intoArray(output, 512 + i * stride);

            // Value 5 starts at bit 245, which is word 3 shift 53. The top 11 bits of word 3 form
            // its low part, and the remaining 38 bits come from word 4 at offset 64.
            tmp = src.lanewise(VectorOperators.LSHR, 53).and(2047L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(274877906943L).lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 640 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 38).and(67108863L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            tmp = tmp.or(src.and(8388607L).lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 768 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 23).and(2199023255551L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 41));
            tmp.intoArray(output, 896 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(562949953421311L);
            // Word 6 has 8 bits left over from value 8. Value 9 then fits whole in bits 8..56 and
            // goes to row 8 (output offset 64).
            tmp.intoArray(output, 64 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 57).and(127L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            tmp = tmp.or(src.and(4398046511103L).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 192 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 42).and(4194303L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(134217727L).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 320 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 27).and(137438953471L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 37));
            tmp.intoArray(output, 448 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(562949953421311L);
            tmp.intoArray(output, 576 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 61).and(7L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(70368744177663L).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 704 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 46).and(262143L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            tmp = tmp.or(src.and(2147483647L).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 832 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 31).and(8589934591L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 33));
            tmp.intoArray(output, 960 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(281474976710655L);

            // Only one bit of value 16 spills into word 13. The 48 bits above it come from word
            // 12.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            tmp = tmp.or(src.and(1L).lanewise(VectorOperators.LSHL, 48));
            tmp.intoArray(output, 32 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 1).and(562949953421311L);
            tmp.intoArray(output, 160 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 50).and(16383L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(34359738367L).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 288 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 35).and(536870911L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            tmp = tmp.or(src.and(1048575L).lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 416 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(17592186044415L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(31L).lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(output, 544 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 5).and(562949953421311L);
            tmp.intoArray(output, 672 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 54).and(1023L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            tmp = tmp.or(src.and(549755813887L).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 800 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 39).and(33554431L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 928 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(1099511627775L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            tmp = tmp.or(src.and(511L).lanewise(VectorOperators.LSHL, 40));
            tmp.intoArray(output, 96 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 9).and(562949953421311L);
            tmp.intoArray(output, 224 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 58).and(63L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(8796093022207L).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 352 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 43).and(2097151L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            tmp = tmp.or(src.and(268435455L).lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 480 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and(68719476735L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and(8191L).lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(output, 608 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 13).and(562949953421311L);
            tmp.intoArray(output, 736 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 62).and(3L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            tmp = tmp.or(src.and(140737488355327L).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 864 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 47).and(131071L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 992 + i * stride);

            // 4294967295 is 2^32 - 1. Value 32 is split evenly at the 32-bit boundary of word 24,
            // with the top 32 bits taken here and 17 more taken from word 25 at offset 400.
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(4294967295L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            // Value 32 is the first value of the second half. It lands in row 1, so its store
            // offset is 16.
            tmp = tmp.or(src.and(131071L).lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 16 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 17).and(140737488355327L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            tmp = tmp.or(src.and(3L).lanewise(VectorOperators.LSHL, 47));
            tmp.intoArray(output, 144 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 2).and(562949953421311L);
            tmp.intoArray(output, 272 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 51).and(8191L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            tmp = tmp.or(src.and(68719476735L).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 400 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 36).and(268435455L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(2097151L).lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 528 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 21).and(8796093022207L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            tmp = tmp.or(src.and(63L).lanewise(VectorOperators.LSHL, 43));
            tmp.intoArray(output, 656 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(562949953421311L);
            tmp.intoArray(output, 784 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 55).and(511L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            tmp = tmp.or(src.and(1099511627775L).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 912 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 40).and(16777215L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            tmp = tmp.or(src.and(33554431L).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 80 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 25).and(549755813887L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(1023L).lanewise(VectorOperators.LSHL, 39));
            tmp.intoArray(output, 208 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(562949953421311L);
            tmp.intoArray(output, 336 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 59).and(31L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            tmp = tmp.or(src.and(17592186044415L).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 464 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 44).and(1048575L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            tmp = tmp.or(src.and(536870911L).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 592 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 29).and(34359738367L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            tmp = tmp.or(src.and(16383L).lanewise(VectorOperators.LSHL, 35));
            tmp.intoArray(output, 720 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(562949953421311L);
            tmp.intoArray(output, 848 + i * stride);

            // Only bit 63 of word 35 belongs to value 41. The other 48 bits come from word 36,
            // shifted up by 1.
            tmp = src.lanewise(VectorOperators.LSHR, 63).and(1L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(281474976710655L).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 976 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 48).and(65535L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            tmp = tmp.or(src.and(8589934591L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 48 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 33).and(2147483647L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            tmp = tmp.or(src.and(262143L).lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 176 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(70368744177663L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            tmp = tmp.or(src.and(7L).lanewise(VectorOperators.LSHL, 46));
            tmp.intoArray(output, 304 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 3).and(562949953421311L);
            tmp.intoArray(output, 432 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 52).and(4095L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and(137438953471L).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 560 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 37).and(134217727L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            tmp = tmp.or(src.and(4194303L).lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 688 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(4398046511103L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            tmp = tmp.or(src.and(127L).lanewise(VectorOperators.LSHL, 42));
            tmp.intoArray(output, 816 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 7).and(562949953421311L);
            tmp.intoArray(output, 944 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 56).and(255L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            tmp = tmp.or(src.and(2199023255551L).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 112 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 41).and(8388607L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
            tmp = tmp.or(src.and(67108863L).lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 240 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(274877906943L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            tmp = tmp.or(src.and(2047L).lanewise(VectorOperators.LSHL, 38));
            tmp.intoArray(output, 368 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 11).and(562949953421311L);
            tmp.intoArray(output, 496 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 60).and(15L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            tmp = tmp.or(src.and(35184372088831L).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 624 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 45).and(524287L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
            tmp = tmp.or(src.and(1073741823L).lanewise(VectorOperators.LSHL, 19));
            // The source and destination offsets coincide here only by chance. Word 47 feeds value
            // 61, which belongs in row 47.
            tmp.intoArray(output, 752 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and(17179869183L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
            tmp = tmp.or(src.and(32767L).lanewise(VectorOperators.LSHL, 34));
            tmp.intoArray(output, 880 + i * stride);

            // Value 63 occupies bits 15..63 of word 48, so the final word is consumed exactly with
            // nothing left over. Any change to the bit width would break this exact fit, along
            // with every offset, mask and shift above.
            tmp = src.lanewise(VectorOperators.LSHR, 15).and(562949953421311L);
            tmp.intoArray(output, 1008 + i * stride);
        }
    }}
