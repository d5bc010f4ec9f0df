package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-packs fixed-width values with the Vector API, so each SIMD lane packs its own column of
 * values independently of the others.
 */
public class VectorLongPacker {

    /**
     * Packs 1024 values of 49 bits each from {@code input} into 784 longs of {@code output},
     * interleaved across 16 lanes.
     *
     * @param input  values to pack
     * @param output packed words
     */
    public static void pack49(long[] input, long[] output) {
        // The lane count depends on the running hardware. The packed layout does not: lane j of
        // iteration loop always handles column loop * _step + j.
        var species = LongVector.SPECIES_PREFERRED;
        // This is the number of longs per vector. For example, a 256-bit vector gives 256 / 64 = 4
        // lanes, so the loop runs 16 / 4 = 4 times. The lane count must divide 16, or some of the
        // 16 columns are skipped.
        var _step = species.vectorByteSize() * Byte.SIZE / Long.SIZE;
        // Each iteration packs _step of the 16 columns. Column c takes the 64 inputs at c + 16 *
        // row and writes the 49 words at c + 16 * k. That fills output[0..783] (49 * 16 = 784),
        // and every position is written once. Input must hold at least 1024 longs and output at
        // least 784, or fromArray/intoArray throw IndexOutOfBoundsException.
        for (var loop = 0; loop < 16 / _step; ++loop) {
            // 562949953421311 is 2^49 - 1, which keeps the low 49 bits. Without the mask, a value
            // with higher bits set would be ORed into the next value's bit field.
            var mask = LongVector.broadcast(species, 562949953421311L);
            // The first value of a column takes bits 0..48 of that column's first output word.
            var iv = LongVector.fromArray(species, input, 0 + loop * _step);
            iv = iv.and(mask);
            var tmp = iv;

            iv = LongVector.fromArray(species, input, 128 + loop * _step);
            iv = iv.and(mask);
            // The next value starts at bit 49, so only its low 15 bits fit. LSHL drops the other
            // 34 bits, and the next step recovers them from iv.
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 49));
            tmp.intoArray(output, 0 + loop * _step);

            // This is the carry pattern used in every step. Shifting right by 64 minus the last
            // left shift (here 64 - 49 = 15) brings down the 34 bits that did not fit. The next
            // value then goes in at bit 34, and its low 30 bits fill the word up to bit 63.
            tmp = iv.lanewise(VectorOperators.LSHR, 15);
            iv = LongVector.fromArray(species, input, 256 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 34));
            tmp.intoArray(output, 16 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 30);
            iv = LongVector.fromArray(species, input, 384 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 32 + loop * _step);

            // Only 49 - 45 = 4 bits carry over here. That leaves room for a whole value at bit 4
            // (bits 4..52) plus the low 11 bits of another value at bit 53, so two loads go into
            // this single word.
            tmp = iv.lanewise(VectorOperators.LSHR, 45);
            iv = LongVector.fromArray(species, input, 512 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 4));
            iv = LongVector.fromArray(species, input, 640 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 53));
            tmp.intoArray(output, 48 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 11);
            iv = LongVector.fromArray(species, input, 768 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 38));
            tmp.intoArray(output, 64 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 26);
            iv = LongVector.fromArray(species, input, 896 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 80 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 41);
            // Source rows are not read in order. Each run of eight loads steps by 128, and the
            // runs start at 0, 64, 32, 96, 16, 80, 48, 112 (plus the column). Together these cover
            // all 64 rows of 16 exactly once. An unpacker has to read them back in the same order.
            iv = LongVector.fromArray(species, input, 64 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 8));
            iv = LongVector.fromArray(species, input, 192 + loop * _step);
            iv = iv.and(mask);
            // The left shifts repeat every 64 bits of output, so positions advance by 49 mod 64.
            // 57 follows 8 because 8 + 49 = 57.
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 57));
            tmp.intoArray(output, 96 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 7);
            iv = LongVector.fromArray(species, input, 320 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 42));
            tmp.intoArray(output, 112 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 22);
            iv = LongVector.fromArray(species, input, 448 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 128 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 37);
            iv = LongVector.fromArray(species, input, 576 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 12));
            iv = LongVector.fromArray(species, input, 704 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 61));
            tmp.intoArray(output, 144 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 3);
            iv = LongVector.fromArray(species, input, 832 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 46));
            tmp.intoArray(output, 160 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 18);
            iv = LongVector.fromArray(species, input, 960 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 176 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 33);
            // The third group of rows starts at offset 32.
            iv = LongVector.fromArray(species, input, 32 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 192 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 48);
            iv = LongVector.fromArray(species, input, 160 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 1));
            iv = LongVector.fromArray(species, input, 288 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 50));
            tmp.intoArray(output, 208 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 14);
            iv = LongVector.fromArray(species, input, 416 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 35));
            tmp.intoArray(output, 224 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 29);
            iv = LongVector.fromArray(species, input, 544 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 240 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 44);
            iv = LongVector.fromArray(species, input, 672 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 5));
            iv = LongVector.fromArray(species, input, 800 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 54));
            tmp.intoArray(output, 256 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 10);
            iv = LongVector.fromArray(species, input, 928 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 39));
            tmp.intoArray(output, 272 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 25);
            iv = LongVector.fromArray(species, input, 96 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 288 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 40);
            iv = LongVector.fromArray(species, input, 224 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 9));
            iv = LongVector.fromArray(species, input, 352 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 58));
            tmp.intoArray(output, 304 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 6);
            iv = LongVector.fromArray(species, input, 480 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 43));
            tmp.intoArray(output, 320 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 21);
            iv = LongVector.fromArray(species, input, 608 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 336 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 36);
            iv = LongVector.fromArray(species, input, 736 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 13));
            iv = LongVector.fromArray(species, input, 864 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 62));
            tmp.intoArray(output, 352 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 2);
            iv = LongVector.fromArray(species, input, 992 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 47));
            tmp.intoArray(output, 368 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 17);
            // The fifth group of rows starts at offset 16.
            iv = LongVector.fromArray(species, input, 16 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 384 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 32);
            iv = LongVector.fromArray(species, input, 144 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 400 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 47);
            iv = LongVector.fromArray(species, input, 272 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 2));
            iv = LongVector.fromArray(species, input, 400 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 51));
            tmp.intoArray(output, 416 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 13);
            iv = LongVector.fromArray(species, input, 528 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(output, 432 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 28);
            iv = LongVector.fromArray(species, input, 656 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 448 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 43);
            iv = LongVector.fromArray(species, input, 784 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 6));
            iv = LongVector.fromArray(species, input, 912 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 55));
            tmp.intoArray(output, 464 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 9);
            iv = LongVector.fromArray(species, input, 80 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 40));
            tmp.intoArray(output, 480 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 24);
            iv = LongVector.fromArray(species, input, 208 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 496 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 39);
            iv = LongVector.fromArray(species, input, 336 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 10));
            iv = LongVector.fromArray(species, input, 464 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 59));
            tmp.intoArray(output, 512 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 5);
            iv = LongVector.fromArray(species, input, 592 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(output, 528 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 20);
            iv = LongVector.fromArray(species, input, 720 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 544 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 35);
            iv = LongVector.fromArray(species, input, 848 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 14));
            iv = LongVector.fromArray(species, input, 976 + loop * _step);
            iv = iv.and(mask);
            // At shift 63 only the lowest bit of this value fits in the word. The LSHR by 1 below
            // carries the remaining 48 bits into the next word.
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 63));
            tmp.intoArray(output, 560 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 1);
            // The seventh group of rows starts at offset 48. The 48 bits carried from input 976
            // fill bits 0..47, so this value begins at bit 48.
            iv = LongVector.fromArray(species, input, 48 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 48));
            tmp.intoArray(output, 576 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 16);
            iv = LongVector.fromArray(species, input, 176 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 33));
            tmp.intoArray(output, 592 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 31);
            iv = LongVector.fromArray(species, input, 304 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 608 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 46);
            iv = LongVector.fromArray(species, input, 432 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 3));
            iv = LongVector.fromArray(species, input, 560 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 52));
            tmp.intoArray(output, 624 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 12);
            iv = LongVector.fromArray(species, input, 688 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 37));
            tmp.intoArray(output, 640 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 27);
            iv = LongVector.fromArray(species, input, 816 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 656 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 42);
            iv = LongVector.fromArray(species, input, 944 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 7));
            // This word mixes the last row of one group (944) with the first row of the next group
            // (112).
            iv = LongVector.fromArray(species, input, 112 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 56));
            tmp.intoArray(output, 672 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 8);
            iv = LongVector.fromArray(species, input, 240 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 41));
            tmp.intoArray(output, 688 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 23);
            iv = LongVector.fromArray(species, input, 368 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 704 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 38);
            iv = LongVector.fromArray(species, input, 496 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 11));
            iv = LongVector.fromArray(species, input, 624 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 60));
            tmp.intoArray(output, 720 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 4);
            iv = LongVector.fromArray(species, input, 752 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 45));
            tmp.intoArray(output, 736 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 19);
            iv = LongVector.fromArray(species, input, 880 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 752 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 34);
            // The last value of the column starts at bit 15, after the 34 - 19 = 15 carried bits.
            // Since 15 + 49 = 64, it ends exactly at bit 63 of word 768, and no bits are left
            // over.
            iv = LongVector.fromArray(species, input, 1008 + loop * _step);
            iv = iv.and(mask);
            tmp = tmp.or(iv.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 768 + loop * _step);

            tmp = iv.lanewise(VectorOperators.LSHR, 49);
        }
    }
}
