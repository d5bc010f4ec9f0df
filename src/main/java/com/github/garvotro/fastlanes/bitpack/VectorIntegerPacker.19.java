package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Unpacks 1024 values per call, 32 interleaved columns of 32 values each. Column c occupies
 * input[c], input[32 + c], input[64 + c], ... and its values sit back to back in those words, low
 * bits first. Value k of column c lands in output[row * 32 + c], where the row order is 0, 4, ...,
 * 28, 2, 6, ..., 30, 1, 5, ..., 29, 3, 7, ..., 31. Outputs are non-negative and below 2^width.
 */
public class VectorIntegerPacker {
    /**
     * 14-bit values: 32 values * 14 bits = 448 bits = 14 words per column, so input needs at least
     * 448 ints and output at least 1024. Output rows are written before later input rows are read,
     * so input and output must not be the same array.
     */
    public static void unpack14(int[] input, int[] output) {
        // Number of int lanes in the preferred vector shape.
        final int S = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;

        // Each pass handles S columns in parallel, one per lane. All 32 columns are covered only
        // when S divides 32, and a species wider than 32 lanes makes this loop run zero times.
        for (int i = 0; i < 32 / S; i++) {
            // Word 0 of these columns. src always holds the word the current bit position falls
            // in.
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * S);
            IntVector tmp;

            // LSHR is a logical shift, so bits above a field come in as zero even when bit 31 is
            // set.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(16383);
            tmp.intoArray(output, 0 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(16383);
            tmp.intoArray(output, 128 + i * S);

            // Value 2 starts at bit 28 and straddles two words. Its low 4 bits are bits 28..31 of
            // word 0, and its high 10 bits are bits 0..9 of word 1, shifted up by 4.
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * S);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 256 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(16383);
            tmp.intoArray(output, 384 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * S);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 512 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(16383);
            tmp.intoArray(output, 640 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * S);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 768 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 2).and(16383);
            tmp.intoArray(output, 896 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(16383);
            // Value 8 starts at bit 112, which is word 3 at bit 16. It belongs to output row 2
            // because the second group of eight rows starts here.
            tmp.intoArray(output, 64 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * S);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 192 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(16383);
            tmp.intoArray(output, 320 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * S);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 448 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(16383);
            tmp.intoArray(output, 576 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * S);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 704 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(16383);
            tmp.intoArray(output, 832 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * S);
            // 16 values * 14 bits = 224 bits, exactly 7 words, so value 15 ends at bit 31 and the
            // mask of 0 adds nothing. The load is still needed because value 16 reads word 7.
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 960 + i * S);

            // Value 16 starts at bit 0 of word 7, so the second half of each column repeats the
            // first half's shifts and masks.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(16383);
            tmp.intoArray(output, 32 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(16383);
            tmp.intoArray(output, 160 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * S);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 288 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(16383);
            tmp.intoArray(output, 416 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * S);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 544 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(16383);
            tmp.intoArray(output, 672 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * S);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 800 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 2).and(16383);
            tmp.intoArray(output, 928 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(16383);
            tmp.intoArray(output, 96 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * S);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 224 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(16383);
            tmp.intoArray(output, 352 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * S);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 480 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(16383);
            tmp.intoArray(output, 608 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * S);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 736 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(16383);
            tmp.intoArray(output, 864 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            // Value 31 is bits 18..31 of word 13, the last input word, at offset 416 + c.
            tmp.intoArray(output, 992 + i * S);
        }
    }

    /**
     * 15-bit values: 32 * 15 = 480 bits = 15 words per column, so input needs at least 480 ints
     * and output at least 1024. Input and output must not be the same array, for the same reason
     * as in unpack14.
     */
    public static void unpack15(int[] input, int[] output) {
        // Number of int lanes in the preferred vector shape.
        final int S = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;

        for (int i = 0; i < 32 / S; i++) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * S);
            IntVector tmp;

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(32767);
            tmp.intoArray(output, 0 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 15).and(32767);
            tmp.intoArray(output, 128 + i * S);

            // Value 2 starts at bit 30. Its 2 low bits come from word 0 and its 13 high bits come
            // from word 1, shifted up by 2, so 2 + 13 = 15.
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * S);
            tmp = tmp.or(src.and(8191).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 256 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 13).and(32767);
            tmp.intoArray(output, 384 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * S);
            tmp = tmp.or(src.and(2047).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 512 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 11).and(32767);
            tmp.intoArray(output, 640 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * S);
            tmp = tmp.or(src.and(511).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 768 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 9).and(32767);
            tmp.intoArray(output, 896 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * S);
            tmp = tmp.or(src.and(127).lanewise(VectorOperators.LSHL, 8));
            // Value 8 starts at bit 120, word 3 at bit 24. It takes 8 bits there and 7 bits from
            // word 4.
            tmp.intoArray(output, 64 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 7).and(32767);
            tmp.intoArray(output, 192 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * S);
            tmp = tmp.or(src.and(31).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 320 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 5).and(32767);
            tmp.intoArray(output, 448 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * S);
            tmp = tmp.or(src.and(7).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 576 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 3).and(32767);
            tmp.intoArray(output, 704 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * S);
            // Value 15 takes bits 18..31 of word 6 (14 bits) plus bit 0 of word 7, shifted up by
            // 14.
            tmp = tmp.or(src.and(1).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 832 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 1).and(32767);
            tmp.intoArray(output, 960 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(32767);
            tmp.intoArray(output, 32 + i * S);

            // Value 17 starts at bit 255. Only bit 31 of word 7 is left, so it takes 1 bit there
            // and 14 bits from word 8, shifted up by 1.
            tmp = src.lanewise(VectorOperators.LSHR, 31).and(1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * S);
            tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 160 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(32767);
            tmp.intoArray(output, 288 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 29).and(7);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * S);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 416 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(32767);
            tmp.intoArray(output, 544 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 27).and(31);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * S);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 672 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(32767);
            tmp.intoArray(output, 800 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 25).and(127);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * S);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 928 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(32767);
            tmp.intoArray(output, 96 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 23).and(511);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * S);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 224 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(32767);
            tmp.intoArray(output, 352 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 21).and(2047);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * S);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 480 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(32767);
            tmp.intoArray(output, 608 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 19).and(8191);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * S);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 736 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 2).and(32767);
            tmp.intoArray(output, 864 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 17).and(32767);
            // Value 31 is bits 17..31 of word 14, the last input word, at offset 448 + c.
            tmp.intoArray(output, 992 + i * S);
        }
    }

    /**
     * 16-bit values: each word holds exactly two values, so a column spans 16 words. Input needs
     * at least 512 ints and output at least 1024, and they must not be the same array.
     */
    public static void unpack16(int[] input, int[] output) {
        // Number of int lanes in the preferred vector shape.
        final int S = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;

        for (int i = 0; i < 32 / S; i++) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * S);
            IntVector tmp;

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 0 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * S);
            // No value crosses a word boundary at 16 bits, so every mask of 0 makes the OR add
            // nothing. Each of these loads only advances src to the next word for the following
            // low half.
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 128 + i * S);

            // The low half of word k is value 2k, and the high half is value 2k + 1.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 256 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 384 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 512 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 640 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 768 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 896 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 64 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 192 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 320 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 448 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 576 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 704 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 832 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 960 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 32 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 160 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 288 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 416 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 544 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 672 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 800 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 928 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 96 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 224 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 352 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 480 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 608 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * S);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 736 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 0).and(65535);
            tmp.intoArray(output, 864 + i * S);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            // The high half of word 15, the last input word at offset 480 + c, is value 31.
            tmp.intoArray(output, 992 + i * S);
        }
    }

}
