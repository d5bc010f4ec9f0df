package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;

import static jdk.incubator.vector.LongVector.SPECIES_PREFERRED;
import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

/**
 * Unpacks blocks of 1024 values with the Vector API. Each block is stored as 16 interleaved 64-bit
 * columns. Word w of column c sits at input[16 * w + c]. Building and running this needs the
 * jdk.incubator.vector module added.
 */
public class VectorLongPacker {

    // Unpacks 43-bit values from the interleaved layout: each output value is taken from one packed
    // word, or joined from the high bits of one word and the low bits of the word 16 lanes further on.
    public static void unpack43(long[] input, long[] output) {
        // Number of long lanes in the preferred vector. For example, 256-bit vectors give 256 / 64
        // = 4 lanes, and 512-bit vectors give 8.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

        // Each pass handles stride adjacent columns, so 16 / stride passes cover all 16 columns.
        // With 4 lanes that is 4 passes over columns 0-3, 4-7, 8-11 and 12-15. input must hold at
        // least 43 * 16 = 688 longs, because the last load starts at 672. output must hold at
        // least 1024 longs, because the last store ends at 1008 + 15.
        for (int i = 0; i < 16 / stride; ++i) {
            LongVector src = LongVector.fromArray(SPECIES_PREFERRED, input, i * stride);
            LongVector tmp = src.lanewise(LSHR, 0);
            // Keeps only the low 43 bits, which are row 0. Without this mask, the low 21 bits of
            // row 1 would stay above bit 43.
            tmp = tmp.and((1L << 43) - 1);
            // Row r of a column starts at bit 43 * r. It is stored at 128 * (r % 8) + 16 * (r / 8
            // with its three bits reversed) + column. Row 0 lands at offset 0, row 1 at 128, and
            // row 8 at 64.
            tmp.intoArray(output, 0 + i * stride);

            tmp = src.lanewise(LSHR, 43);
            tmp = tmp.and((1L << 21) - 1);
            // The next word is loaded only after the top 21 bits of row 1 have been taken from the
            // current one. Row 1 covers bits 43-85: 21 bits from word 0 and 22 bits from word 1.
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 16 + i * stride);
            // The next word is masked to its low 22 bits before shifting left by 21. Without the
            // mask, row 2's bits would land above bit 43 of row 1.
            tmp = tmp.or(src.and((1L << 22) - 1).lanewise(LSHL, 21));
            tmp.intoArray(output, 128 + i * stride);

            tmp = src.lanewise(LSHR, 22);
            tmp = tmp.and((1L << 42) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and((1L << 1) - 1).lanewise(LSHL, 42));
            tmp.intoArray(output, 256 + i * stride);

            // Row 3 starts at bit 129 = 2 * 64 + 1, so it lies wholly inside word 2 at shift 1. No
            // second word is needed. The in-word start moves up one bit every three rows: 0, 1, 2,
            // ... up to 21 for row 63.
            tmp = src.lanewise(LSHR, 1);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 384 + i * stride);

            tmp = src.lanewise(LSHR, 44);
            tmp = tmp.and((1L << 20) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 48 + i * stride);
            tmp = tmp.or(src.and((1L << 23) - 1).lanewise(LSHL, 20));
            tmp.intoArray(output, 512 + i * stride);

            tmp = src.lanewise(LSHR, 23);
            tmp = tmp.and((1L << 41) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and((1L << 2) - 1).lanewise(LSHL, 41));
            tmp.intoArray(output, 640 + i * stride);

            tmp = src.lanewise(LSHR, 2);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 768 + i * stride);

            tmp = src.lanewise(LSHR, 45);
            tmp = tmp.and((1L << 19) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 80 + i * stride);
            tmp = tmp.or(src.and((1L << 24) - 1).lanewise(LSHL, 19));
            tmp.intoArray(output, 896 + i * stride);

            tmp = src.lanewise(LSHR, 24);
            tmp = tmp.and((1L << 40) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and((1L << 3) - 1).lanewise(LSHL, 40));
            // Row 8 begins a new group of eight rows. The three bits of 8 / 8 = 1 reversed give 4,
            // so its base is 16 * 4 = 64.
            tmp.intoArray(output, 64 + i * stride);

            tmp = src.lanewise(LSHR, 3);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 192 + i * stride);

            tmp = src.lanewise(LSHR, 46);
            tmp = tmp.and((1L << 18) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 112 + i * stride);
            tmp = tmp.or(src.and((1L << 25) - 1).lanewise(LSHL, 18));
            tmp.intoArray(output, 320 + i * stride);

            tmp = src.lanewise(LSHR, 25);
            tmp = tmp.and((1L << 39) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and((1L << 4) - 1).lanewise(LSHL, 39));
            tmp.intoArray(output, 448 + i * stride);

            tmp = src.lanewise(LSHR, 4);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 576 + i * stride);

            tmp = src.lanewise(LSHR, 47);
            tmp = tmp.and((1L << 17) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 144 + i * stride);
            tmp = tmp.or(src.and((1L << 26) - 1).lanewise(LSHL, 17));
            tmp.intoArray(output, 704 + i * stride);

            tmp = src.lanewise(LSHR, 26);
            tmp = tmp.and((1L << 38) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and((1L << 5) - 1).lanewise(LSHL, 38));
            tmp.intoArray(output, 832 + i * stride);

            tmp = src.lanewise(LSHR, 5);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 960 + i * stride);

            tmp = src.lanewise(LSHR, 48);
            tmp = tmp.and((1L << 16) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 176 + i * stride);
            tmp = tmp.or(src.and((1L << 27) - 1).lanewise(LSHL, 16));
            // Row 16 gives 16 / 8 = 2. Its bits reversed stay 2, so its base is 32.
            tmp.intoArray(output, 32 + i * stride);

            tmp = src.lanewise(LSHR, 27);
            tmp = tmp.and((1L << 37) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and((1L << 6) - 1).lanewise(LSHL, 37));
            tmp.intoArray(output, 160 + i * stride);

            tmp = src.lanewise(LSHR, 6);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 288 + i * stride);

            tmp = src.lanewise(LSHR, 49);
            tmp = tmp.and((1L << 15) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 208 + i * stride);
            tmp = tmp.or(src.and((1L << 28) - 1).lanewise(LSHL, 15));
            tmp.intoArray(output, 416 + i * stride);

            tmp = src.lanewise(LSHR, 28);
            tmp = tmp.and((1L << 36) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and((1L << 7) - 1).lanewise(LSHL, 36));
            tmp.intoArray(output, 544 + i * stride);

            tmp = src.lanewise(LSHR, 7);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 672 + i * stride);

            tmp = src.lanewise(LSHR, 50);
            tmp = tmp.and((1L << 14) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 240 + i * stride);
            tmp = tmp.or(src.and((1L << 29) - 1).lanewise(LSHL, 14));
            tmp.intoArray(output, 800 + i * stride);

            tmp = src.lanewise(LSHR, 29);
            tmp = tmp.and((1L << 35) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and((1L << 8) - 1).lanewise(LSHL, 35));
            tmp.intoArray(output, 928 + i * stride);

            tmp = src.lanewise(LSHR, 8);
            tmp = tmp.and((1L << 43) - 1);
            // Row 24 gives 24 / 8 = 3. Its bits reversed give 6, so its base is 96.
            tmp.intoArray(output, 96 + i * stride);

            tmp = src.lanewise(LSHR, 51);
            tmp = tmp.and((1L << 13) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 272 + i * stride);
            tmp = tmp.or(src.and((1L << 30) - 1).lanewise(LSHL, 13));
            tmp.intoArray(output, 224 + i * stride);

            tmp = src.lanewise(LSHR, 30);
            tmp = tmp.and((1L << 34) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and((1L << 9) - 1).lanewise(LSHL, 34));
            tmp.intoArray(output, 352 + i * stride);

            tmp = src.lanewise(LSHR, 9);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 480 + i * stride);

            tmp = src.lanewise(LSHR, 52);
            tmp = tmp.and((1L << 12) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 304 + i * stride);
            tmp = tmp.or(src.and((1L << 31) - 1).lanewise(LSHL, 12));
            tmp.intoArray(output, 608 + i * stride);

            tmp = src.lanewise(LSHR, 31);
            tmp = tmp.and((1L << 33) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and((1L << 10) - 1).lanewise(LSHL, 33));
            tmp.intoArray(output, 736 + i * stride);

            tmp = src.lanewise(LSHR, 10);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 864 + i * stride);

            tmp = src.lanewise(LSHR, 53);
            tmp = tmp.and((1L << 11) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 336 + i * stride);
            tmp = tmp.or(src.and((1L << 32) - 1).lanewise(LSHL, 11));
            tmp.intoArray(output, 992 + i * stride);

            // Row 32 starts at bit 1376 = 21 * 64 + 32. It takes 32 bits from word 21 and 11 bits
            // from word 22.
            tmp = src.lanewise(LSHR, 32);
            tmp = tmp.and((1L << 32) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and((1L << 11) - 1).lanewise(LSHL, 32));
            // Row 32 gives 32 / 8 = 4. Its bits reversed give 1, so rows 32-39 start at base 16.
            tmp.intoArray(output, 16 + i * stride);

            tmp = src.lanewise(LSHR, 11);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 144 + i * stride);

            tmp = src.lanewise(LSHR, 54);
            tmp = tmp.and((1L << 10) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 368 + i * stride);
            tmp = tmp.or(src.and((1L << 33) - 1).lanewise(LSHL, 10));
            tmp.intoArray(output, 272 + i * stride);

            tmp = src.lanewise(LSHR, 33);
            tmp = tmp.and((1L << 31) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and((1L << 12) - 1).lanewise(LSHL, 31));
            tmp.intoArray(output, 400 + i * stride);

            tmp = src.lanewise(LSHR, 12);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 528 + i * stride);

            tmp = src.lanewise(LSHR, 55);
            tmp = tmp.and((1L << 9) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 400 + i * stride);
            tmp = tmp.or(src.and((1L << 34) - 1).lanewise(LSHL, 9));
            tmp.intoArray(output, 656 + i * stride);

            tmp = src.lanewise(LSHR, 34);
            tmp = tmp.and((1L << 30) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 416 + i * stride);
            tmp = tmp.or(src.and((1L << 13) - 1).lanewise(LSHL, 30));
            tmp.intoArray(output, 784 + i * stride);

            tmp = src.lanewise(LSHR, 13);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 912 + i * stride);

            tmp = src.lanewise(LSHR, 56);
            tmp = tmp.and((1L << 8) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 432 + i * stride);
            tmp = tmp.or(src.and((1L << 35) - 1).lanewise(LSHL, 8));
            tmp.intoArray(output, 80 + i * stride);

            tmp = src.lanewise(LSHR, 35);
            tmp = tmp.and((1L << 29) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and((1L << 14) - 1).lanewise(LSHL, 29));
            tmp.intoArray(output, 208 + i * stride);

            tmp = src.lanewise(LSHR, 14);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 336 + i * stride);

            tmp = src.lanewise(LSHR, 57);
            tmp = tmp.and((1L << 7) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 464 + i * stride);
            tmp = tmp.or(src.and((1L << 36) - 1).lanewise(LSHL, 7));
            // Row 43 is stored at 128 * 3 + 16 * 5 = 464. This equals the input offset loaded just
            // above only by coincidence of the numbers.
            tmp.intoArray(output, 464 + i * stride);

            tmp = src.lanewise(LSHR, 36);
            tmp = tmp.and((1L << 28) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 480 + i * stride);
            tmp = tmp.or(src.and((1L << 15) - 1).lanewise(LSHL, 28));
            tmp.intoArray(output, 592 + i * stride);

            tmp = src.lanewise(LSHR, 15);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 720 + i * stride);

            tmp = src.lanewise(LSHR, 58);
            tmp = tmp.and((1L << 6) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 496 + i * stride);
            tmp = tmp.or(src.and((1L << 37) - 1).lanewise(LSHL, 6));
            tmp.intoArray(output, 848 + i * stride);

            tmp = src.lanewise(LSHR, 37);
            tmp = tmp.and((1L << 27) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and((1L << 16) - 1).lanewise(LSHL, 27));
            tmp.intoArray(output, 976 + i * stride);

            tmp = src.lanewise(LSHR, 16);
            tmp = tmp.and((1L << 43) - 1);
            // Row 48 gives 48 / 8 = 6. Its bits reversed give 3, so its base is 48.
            tmp.intoArray(output, 48 + i * stride);

            tmp = src.lanewise(LSHR, 59);
            tmp = tmp.and((1L << 5) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 528 + i * stride);
            tmp = tmp.or(src.and((1L << 38) - 1).lanewise(LSHL, 5));
            tmp.intoArray(output, 176 + i * stride);

            tmp = src.lanewise(LSHR, 38);
            tmp = tmp.and((1L << 26) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 544 + i * stride);
            tmp = tmp.or(src.and((1L << 17) - 1).lanewise(LSHL, 26));
            tmp.intoArray(output, 304 + i * stride);

            tmp = src.lanewise(LSHR, 17);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 432 + i * stride);

            tmp = src.lanewise(LSHR, 60);
            tmp = tmp.and((1L << 4) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 560 + i * stride);
            tmp = tmp.or(src.and((1L << 39) - 1).lanewise(LSHL, 4));
            tmp.intoArray(output, 560 + i * stride);

            tmp = src.lanewise(LSHR, 39);
            tmp = tmp.and((1L << 25) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and((1L << 18) - 1).lanewise(LSHL, 25));
            tmp.intoArray(output, 688 + i * stride);

            tmp = src.lanewise(LSHR, 18);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 816 + i * stride);

            tmp = src.lanewise(LSHR, 61);
            tmp = tmp.and((1L << 3) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 592 + i * stride);
            tmp = tmp.or(src.and((1L << 40) - 1).lanewise(LSHL, 3));
            tmp.intoArray(output, 944 + i * stride);

            tmp = src.lanewise(LSHR, 40);
            tmp = tmp.and((1L << 24) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 608 + i * stride);
            tmp = tmp.or(src.and((1L << 19) - 1).lanewise(LSHL, 24));
            // Row 56 gives 56 / 8 = 7. Its bits reversed stay 7, so its base is 112.
            tmp.intoArray(output, 112 + i * stride);

            tmp = src.lanewise(LSHR, 19);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 240 + i * stride);

            tmp = src.lanewise(LSHR, 62);
            tmp = tmp.and((1L << 2) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 624 + i * stride);
            tmp = tmp.or(src.and((1L << 41) - 1).lanewise(LSHL, 2));
            tmp.intoArray(output, 368 + i * stride);

            tmp = src.lanewise(LSHR, 41);
            tmp = tmp.and((1L << 23) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and((1L << 20) - 1).lanewise(LSHL, 23));
            tmp.intoArray(output, 496 + i * stride);

            tmp = src.lanewise(LSHR, 20);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 624 + i * stride);

            // Only the top bit of word 41 belongs to row 61. The other 42 bits of row 61 come from
            // word 42.
            tmp = src.lanewise(LSHR, 63);
            tmp = tmp.and((1L << 1) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 656 + i * stride);
            tmp = tmp.or(src.and((1L << 42) - 1).lanewise(LSHL, 1));
            tmp.intoArray(output, 752 + i * stride);

            tmp = src.lanewise(LSHR, 42);
            tmp = tmp.and((1L << 22) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, 672 + i * stride);
            tmp = tmp.or(src.and((1L << 21) - 1).lanewise(LSHL, 22));
            tmp.intoArray(output, 880 + i * stride);

            // Row 63 ends at bit 64 * 43 = 2752, which is exactly the end of word 42. No bits are
            // left over, so the 64 rows of a column fill exactly 43 words. Every value written is
            // unsigned and below 2^43.
            tmp = src.lanewise(LSHR, 21);
            tmp = tmp.and((1L << 43) - 1);
            tmp.intoArray(output, 1008 + i * stride);

        }
    }

}
