package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Packs fixed-size blocks of longs with the incubating Vector API, so the jdk.incubator.vector
 * module must be added at compile and run time.
 */
public class VectorLongPacker {

    /**
     * Packs 1024 longs, each masked to its low 59 bits, into 944 output longs
     * using preferred-species vectors.
     */
    public static void pack59(long[] in, long[] out) {
        // The lane count comes from the preferred species, so the same code serves 1, 2, 4 or 8
        // lanes. For example, 32 bytes gives 256 bits, which gives an inStride of 4 longs.
        final int inByteSize = LongVector.SPECIES_PREFERRED.vectorByteSize();
        final int inBitWidth = inByteSize * Byte.SIZE;
        final int inStride = inBitWidth / 64;
        // The 1024 inputs are read as 64 blocks of 16 longs, and lane column c of block b is
        // in[16*b + c]. Each pass handles inStride adjacent columns, so 16 / inStride passes cover
        // all 16: 4 passes with 4 lanes, 16 passes with 1 lane.
        for (int i = 0; i < 1024 / 64 / inStride; i++) {
            // row 0
            LongVector v =
                    LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 0 + i * inStride)
                            .and(576460752303423487L);
            // Every load is ANDed with 2^59 - 1, which clears bits 59..63. Without that, stray
            // high bits would be ORed into the next field. Row 0 then starts the first output word
            // at bit 0.
            LongVector tmp = v;

            // row 1
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 128 + i * inStride)
                    .and(576460752303423487L);
            // LSHL drops whatever passes bit 63, so only row 1's low 5 bits land in bits 59..63.
            // Its other 54 bits come back through the LSHR after the store. From row to row the
            // left shift falls by 5 (mod 64), and each right shift is 64 minus it.
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 59));
            // Output word k of column c goes to out[16*k + c], which is why store offsets step by
            // 16. 59 words * 16 = 944, so out needs at least 944 elements and in at least 1024.
            // Otherwise fromArray or intoArray throws IndexOutOfBoundsException.
            tmp.intoArray(out, 0 + i * inStride);
            // This must follow the store, because it replaces tmp with row 1's upper 54 bits, now
            // at bit 0, to begin the next word.
            tmp = v.lanewise(VectorOperators.LSHR, 5);

            // row 2
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 256 + i * inStride)
                    .and(576460752303423487L);
            // Row 1 left 54 bits, so row 2 starts at bit 54. Its low 10 bits fill the word and its
            // top 49 bits carry over.
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 54));
            tmp.intoArray(out, 16 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 10);

            // row 3
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 384 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 49));
            tmp.intoArray(out, 32 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 15);

            // row 4
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 512 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(out, 48 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 20);

            // row 5
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 640 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 39));
            tmp.intoArray(out, 64 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 25);

            // row 6
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 768 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 34));
            tmp.intoArray(out, 80 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 30);

            // row 7
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 896 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(out, 96 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 35);

            // row 8
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 64 + i * inStride)
                    .and(576460752303423487L);
            // Blocks are not read in ascending order. The sequence is 0, 128, ..., 896, then 64 +
            // 128n, 32 + 128n, 96 + 128n, 16 + 128n, 80 + 128n, 48 + 128n, and 112 + 128n. Each of
            // the 64 block offsets is used exactly once. This order decides which packed field
            // holds which input, so the same sequence is needed to map fields back to inputs.
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(out, 112 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 40);

            // row 9
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 192 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(out, 128 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 45);

            // row 10
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 320 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(out, 144 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 50);

            // row 11
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 448 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(out, 160 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 55);

            // row 12
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 576 + i * inStride)
                    .and(576460752303423487L);
            // There is no store here. Row 11 left 4 bits, and row 12 fits whole in bits 4..62, so
            // the word holds 63 bits and still needs one more.
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 4));

            // row 13
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 704 + i * inStride)
                    .and(576460752303423487L);
            // A shift of 63 keeps only row 13's lowest bit, which completes the word at bit 63.
            // The remaining 58 bits carry over.
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 63));
            tmp.intoArray(out, 176 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 1);

            // row 14
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 832 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 58));
            tmp.intoArray(out, 192 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 6);

            // row 15
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 960 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 53));
            tmp.intoArray(out, 208 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 11);

            // row 16
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 32 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 48));
            tmp.intoArray(out, 224 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 16);

            // row 17
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 160 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 43));
            tmp.intoArray(out, 240 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 21);

            // row 18
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 288 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 38));
            tmp.intoArray(out, 256 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 26);

            // row 19
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 416 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 33));
            tmp.intoArray(out, 272 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 31);

            // row 20
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 544 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(out, 288 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 36);

            // row 21
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 672 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(out, 304 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 41);

            // row 22
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 800 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(out, 320 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 46);

            // row 23
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 928 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(out, 336 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 51);

            // row 24
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 96 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(out, 352 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 56);

            // row 25
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 224 + i * inStride)
                    .and(576460752303423487L);
            // This is the same pattern as row 12. Three leftover bits plus row 25's 59 bits fill
            // bits 0..61, so no store happens until row 26.
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 3));

            // row 26
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 352 + i * inStride)
                    .and(576460752303423487L);
            // A shift of 62 places row 26's low 2 bits in bits 62..63.
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 62));
            tmp.intoArray(out, 368 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 2);

            // row 27
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 480 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 57));
            tmp.intoArray(out, 384 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 7);

            // row 28
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 608 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 52));
            tmp.intoArray(out, 400 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 12);

            // row 29
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 736 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 47));
            tmp.intoArray(out, 416 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 17);

            // row 30
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 864 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 42));
            tmp.intoArray(out, 432 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 22);

            // row 31
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 992 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 37));
            tmp.intoArray(out, 448 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 27);

            // row 32
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 16 + i * inStride)
                    .and(576460752303423487L);
            // This is the midpoint of the cycle. Row 32 splits evenly, with 32 bits into this word
            // and 32 carried.
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(out, 464 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 32);

            // row 33
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 144 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(out, 480 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 37);

            // row 34
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 272 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(out, 496 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 42);

            // row 35
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 400 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(out, 512 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 47);

            // row 36
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 528 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(out, 528 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 52);

            // row 37
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 656 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(out, 544 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 57);

            // row 38
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 784 + i * inStride)
                    .and(576460752303423487L);
            // Two leftover bits plus row 38 fill bits 0..60, so the word is stored only after row
            // 39 adds bits 61..63.
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 2));

            // row 39
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 912 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 61));
            tmp.intoArray(out, 560 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 3);

            // row 40
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 80 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 56));
            tmp.intoArray(out, 576 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 8);

            // row 41
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 208 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 51));
            tmp.intoArray(out, 592 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 13);

            // row 42
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 336 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 46));
            tmp.intoArray(out, 608 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 18);

            // row 43
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 464 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 41));
            tmp.intoArray(out, 624 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 23);

            // row 44
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 592 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(out, 640 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 28);

            // row 45
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 720 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(out, 656 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 33);

            // row 46
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 848 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(out, 672 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 38);

            // row 47
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 976 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(out, 688 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 43);

            // row 48
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 48 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(out, 704 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 48);

            // row 49
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 176 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(out, 720 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 53);

            // row 50
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 304 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(out, 736 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 58);

            // row 51
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 432 + i * inStride)
                    .and(576460752303423487L);
            // One leftover bit plus row 51 fill bits 0..59, so the word is stored only after row
            // 52 adds bits 60..63.
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 1));

            // row 52
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 560 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 60));
            tmp.intoArray(out, 752 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 4);

            // row 53
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 688 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 55));
            tmp.intoArray(out, 768 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 9);

            // row 54
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 816 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 50));
            tmp.intoArray(out, 784 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 14);

            // row 55
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 944 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 45));
            tmp.intoArray(out, 800 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 19);

            // row 56
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 112 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 40));
            tmp.intoArray(out, 816 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 24);

            // row 57
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 240 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 35));
            tmp.intoArray(out, 832 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 29);

            // row 58
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 368 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(out, 848 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 34);

            // row 59
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 496 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(out, 864 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 39);

            // row 60
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 624 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(out, 880 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 44);

            // row 61
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 752 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(out, 896 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 49);

            // row 62
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 880 + i * inStride)
                    .and(576460752303423487L);
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(out, 912 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 54);

            // row 63
            v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 1008 + i * inStride)
                    .and(576460752303423487L);
            // Row 62 left 5 bits, and 5 + 59 = 64, so row 63 ends exactly at a word boundary. In
            // total, 64 rows * 59 bits = 3776 bits = 59 words, at out offsets 0 to 928.
            tmp = tmp.or(v.lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(out, 928 + i * inStride);
            tmp = v.lanewise(VectorOperators.LSHR, 59);
        }
    }
}
