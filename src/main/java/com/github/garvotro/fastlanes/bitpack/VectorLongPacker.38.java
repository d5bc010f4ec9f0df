package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-packing kernels built on the incubating Vector API, so jdk.incubator.vector has to be added
 * as a module at both compile and run time.
 */
public class VectorLongPacker {

    // Packs 1024 values, each masked to its low 43 bits, into 688 longs using the preferred vector species.
    public static void pack43(long[] in, long[] out) {

        // Number of long lanes per vector: bits per vector divided by 64. A 256-bit species has 32
        // bytes, so 32 * 8 / 64 = 4 lanes.
        int vectorLength = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // The mask is 2^43 - 1, the low 43 bits set.
        LongVector mask = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 8796093022207L);
        // The block is 16 columns wide, and each pass packs vectorLength adjacent columns. With 4
        // lanes this runs 4 times, and with 8 lanes it runs twice. The lane count must divide 16:
        // if it exceeds 16, the division gives 0 and out is never written. A shorter in (under
        // 1024) or out (under 688) makes fromArray or intoArray throw partway through, after some
        // words are already stored.
        for (int lane = 0; lane < 16 / vectorLength; lane++) {
            // The input is 64 rows of 16 longs, with column c of row r at in[16 * r + c]. Rows are
            // consumed as 0, 8, ..., 56, then 4, 12, ..., 60, then the same stride from 2, 6, 1,
            // 5, 3 and 7, so row = 8 * j + base with base cycling 0, 4, 2, 6, 1, 5, 3, 7. This
            // sequence alone fixes where each row lands in the packed stream, so reading the
            // values back must walk the rows in the same order.
            LongVector tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 0 + lane * vectorLength);
            // Masking keeps bits above 43 of a wide or negative value from spilling into its
            // neighbours' bits. Values at or above 2^43 are silently truncated.
            tmp0 = tmp0.and(mask);
            // tmp1 accumulates the output word being built, and tmp0 holds the latest masked
            // value. The first value fills bits 0..42.
            LongVector tmp1 = tmp0;
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 128 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            // The second value starts at bit 43. Only its low 21 bits fit (43 + 21 = 64), and the
            // left shift drops the rest.
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 43));
            // Output words are 16 longs apart, so word k of column c goes to out[16 * k + c]. That
            // gives 43 words per column and 43 * 16 = 688 longs in total.
            tmp1.intoArray(out, 0 + lane * vectorLength);
            // The logical right shift by 64 - 43 = 21 recovers the 22 high bits that did not fit,
            // as bits 0..21 of the next word. This carry must be taken after the store and before
            // tmp0 is overwritten.
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 21);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 256 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            // Rule for every step: if a value was placed at shift s and only partly fit, 43 - (64
            // - s) of its bits carry over, and the next value is placed at that shift. Here 22
            // bits carried, so the shift is 22. The value then fits 42 bits, up to bit 63.
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 22));
            tmp1.intoArray(out, 16 + lane * vectorLength);
            // 64 - 22 = 42, so one bit of the third value carries into the next word.
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 42);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 384 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            // After one carried bit, a whole value fits at shift 1 (bits 1..43), so no store
            // happens between this value and the next one.
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 1));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 512 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            // The fifth value starts at bit 44, and its low 20 bits fill the word.
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 44));
            tmp1.intoArray(out, 32 + lane * vectorLength);
            // Every carry here is a logical shift, so the new word starts with zeros above the
            // carried bits and ORing in the next value cannot collide with stale bits.
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 20);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 640 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 23));
            tmp1.intoArray(out, 48 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 41);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 768 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 2));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 896 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 45));
            tmp1.intoArray(out, 64 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 19);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 64 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 24));
            tmp1.intoArray(out, 80 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 40);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 192 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 3));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 320 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 46));
            tmp1.intoArray(out, 96 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 18);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 448 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 25));
            tmp1.intoArray(out, 112 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 39);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 576 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 4));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 704 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 47));
            tmp1.intoArray(out, 128 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 17);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 832 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 26));
            tmp1.intoArray(out, 144 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 38);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 960 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 5));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 32 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 48));
            tmp1.intoArray(out, 160 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 16);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 160 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 27));
            tmp1.intoArray(out, 176 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 37);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 288 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 6));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 416 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 49));
            tmp1.intoArray(out, 192 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 15);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 544 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 28));
            tmp1.intoArray(out, 208 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 36);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 672 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 7));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 800 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 50));
            tmp1.intoArray(out, 224 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 14);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 928 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 29));
            tmp1.intoArray(out, 240 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 35);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 96 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 8));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 224 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 51));
            tmp1.intoArray(out, 256 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 13);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 352 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 30));
            tmp1.intoArray(out, 272 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 34);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 480 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 9));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 608 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 52));
            tmp1.intoArray(out, 288 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 12);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 736 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 31));
            tmp1.intoArray(out, 304 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 33);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 864 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 10));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 992 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 53));
            tmp1.intoArray(out, 320 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 11);
            // Each "word full" step follows the same pattern: shift = bits already in the word,
            // store, then keep the remainder with a right shift of 64 - shift. The shifts drift by
            // 1 per two-value word (1, 2, ..., 21 for the first value of such words), which is why
            // the numbers climb steadily.
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 16 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 32));
            tmp1.intoArray(out, 336 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 32);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 144 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 11));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 272 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 54));
            tmp1.intoArray(out, 352 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 10);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 400 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 33));
            tmp1.intoArray(out, 368 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 31);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 528 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 12));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 656 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 55));
            tmp1.intoArray(out, 384 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 9);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 784 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 34));
            tmp1.intoArray(out, 400 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 30);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 912 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 13));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 80 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 56));
            tmp1.intoArray(out, 416 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 8);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 208 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 35));
            tmp1.intoArray(out, 432 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 29);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 336 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 14));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 464 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 57));
            tmp1.intoArray(out, 448 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 7);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 592 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 36));
            tmp1.intoArray(out, 464 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 28);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 720 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 15));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 848 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 58));
            tmp1.intoArray(out, 480 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 6);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 976 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 37));
            tmp1.intoArray(out, 496 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 27);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 48 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 16));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 176 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 59));
            tmp1.intoArray(out, 512 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 5);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 304 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 38));
            tmp1.intoArray(out, 528 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 26);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 432 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 17));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 560 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 60));
            tmp1.intoArray(out, 544 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 4);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 688 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 39));
            tmp1.intoArray(out, 560 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 25);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 816 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 18));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 944 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 61));
            tmp1.intoArray(out, 576 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 3);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 112 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 40));
            tmp1.intoArray(out, 592 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 24);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 240 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 19));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 368 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 62));
            tmp1.intoArray(out, 608 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 2);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 496 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 41));
            tmp1.intoArray(out, 624 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 23);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 624 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 20));
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 752 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 63));
            tmp1.intoArray(out, 640 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 1);
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 880 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 42));
            tmp1.intoArray(out, 656 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 22);
            // This is the 64th and last row of the column (row 63), completing base 7 of the
            // traversal order.
            tmp0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 1008 + lane * vectorLength);
            tmp0 = tmp0.and(mask);
            // The 21 carried bits plus this 43-bit value total exactly 64. So the 43rd word ends
            // flush: 64 values * 43 bits = 2752 bits = 43 * 64, with no padding in any column.
            tmp1 = tmp1.or(tmp0.lanewise(VectorOperators.LSHL, 21));
            tmp1.intoArray(out, 672 + lane * vectorLength);
            tmp1 = tmp0.lanewise(VectorOperators.LSHR, 43);
        }

    }
}
