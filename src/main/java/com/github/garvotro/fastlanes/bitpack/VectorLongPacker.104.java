package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Unpacks values bit-packed across 16 independent lanes. Packed row r of lane l is at input[16 * r
 * + l], and each lane is its own little-endian bit stream of 57-bit values. The
 * jdk.incubator.vector module has to be added at compile and run time.
 */
public class VectorLongPacker {

    // Unpacks 1024 values of 57 bits each from 912 packed longs, processing the 16 lanes
    // in groups as wide as the preferred vector species.
    public static void unpack57(final long[] input, final long[] output) {
        // Number of longs per vector register. A 256-bit species gives 32 * 8 / 64 = 4 lanes, a
        // 512-bit one gives 8, and a 128-bit one gives 2.
        final int vl = 8 * LongVector.SPECIES_PREFERRED.vectorByteSize() / Long.SIZE;
        // Passes needed to cover all 16 lanes. With vl = 4 there are 4 passes, over lanes 0-3,
        // 4-7, 8-11 and 12-15. Each pass runs the full sequence below on its own slice of every
        // row, so passes never touch each other's data.
        final int innerLoopTime = 16 / vl;

        // srcReg holds the current packed row. tmpReg assembles one 57-bit value per lane.
        LongVector srcReg;
        LongVector tmpReg;

        // input must hold at least 912 longs (57 rows of 16) and output at least 1024. The last
        // load ends at index 896 + 15 = 911 and the last store at 1008 + 15 = 1023. A shorter
        // array makes fromArray or intoArray throw IndexOutOfBoundsException, and any values
        // already stored stay in output.
        for (int numLane = 0; numLane < innerLoopTime; numLane++) {
            // Value k of a lane starts at bit 57 * k of that lane's stream. That is packed row
            // floor(57k / 64) at bit offset 57k mod 64. Rows are loaded strictly in ascending
            // order 0..56, once each per pass.
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + numLane * vl);
            // Value 0 occupies bits 0-56 of row 0. The mask is 2^57 - 1, so every output is in [0,
            // 2^57) whatever the input bits are.
            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 0L).and(144115188075855871L);
            // Values are not stored in sequence. Value k goes to output[16 * m + lane], where the
            // output row m runs 0, 8, 16, ..., 56, then 4, 12, ..., 60, then 2, ..., 58, then 6,
            // ..., 62, then 1, ..., 57, then 5, ..., 61, then 3, ..., 59, then 7, ..., 63. For
            // example, value 8 is stored at offset 64 (row 4) and value 16 at offset 32 (row 2).
            // Changing any store offset changes the layout every reader of output depends on.
            tmpReg.intoArray(output, 0 + numLane * vl);

            // Value 1 starts at bit 57, so only 7 bits (mask 127) remain in row 0 and the other 50
            // are in row 1. The low part must be extracted before srcReg is overwritten by the
            // next load. Every straddling step below follows this order.
            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 57L).and(127L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + numLane * vl);
            // The low 50 bits of row 1 are shifted up past the 7 bits already taken, giving 7 + 50
            // = 57 bits. In each straddling step the two masks' widths always add to 57.
            tmpReg = tmpReg.or(srcReg.and(1125899906842623L).lanewise(VectorOperators.LSHL, 7L));
            tmpReg.intoArray(output, 128 + numLane * vl);

            // Value 2 starts at bit 114 = 64 + 50, so row 1 contributes 14 bits and row 2 the
            // remaining 43.
            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 50L).and(16383L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(8796093022207L).lanewise(VectorOperators.LSHL, 14L));
            tmpReg.intoArray(output, 256 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 43L).and(2097151L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(68719476735L).lanewise(VectorOperators.LSHL, 21L));
            tmpReg.intoArray(output, 384 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 36L).and(268435455L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(536870911L).lanewise(VectorOperators.LSHL, 28L));
            tmpReg.intoArray(output, 512 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 29L).and(34359738367L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(4194303L).lanewise(VectorOperators.LSHL, 35L));
            tmpReg.intoArray(output, 640 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 22L).and(4398046511103L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(32767L).lanewise(VectorOperators.LSHL, 42L));
            tmpReg.intoArray(output, 768 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 15L).and(562949953421311L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(255L).lanewise(VectorOperators.LSHL, 49L));
            tmpReg.intoArray(output, 896 + numLane * vl);

            // Value 8 starts at bit 456 = 7 * 64 + 8. Row 7 holds 56 of its bits, and one more bit
            // comes from row 8.
            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 8L).and(72057594037927935L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(1L).lanewise(VectorOperators.LSHL, 56L));
            // Value 8 goes to output row 4 (offset 64).
            tmpReg.intoArray(output, 64 + numLane * vl);

            // Value 9 starts at bit 513 = 8 * 64 + 1. Since 1 + 57 <= 64, the whole value sits in
            // row 8, so no load happens before the next step. The start offset grows by one every
            // nine values (9 * 57 = 513). The same single-row case recurs at offsets 2 through 7.
            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 1L).and(144115188075855871L);
            tmpReg.intoArray(output, 192 + numLane * vl);

            // Value 10 starts at bit 570 = 8 * 64 + 58. Row 8 has only 6 bits of it left, and the
            // remaining 51 come from row 9.
            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 58L).and(63L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(2251799813685247L).lanewise(VectorOperators.LSHL, 6L));
            tmpReg.intoArray(output, 320 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 51L).and(8191L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(17592186044415L).lanewise(VectorOperators.LSHL, 13L));
            tmpReg.intoArray(output, 448 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 44L).and(1048575L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(137438953471L).lanewise(VectorOperators.LSHL, 20L));
            tmpReg.intoArray(output, 576 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 37L).and(134217727L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(1073741823L).lanewise(VectorOperators.LSHL, 27L));
            tmpReg.intoArray(output, 704 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 30L).and(17179869183L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(8388607L).lanewise(VectorOperators.LSHL, 34L));
            tmpReg.intoArray(output, 832 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 23L).and(2199023255551L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(65535L).lanewise(VectorOperators.LSHL, 41L));
            tmpReg.intoArray(output, 960 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 16L).and(281474976710655L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(511L).lanewise(VectorOperators.LSHL, 48L));
            tmpReg.intoArray(output, 32 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 9L).and(36028797018963967L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(3L).lanewise(VectorOperators.LSHL, 55L));
            tmpReg.intoArray(output, 160 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 2L).and(144115188075855871L);
            tmpReg.intoArray(output, 288 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 59L).and(31L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(4503599627370495L).lanewise(VectorOperators.LSHL, 5L));
            tmpReg.intoArray(output, 416 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 52L).and(4095L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(35184372088831L).lanewise(VectorOperators.LSHL, 12L));
            tmpReg.intoArray(output, 544 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 45L).and(524287L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(274877906943L).lanewise(VectorOperators.LSHL, 19L));
            tmpReg.intoArray(output, 672 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 38L).and(67108863L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(2147483647L).lanewise(VectorOperators.LSHL, 26L));
            tmpReg.intoArray(output, 800 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 31L).and(8589934591L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(16777215L).lanewise(VectorOperators.LSHL, 33L));
            tmpReg.intoArray(output, 928 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(131071L).lanewise(VectorOperators.LSHL, 40L));
            tmpReg.intoArray(output, 96 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 17L).and(140737488355327L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(1023L).lanewise(VectorOperators.LSHL, 47L));
            tmpReg.intoArray(output, 224 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 10L).and(18014398509481983L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(7L).lanewise(VectorOperators.LSHL, 54L));
            tmpReg.intoArray(output, 352 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 3L).and(144115188075855871L);
            tmpReg.intoArray(output, 480 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 60L).and(15L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(9007199254740991L).lanewise(VectorOperators.LSHL, 4L));
            tmpReg.intoArray(output, 608 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 53L).and(2047L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(70368744177663L).lanewise(VectorOperators.LSHL, 11L));
            tmpReg.intoArray(output, 736 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 46L).and(262143L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(549755813887L).lanewise(VectorOperators.LSHL, 18L));
            tmpReg.intoArray(output, 864 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 39L).and(33554431L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(4294967295L).lanewise(VectorOperators.LSHL, 25L));
            tmpReg.intoArray(output, 992 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(33554431L).lanewise(VectorOperators.LSHL, 32L));
            tmpReg.intoArray(output, 16 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 25L).and(549755813887L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(262143L).lanewise(VectorOperators.LSHL, 39L));
            tmpReg.intoArray(output, 144 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 18L).and(70368744177663L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(2047L).lanewise(VectorOperators.LSHL, 46L));
            tmpReg.intoArray(output, 272 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 11L).and(9007199254740991L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(15L).lanewise(VectorOperators.LSHL, 53L));
            tmpReg.intoArray(output, 400 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 4L).and(144115188075855871L);
            tmpReg.intoArray(output, 528 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 61L).and(7L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(18014398509481983L).lanewise(VectorOperators.LSHL, 3L));
            tmpReg.intoArray(output, 656 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 54L).and(1023L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(140737488355327L).lanewise(VectorOperators.LSHL, 10L));
            tmpReg.intoArray(output, 784 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 47L).and(131071L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(1099511627775L).lanewise(VectorOperators.LSHL, 17L));
            tmpReg.intoArray(output, 912 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(8589934591L).lanewise(VectorOperators.LSHL, 24L));
            tmpReg.intoArray(output, 80 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 33L).and(2147483647L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(67108863L).lanewise(VectorOperators.LSHL, 31L));
            tmpReg.intoArray(output, 208 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 26L).and(274877906943L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(524287L).lanewise(VectorOperators.LSHL, 38L));
            tmpReg.intoArray(output, 336 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 19L).and(35184372088831L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(4095L).lanewise(VectorOperators.LSHL, 45L));
            tmpReg.intoArray(output, 464 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 12L).and(4503599627370495L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(31L).lanewise(VectorOperators.LSHL, 52L));
            tmpReg.intoArray(output, 592 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 5L).and(144115188075855871L);
            tmpReg.intoArray(output, 720 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 62L).and(3L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(36028797018963967L).lanewise(VectorOperators.LSHL, 2L));
            tmpReg.intoArray(output, 848 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 55L).and(511L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(281474976710655L).lanewise(VectorOperators.LSHL, 9L));
            tmpReg.intoArray(output, 976 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 48L).and(65535L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(2199023255551L).lanewise(VectorOperators.LSHL, 16L));
            tmpReg.intoArray(output, 48 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 41L).and(8388607L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(17179869183L).lanewise(VectorOperators.LSHL, 23L));
            tmpReg.intoArray(output, 176 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 34L).and(1073741823L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(134217727L).lanewise(VectorOperators.LSHL, 30L));
            tmpReg.intoArray(output, 304 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 27L).and(137438953471L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(1048575L).lanewise(VectorOperators.LSHL, 37L));
            tmpReg.intoArray(output, 432 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 20L).and(17592186044415L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(8191L).lanewise(VectorOperators.LSHL, 44L));
            tmpReg.intoArray(output, 560 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 13L).and(2251799813685247L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(63L).lanewise(VectorOperators.LSHL, 51L));
            tmpReg.intoArray(output, 688 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 6L).and(144115188075855871L);
            tmpReg.intoArray(output, 816 + numLane * vl);

            // Value 55 starts at bit 3135 = 48 * 64 + 63. Only the top bit of row 48 belongs to
            // it, and 56 bits come from row 49.
            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 63L).and(1L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(72057594037927935L).lanewise(VectorOperators.LSHL, 1L));
            tmpReg.intoArray(output, 944 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 56L).and(255L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(562949953421311L).lanewise(VectorOperators.LSHL, 8L));
            tmpReg.intoArray(output, 112 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 49L).and(32767L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(4398046511103L).lanewise(VectorOperators.LSHL, 15L));
            tmpReg.intoArray(output, 240 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 42L).and(4194303L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(34359738367L).lanewise(VectorOperators.LSHL, 22L));
            tmpReg.intoArray(output, 368 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 35L).and(536870911L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(268435455L).lanewise(VectorOperators.LSHL, 29L));
            tmpReg.intoArray(output, 496 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 28L).and(68719476735L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(2097151L).lanewise(VectorOperators.LSHL, 36L));
            tmpReg.intoArray(output, 624 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 21L).and(8796093022207L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(16383L).lanewise(VectorOperators.LSHL, 43L));
            tmpReg.intoArray(output, 752 + numLane * vl);

            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 14L).and(1125899906842623L);
            srcReg = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + numLane * vl);
            tmpReg = tmpReg.or(srcReg.and(127L).lanewise(VectorOperators.LSHL, 50L));
            tmpReg.intoArray(output, 880 + numLane * vl);

            // Value 63 starts at bit 3591 = 56 * 64 + 7 and ends exactly at bit 63 of row 56, the
            // last packed row. 57 rows times 64 bits equals 64 values times 57 bits.
            tmpReg = srcReg.lanewise(VectorOperators.LSHR, 7L).and(144115188075855871L);
            tmpReg.intoArray(output, 1008 + numLane * vl);

        }
    }

}
