package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

// Vectorised unpack routines for 17-bit and 18-bit packed integers.
public class VectorIntegerPacker {
    /**
     * Unpacks 1024 values of 17 bits each. The input holds 17 rows of 32 ints (544 ints), where
     * row k is word k of 32 independent columns. Column c packs its 32 values back to back from
     * bit 0 of row 0 upward. The output must hold at least 1024 ints, and every value written lies
     * in [0, 131071].
     */
    public static void unpack17(int[] input, int[] output) {
        // The vector width comes from the running platform, so the number of lanes is only known
        // at run time.
        int SPECIES_BIT_SIZE = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE;
        // This equals the lane count of SPECIES_PREFERRED, since each int lane takes Integer.BYTES
        // bytes. For example, a 256-bit vector gives 256 / 8 / 4 = 8 lanes.
        int lanes = SPECIES_BIT_SIZE / Byte.SIZE / Integer.BYTES;

        // Each pass handles columns i*lanes to i*lanes+lanes-1, so 32 columns take 32/lanes
        // passes, e.g. 4 passes with 8 lanes. Integer division makes this 0 when a vector holds
        // more than 32 ints, and then nothing is written.
        for (int i = 0; i < 32/lanes; i++) {

            // Column c sits in lane c of every load, so every step below works on lanes
            // independent columns at once. fromArray throws IndexOutOfBoundsException if input is
            // shorter than the row being read.
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i*lanes)
                    .lanewise(VectorOperators.LSHR, 0);
            IntVector tmp = src.and(131071);

            tmp.intoArray(output, 0 + i*lanes);

            // A value that crosses a word boundary is built from two rows. Here 32 - 17 = 15 bits
            // come from the top of row 0 (mask 32767), and the missing 2 bits come from the bottom
            // of row 1 (mask 3), shifted left by 15, giving 15 + 2 = 17.
            tmp = src.lanewise(VectorOperators.LSHR, 17)
                    .and(32767);
            // This load has to come after the shift above, because src is reused and still held
            // row 0 until now.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*1 + i*lanes);
            tmp = tmp
                    .or(src.and(3)
                    .lanewise(VectorOperators.LSHL, 15));

            // Value j of column c is stored at output[base + c], where base follows the fixed
            // sequence 0, 128, ..., 896, then 64 + 128*k, then 32 + 128*k, then 96 + 128*k. The
            // packing side must use this same order, or values come back permuted.
            tmp.intoArray(output, 0 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 2)
                    .and(131071);

            tmp.intoArray(output, 0 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 19)
                    .and(8191);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*2 + i*lanes);
            tmp = tmp
                    .or(src.and(15)
                    .lanewise(VectorOperators.LSHL, 13));

            tmp.intoArray(output, 0 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 4)
                    .and(131071);

            tmp.intoArray(output, 0 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 21)
                    .and(2047);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*3 + i*lanes);
            tmp = tmp
                    .or(src.and(63)
                    .lanewise(VectorOperators.LSHL, 11));

            tmp.intoArray(output, 0 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 6)
                    .and(131071);

            tmp.intoArray(output, 0 + (128 * 6) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 23)
                    .and(511);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*4 + i*lanes);
            tmp = tmp
                    .or(src.and(255)
                    .lanewise(VectorOperators.LSHL, 9));

            tmp.intoArray(output, 0 + (128 * 7) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 8)
                    .and(131071);

            // After eight values at bases 0..896, the sequence moves on to the 64 + 128*k group.
            tmp.intoArray(output, 64 + (128 * 0) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 25)
                    .and(127);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*5 + i*lanes);
            tmp = tmp
                    .or(src.and(1023)
                    .lanewise(VectorOperators.LSHL, 7));

            tmp.intoArray(output, 64 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 10)
                    .and(131071);

            tmp.intoArray(output, 64 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 27)
                    .and(31);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*6 + i*lanes);
            tmp = tmp
                    .or(src.and(4095)
                    .lanewise(VectorOperators.LSHL, 5));

            tmp.intoArray(output, 64 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 12)
                    .and(131071);

            tmp.intoArray(output, 64 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 29)
                    .and(7);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*7 + i*lanes);
            tmp = tmp
                    .or(src.and(16383)
                    .lanewise(VectorOperators.LSHL, 3));

            tmp.intoArray(output, 64 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 14)
                    .and(131071);

            tmp.intoArray(output, 64 + (128 * 6) + i*lanes);

            // LSHR is an unsigned shift, so bit 31 arrives as 0 or 1 rather than being
            // sign-extended to -1. An arithmetic shift here would corrupt every value that starts
            // in the top bit of a word.
            tmp = src.lanewise(VectorOperators.LSHR, 31)
                    .and(1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*8 + i*lanes);
            tmp = tmp
                    .or(src.and(65535)
                    .lanewise(VectorOperators.LSHL, 1));

            tmp.intoArray(output, 64 + (128 * 7) + i*lanes);

            // Value 16 starts at bit 16*17 = 272, which is bit 16 of row 8. It takes 16 bits from
            // row 8 and 1 bit from row 9.
            tmp = src.lanewise(VectorOperators.LSHR, 16)
                    .and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*9 + i*lanes);
            tmp = tmp
                    .or(src.and(1)
                    .lanewise(VectorOperators.LSHL, 16));

            // The third group of eight values goes to the bases 32 + 128*k.
            tmp.intoArray(output, 32 + (128 * 0) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 1)
                    .and(131071);

            tmp.intoArray(output, 32 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 18)
                    .and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*10 + i*lanes);
            tmp = tmp
                    .or(src.and(7)
                    .lanewise(VectorOperators.LSHL, 14));

            tmp.intoArray(output, 32 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 3)
                    .and(131071);

            tmp.intoArray(output, 32 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 20)
                    .and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*11 + i*lanes);
            tmp = tmp
                    .or(src.and(31)
                    .lanewise(VectorOperators.LSHL, 12));

            tmp.intoArray(output, 32 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 5)
                    .and(131071);

            tmp.intoArray(output, 32 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 22)
                    .and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*12 + i*lanes);
            tmp = tmp
                    .or(src.and(127)
                    .lanewise(VectorOperators.LSHL, 10));

            tmp.intoArray(output, 32 + (128 * 6) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 7)
                    .and(131071);

            tmp.intoArray(output, 32 + (128 * 7) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 24)
                    .and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*13 + i*lanes);
            tmp = tmp
                    .or(src.and(511)
                    .lanewise(VectorOperators.LSHL, 8));

            // The last group of eight values goes to the bases 96 + 128*k.
            tmp.intoArray(output, 96 + (128 * 0) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 9)
                    .and(131071);

            tmp.intoArray(output, 96 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 26)
                    .and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*14 + i*lanes);
            tmp = tmp
                    .or(src.and(2047)
                    .lanewise(VectorOperators.LSHL, 6));

            tmp.intoArray(output, 96 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 11)
                    .and(131071);

            tmp.intoArray(output, 96 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 28)
                    .and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*15 + i*lanes);
            tmp = tmp
                    .or(src.and(8191)
                    .lanewise(VectorOperators.LSHL, 4));

            tmp.intoArray(output, 96 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 13)
                    .and(131071);

            tmp.intoArray(output, 96 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 30)
                    .and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*16 + i*lanes);
            tmp = tmp
                    .or(src.and(32767)
                    .lanewise(VectorOperators.LSHL, 2));

            tmp.intoArray(output, 96 + (128 * 6) + i*lanes);

            // The last value ends at bit 32*17 = 544, which is exactly the end of row 16, so no
            // further row is read.
            tmp = src.lanewise(VectorOperators.LSHR, 15)
                    .and(131071);

            tmp.intoArray(output, 96 + (128 * 7) + i*lanes);

        }
    }

    /**
     * Same layout as unpack17, but with 18-bit values. The input must hold 18 rows of 32 ints (576
     * ints), the output at least 1024 ints, and every value written lies in [0, 262143].
     */
    public static void unpack18(int[] input, int[] output) {
        int SPECIES_BIT_SIZE = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE;
        int lanes = SPECIES_BIT_SIZE / Byte.SIZE / Integer.BYTES;

        // With 18 bits, 16 values fill exactly 16*18 = 288 bits, which is 9 rows. The second half
        // of each column therefore repeats the shift and mask pattern of the first half, starting
        // at row 9.
        for (int i = 0; i < 32/lanes; i++) {

            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i*lanes)
                    .lanewise(VectorOperators.LSHR, 0);
            IntVector tmp = src.and(262143);

            tmp.intoArray(output, 0 + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 18)
                    .and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*1 + i*lanes);
            tmp = tmp
                    .or(src.and(15)
                    .lanewise(VectorOperators.LSHL, 14));

            tmp.intoArray(output, 0 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 4)
                    .and(262143);

            tmp.intoArray(output, 0 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 22)
                    .and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*2 + i*lanes);
            tmp = tmp
                    .or(src.and(255)
                    .lanewise(VectorOperators.LSHL, 10));

            tmp.intoArray(output, 0 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 8)
                    .and(262143);

            tmp.intoArray(output, 0 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 26)
                    .and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*3 + i*lanes);
            tmp = tmp
                    .or(src.and(4095)
                    .lanewise(VectorOperators.LSHL, 6));

            tmp.intoArray(output, 0 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 12)
                    .and(262143);

            tmp.intoArray(output, 0 + (128 * 6) + i*lanes);

            // A value can span the top 2 bits of one row and 16 bits of the next: 2 + 16 = 18.
            tmp = src.lanewise(VectorOperators.LSHR, 30)
                    .and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*4 + i*lanes);
            tmp = tmp
                    .or(src.and(65535)
                    .lanewise(VectorOperators.LSHL, 2));

            tmp.intoArray(output, 0 + (128 * 7) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 16)
                    .and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*5 + i*lanes);
            tmp = tmp
                    .or(src.and(3)
                    .lanewise(VectorOperators.LSHL, 16));

            tmp.intoArray(output, 64 + (128 * 0) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 2)
                    .and(262143);

            tmp.intoArray(output, 64 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 20)
                    .and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*6 + i*lanes);
            tmp = tmp
                    .or(src.and(63)
                    .lanewise(VectorOperators.LSHL, 12));

            tmp.intoArray(output, 64 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 6)
                    .and(262143);

            tmp.intoArray(output, 64 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 24)
                    .and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*7 + i*lanes);
            tmp = tmp
                    .or(src.and(1023)
                    .lanewise(VectorOperators.LSHL, 8));

            tmp.intoArray(output, 64 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 10)
                    .and(262143);

            tmp.intoArray(output, 64 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 28)
                    .and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*8 + i*lanes);
            tmp = tmp
                    .or(src.and(16383)
                    .lanewise(VectorOperators.LSHL, 4));

            tmp.intoArray(output, 64 + (128 * 6) + i*lanes);

            // Value 15 occupies bits 14..31 of row 8, which is a full 18 bits. Row 9 is loaded
            // here for the following values; masking it with 0 adds no bits to this value.
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                    .and(262143);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*9 + i*lanes);
            tmp = tmp
                    .or(src.and(0)
                    .lanewise(VectorOperators.LSHL, 18));

            tmp.intoArray(output, 64 + (128 * 7) + i*lanes);

            // Value 16 starts at bit 0 of row 9, because the first 16 values ended exactly on a
            // word boundary.
            tmp = src.lanewise(VectorOperators.LSHR, 0)
                    .and(262143);

            // From here on the shifts match those after the first load, with each row index raised
            // by 9.
            tmp.intoArray(output, 32 + (128 * 0) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 18)
                    .and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*10 + i*lanes);
            tmp = tmp
                    .or(src.and(15)
                    .lanewise(VectorOperators.LSHL, 14));

            tmp.intoArray(output, 32 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 4)
                    .and(262143);

            tmp.intoArray(output, 32 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 22)
                    .and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*11 + i*lanes);
            tmp = tmp
                    .or(src.and(255)
                    .lanewise(VectorOperators.LSHL, 10));

            tmp.intoArray(output, 32 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 8)
                    .and(262143);

            tmp.intoArray(output, 32 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 26)
                    .and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*12 + i*lanes);
            tmp = tmp
                    .or(src.and(4095)
                    .lanewise(VectorOperators.LSHL, 6));

            tmp.intoArray(output, 32 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 12)
                    .and(262143);

            tmp.intoArray(output, 32 + (128 * 6) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 30)
                    .and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*13 + i*lanes);
            tmp = tmp
                    .or(src.and(65535)
                    .lanewise(VectorOperators.LSHL, 2));

            tmp.intoArray(output, 32 + (128 * 7) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 16)
                    .and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*14 + i*lanes);
            tmp = tmp
                    .or(src.and(3)
                    .lanewise(VectorOperators.LSHL, 16));

            tmp.intoArray(output, 96 + (128 * 0) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 2)
                    .and(262143);

            tmp.intoArray(output, 96 + (128 * 1) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 20)
                    .and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*15 + i*lanes);
            tmp = tmp
                    .or(src.and(63)
                    .lanewise(VectorOperators.LSHL, 12));

            tmp.intoArray(output, 96 + (128 * 2) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 6)
                    .and(262143);

            tmp.intoArray(output, 96 + (128 * 3) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 24)
                    .and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*16 + i*lanes);
            tmp = tmp
                    .or(src.and(1023)
                    .lanewise(VectorOperators.LSHL, 8));

            tmp.intoArray(output, 96 + (128 * 4) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 10)
                    .and(262143);

            tmp.intoArray(output, 96 + (128 * 5) + i*lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 28)
                    .and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32*17 + i*lanes);
            tmp = tmp
                    .or(src.and(16383)
                    .lanewise(VectorOperators.LSHL, 4));

            tmp.intoArray(output, 96 + (128 * 6) + i*lanes);

            // The last value is bits 14..31 of row 17 and ends exactly at bit 576, the end of the
            // input block.
            tmp = src.lanewise(VectorOperators.LSHR, 14)
                    .and(262143);

            tmp.intoArray(output, 96 + (128 * 7) + i*lanes);

        }
    }
}
