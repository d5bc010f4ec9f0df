package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Packs blocks of 1024 long values into fixed bit widths using the preferred vector species. A
 * block is read as 64 rows of 16 longs (row r starts at index 16 * r). Each of the 16 lanes across
 * a row packs independently into its own output words.
 */
public class VectorLongPacker {
    /**
     * MASKn has the low n bits set, that is 2^n - 1. For example, MASK5 = 31 = binary 11111, and
     * MASK63 equals Long.MAX_VALUE. ANDing with it clears every bit above the packed width, so one
     * value cannot spill into the bit positions of the next.
     */
    public static final long MASK0 = 0;
    public static final long MASK1 = 1;
    public static final long MASK2 = 3;
    public static final long MASK3 = 7;
    public static final long MASK4 = 15;
    public static final long MASK5 = 31;
    public static final long MASK6 = 63;
    public static final long MASK7 = 127;
    public static final long MASK8 = 255;
    public static final long MASK9 = 511;
    public static final long MASK10 = 1023;
    public static final long MASK11 = 2047;
    public static final long MASK12 = 4095;
    public static final long MASK13 = 8191;
    public static final long MASK14 = 16383;
    public static final long MASK15 = 32767;
    public static final long MASK16 = 65535;
    public static final long MASK17 = 131071;
    public static final long MASK18 = 262143;
    public static final long MASK19 = 524287;
    public static final long MASK20 = 1048575;
    public static final long MASK21 = 2097151;
    public static final long MASK22 = 4194303;
    public static final long MASK23 = 8388607;
    public static final long MASK24 = 16777215;
    public static final long MASK25 = 33554431;
    public static final long MASK26 = 67108863;
    public static final long MASK27 = 134217727;
    public static final long MASK28 = 268435455;
    public static final long MASK29 = 536870911;
    public static final long MASK30 = 1073741823;
    public static final long MASK31 = 2147483647;
    public static final long MASK32 = 4294967295L;
    public static final long MASK33 = 8589934591L;
    public static final long MASK34 = 17179869183L;
    public static final long MASK35 = 34359738367L;
    public static final long MASK36 = 68719476735L;
    public static final long MASK37 = 137438953471L;
    public static final long MASK38 = 274877906943L;
    public static final long MASK39 = 549755813887L;
    public static final long MASK40 = 1099511627775L;
    public static final long MASK41 = 2199023255551L;
    public static final long MASK42 = 4398046511103L;
    public static final long MASK43 = 8796093022207L;
    public static final long MASK44 = 17592186044415L;
    public static final long MASK45 = 35184372088831L;
    public static final long MASK46 = 70368744177663L;
    public static final long MASK47 = 140737488355327L;
    public static final long MASK48 = 281474976710655L;
    public static final long MASK49 = 562949953421311L;
    public static final long MASK50 = 1125899906842623L;
    public static final long MASK51 = 2251799813685247L;
    public static final long MASK52 = 4503599627370495L;
    public static final long MASK53 = 9007199254740991L;
    public static final long MASK54 = 18014398509481983L;
    public static final long MASK55 = 36028797018963967L;
    public static final long MASK56 = 72057594037927935L;
    public static final long MASK57 = 144115188075855871L;
    public static final long MASK58 = 288230376151711743L;
    public static final long MASK59 = 576460752303423487L;
    public static final long MASK60 = 1152921504606846975L;
    public static final long MASK61 = 2305843009213693951L;
    public static final long MASK62 = 4611686018427387903L;
    public static final long MASK63 = 9223372036854775807L;

    /**
     * Width 0 stores no bits per value. The loop body is empty, so neither input nor output is
     * accessed.
     */
    public static void pack0(long[] input, long[] output) {
        // Number of long lanes in one vector. For example, a 256-bit species gives 256 / 64 = 4
        // lanes, and a 512-bit species gives 8.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 64;

        for (int i = 0; i < 16 / stride; i++) {
        }
    }

    /**
     * Packs 1024 values at one bit each into 16 output words. Output word j (0..15) holds, in bit
     * k, the low bit of one input value from column j of row R(k). Input needs at least 1024
     * elements and output at least 16. The largest index read is 1008 + 15 = 1023, and fromArray
     * throws IndexOutOfBoundsException past the end.
     */
    public static void pack1(long[] input, long[] output) {
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 64;

        // Each pass handles stride adjacent lanes, so 16 / stride passes cover all 16 columns. For
        // example, with 4 lanes, pass i = 2 covers columns 8..11.
        for (int i = 0; i < 16 / stride; i++) {

            // Row 0 lands in bit 0 with no shift, so tmp starts from it directly instead of from a
            // zero vector that is then ORed.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // Only the lowest bit survives. An input of 3 becomes 1, so it cannot also set bit k +
            // 1, which belongs to the next row.
            src = src.and(MASK1);
            LongVector tmp = src;

            // Shifts 0..7 take rows 0, 8, 16, ..., 56 (offset 16 * row). Each step advances by 8
            // rows, so one group of eight bits samples the block at a stride of 8 rows.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  1));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  2));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  3));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  4));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  5));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  6));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  7));

            // The row order is R(k) = base + 8 * (k % 8), where base follows 0, 4, 2, 6, 1, 5, 3,
            // 7 for the eight groups k / 8 = 0..7. For example, shift 9 uses base 4 + 8 * 1 = row
            // 12, offset 192. An unpacker must use the same row for each bit, so changing any
            // offset here breaks round-tripping.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  8));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  9));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  10));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  11));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  12));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  13));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  14));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  15));

            // The third group of eight bits uses base row 2, so shifts 16..23 read rows 2, 10,
            // ..., 58.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  16));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  17));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  18));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  19));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  20));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  21));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  22));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  23));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  24));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  25));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  26));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  27));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  28));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  29));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  30));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  31));

            // The fifth group uses base row 1, so shifts 32..39 read rows 1, 9, ..., 57 at offsets
            // 16, 144, ..., 912.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  32));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  33));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  34));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  35));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  36));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  37));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  38));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  39));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  40));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  41));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  42));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  43));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  44));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  45));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  46));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  47));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  48));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  49));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  50));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  51));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  52));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  53));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  54));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  55));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  56));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  57));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  58));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  59));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  60));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  61));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  62));

            // Shift 63 fills the top bit. After 64 single-bit rows, each output lane is a complete
            // word, and every one of the 64 rows has been read exactly once.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
            src = src.and(MASK1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL,  63));

            // One output word per lane. Pass i writes output[i * stride] through output[i * stride
            // + stride - 1], so after all passes output[0..15] match the 16 input columns.
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1);

        }
    }

}
