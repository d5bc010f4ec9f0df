package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Uses the incubating Vector API, so the JVM must be started with the jdk.incubator.vector module
 * added. The class holds no state; calls that use separate arrays do not interfere.
 */
public class VectorLongPacker {

    // Packs 1024 values, each masked to its low 18 bits, into 288 words of `out`,
    // working on as many lanes at once as the preferred vector width allows.
    public static void pack18(final long[] in, final long[] out) {
        // Preferred number of lanes, determines batch size in Long.
        final int N_LONGS = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / Long.SIZE;

        // Every input is ANDed with this before shifting, so bits above bit 17 are silently
        // dropped rather than spilling into a neighbouring field.
        final long MASK18 = (1L << 18) - 1;

        int outPos = 0;
        LongVector tmp;
        LongVector src;

        // The data is treated as 16 interleaved columns, and each pass handles N_LONGS of them.
        // With 4 lanes the stride is 4 passes. N_LONGS must divide 16, otherwise some columns are
        // never packed.
        int stride = 16 / N_LONGS;
        for (int i = 0; i < stride; i++) {
            // Input column c of row r sits at in[r * 16 + c], so the offsets 0, 128, 256, … step
            // down the rows of the same columns. The input array must hold at least 1024 values
            // and the output at least 288, or fromArray and intoArray throw
            // IndexOutOfBoundsException.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 0 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = src;

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 128 + i * N_LONGS);
            src = src.and(MASK18);
            // Each field occupies 18 bits, so successive values of a column sit at bit offsets
            // that grow by 18 and wrap modulo 64.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 256 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 384 + i * N_LONGS);
            src = src.and(MASK18);
            // Only the low 10 bits of this value fit, because 54 + 10 = 64. LSHL discards the
            // remaining 8, and they are recovered after the store.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));

            // Output word k of column c lands at out[k * 16 + c]. A column's 64 values * 18 bits =
            // 1152 bits = 18 words, so the 16 columns fill 288 words.
            tmp.intoArray(out, outPos + i * N_LONGS);

            // The bits of the last value that did not fit carry over into the next word.
            tmp = src.lanewise(VectorOperators.LSHR, 10);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 512 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 640 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 768 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 896 + i * N_LONGS);
            src = src.and(MASK18);
            // Only 2 bits fit here (62 + 2 = 64). The LSHR by 2 below carries the other 16 bits
            // into the next word, and the next value then starts at bit 16.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));

            tmp.intoArray(out, outPos + 16 + i * N_LONGS);

            // LSHR is a logical shift, so the carried bits are zero-extended. The masking above
            // already keeps every value non-negative.
            tmp = src.lanewise(VectorOperators.LSHR, 2);
            // Rows are taken in the order 0, 8, …, 56, then 4, 12, …, 60, then 2, 10, …, 58, then
            // 6, 14, …, 62. An unpacker must read the fields back in this same order, not in index
            // order.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 64 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 192 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 320 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));

            tmp.intoArray(out, outPos + 32 + i * N_LONGS);

            tmp = src.lanewise(VectorOperators.LSHR, 12);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 448 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 576 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 704 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 832 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));

            tmp.intoArray(out, outPos + 48 + i * N_LONGS);

            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 960 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 32 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 160 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));

            tmp.intoArray(out, outPos + 64 + i * N_LONGS);

            tmp = src.lanewise(VectorOperators.LSHR, 14);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 288 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 416 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 544 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 672 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));

            tmp.intoArray(out, outPos + 80 + i * N_LONGS);

            tmp = src.lanewise(VectorOperators.LSHR, 6);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 800 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 928 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 96 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(out, outPos + 96 + i * N_LONGS);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 224 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 352 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 480 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 608 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));

            tmp.intoArray(out, outPos + 112 + i * N_LONGS);

            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 736 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 864 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 992 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));

            // The value at bit 46 ends exactly at bit 63 (46 + 18 = 64), so this word ends on a
            // field boundary.
            tmp.intoArray(out, outPos + 128 + i * N_LONGS);

            // Nothing spans the boundary, so this shift by 18 yields zero. The chain restarts
            // cleanly with the odd rows.
            tmp = src.lanewise(VectorOperators.LSHR, 18);
            // The second half packs the odd rows 1, 9, …, 57, then 5, 13, …, 61, then 3, 11, …,
            // 59, then 7, 15, …, 63, with the same shift sequence as the even rows.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 16 + i * N_LONGS);
            src = src.and(MASK18);
            // The shift by 0 keeps every step in the same load, mask, shift and OR form. It places
            // this value at bit 0 of word 9.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 144 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 272 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 400 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));

            tmp.intoArray(out, outPos + 144 + i * N_LONGS);

            tmp = src.lanewise(VectorOperators.LSHR, 10);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 528 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 656 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 784 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 912 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));

            tmp.intoArray(out, outPos + 160 + i * N_LONGS);

            tmp = src.lanewise(VectorOperators.LSHR, 2);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 80 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 208 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 336 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));

            tmp.intoArray(out, outPos + 176 + i * N_LONGS);

            tmp = src.lanewise(VectorOperators.LSHR, 12);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 464 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 592 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 720 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 848 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));

            tmp.intoArray(out, outPos + 192 + i * N_LONGS);

            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 976 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 48 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 176 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));

            tmp.intoArray(out, outPos + 208 + i * N_LONGS);

            tmp = src.lanewise(VectorOperators.LSHR, 14);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 304 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 432 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 560 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 688 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));

            tmp.intoArray(out, outPos + 224 + i * N_LONGS);

            tmp = src.lanewise(VectorOperators.LSHR, 6);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 816 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 944 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 112 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(out, outPos + 240 + i * N_LONGS);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 240 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 368 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 496 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 624 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));

            tmp.intoArray(out, outPos + 256 + i * N_LONGS);

            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 752 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 880 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 1008 + i * N_LONGS);
            src = src.and(MASK18);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));

            // This is word 17, the last of the 18 words per column. Like word 8, it ends exactly
            // at bit 64.
            tmp.intoArray(out, outPos + 272 + i * N_LONGS);

            // The carry after the last full word is always zero. It is never stored, so each pass
            // writes exactly 18 words per lane.
            tmp = src.lanewise(VectorOperators.LSHR, 18);
        }
    }

}
