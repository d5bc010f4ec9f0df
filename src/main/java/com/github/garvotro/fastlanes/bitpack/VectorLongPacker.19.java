package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

public class VectorLongPacker {

    // Packs 1024 values into 352 longs, keeping the low 22 bits of each value.
    // Each group of vector lanes is packed independently; values that do not fit
    // in the current output long spill their upper bits into the next one.
    public static void pack22(long[] input, long[] output) {
        // Number of 64-bit lanes in the preferred vector shape. For example, 32-byte (256-bit)
        // vectors give 32*8/64 = 4 lanes. The floor has no effect because the byte size is a whole
        // number of bytes.
        final int lanes = (int) Math.floor((double) (LongVector.SPECIES_PREFERRED.vectorByteSize() * 8) / 64);
        // The input is read as 64 rows of 16 longs, and the output is written as 22 rows of 16
        // longs. Each pass handles `lanes` adjacent columns, so all 16 columns are covered only
        // when lanes divides 16. With 4 lanes there are 16/4 = 4 passes, over columns 0-3, 4-7,
        // 8-11 and 12-15.
        for (int lane = 0; lane < 1024 / 64 / lanes; lane++) {
            // Both arrays are accessed without any length check. The input must hold at least 1024
            // longs and the output at least 352, or fromArray/intoArray throws
            // IndexOutOfBoundsException partway through, after some output rows are already
            // written.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + lane * lanes);
            // The mask keeps only the low 22 bits, so negative or oversized values cannot
            // overwrite the neighbouring fields when OR-ed in. Every spill shift below also relies
            // on these upper bits being zero.
            src = src.and((1L << 22) - 1);
            LongVector tmp = src;

            // Input rows are packed in a fixed order rather than 0,1,2... The row number is
            // base/16, and within each group of 8 rows the order is 0,8,16,...,56 then 4,12,...,60
            // then 2,...,58 then 6,...,62, then the same again offset by one row. An unpacker must
            // read the fields back in exactly this order.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + lane * lanes);
            src = src.and((1L << 22) - 1);
            // Shifting by 44 leaves room for only 20 of the 22 bits (44+20=64). The top 2 bits
            // fall off here and are carried into the next output row.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44L));
            // Output row k is stored at k*16 + column, so each column's packed bits stay in that
            // same column across rows 0..21.
            tmp.intoArray(output, 0 + lane * lanes);

            // Starts the next output row with the 2 bits that did not fit. An unsigned shift right
            // by 22-2=20 brings bits 20..21 down to bits 0..1. Every following shift in this row
            // is therefore offset by 2. Each later row follows the same rule: the spill shift is
            // 22 minus the number of carried bits. The pattern is 20,18,16,...,2 with carries of
            // 2,4,...,20.
            tmp = src.lanewise(VectorOperators.LSHR, 20L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46L));
            tmp.intoArray(output, 16 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 18L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26L));

            // Bases are not increasing here; input row 4 follows row 56 because of the row order
            // described above. This value straddles output rows 2 and 3 (48+22=70, so 6 bits
            // spill).
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 32 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 16L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50L));
            tmp.intoArray(output, 48 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 14L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52L));
            tmp.intoArray(output, 64 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 12L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54L));
            tmp.intoArray(output, 80 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 10L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56L));
            tmp.intoArray(output, 96 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 8L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58L));
            tmp.intoArray(output, 112 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 6L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60L));
            tmp.intoArray(output, 128 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 4L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62L));
            tmp.intoArray(output, 144 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 2L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42L));
            // Bit 42+22=64 ends exactly at the word boundary, so after 11 output rows (11*64 =
            // 32*22 = 704 bits) no bits are carried.
            tmp.intoArray(output, 160 + lane * lanes);

            // Shifting a 22-bit masked value right by 22 always gives zero, so the second half
            // starts from an empty word. The `LSHL 0` below is an identity.
            tmp = src.lanewise(VectorOperators.LSHR, 22L);
            // The second half repeats the same shifts and input row order as the first half, with
            // every input base moved up by 16 (one input row). Output rows 11..21 mirror rows
            // 0..10.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44L));
            tmp.intoArray(output, 176 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 20L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46L));
            tmp.intoArray(output, 192 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 18L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 208 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 16L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50L));
            tmp.intoArray(output, 224 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 14L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52L));
            tmp.intoArray(output, 240 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 12L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54L));
            tmp.intoArray(output, 256 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 10L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56L));
            tmp.intoArray(output, 272 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 8L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58L));
            tmp.intoArray(output, 288 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 6L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60L));
            tmp.intoArray(output, 304 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 4L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62L));
            tmp.intoArray(output, 320 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 2L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20L));

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + lane * lanes);
            src = src.and((1L << 22) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42L));
            // Last of the 22 output rows (offset 21*16 = 336). 1024 values times 22 bits equals
            // 352 longs times 64 bits, so the block is filled with no padding.
            tmp.intoArray(output, 336 + lane * lanes);

            tmp = src.lanewise(VectorOperators.LSHR, 22L);
        }
    }
}
