package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

public class VectorLongPacker {

    /**
     * Packs 1024 longs into 32 longs at 2 bits per value. It reads input[0..1023] and writes
     * output[0..31]. If either array is shorter, fromArray or intoArray throws
     * IndexOutOfBoundsException, and words stored by earlier iterations stay in output. Only the
     * low 2 bits of each value survive, so 5 is stored as 1 and -1 as 3. The lane count comes from
     * the preferred species: a 256-bit vector gives 32 * 8 / 64 = 4 lanes, and 512 bits gives 8.
     */
    public static void pack2(long[] input, long[] output) {
        // vector size in bits / long size in bits
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;

        // Each iteration handles stride lanes of both 16-word output blocks, so 4 lanes means 4
        // iterations and 8 lanes means 2. The bound uses integer division. All 16 lanes are
        // covered only when stride divides 16, and a stride above 16 makes the bound 0, so output
        // is left untouched.
        for (int i = 0; i < 16/stride; i++) {
            //[0],[128],[256],[384],[512],[640],[768],[896],[64],[192],[320],[448]
            //[576],[704],[832],[960],[32],[160],[288],[416],[544],[672],[800],[928]
            //[96],[224],[352],[480],[608],[736],[864],[992],
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // The mask (1L << 2) - 1 = 3 keeps each value inside its own 2-bit field, so the ORs
            // below never spill into a neighbour's bits.
            src = (
                    src
                    .and((1L << 2) - 1)
            );
            // The first row fills bits 0-1 with no shift. Starting tmp from this value, rather
            // than OR-ing into it, drops whatever the previous iteration left in tmp.
            LongVector tmp = (
                    src
            );
            // Rows within the first block run 0, 128, ..., 896, then 64, ..., 960, then 32, ...,
            // 928, then 96, ..., 992. Each multiple of 32 below 1024 is loaded exactly once, so 32
            // values of 2 bits fill the 64-bit word with no gap or overlap. Reading the words back
            // needs this same order.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            // The j-th load in a block is shifted by 2 * j. Here j is 1, so this value sits at
            // bits 2-3, and the shifts rise by 2 up to 62.
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 2L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 4L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 6L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 8L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 10L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 12L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 14L)
                    )
            );
            // After eight rows stepping by 128, the order restarts at 64. This ninth value lands
            // at bits 16-17.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 16L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 18L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 20L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 22L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 24L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 26L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 28L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 30L)
                    )
            );
            // The third group starts at row 32, which takes bits 32-33.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 32L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 34L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 36L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 38L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 40L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 42L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 44L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 46L)
                    )
            );
            // The last group starts at row 96, which takes bits 48-49.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 48L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 50L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 52L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 54L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 56L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 58L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 60L)
                    )
            );
            // This is the 32nd and last load of the first block, row 992, which makes the highest
            // index read in this half 992 + 15 = 1007.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            // A shift of 62 puts this value at bits 62-63. Because of the mask, the sign bit of
            // the stored word comes only from bit 1 of this value.
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 62L)
                    )
            );
            // This stores stride packed words at output[i * stride]. For example, with stride 4
            // and i = 1 it fills output[4..7]. Bits 0-1 of output[5] then hold input[5] & 3, bits
            // 2-3 hold input[133] & 3, and bits 62-63 hold input[997] & 3.
            tmp.intoArray(output, 0 + i * stride);

            //[16],[144],[272],[400],[528],[656],[784],[912],[80],[208],[336],[464]
            //[592],[720],[848],[976],[48],[176],[304],[432],[560],[688],[816],[944]
            //[112],[240],[368],[496],[624],[752],[880],[1008],
            // carry-over bits of the last value (always zero at this width)
            tmp = src.lanewise(VectorOperators.LSHR, 2L);
            // The second block uses the same row order, offset by 16, and fills output[16..31].
            // For example, bits 0-1 of output[16] hold input[16] & 3, and bits 32-33 hold
            // input[48] & 3.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            // As in the first block, only the low 2 bits are kept.
            src = (
                    src
                    .and((1L << 2) - 1)
            );
            // The shift of 0 places this value at bits 0-1. tmp comes from shifting a 2-bit value
            // right by 2, so it is zero here and the OR yields just this value.
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 0L)
                    )
            );
            // As in the first block, the row after 16 is 128 further on, and it goes to bits 2-3.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 2L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 4L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 6L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 8L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 10L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 12L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 14L)
                    )
            );
            // After eight rows the order restarts 64 further on, at 80, which takes bits 16-17.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 16L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 18L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 20L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 22L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 24L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 26L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 28L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 30L)
                    )
            );
            // The third group of this block starts at 48, which takes bits 32-33.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 32L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 34L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 36L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 38L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 40L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 42L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 44L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 46L)
                    )
            );
            // The last group of this block starts at 112, which takes bits 48-49.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 48L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 50L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 52L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 54L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 56L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 58L)
                    )
            );
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 60L)
                    )
            );
            // Row 1008 is the highest row offset. With the lane offset of at most 15 it reaches
            // index 1023, so input needs at least 1024 elements.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
            src = (
                    (
                    src
                    .and((1L << 2) - 1)
                    )
            );
            // As in the first block, this last value fills bits 62-63, and the 32 fields of 2 bits
            // make up the whole word.
            tmp = (
                    tmp
                    .or(
                    src
                    .lanewise(VectorOperators.LSHL, 62L)
                    )
            );
            // This stores stride words at output[16 + i * stride]. When stride divides 16, the
            // last iteration ends exactly at output[31].
            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2L);
        }
    }
}
