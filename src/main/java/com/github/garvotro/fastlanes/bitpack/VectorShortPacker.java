/*
 * Packs and unpacks blocks of 1024 short values at a fixed bit width from 0 to 16, using the
 * Vector API so that each lane works on one column. Input is read as 16 groups of 64 columns, with
 * group g at offset 64·g. For each column, the 16 values are taken in group order 0, 2, 4, ...,
 * 14, then 1, 3, ..., 15, and laid end to end as a 16·w-bit stream that is stored as w rows of 64
 * shorts. Each unpack method reads those w rows back into the same 1024 positions, and pack and
 * unpack pick the method by width; no state is kept between calls.
 */
package com.github.garvotro.fastlanes.bitpack;

import java.util.Arrays;

import jdk.incubator.vector.ShortVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Holds only static constants and static methods. Value k in the group order starts at stream bit
 * k·w, which is row k·w / 16 at bit k·w % 16 of that row. ShortVector.fromArray and intoArray
 * throw IndexOutOfBoundsException when a vector would run past the end of an array. Pack for width
 * w therefore needs 1024 input elements and 64·w output elements, and unpack needs the reverse.
 */
public class VectorShortPacker {
    /**
     * MASKk equals 2^k − 1 and keeps the low k bits of a short; MASK5 = 31 is binary 11111. The
     * packers apply MASKw to every input value. The unpackers also use narrower masks to take the
     * part of a split value that lies in one row. MASK0 selects no bits, so ANDing with it always
     * gives zero.
     */
    public static final short MASK0 = 0;
    public static final short MASK1 = 1;
    public static final short MASK2 = 3;
    public static final short MASK3 = 7;
    public static final short MASK4 = 15;
    public static final short MASK5 = 31;
    public static final short MASK6 = 63;
    public static final short MASK7 = 127;
    public static final short MASK8 = 255;
    public static final short MASK9 = 511;
    public static final short MASK10 = 1023;
    public static final short MASK11 = 2047;
    public static final short MASK12 = 4095;
    public static final short MASK13 = 8191;
    public static final short MASK14 = 16383;
    /**
     * MASK15 = 32767 is the widest mask that is a positive short. Width 16 copies whole lanes
     * without masking, so the class defines no MASK16.
     */
    public static final short MASK15 = 32767;
    /**
     * Width 0 keeps no bits. Nothing is read from input and nothing is written to output, so
     * output may even be empty, and unpack0 rebuilds every value as zero.
     */
    public static void pack0(short[] input, short[] output) {
        // The lane count of the preferred short species is vector bytes × 8 bits ÷ 16 bits per
        // short. A 256-bit vector gives 32 × 8 / 16 = 16 lanes, and a 128-bit vector gives 8
        // lanes. Each vector covers stride consecutive columns of one group, and every packing and
        // unpacking method derives its step the same way.
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        // The loop runs 64 / stride times so that together the passes cover the 64 columns of a
        // group. With 16 lanes that is 4 passes over columns 0–15, 16–31, 32–47 and 48–63. Every
        // column is covered only when stride divides 64. Lanes never exchange bits, so each column
        // is packed on its own.
        for (int i = 0; i < 64 / stride; i++) {
        }
    }
    /**
     * Packs one-bit values, all 16 per column, into a single row. Group 0 lands in bit 0 and group
     * 2 in bit 1, up to group 14 in bit 7, and the odd groups 1, 3, ..., 15 fill bits 8 to 15.
     * Only the low bit of each input value survives.
     */
    public static void pack1(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            // The offset 0 + i * stride selects group 0 at the current block of columns. Each
            // later load uses the same column block in another group, so lane j always holds
            // column i·stride + j.
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                // The mask must be applied before the OR. Otherwise bits above the width would
                // land on a neighbour's bit positions: an input of 3 becomes 1 here and sets only
                // its own bit.
                src = src.and(MASK1);
            // tmp accumulates the packed row. The first value of a row sits at bit 0, so it is
            // used without a shift.
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK1);
            // The k-th value in group order shifts left by k·w bits. For width 1, group 2 at
            // offset 128 is k = 1 and goes to bit 1.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
                // After the eight even groups fill bits 0–7, the odd groups start at offset 64
                // with group 1, which is k = 8 and takes bit 8.
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK1);
            // Group 15 at offset 960 takes bit 15, the lane's sign bit, so a column whose group 15
            // value is 1 gives a negative short. LSHL on a short lane drops anything pushed past
            // bit 15, but a one-bit value has nothing to drop.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            // The whole 16-bit stream of a column fits one short, so row 0 at output offsets 0 to
            // 63 is the only row written. Output needs at least 64 elements.
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1);
        }
    }
    /**
     * Packs two-bit values. Eight values fill a 16-bit row exactly, so the even groups form row 0
     * and the odd groups form row 1 at output offset 64. No value crosses a row, and output needs
     * 128 elements.
     */
    public static void pack2(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                src = src.and(MASK2);
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK2);
            // Group 14 at offset 896 occupies bits 14–15, the last two bits of row 0. A value of 3
            // there sets the row's top two bits, which makes the stored short negative.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 0 + i * stride);
            // Group 14 fits entirely in row 0, so shifting its masked two-bit value right by 2
            // gives zero and row 1 starts empty. At other widths the same step carries the high
            // part of a split value into the next row.
            tmp = src.lanewise(VectorOperators.LSHR, 2);
                // Row 1 repeats the layout of row 0 for the odd groups. Group 1 at offset 64
                // starts at bit 0, and each later odd group sits two bits higher.
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK2);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            // The second row starts at output offset 64, one row of 64 columns past row 0.
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
        }
    }
    /**
     * Packs three-bit values into three rows per column, 48 stream bits for 16 values, so output
     * needs 192 elements. Value k starts at stream bit 3k. Groups 10 and 5 (offsets 640 and 320)
     * are the two values that cross a row boundary, and each is split between two rows.
     */
    public static void pack3(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                src = src.and(MASK3);
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK3);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK3);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK3);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK3);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK3);
            // Group 10 starts at stream bit 15, so only its lowest bit stays in row 0. The two
            // upper bits fall out of the 16-bit lane here and are recovered by the right shift
            // after the store.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 0 + i * stride);
            // Shifting the masked value right by 16 − 15 = 1 moves its remaining two bits to bit 0
            // of row 1. For value 6 (binary 110), row 0 gets 0 and row 1 starts with 11 = 3. This
            // must follow the store of row 0, because tmp is reused for row 1.
            tmp = src.lanewise(VectorOperators.LSHR, 1);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK3);
            // Group 12 at offset 768 follows the two carried bits, so it starts at bit 2 of row 1,
            // which is stream bit 18 = 16 + 2.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK3);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK3);
            // Odd groups do not start a new row here. Group 1 at offset 64 is k = 8, stream bit
            // 24, which is bit 8 of row 1.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK3);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK3);
            // Group 5 at offset 320 starts at bit 14. Two of its bits stay in row 1, and its top
            // bit moves to row 2 through the right shift by 2 after the store.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK3);
            // Row 2 opens with the one carried bit, so group 7 at offset 448 starts at bit 1. The
            // last value, group 15, occupies bits 13–15, and the 48-bit stream ends exactly at the
            // end of the row.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK3);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK3);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK3);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK3);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            // The third and last row lands at output offset 128, and its columns end at offset
            // 191.
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3);
        }
    }
    /**
     * Packs four-bit values four to a row, so no value is split and output needs 256 elements. Row
     * 0 holds groups 0, 2, 4 and 6, and row 1 holds groups 8, 10, 12 and 14. Rows 2 and 3 hold the
     * odd groups in the same pattern.
     */
    public static void pack4(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                src = src.and(MASK4);
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK4);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK4);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK4);
            // Group 6 at shift 12 fills bits 12–15. Value 9 (1001) puts 1001 in the row's top four
            // bits.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 0 + i * stride);
            // Every value sits in a whole row, so the masked four-bit value shifted right by 4 is
            // zero and tmp is empty before the next row.
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK4);
            // A left shift of 0 leaves the first value of the new row at bit 0.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK4);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK4);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK4);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                // The odd groups begin with group 1 at offset 64 and go to row 2 at output offset
                // 128.
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK4);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK4);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK4);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK4);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK4);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK4);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK4);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK4);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            // Row 3 at offset 192 holds groups 9, 11, 13 and 15, and its columns end at offset
            // 255.
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
        }
    }
    /**
     * Packs five-bit values into five rows, 80 stream bits per column, so output needs 320
     * elements. Since 16 is not a multiple of 5, four values cross a row boundary: groups 6, 12, 3
     * and 9, at offsets 384, 768, 192 and 576. Each one starts late in a row and finishes at the
     * bottom of the next.
     */
    public static void pack5(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                src = src.and(MASK5);
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK5);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK5);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK5);
            // Group 6 starts at stream bit 15. Only its low bit fits in row 0, because LSHL drops
            // the upper four bits out of the 16-bit lane.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 0 + i * stride);
            // The right shift by 1 brings those four bits down to the start of row 1. Value 21
            // (10101) leaves 1 in row 0 and carries 1010 = 10.
            tmp = src.lanewise(VectorOperators.LSHR, 1);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK5);
            // Group 8 at offset 512 follows the four carried bits, starting at bit 4 of row 1,
            // which is stream bit 20.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK5);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK5);
            // Group 12 starts at bit 14 and keeps two bits in row 1. The right shift by 2 below
            // carries its upper three bits into row 2.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK5);
            // Group 14 at offset 896 follows the three carried bits, at bit 3 of row 2.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
                // The odd groups continue the same stream without starting a new row. Group 1 is k
                // = 8 at stream bit 40, which is bit 8 of row 2.
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK5);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK5);
            // Group 3 starts at bit 13 with three bits in row 2. Its remaining two bits go to row
            // 3 through the shift right by 3 after the store.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK5);
            // Group 5 at offset 320 follows those two bits, at bit 2 of row 3.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK5);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK5);
            // Group 9 at bit 12 leaves four bits in row 3 and one bit for row 4.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK5);
            // Row 4 opens with that carried bit, so group 11 begins at bit 1, group 13 at bit 6
            // and group 15 at bit 11, ending exactly at bit 15.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK5);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK5);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            // The fifth and last row is written at output offset 256.
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5);
        }
    }
    /**
     * Packs six-bit values into six rows. The stream crosses rows 0→1 inside group 4 and rows 1→2
     * inside group 10. The eighth value, group 14, ends exactly at stream bit 48, so the odd
     * groups start row 3 at bit 0 and repeat the even half's layout.
     */
    public static void pack6(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                src = src.and(MASK6);
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK6);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK6);
            // Group 4 starts at bit 12. Its low four bits stay in row 0, and the right shift by 4
            // carries its top two bits into row 1.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK6);
            // Group 6 at offset 384 follows the two carried bits, at bit 2 of row 1.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK6);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK6);
            // Group 10 at bit 14 leaves two bits in row 1 and four bits for row 2.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK6);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK6);
            // Group 14 at bit 10 fills bits 10–15 exactly, so row 2 ends without splitting a
            // value.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 128 + i * stride);
            // Because group 14 ended on the row boundary, shifting its six-bit value right by 6
            // gives zero and row 3 starts empty.
            tmp = src.lanewise(VectorOperators.LSHR, 6);
                // The odd groups repeat the three-row pattern of the even groups in rows 3, 4 and
                // 5, at output offsets 192, 256 and 320. Groups 5 and 11 are split like groups 4
                // and 10.
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK6);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK6);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK6);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK6);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK6);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK6);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK6);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK6);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            // Output needs 384 elements; row 5 ends at offset 383.
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
        }
    }
    /**
     * Packs seven-bit values into seven rows, 112 stream bits per column. Six values straddle a
     * row boundary: groups 4, 8, 12, 3, 7 and 11. For each, the left shift keeps the part that
     * fits, and after the store, a right shift by 16 minus its start bit carries the rest to bit 0
     * of the next row.
     */
    public static void pack7(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                src = src.and(MASK7);
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK7);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK7);
            // Group 4 starts at bit 14 and keeps two bits here. Value 100 (1100100) leaves 00 in
            // row 0 and carries 11001 = 25.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK7);
            // Group 6 starts at bit 5 of row 1, right after the five carried bits.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK7);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK7);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK7);
            // Group 12 at bit 10 puts six bits in row 2 and leaves one bit, which the shift right
            // by 6 moves to row 3.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK7);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
                // The odd groups continue mid-row. Group 1 is k = 8, stream bit 56, which is bit 8
                // of row 3.
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK7);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK7);
            // Group 3 starts at bit 15 of row 3. Only its lowest bit fits, and six bits carry over
            // through the shift right by 1.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK7);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK7);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK7);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK7);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK7);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK7);
            // Group 15 at bit 9 ends at bit 15, which closes the 112-bit stream exactly at the end
            // of row 6.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
            // The seventh row is written at offset 384, so output needs 448 elements.
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7);
        }
    }
    /**
     * Packs eight-bit values two per row, low byte first: row r holds value 2r in bits 0–7 and
     * value 2r+1 in bits 8–15, across eight rows. No value crosses a row. Rows 0–3 hold the even
     * groups and rows 4–7 the odd ones.
     */
    public static void pack8(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                src = src.and(MASK8);
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK8);
            // The second value of the row goes to the high byte. Value 200 in group 2 and 17 in
            // group 0 give 200·256 + 17 = 51217, which is stored as the short −14319.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 0 + i * stride);
            // A masked byte shifted right by 8 is zero, so tmp starts each new row empty.
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK8);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK8);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK8);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK8);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK8);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK8);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                // The odd groups fill rows 4 to 7 at output offsets 256 to 448, starting with
                // group 1 in the low byte of row 4.
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK8);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK8);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK8);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK8);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK8);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK8);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK8);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK8);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            // Output needs 512 elements, half the size of input.
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
        }
    }
    /**
     * Packs nine-bit values into nine rows, 144 stream bits per column. Each of the eight row
     * boundaries splits a value, so every row after the first opens with bits carried from the
     * value that ended the previous row. Output needs 576 elements.
     */
    public static void pack9(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                src = src.and(MASK9);
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK9);
            // Group 2 starts at bit 9, so its low seven bits end row 0. Value 300 (100101100) puts
            // 0101100 = 44 there.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 0 + i * stride);
            // The shift right by 7 carries the two remaining bits; for 300 that is 10 = 2, placed
            // at bit 0 of row 1.
            tmp = src.lanewise(VectorOperators.LSHR, 7);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK9);
            // Group 4 follows the two carried bits, at bit 2 of row 1.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK9);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK9);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK9);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK9);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK9);
            // Group 14 starts at bit 15, so one bit stays in row 3 and the shift right by 1
            // carries eight bits.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK9);
            // Group 1, the first odd group, starts at stream bit 72, which is bit 8 of row 4.
            // Eight of its bits fit, and its top bit goes to row 5 through the shift right by 8.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK9);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK9);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK9);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK9);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK9);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK9);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK9);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
            // The ninth row is written at offset 512, so output needs 576 elements.
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9);
        }
    }
    /**
     * Packs ten-bit values into ten rows, 160 bits per column. The even groups end exactly at
     * stream bit 80, the end of row 4, so rows 5 to 9 hold the odd groups in the same arrangement
     * as rows 0 to 4. Output needs 640 elements.
     */
    public static void pack10(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                src = src.and(MASK10);
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK10);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 0 + i * stride);
            // Group 2 keeps six bits at the top of row 0 and carries four. Value 1000 (1111101000)
            // leaves 101000 = 40 in row 0 and carries 1111 = 15.
            tmp = src.lanewise(VectorOperators.LSHR, 6);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK10);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK10);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK10);
            // Group 8 at offset 512 starts at bit 8 of row 2; eight bits stay and two carry.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK10);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK10);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK10);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            // Group 14 fills bits 6–15 of row 4 exactly, so it is the last even value and is not
            // split.
            tmp.intoArray(output, 256 + i * stride);
            // The ten-bit value shifted right by 10 is zero, so row 5 starts empty for group 1.
            tmp = src.lanewise(VectorOperators.LSHR, 10);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK10);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK10);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK10);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK10);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK10);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK10);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK10);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK10);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            // The last row is at offset 576, so output needs 640 elements.
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);
        }
    }
    /**
     * Packs eleven-bit values into eleven rows, 176 bits per column. 11 and 16 share no factor, so
     * every one of the ten row boundaries splits a value. Some rows, such as row 1, hold no
     * complete value: only the tail of group 2 and the head of group 4.
     */
    public static void pack11(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                src = src.and(MASK11);
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK11);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 0 + i * stride);
            // Group 2 put five bits at the top of row 0; the shift right by 5 carries its other
            // six bits to bits 0–5 of row 1.
            tmp = src.lanewise(VectorOperators.LSHR, 5);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK11);
            // Group 4 starts at bit 6 of row 1 and fills it with ten bits. Its last bit is carried
            // by the shift right by 10.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK11);
            // Row 2 opens with that single bit, so group 6 starts at bit 1.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK11);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK11);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK11);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK11);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK11);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK11);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK11);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK11);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK11);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK11);
            // Group 11 starts at bit 15 of row 8, so one bit stays and ten carry.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK11);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK11);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
            // The eleventh row is at offset 640, so output needs 704 elements.
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11);
        }
    }
    /**
     * Packs twelve-bit values. Every four values fill exactly three rows (48 bits), so the pattern
     * of rows 0–2 repeats over rows 3–5, 6–8 and 9–11, and every third row ends on a value
     * boundary. Output needs 768 elements.
     */
    public static void pack12(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                src = src.and(MASK12);
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 0 + i * stride);
            // Group 2's low four bits sit at the top of row 0, and the shift right by 4 carries
            // the other eight. Value 0xABC leaves 0xC in row 0 and carries 0xAB.
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 64 + i * stride);
            // Group 4 keeps eight bits in row 1 and carries four into row 2.
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 128 + i * stride);
            // Group 6 filled bits 4–15 of row 2, so this shift right by 12 gives zero and row 3
            // starts fresh.
            tmp = src.lanewise(VectorOperators.LSHR, 12);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);
                // The odd groups start at row 6, offset 384, because the eight even groups used 96
                // bits, which is six rows.
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK12);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            // The last row is at offset 704, so output needs 768 elements.
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);

        }
    }
    /**
     * Packs 13-bit values into 13 rows, 208 bits per column. Most rows hold the tail of one value
     * and the head of the next. Rows 4 and 8 also hold one whole value, group 10 in row 4 and
     * group 5 in row 8. Output needs 832 elements.
     */
    public static void pack13(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                src = src.and(MASK13);
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK13);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 0 + i * stride);
            // The shift right by 3 moves group 2's top ten bits into row 1. Value 8191 (all ones)
            // leaves 111 in row 0 and carries 1023.
            tmp = src.lanewise(VectorOperators.LSHR, 3);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK13);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK13);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK13);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK13);
            // Row 4 opens with one carried bit of group 8, then group 10 lies whole in bits 1–13.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK13);
            // Group 12 begins at bit 14 and keeps two bits. The shift right by 2 after the store
            // carries eleven.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK13);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK13);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK13);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK13);
            // Row 8 opens with two bits of group 3, then group 5 lies whole in bits 2–14.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK13);
            // Group 7 begins at bit 15 and keeps a single bit, so twelve bits carry through the
            // shift right by 1.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK13);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK13);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK13);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK13);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
            // The thirteenth row is at offset 768, so output needs 832 elements.
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13);
        }
    }
    /**
     * Packs 14-bit values into 14 rows. The carried part grows by 2 bits per row. The eighth
     * value, group 14, ends exactly at stream bit 112, the end of row 6, so rows 7–13 repeat the
     * even-group arrangement for the odd groups. Output needs 896 elements.
     */
    public static void pack14(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                src = src.and(MASK14);
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK14);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 0 + i * stride);
            // Group 2 keeps two bits at the top of row 0, and the shift right by 2 carries its
            // other 12.
            tmp = src.lanewise(VectorOperators.LSHR, 2);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK14);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK14);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK14);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK14);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK14);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK14);
            // Group 14 fills bits 2–15 of row 6 exactly.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 384 + i * stride);
            // Group 14 fit inside row 6, so this shift right by 14 gives zero.
            tmp = src.lanewise(VectorOperators.LSHR, 14);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK14);
            // Row 7 starts fresh with group 1 at bit 0.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK14);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK14);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK14);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK14);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK14);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK14);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK14);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
            // The last row is at offset 832, so output needs 896 elements.
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14);

        }
    }
    /**
     * Packs 15-bit values into 15 rows, 240 bits per column. Value k starts at bit 15k, so row r
     * opens with the rest of value r and ends with the first r + 1 bits of value r + 1. Rows 0 and
     * 14 are the only ones holding a value whole. Output needs 960 elements.
     */
    public static void pack15(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
                src = src.and(MASK15);
            ShortVector tmp = src;
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
                src = src.and(MASK15);
            // Group 2 at shift 15 keeps only its lowest bit in row 0.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 0 + i * stride);
            // The shift right by 1 carries its other 14 bits to the bottom of row 1, and group 4
            // then starts at bit 14.
            tmp = src.lanewise(VectorOperators.LSHR, 1);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
                src = src.and(MASK15);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
                src = src.and(MASK15);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
                src = src.and(MASK15);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
                src = src.and(MASK15);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
                src = src.and(MASK15);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
                src = src.and(MASK15);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
                src = src.and(MASK15);
            // The odd groups continue the same stream. Group 1 begins at stream bit 120, which is
            // bit 8 of row 7.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
                src = src.and(MASK15);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
                src = src.and(MASK15);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
                src = src.and(MASK15);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
                src = src.and(MASK15);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
                src = src.and(MASK15);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
                src = src.and(MASK15);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14);
                src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
                src = src.and(MASK15);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
            // The fifteenth row is at offset 896, so output needs 960 elements, 64 fewer than
            // input.
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15);

        }
    }
    /**
     * Width 16 stores values unchanged and only moves them. Input group g goes to the row of its
     * place in the even-then-odd order: group 2 at offset 128 goes to row 1 at offset 64, and
     * group 1 at offset 64 goes to row 8 at offset 512.
     */
    public static void pack16(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            // No mask is applied, so the full 16-bit lane is copied, sign bit included.
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            src.intoArray(output, 0 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src.intoArray(output, 64 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src.intoArray(output, 128 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src.intoArray(output, 192 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src.intoArray(output, 256 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src.intoArray(output, 320 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src.intoArray(output, 384 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src.intoArray(output, 448 + i * stride);
            // The odd groups fill rows 8–15, starting with group 1 at output offset 512.
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src.intoArray(output, 512 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src.intoArray(output, 576 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src.intoArray(output, 640 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src.intoArray(output, 704 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src.intoArray(output, 768 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src.intoArray(output, 832 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src.intoArray(output, 896 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
            // Group 15 stays at offset 960 because it is last in both orders. Output needs 1024
            // elements.
            src.intoArray(output, 960 + i * stride);

        }
    }
    /**
     * Selects the packer for the given width, which is the number of low bits kept from each
     * value; any higher bits are dropped without error. Output must hold 64 × width shorts, and
     * input 1024 for widths 1 to 16. Width 0 writes nothing, and width 16 only reorders groups
     * into rows.
     */
    public static void pack(short[] input, int width, short[] output) {
        switch(width) {
            case 0: pack0(input, output); break;
            case 1: pack1(input, output); break;
            case 2: pack2(input, output); break;
            case 3: pack3(input, output); break;
            case 4: pack4(input, output); break;
            case 5: pack5(input, output); break;
            case 6: pack6(input, output); break;
            case 7: pack7(input, output); break;
            case 8: pack8(input, output); break;
            case 9: pack9(input, output); break;
            case 10: pack10(input, output); break;
            case 11: pack11(input, output); break;
            case 12: pack12(input, output); break;
            case 13: pack13(input, output); break;
            case 14: pack14(input, output); break;
            case 15: pack15(input, output); break;
            case 16: pack16(input, output); break;
            // Widths outside 0–16 raise IllegalArgumentException, with no message, before any
            // array is touched.
            default: throw new IllegalArgumentException();
        }
    }
    /**
     * Rebuilds width-0 data, which has no stored bits, as zeros, and never reads input.
     */
    public static void unpack0(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            // Arrays.fill sets every element of output to zero, not just the first 1024. Each pass
            // repeats the same fill, so the result does not depend on the lane count.
            Arrays.fill(output, (short) 0);
        }
    }
    /**
     * Reverses pack1. The single packed row holds 16 bits per column, and bit k goes back to the
     * k-th group in the even-then-odd order: bit 0 to offset 0, bit 1 to 128, bit 8 to 64 and bit
     * 15 to 960.
     */
    public static void unpack1(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            // Each column block loads one vector from row 0 and extracts all 16 values from it, so
            // input needs 64 elements.
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // A right shift followed by a mask isolates one field. LSHR fills with zeros, and the
            // mask removes the fields above. A row value of binary 110 gives 0 for bit 0 and 1 for
            // bit 1.
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK1);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1)
                .and(MASK1);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK1);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3)
                .and(MASK1);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK1);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5)
                .and(MASK1);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK1);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7)
                .and(MASK1);
            tmp.intoArray(output, 896 + i * stride);
            // Bits 8–15 belong to the odd groups, starting with group 1 at output offset 64.
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK1);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9)
                .and(MASK1);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK1);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11)
                .and(MASK1);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK1);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13)
                .and(MASK1);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK1);
            tmp.intoArray(output, 832 + i * stride);
            // Bit 15 is the lane's sign bit. LSHR moves it down without sign extension, and MASK1
            // reduces the result to 0 or 1.
            tmp = src.lanewise(VectorOperators.LSHR, 15)
                .and(MASK1);
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack2. Row 0 (input offsets 0–63) holds the even groups two bits each, and row 1
     * (offsets 64–127) holds the odd groups.
     */
    public static void unpack2(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK2);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK2);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK2);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK2);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK2);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK2);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK2);
            tmp.intoArray(output, 768 + i * stride);
            // The top field of row 0, bits 14–15, is group 14's whole value.
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            // The next row is loaded here because, at widths where a value is split, it supplies
            // the rest of that value. The following extractions also read the odd groups from it.
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            // No value crosses bit 16 at width 2, so MASK0 takes zero bits from the new row and
            // the OR leaves the two-bit value unchanged.
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 896 + i * stride);
            // Group 1 sits at bits 0–1 of row 1.
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK2);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK2);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK2);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK2);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK2);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK2);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK2);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack3, reading three rows per column. Groups 10 and 5 cross row boundaries, so each
     * is rebuilt by joining a low part from the top of one row with a high part from the bottom of
     * the next.
     */
    public static void unpack3(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK3);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3)
                .and(MASK3);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK3);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9)
                .and(MASK3);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK3);
            tmp.intoArray(output, 512 + i * stride);
            // Group 10 starts at bit 15 of row 0, and shifting right by 15 then masking with MASK1
            // gives its low bit.
            tmp = src.lanewise(VectorOperators.LSHR, 15)
                .and(MASK1);
            // Row 1 supplies the other two bits of group 10 and the next five values.
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            // The low two bits of row 1 are the upper bits of group 10, shifted up by 1 to sit
            // above the bit from row 0. Bit 0 from row 0 and 3 from row 1 rebuild 3·2 + 0 = 6.
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK3);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5)
                .and(MASK3);
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK3);
            // Group 1, the first odd group, sits at bits 8–10 of row 1.
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11)
                .and(MASK3);
            tmp.intoArray(output, 192 + i * stride);
            // Group 5 starts at bit 14, with two bits here and its third from row 2, shifted up by
            // 2.
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK1).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1)
                .and(MASK3);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK3);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7)
                .and(MASK3);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK3);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13)
                .and(MASK3);
            // Group 15 fills bits 13–15 of row 2. Input needs 192 elements and output 1024.
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack4. Each row holds four whole values; rows 0 and 1 give the even groups and rows
     * 2 and 3 the odd ones.
     */
    public static void unpack4(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK4);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK4);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK4);
            tmp.intoArray(output, 256 + i * stride);
            // Bits 12–15 hold group 6, and LSHR fills with zeros, so a set top bit does not spread
            // into the result.
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            // The row boundary falls between values, so MASK0 adds nothing, while the load
            // supplies row 1 for the next four values.
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK4);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK4);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK4);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 896 + i * stride);
            // Row 2 starts the odd groups: group 1 at bits 0–3 goes to output offset 64.
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK4);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK4);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK4);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK4);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK4);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK4);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            // Group 15 is the top nibble of row 3 at input offset 192, so input needs 256
            // elements.
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack5 over five rows. Four values are rebuilt from two rows each: groups 6, 12, 3
     * and 9, at output offsets 384, 768, 192 and 576.
     */
    public static void unpack5(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK5);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5)
                .and(MASK5);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK5);
            tmp.intoArray(output, 256 + i * stride);
            // Group 6 has one bit at the top of row 0.
            tmp = src.lanewise(VectorOperators.LSHR, 15)
                .and(MASK1);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            // Its other four bits are the low bits of row 1, moved up by 1. Bit 1 from row 0 and
            // 1010 from row 1 give 1010·2 + 1 = 21.
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK5);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9)
                .and(MASK5);
            tmp.intoArray(output, 640 + i * stride);
            // Group 12 starts at bit 14 of row 1 with two bits, and its three upper bits come from
            // row 2, shifted up by 2.
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK3).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3)
                .and(MASK5);
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK5);
            tmp.intoArray(output, 64 + i * stride);
            // Group 3 starts at bit 13 of row 2, with three bits here and two from row 3 placed at
            // bit 3.
            tmp = src.lanewise(VectorOperators.LSHR, 13)
                .and(MASK3);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK5);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7)
                .and(MASK5);
            tmp.intoArray(output, 448 + i * stride);
            // Group 9 keeps four bits at the top of row 3 and takes one bit from row 4 as its bit
            // 4.
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(MASK1).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1)
                .and(MASK5);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK5);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11)
                .and(MASK5);
            // Group 15 is the top five bits of row 4, so input needs 320 elements.
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack6. Rows 0–2 rebuild the even groups and rows 3–5 the odd ones. Groups 4 and 10,
     * and groups 5 and 11 in the odd half, are joined across rows.
     */
    public static void unpack6(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK6);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK6);
            tmp.intoArray(output, 128 + i * stride);
            // Four bits of group 4 end row 0, and two more come from row 1 placed at bit 4.
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK6);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK6);
            tmp.intoArray(output, 512 + i * stride);
            // Group 10 keeps two bits at the top of row 1 and gets four from row 2.
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK6);
            tmp.intoArray(output, 768 + i * stride);
            // Group 14 is whole in bits 10–15 of row 2, so the MASK0 step below adds no bits from
            // row 3.
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK6);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 896 + i * stride);
            // Row 3 starts at a value boundary with group 1 and repeats the layout of row 0.
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK6);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK6);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK6);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK6);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK6);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK6);
            // Group 15 is the top six bits of row 5, so input needs 384 elements.
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack7 over seven rows. Six values straddle rows, and each is rebuilt as its low
     * part, shifted down from the top of one row, ORed with its high part from the bottom of the
     * next.
     */
    public static void unpack7(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK7);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7)
                .and(MASK7);
            tmp.intoArray(output, 128 + i * stride);
            // Group 4 has two bits at the top of row 0.
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            // Its five high bits come from row 1, moved up by 2. A low part of 00 with a high part
            // of 11001 gives 11001·4 = 100.
            tmp = tmp.or(src.and(MASK5).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5)
                .and(MASK7);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK3).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3)
                .and(MASK7);
            tmp.intoArray(output, 640 + i * stride);
            // Group 12 has six bits at the top of row 2 and one bit from row 3.
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK6);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK1).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1)
                .and(MASK7);
            tmp.intoArray(output, 896 + i * stride);
            // Group 1 sits whole at bits 8–14 of row 3.
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK7);
            tmp.intoArray(output, 64 + i * stride);
            // Group 3 has only bit 15 of row 3, and its six upper bits are the low bits of row 4.
            tmp = src.lanewise(VectorOperators.LSHR, 15)
                .and(MASK1);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(MASK6).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK7);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13)
                .and(MASK3);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK7);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11)
                .and(MASK5);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK7);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9)
                .and(MASK7);
            // Group 15 takes bits 9–15 of row 6, so input needs 448 elements.
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack8. Each row yields two bytes per column, low byte first; rows 0–3 give the even
     * groups and rows 4–7 the odd groups.
     */
    public static void unpack8(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK8);
            tmp.intoArray(output, 0 + i * stride);
            // The high byte of row 0 is group 2. LSHR fills with zeros, so the row value −14319
            // yields 51217 >> 8 = 200 rather than a negative number.
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            // No value crosses a row at width 8, so MASK0 adds nothing and the load only moves on
            // to the next row.
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK8);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK8);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK8);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 896 + i * stride);
            // Row 4 at input offset 256 holds groups 1 and 3, the first odd groups.
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK8);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK8);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK8);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK8);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            // The last row is read at offset 448, so input needs 512 elements.
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack9 over nine rows. Every row boundary splits a value, so eight of the 16 values
     * are joined from two rows.
     */
    public static void unpack9(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK9);
            tmp.intoArray(output, 0 + i * stride);
            // Group 2 starts at bit 9 of row 0, and its low seven bits are taken here.
            tmp = src.lanewise(VectorOperators.LSHR, 9)
                .and(MASK7);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            // Its two upper bits are the low bits of row 1, moved up by 7. 44 from row 0 and 2
            // from row 1 rebuild 2·128 + 44 = 300.
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK9);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11)
                .and(MASK5);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK9);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13)
                .and(MASK3);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK6).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK9);
            tmp.intoArray(output, 768 + i * stride);
            // Group 14 has only bit 15 of row 3.
            tmp = src.lanewise(VectorOperators.LSHR, 15)
                .and(MASK1);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
            // Its other eight bits come from row 4, shifted up by 1.
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 896 + i * stride);
            // Group 1 starts at bit 8 of row 4 with eight bits, and its ninth comes from row 5.
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(MASK1).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1)
                .and(MASK9);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK6);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(MASK3).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3)
                .and(MASK9);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(MASK5).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5)
                .and(MASK9);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(MASK7).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7)
                .and(MASK9);
            // Group 15 is the top nine bits of row 8, so input needs 576 elements.
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack10. Rows 0–4 hold the even groups and rows 5–9 the odd groups, split the same
     * way in both halves.
     */
    public static void unpack10(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK10);
            tmp.intoArray(output, 0 + i * stride);
            // Group 2 has six bits at the top of row 0 and four from row 1.
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK6);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            // With 40 from row 0 and 15 from row 1, the value is 15·64 + 40 = 1000.
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK10);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 384 + i * stride);
            // Group 8 has eight bits at the top of row 2 and two from row 3 placed at bit 8.
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK10);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(MASK6).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 768 + i * stride);
            // Group 14 fills bits 6–15 of row 4 whole.
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK10);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
            // Row 4 ends on a value boundary, so MASK0 adds no bits and this load only moves on to
            // row 5.
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 896 + i * stride);
            // Row 5 starts again with group 1 at bit 0.
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK10);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK6);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK10);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK10);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(MASK6).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK10);
            // Group 15 is the top ten bits of row 9, so input needs 640 elements.
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack11 over 11 rows, joining the ten values split at row boundaries. Row 1 holds no
     * whole value: group 2's tail is at bits 0–5 and group 4's head at bits 6–15.
     */
    public static void unpack11(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK11);
            tmp.intoArray(output, 0 + i * stride);
            // Group 2 keeps five bits at the top of row 0, and its six upper bits come from row 1,
            // shifted up by 5.
            tmp = src.lanewise(VectorOperators.LSHR, 11)
                .and(MASK5);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(MASK6).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 128 + i * stride);
            // Group 4 takes ten bits from row 1 and one from row 2 as its bit 10.
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK10);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK1).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1)
                .and(MASK11);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK7).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7)
                .and(MASK9);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK11);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13)
                .and(MASK3);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(MASK3).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3)
                .and(MASK11);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(MASK9).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9)
                .and(MASK7);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK11);
            tmp.intoArray(output, 576 + i * stride);
            // Group 11 has only bit 15 of row 8, and its ten upper bits are row 9's low bits.
            tmp = src.lanewise(VectorOperators.LSHR, 15)
                .and(MASK1);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(MASK10).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK6);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and(MASK5).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5)
                .and(MASK11);
            // Group 15 is the top eleven bits of row 10, so input needs 704 elements.
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack12. Every three rows hold four values, so the extraction pattern of rows 0–2
     * repeats for rows 3–5, 6–8 and 9–11.
     */
    public static void unpack12(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK12);
            tmp.intoArray(output, 0 + i * stride);
            // Group 2 has four bits at the top of row 0 and eight from row 1, so 0xC and 0xAB
            // rebuild 0xAB·16 + 0xC = 0xABC.
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 128 + i * stride);
            // Group 4 has eight bits at the top of row 1 and four from row 2 placed at bit 8.
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 256 + i * stride);
            // Group 6 fills bits 4–15 of row 2 whole, so MASK0 adds nothing from row 3.
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK12);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK12);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK12);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 896 + i * stride);
            // Row 6 at input offset 384 starts the odd groups with group 1.
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK12);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK12);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK12);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK12);
            // Group 15 is the top twelve bits of row 11, so input needs 768 elements.
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack13 over 13 rows. Each split value's low part comes from the top of one row and
     * its high part from the bottom of the next, and the low part is 16 minus its start bit wide.
     */
    public static void unpack13(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK13);
            tmp.intoArray(output, 0 + i * stride);
            // Group 2 starts at bit 13, with three bits here and ten from row 1, so 7 and 1023
            // rebuild 1023·8 + 7 = 8191.
            tmp = src.lanewise(VectorOperators.LSHR, 13)
                .and(MASK3);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(MASK10).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK6);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK7).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7)
                .and(MASK9);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK12);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(MASK1).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 512 + i * stride);
            // Group 10 is the value lying whole inside row 4, at bits 1–13.
            tmp = src.lanewise(VectorOperators.LSHR, 1)
                .and(MASK13);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(MASK11).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11)
                .and(MASK5);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(MASK5).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5)
                .and(MASK11);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK13);
            tmp.intoArray(output, 320 + i * stride);
            // Group 7 has only bit 15 of row 8, and its twelve upper bits come from row 9.
            tmp = src.lanewise(VectorOperators.LSHR, 15)
                .and(MASK1);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(MASK12).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and(MASK9).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9)
                .and(MASK7);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
            tmp = tmp.or(src.and(MASK6).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK10);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
            tmp = tmp.or(src.and(MASK3).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3)
                .and(MASK13);
            // Group 15 is the top 13 bits of row 12, so input needs 832 elements.
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack14. Rows 0–6 hold the even groups and rows 7–13 the odd groups, arranged the
     * same way.
     */
    public static void unpack14(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK14);
            tmp.intoArray(output, 0 + i * stride);
            // Group 2 keeps two bits at the top of row 0 and takes twelve more from row 1.
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(MASK12).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK10).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK6);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(MASK6).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK10);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK12);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 768 + i * stride);
            // Group 14 fills bits 2–15 of row 6 whole.
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK14);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
            // Row 6 ends on a value boundary, so MASK0 adds nothing and this load only moves on to
            // row 7.
            tmp = tmp.or(src.and(MASK0).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 896 + i * stride);
            // Row 7 starts again with group 1 at bit 0.
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK14);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(MASK12).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(MASK10).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK6);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
            tmp = tmp.or(src.and(MASK6).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK10);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK12);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK14);
            // Group 15 is the top 14 bits of row 13, so input needs 896 elements.
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack15 over 15 rows. The split point moves down one bit per row: group 2 has one
     * bit in row 0 and 14 in row 1, and group 4 has two bits in row 1 and 13 in row 2.
     */
    public static void unpack15(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            ShortVector tmp = src.lanewise(VectorOperators.LSHR, 0)
                .and(MASK15);
            tmp.intoArray(output, 0 + i * stride);
            // Group 2 keeps only bit 15 of row 0.
            tmp = src.lanewise(VectorOperators.LSHR, 15)
                .and(MASK1);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            // Its other 14 bits are row 1's low bits, moved up by 1.
            tmp = tmp.or(src.and(MASK14).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                .and(MASK2);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(MASK13).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13)
                .and(MASK3);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(MASK12).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12)
                .and(MASK4);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(MASK11).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11)
                .and(MASK5);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(MASK10).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10)
                .and(MASK6);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(MASK9).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9)
                .and(MASK7);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(MASK8).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 896 + i * stride);
            // Group 1 has eight bits at the top of row 7 and seven from row 8, placed at bit 8.
            tmp = src.lanewise(VectorOperators.LSHR, 8)
                .and(MASK8);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(MASK7).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7)
                .and(MASK9);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(MASK6).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6)
                .and(MASK10);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and(MASK5).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5)
                .and(MASK11);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
            tmp = tmp.or(src.and(MASK4).lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4)
                .and(MASK12);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
            tmp = tmp.or(src.and(MASK3).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3)
                .and(MASK13);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
            tmp = tmp.or(src.and(MASK2).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2)
                .and(MASK14);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
            tmp = tmp.or(src.and(MASK1).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 832 + i * stride);
            // Group 15 fills bits 1–15 of row 14 whole.
            tmp = src.lanewise(VectorOperators.LSHR, 1)
                .and(MASK15);
            // The last row is read at offset 896, so input needs 960 elements.
            tmp.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Reverses pack16 by moving whole rows back to group order. Row r at offset 64·r goes to the
     * r-th group of the even-then-odd order, so row 1 goes to offset 128 and row 8 to offset 64.
     */
    public static void unpack16(short[] input, short[] output) {
        int stride = ShortVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 16;
        for (int i = 0; i < 64 / stride; i++) {
            // No masking is needed, because lanes are copied bit for bit.
            ShortVector src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 0 + i * stride);
            src.intoArray(output, 0 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src.intoArray(output, 128 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src.intoArray(output, 256 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src.intoArray(output, 384 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src.intoArray(output, 512 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src.intoArray(output, 640 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src.intoArray(output, 768 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src.intoArray(output, 896 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 512 + i * stride);
            // Rows 8–15 hold the odd groups, starting with group 1.
            src.intoArray(output, 64 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src.intoArray(output, 192 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src.intoArray(output, 320 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src.intoArray(output, 448 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src.intoArray(output, 576 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src.intoArray(output, 704 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src.intoArray(output, 832 + i * stride);
            src = ShortVector.fromArray(ShortVector.SPECIES_PREFERRED, input, 960 + i * stride);
            // Row 15 stays at offset 960, and input and output each need 1024 elements.
            src.intoArray(output, 960 + i * stride);
        }
    }
    /**
     * Selects the unpacker for the given width. The width must match the one given to pack,
     * because the packed arrays hold only bits and no record of it. For widths below 16 every
     * output value lies in 0 to 2^width − 1, and output always receives 1024 values.
     */
    public static void unpack(short[] input, int width, short[] output) {
        switch(width) {
            case 0: unpack0(input, output); break;
            case 1: unpack1(input, output); break;
            case 2: unpack2(input, output); break;
            case 3: unpack3(input, output); break;
            case 4: unpack4(input, output); break;
            case 5: unpack5(input, output); break;
            case 6: unpack6(input, output); break;
            case 7: unpack7(input, output); break;
            case 8: unpack8(input, output); break;
            case 9: unpack9(input, output); break;
            case 10: unpack10(input, output); break;
            case 11: unpack11(input, output); break;
            case 12: unpack12(input, output); break;
            case 13: unpack13(input, output); break;
            case 14: unpack14(input, output); break;
            case 15: unpack15(input, output); break;
            case 16: unpack16(input, output); break;
            // Widths outside 0–16 raise IllegalArgumentException before any array is read or
            // written.
            default: throw new IllegalArgumentException();
        }
    }
}
