package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Packs 64-bit values into 24-bit fields using vector operations.
 */
public class VectorLongPacker {

    /**
     * Packs exactly 1024 longs from input into 384 longs of output, keeping only the low 24 bits
     * of each value; higher bits, including the sign, are dropped. Both arrays are read as 16
     * interleaved lanes: input[16*r + l] is row r of lane l, and output[16*k + l] is packed word k
     * of lane l. Each lane gets 24 words, since 64 rows * 24 bits = 24 * 64 bits. Shorter arrays
     * make fromArray or intoArray throw IndexOutOfBoundsException, possibly after part of output
     * has been written.
     */
    public static void pack24(long[] input, long[] output) {
        // Number of long lanes in the preferred vector; a 256-bit species gives 256 / 64 = 4 and a
        // 512-bit species gives 8.
        final int strideFactor = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 64;
        int inOffset = 0;
        int outOffset = 0;
        LongVector in, out;

        // Each pass handles strideFactor adjacent lanes out of 16, so all 16 are covered exactly
        // only when the lane count divides 16. With 4 lanes the loop runs 4 times, at lane offsets
        // 0, 4, 8 and 12.
        for (int row = 0; row < 16 / strideFactor; row++) {
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 0);
            // Each value is masked to 24 bits before it is shifted, so its higher bits cannot
            // spill into the neighbouring field of the same word.
            out = in.and(0xffffffL);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 128);
            in = in.and(0xffffffL);
            // The bit layout repeats every 3 words, because 8 values * 24 bits = 3 * 64 bits. Word
            // 0 holds fields at bits 0, 24 and 48. Word 1 holds a 8-bit carry, then fields at 8,
            // 32 and 56. Word 2 holds a 16-bit carry, then fields at 16 and 40.
            out = out.or(in.lanewise(VectorOperators.LSHL, 24));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 256);
            in = in.and(0xffffffL);
            // Only the low 16 bits of this value fit at bits 48..63; the left shift discards the
            // rest, which is carried into the next word.
            out = out.or(in.lanewise(VectorOperators.LSHL, 48));
            out.intoArray(output, outOffset + 0);
            // Starts the next word with the remaining top 8 bits (24 - 16) of the same value,
            // taken from the masked copy still held in in.
            out = in.lanewise(VectorOperators.LSHR, 16);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 384);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 8));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 512);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 32));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 640);
            in = in.and(0xffffffL);
            // Only the low 8 bits of this value fit at bits 56..63; the top 16 bits are carried
            // into the next word.
            out = out.or(in.lanewise(VectorOperators.LSHL, 56));
            out.intoArray(output, outOffset + 16);
            // Carries the top 16 bits (24 - 8) of the previous value into bits 0..15.
            out = in.lanewise(VectorOperators.LSHR, 8);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 768);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 16));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 896);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 40));
            // The third word of the group ends exactly on a 64-bit boundary: 16 + 24 + 24 = 64.
            out.intoArray(output, outOffset + 32);
            // A 24-bit value shifted right by 24 is always zero, so this starts a fresh word with
            // nothing carried over.
            out = in.lanewise(VectorOperators.LSHR, 24);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 64);
            in = in.and(0xffffffL);
            // Input rows are taken in blocks of eight rows spaced 8 rows (128 longs) apart. The
            // blocks start at rows 0, 4, 2, 6, 1, 5, 3, 7, which are input offsets 0, 64, 32, 96,
            // 16, 80, 48 and 112. Reversing the packing requires reading rows back in this same
            // order.
            out = out.or(in.lanewise(VectorOperators.LSHL, 0));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 192);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 24));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 320);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 48));
            out.intoArray(output, outOffset + 48);
            out = in.lanewise(VectorOperators.LSHR, 16);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 448);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 8));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 576);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 32));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 704);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 56));
            out.intoArray(output, outOffset + 64);
            out = in.lanewise(VectorOperators.LSHR, 8);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 832);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 16));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 960);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 40));
            out.intoArray(output, outOffset + 80);
            out = in.lanewise(VectorOperators.LSHR, 24);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 32);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 0));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 160);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 24));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 288);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 48));
            out.intoArray(output, outOffset + 96);
            out = in.lanewise(VectorOperators.LSHR, 16);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 416);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 8));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 544);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 32));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 672);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 56));
            out.intoArray(output, outOffset + 112);
            out = in.lanewise(VectorOperators.LSHR, 8);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 800);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 16));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 928);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 40));
            out.intoArray(output, outOffset + 128);
            out = in.lanewise(VectorOperators.LSHR, 24);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 96);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 0));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 224);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 24));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 352);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 48));
            out.intoArray(output, outOffset + 144);
            out = in.lanewise(VectorOperators.LSHR, 16);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 480);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 8));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 608);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 32));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 736);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 56));
            out.intoArray(output, outOffset + 160);
            out = in.lanewise(VectorOperators.LSHR, 8);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 864);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 16));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 992);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 40));
            out.intoArray(output, outOffset + 176);
            out = in.lanewise(VectorOperators.LSHR, 24);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 16);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 0));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 144);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 24));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 272);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 48));
            out.intoArray(output, outOffset + 192);
            out = in.lanewise(VectorOperators.LSHR, 16);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 400);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 8));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 528);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 32));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 656);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 56));
            out.intoArray(output, outOffset + 208);
            out = in.lanewise(VectorOperators.LSHR, 8);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 784);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 16));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 912);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 40));
            out.intoArray(output, outOffset + 224);
            out = in.lanewise(VectorOperators.LSHR, 24);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 80);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 0));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 208);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 24));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 336);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 48));
            out.intoArray(output, outOffset + 240);
            out = in.lanewise(VectorOperators.LSHR, 16);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 464);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 8));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 592);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 32));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 720);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 56));
            out.intoArray(output, outOffset + 256);
            out = in.lanewise(VectorOperators.LSHR, 8);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 848);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 16));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 976);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 40));
            out.intoArray(output, outOffset + 272);
            out = in.lanewise(VectorOperators.LSHR, 24);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 48);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 0));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 176);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 24));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 304);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 48));
            out.intoArray(output, outOffset + 288);
            out = in.lanewise(VectorOperators.LSHR, 16);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 432);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 8));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 560);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 32));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 688);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 56));
            out.intoArray(output, outOffset + 304);
            out = in.lanewise(VectorOperators.LSHR, 8);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 816);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 16));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 944);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 40));
            out.intoArray(output, outOffset + 320);
            out = in.lanewise(VectorOperators.LSHR, 24);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 112);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 0));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 240);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 24));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 368);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 48));
            out.intoArray(output, outOffset + 336);
            out = in.lanewise(VectorOperators.LSHR, 16);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 496);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 8));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 624);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 32));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 752);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 56));
            out.intoArray(output, outOffset + 352);
            out = in.lanewise(VectorOperators.LSHR, 8);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 880);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 16));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset + 1008);
            in = in.and(0xffffffL);
            out = out.or(in.lanewise(VectorOperators.LSHL, 40));
            out.intoArray(output, outOffset + 368);
            out = in.lanewise(VectorOperators.LSHR, 24);

            // Both offsets advance by the lane count, not by 16, because each pass moves on to the
            // next lanes within every 16-long row. The row and word offsets added above stay
            // fixed.
            inOffset += strideFactor;
            outOffset += strideFactor;
        }
    }


}
