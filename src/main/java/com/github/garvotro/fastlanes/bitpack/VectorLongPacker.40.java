package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Treats the 1024 inputs as 64 rows of 16 longs and packs each of the 16 columns on its own into
 * 45 words. Lanes never exchange bits. Word w of column c is stored at output[16 * w + c], so the
 * output is 45 rows of 16.
 */
public class VectorLongPacker {

    /**
     * Packs the 1024 values of {@code input}, each masked to its low 45 bits, into 720 longs of
     * {@code output}, working on lanes of the preferred vector species.
     */
    public static void pack45(long[] input, long[] output) {
        // Lanes per vector: a 256-bit species gives 32 * 8 / 64 = 4 lanes, and a 512-bit one gives
        // 8.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

        // Each pass packs stride adjacent columns. All 16 columns are covered only when the lane
        // count divides 16; with 4 lanes that is 4 passes over columns 0-3, 4-7, 8-11 and 12-15.
        for (int i = 0; i < 16 / stride; i++) {
            LongVector src;
            LongVector tmp;

            // Rows are consumed in this order: 0, 8, ..., 56, then 4, 12, ..., 60, then 2, ..., 6,
            // ..., 1, ..., 5, ..., 3, ..., 7, ... (row = offset / 16). Unpacking has to walk the
            // rows in the same order. fromArray throws IndexOutOfBoundsException when input holds
            // fewer than 1024 longs.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // The mask is 2^45 - 1. Higher bits, including the sign, are discarded, so a negative
            // or wider input does not survive a round trip.
            src = src.and(35184372088831L);
            tmp = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and(35184372088831L);
            // The second value starts at bit 45 of word 0. Only its low 19 bits fit, and the shift
            // drops the rest.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 45));
            // A short output array throws here or at a later store, after earlier words have
            // already been written.
            tmp.intoArray(output, 0 + i * stride);

            // The 45 - 19 = 26 high bits of the split value become the low bits of the next word.
            // This must run before src is reloaded, because the reload overwrites that value.
            tmp = src.lanewise(VectorOperators.LSHR, 19);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and(35184372088831L);
            // For example, the third value starts at bit 2 * 45 = 90, which is word 1 bit 26. It
            // spills 26 + 45 - 64 = 7 bits into word 2.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 16 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 38);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and(35184372088831L);
            // The fourth value lands at bit 135 = word 2 bit 7 and ends at bit 52 without crossing
            // a word. That is why a second load into the same word follows.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and(35184372088831L);
            // The value placed at bit 52 keeps 12 bits here. The next word starts with its
            // remaining 33 bits.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
            tmp.intoArray(output, 32 + i * stride);

            // The pattern repeats throughout: the right shift equals 64 minus the previous left
            // shift, and the next left shift equals 45 minus that right shift.
            tmp = src.lanewise(VectorOperators.LSHR, 12);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 33));
            tmp.intoArray(output, 48 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 31);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 59));
            tmp.intoArray(output, 64 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 5);
            // Row 4 is the ninth value of the stream. It starts at bit 8 * 45 = 360 = word 5 bit
            // 40, so the bit cursor runs on across the jump in row order.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
            tmp.intoArray(output, 80 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 96 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 43);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 47));
            tmp.intoArray(output, 112 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 17);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 128 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 36);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
            tmp.intoArray(output, 144 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 10);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 35));
            tmp.intoArray(output, 160 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 29);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and(35184372088831L);
            // Only 3 bits of this value fit at bit 61, so the next word opens with a right shift
            // of 3.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 61));
            tmp.intoArray(output, 176 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 3);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
            tmp.intoArray(output, 192 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 22);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 208 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 41);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 49));
            tmp.intoArray(output, 224 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 15);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 240 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 34);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
            tmp.intoArray(output, 256 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 37));
            tmp.intoArray(output, 272 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 27);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and(35184372088831L);
            // At bit 63 just one bit of the value fits. The other 44 bits fill the start of the
            // next word.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 63));
            tmp.intoArray(output, 288 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(output, 304 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 20);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 320 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 39);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 51));
            tmp.intoArray(output, 336 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 13);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 352 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 32);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
            tmp.intoArray(output, 368 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 6);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 39));
            tmp.intoArray(output, 384 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 25);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 400 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 44);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            src = src.and(35184372088831L);
            // The carry from the previous word is a single bit, so this value starts at bit 1.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
            tmp.intoArray(output, 416 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 18);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 432 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 37);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 53));
            tmp.intoArray(output, 448 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 11);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
            tmp.intoArray(output, 464 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 30);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
            tmp.intoArray(output, 480 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 41));
            tmp.intoArray(output, 496 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 23);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 512 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 42);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
            tmp.intoArray(output, 528 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 544 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 35);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 55));
            tmp.intoArray(output, 560 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 9);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(output, 576 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 28);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
            src = src.and(35184372088831L);
            // At bit 62 two bits fit, and the next word takes the remaining 43.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
            tmp.intoArray(output, 592 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 2);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 43));
            tmp.intoArray(output, 608 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 21);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 624 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 40);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
            tmp.intoArray(output, 640 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 14);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 656 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 33);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 57));
            tmp.intoArray(output, 672 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 7);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
            tmp.intoArray(output, 688 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 26);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
            src = src.and(35184372088831L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
            // The last value starts at bit 63 * 45 = 2835 = word 44 bit 19 and ends at bit 64
            // exactly. The 64 values fill 2880 bits, which is exactly 45 words with nothing left
            // over.
            tmp.intoArray(output, 704 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 45);
        }
    }
}
