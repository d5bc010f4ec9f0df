package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Unpacks 47-bit values stored as 16 interleaved columns. Packed word k of column c sits at
 * input[k * 16 + c], so one vector load takes the same word from several neighbouring columns and
 * every lane decodes its own column in lockstep.
 */
public class VectorLongPacker {

    /**
     * Reads 752 longs (47 words for each of the 16 columns) and writes 1024 values (64 per
     * column), each in [0, 2^47). If input is shorter than 752 or output shorter than 1024,
     * fromArray or intoArray throws IndexOutOfBoundsException. Output row r occupies output[r * 16
     * .. r * 16 + 15], one slot per column.
     */
    public static void unpack47(long[] input, long[] output) {
        // number of long lanes in the preferred vector shape
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;

        // Each pass handles stride adjacent columns, and 16 / stride passes cover all 16. For
        // example, 256-bit vectors give stride 4 and four passes; the i * stride term picks the
        // columns for the pass.
        for (int i = 0; i < 16 / stride; i++) {
            LongVector src;
            LongVector tmp;

            // The first value of a column starts at bit 0 of word 0. The shift of 0 keeps this
            // step the same shape as the rest.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0);
            // 140737488355327 is 2^47 - 1, which keeps the low 47 bits. Every value that lies
            // wholly inside one word uses this mask.
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 0 + i * stride);

            // This value straddles two words. Bits 47..63 of word 0 give its low 17 bits (131071 =
            // 2^17 - 1), and bits 0..29 of word 1 give its high 30 bits (1073741823 = 2^30 - 1),
            // shifted left by 17: 17 + 30 = 47.
            tmp = src.lanewise(VectorOperators.LSHR, 47);
            tmp = tmp.and(131071L);
            // The leftover high bits must be taken from src before this load replaces it. Moving
            // the load above the shift would combine the wrong word. Every straddling step below
            // keeps this order.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            tmp = tmp.or(src.and(1073741823L).lanewise(VectorOperators.LSHL, 17));
            // Output rows are not filled in sequence. Value k of a column goes to rows 0, 8, 16,
            // ..., 56, then 4, 12, ..., 60, then the runs starting at 2, 6, 1, 5, 3 and 7, each
            // stepping by 8; base / 16 is the row. Changing any base breaks that mapping.
            tmp.intoArray(output, 128 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 30);
            tmp = tmp.and(17179869183L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(8191L).lanewise(VectorOperators.LSHL, 34));
            tmp.intoArray(output, 256 + i * stride);

            // This value fits inside word 2 (bits 13..59), so no new word is loaded.
            tmp = src.lanewise(VectorOperators.LSHR, 13);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 384 + i * stride);

            // Only the top 4 bits of word 2 are left. The other 43 bits (8796093022207 = 2^43 - 1)
            // come from word 3, shifted left by 4.
            tmp = src.lanewise(VectorOperators.LSHR, 60);
            tmp = tmp.and(15L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            tmp = tmp.or(src.and(8796093022207L).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 512 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 43);
            tmp = tmp.and(2097151L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(67108863L).lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 640 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 26);
            tmp = tmp.and(274877906943L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            tmp = tmp.or(src.and(511L).lanewise(VectorOperators.LSHL, 38));
            tmp.intoArray(output, 768 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 9);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 896 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 56);
            tmp = tmp.and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(549755813887L).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 64 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 39);
            tmp = tmp.and(33554431L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            tmp = tmp.or(src.and(4194303L).lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 192 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 22);
            tmp = tmp.and(4398046511103L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(31L).lanewise(VectorOperators.LSHL, 42));
            tmp.intoArray(output, 320 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 5);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 448 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 52);
            tmp = tmp.and(4095L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            tmp = tmp.or(src.and(34359738367L).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 576 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 35);
            tmp = tmp.and(536870911L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(262143L).lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 704 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 18);
            tmp = tmp.and(70368744177663L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            // Just one bit, bit 0 of word 11, is carried and lands at bit 46. The next value
            // therefore starts at bit 1.
            tmp = tmp.or(src.and(1L).lanewise(VectorOperators.LSHL, 46));
            tmp.intoArray(output, 832 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 1);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 960 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 48);
            tmp = tmp.and(65535L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(2147483647L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 32 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 31);
            tmp = tmp.and(8589934591L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            tmp = tmp.or(src.and(16383L).lanewise(VectorOperators.LSHL, 33));
            tmp.intoArray(output, 160 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 14);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 288 + i * stride);

            // Three bits (61..63) remain in word 13. The remaining 44 bits (17592186044415 = 2^44
            // - 1) come from word 14, shifted left by 3.
            tmp = src.lanewise(VectorOperators.LSHR, 61);
            tmp = tmp.and(7L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(17592186044415L).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 416 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 44);
            tmp = tmp.and(1048575L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            tmp = tmp.or(src.and(134217727L).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 544 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 27);
            tmp = tmp.and(137438953471L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(1023L).lanewise(VectorOperators.LSHL, 37));
            tmp.intoArray(output, 672 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 10);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 800 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 57);
            tmp = tmp.and(127L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            tmp = tmp.or(src.and(1099511627775L).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 928 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 40);
            tmp = tmp.and(16777215L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(8388607L).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 96 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 23);
            tmp = tmp.and(2199023255551L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            tmp = tmp.or(src.and(63L).lanewise(VectorOperators.LSHL, 41));
            tmp.intoArray(output, 224 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 6);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 352 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 53);
            tmp = tmp.and(2047L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(68719476735L).lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 480 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 36);
            tmp = tmp.and(268435455L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            tmp = tmp.or(src.and(524287L).lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 608 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 19);
            tmp = tmp.and(35184372088831L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and(3L).lanewise(VectorOperators.LSHL, 45));
            tmp.intoArray(output, 736 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 2);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 864 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 49);
            tmp = tmp.and(32767L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 992 + i * stride);

            // Here the split falls on the 32-bit mark. 32 bits come from word 23 (4294967295 =
            // 2^32 - 1) and 15 bits from word 24 (32767 = 2^15 - 1), shifted left by 32.
            tmp = src.lanewise(VectorOperators.LSHR, 32);
            tmp = tmp.and(4294967295L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(32767L).lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 16 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 15);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 144 + i * stride);

            // Two bits (62..63) remain in word 24. The other 45 bits come from word 25, shifted
            // left by 2.
            tmp = src.lanewise(VectorOperators.LSHR, 62);
            tmp = tmp.and(3L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            tmp = tmp.or(src.and(35184372088831L).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 272 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 45);
            tmp = tmp.and(524287L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            tmp = tmp.or(src.and(268435455L).lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 400 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 28);
            tmp = tmp.and(68719476735L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            tmp = tmp.or(src.and(2047L).lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(output, 528 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 11);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 656 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 58);
            tmp = tmp.and(63L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(2199023255551L).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 784 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 41);
            tmp = tmp.and(8388607L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 912 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 24);
            tmp = tmp.and(1099511627775L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            tmp = tmp.or(src.and(127L).lanewise(VectorOperators.LSHL, 40));
            tmp.intoArray(output, 80 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 7);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 208 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 54);
            tmp = tmp.and(1023L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            tmp = tmp.or(src.and(137438953471L).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 336 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 37);
            tmp = tmp.and(134217727L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(1048575L).lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 464 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 20);
            tmp = tmp.and(17592186044415L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            tmp = tmp.or(src.and(7L).lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(output, 592 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 3);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 720 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 50);
            tmp = tmp.and(16383L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            tmp = tmp.or(src.and(8589934591L).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 848 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 33);
            tmp = tmp.and(2147483647L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 976 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 48 + i * stride);

            // Only bit 63 of word 35 remains, so the mask is 1. The other 46 bits (70368744177663
            // = 2^46 - 1) come from word 36, shifted left by 1.
            tmp = src.lanewise(VectorOperators.LSHR, 63);
            tmp = tmp.and(1L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(70368744177663L).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 176 + i * stride);

            // After the one-bit carry, word 36 resumes at bit 47. This mirrors the first straddle:
            // 17 bits from word 36 and 30 bits from word 37.
            tmp = src.lanewise(VectorOperators.LSHR, 46);
            tmp = tmp.and(262143L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            tmp = tmp.or(src.and(536870911L).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 304 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 29);
            tmp = tmp.and(34359738367L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 35));
            tmp.intoArray(output, 432 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 12);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 560 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 59);
            tmp = tmp.and(31L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            tmp = tmp.or(src.and(4398046511103L).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 688 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 42);
            tmp = tmp.and(4194303L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and(33554431L).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 816 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 25);
            tmp = tmp.and(549755813887L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 39));
            tmp.intoArray(output, 944 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 8);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 112 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 55);
            tmp = tmp.and(511L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            tmp = tmp.or(src.and(274877906943L).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 240 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 38);
            tmp = tmp.and(67108863L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            tmp = tmp.or(src.and(2097151L).lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 368 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 21);
            tmp = tmp.and(8796093022207L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
            tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 43));
            tmp.intoArray(output, 496 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 4);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 624 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 51);
            tmp = tmp.and(8191L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            tmp = tmp.or(src.and(17179869183L).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 752 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 34);
            tmp = tmp.and(1073741823L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            tmp = tmp.or(src.and(131071L).lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 880 + i * stride);

            // Word 46 is used up exactly: 17 + 47 = 64. That is why the 64th value of each column
            // needs no further load: 64 values times 47 bits equals 47 words times 64 bits.
            tmp = src.lanewise(VectorOperators.LSHR, 17);
            tmp = tmp.and(140737488355327L);
            tmp.intoArray(output, 1008 + i * stride);
        }
    }
}
