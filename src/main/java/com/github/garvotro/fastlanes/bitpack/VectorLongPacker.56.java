package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit packing with the Java Vector API. Input and output are laid out as 16 independent columns,
 * with element c of row r at index 16*r + c. Each vector lane packs its own column, and lanes
 * never exchange bits. The incubator API needs the jdk.incubator.vector module at both compile
 * time and run time.
 */
public class VectorLongPacker {

    // Packs 1024 values, each masked to its low 63 bits, into 1008 output words. Every output word
    // holds the remaining high bits of the previous value followed by the low bits of the next one.
    public static void pack63(long[] in, long[] out) {
        // This is the number of 64-bit lanes in the preferred species; for example, 256-bit
        // vectors give 256 / 64 = 4 lanes. The input array needs at least 1024 elements and the
        // output at least 1008. A shorter array makes fromArray or intoArray throw
        // IndexOutOfBoundsException, and any words already stored stay in out. The input and
        // output must be different arrays, because out[16] is written by the second store while
        // in[16] is only read in the 32nd step.
        final int vecSize64 = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 64;
        // Each iteration handles vecSize64 adjacent columns. So 4 lanes give 16 / 4 = 4 iterations
        // and 8 lanes give 2. Together the iterations cover all 16 columns only when the lane
        // count divides 16.
        for (int vec_i = 0; vec_i < 16 / vecSize64; vec_i++) {
            // Rows are consumed in the order 0, 8, 16, ..., 56, then 4, 12, ..., 60, then 2, 10,
            // ..., 62, then 1, 9, ..., 63. These are input offsets 0, 128, ..., 896, 64, 192, and
            // so on. This order is part of the packed format, so anything reading out must follow
            // the same order.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 0 + vec_i * vecSize64);
            // Clearing bit 63 keeps it from overlapping the next value's low bit, which lands at
            // bit 63 of this same word. It also ensures the later right shifts carry only the
            // value's own 63 bits.
            src = src.and(Long.MAX_VALUE);
            LongVector t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 128 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            // Shifting left by 63 keeps only bit 0 of the second value. Its other 62 bits fall off
            // the top and are recovered by the right shift after the store.
            t = t.or(src.lanewise(VectorOperators.LSHL, 63));
            t.intoArray(out, 0 + vec_i * vecSize64);

            // The logical shift brings in zeros from the top. After shifting right by 1, the 62
            // remaining bits of the second value sit in bits 0..61, leaving bits 62..63 free for
            // the next value.
            src = src.lanewise(VectorOperators.LSHR, 1);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 256 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            // Worked step: out word 16 holds bits 1..62 of the row-8 value in its bits 0..61, and
            // bits 0..1 of the row-16 value in its bits 62..63. In general, the k-th store shifts
            // the incoming value left by 64 - k, and the right shift that follows it is by k. So
            // the carried part shrinks by one bit per step.
            t = t.or(src.lanewise(VectorOperators.LSHL, 62));
            // Output rows are 16 words apart, so the k-th store writes out[16 * (k - 1) + column].
            t.intoArray(out, 16 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 2);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 384 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 61));
            t.intoArray(out, 32 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 3);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 512 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 60));
            t.intoArray(out, 48 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 4);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 640 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 59));
            t.intoArray(out, 64 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 5);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 768 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 58));
            t.intoArray(out, 80 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 6);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 896 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 57));
            t.intoArray(out, 96 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 7);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 64 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 56));
            t.intoArray(out, 112 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 8);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 192 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 55));
            t.intoArray(out, 128 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 9);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 320 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 54));
            t.intoArray(out, 144 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 10);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 448 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 53));
            t.intoArray(out, 160 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 11);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 576 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 52));
            t.intoArray(out, 176 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 12);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 704 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 51));
            t.intoArray(out, 192 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 13);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 832 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 50));
            t.intoArray(out, 208 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 14);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 960 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 49));
            t.intoArray(out, 224 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 15);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 32 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 48));
            t.intoArray(out, 240 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 16);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 160 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 47));
            t.intoArray(out, 256 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 17);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 288 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 46));
            t.intoArray(out, 272 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 18);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 416 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 45));
            t.intoArray(out, 288 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 19);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 544 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 44));
            t.intoArray(out, 304 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 20);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 672 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 43));
            t.intoArray(out, 320 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 21);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 800 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 42));
            t.intoArray(out, 336 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 22);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 928 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 41));
            t.intoArray(out, 352 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 23);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 96 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 40));
            t.intoArray(out, 368 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 24);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 224 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 39));
            t.intoArray(out, 384 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 25);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 352 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 38));
            t.intoArray(out, 400 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 26);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 480 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 37));
            t.intoArray(out, 416 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 27);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 608 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 36));
            t.intoArray(out, 432 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 28);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 736 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 35));
            t.intoArray(out, 448 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 29);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 864 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 34));
            t.intoArray(out, 464 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 30);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 992 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 33));
            t.intoArray(out, 480 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 31);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 16 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            // Here both halves are 32 bits wide. Bits 31..62 of the row-62 value fill bits 0..31,
            // and bits 0..31 of the row-1 value fill bits 32..63.
            t = t.or(src.lanewise(VectorOperators.LSHL, 32));
            t.intoArray(out, 496 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 32);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 144 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 31));
            t.intoArray(out, 512 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 33);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 272 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 30));
            t.intoArray(out, 528 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 34);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 400 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 29));
            t.intoArray(out, 544 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 35);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 528 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 28));
            t.intoArray(out, 560 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 36);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 656 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 27));
            t.intoArray(out, 576 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 37);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 784 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 26));
            t.intoArray(out, 592 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 38);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 912 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 25));
            t.intoArray(out, 608 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 39);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 80 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 24));
            t.intoArray(out, 624 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 40);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 208 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 23));
            t.intoArray(out, 640 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 41);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 336 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 22));
            t.intoArray(out, 656 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 42);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 464 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 21));
            t.intoArray(out, 672 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 43);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 592 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 20));
            t.intoArray(out, 688 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 44);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 720 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 19));
            t.intoArray(out, 704 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 45);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 848 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 18));
            t.intoArray(out, 720 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 46);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 976 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 17));
            t.intoArray(out, 736 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 47);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 48 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 16));
            t.intoArray(out, 752 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 48);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 176 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 15));
            t.intoArray(out, 768 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 49);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 304 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 14));
            t.intoArray(out, 784 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 50);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 432 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 13));
            t.intoArray(out, 800 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 51);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 560 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 12));
            t.intoArray(out, 816 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 52);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 688 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 11));
            t.intoArray(out, 832 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 53);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 816 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 10));
            t.intoArray(out, 848 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 54);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 944 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 9));
            t.intoArray(out, 864 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 55);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 112 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 8));
            t.intoArray(out, 880 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 56);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 240 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 7));
            t.intoArray(out, 896 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 57);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 368 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 6));
            t.intoArray(out, 912 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 58);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 496 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 5));
            t.intoArray(out, 928 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 59);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 624 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 4));
            t.intoArray(out, 944 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 60);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 752 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 3));
            t.intoArray(out, 960 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 61);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 880 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            t = t.or(src.lanewise(VectorOperators.LSHL, 2));
            t.intoArray(out, 976 + vec_i * vecSize64);

            src = src.lanewise(VectorOperators.LSHR, 62);
            t = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 1008 + vec_i * vecSize64);
            src = src.and(Long.MAX_VALUE);
            // In the last store, the carry from the row-55 value is a single bit (its bit 62) in
            // bit 0. All 63 bits of the row-63 value fill bits 1..63.
            t = t.or(src.lanewise(VectorOperators.LSHL, 1));
            t.intoArray(out, 992 + vec_i * vecSize64);

            // 64 values of 63 bits make 4032 bits, which is exactly 63 words. This shift therefore
            // always leaves zero, and no partial word remains to store.
            src = src.lanewise(VectorOperators.LSHR, 63);

        }
    }
}
