package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Stateless helper whose only method decodes one block of 1024 values, each 28 bits wide, from 448
 * packed longs.
 */
public class VectorLongPacker {

    // Unpacks 28-bit values from 16-lane rows of packed words into output.
    // A value that spans two words is joined from the high bits of one row and the low bits of the next.
    public static void unpack28(long[] input, long[] output) {
        // Number of long lanes in the preferred vector shape. For example, 512-bit vectors give
        // 512 / 64 = 8 lanes, and 256-bit vectors give 4.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

        // Each pass handles lanes i*stride up to i*stride+stride-1 of every 16-word row, so 16 /
        // stride passes cover all 16 columns. The lane count must divide 16 and be at most 16;
        // with more lanes the quotient is 0 and nothing is written. Input must hold at least 448
        // longs (28 rows of 16) and output at least 1024, or the loads and stores throw
        // IndexOutOfBoundsException.
        for (int i = 0; i < 16 / stride; i++) {
            // Row r of the packed data starts at input[16*r]. Each lane walks down its own column,
            // so lane j's 64 values sit in the 28 words at j, 16+j, ..., 432+j.
            LongVector t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
            // LSHR is an unsigned shift, so no sign bits enter. The 2^28-1 mask keeps exactly one
            // value's 28 bits.
            LongVector t1 = t0.lanewise(VectorOperators.LSHR, 0L).and(268435455L);
            t1.intoArray(output, 0 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 28L).and(268435455L);
            t1.intoArray(output, 128 + i * stride);
            // Only 8 bits of the third value fit in this word (56 + 8 = 64). They become the
            // value's low bits, and its high 20 bits come from the next row.
            t1 = t0.lanewise(VectorOperators.LSHR, 56L).and(255L);
            // t0 may only be replaced after the spill bits above have been taken from it. The next
            // row's low bits are masked before shifting, so the rest of that word cannot leak
            // above bit 28.
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            // Worked split: the low 8 bits come from bits 56..63 of row 0, and the high 20 bits
            // come from bits 0..19 of row 1, shifted left by 8, giving 8 + 20 = 28 bits.
            t1 = t1.or(t0.and(1048575L).lanewise(VectorOperators.LSHL, 8L));
            t1.intoArray(output, 256 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 20L).and(268435455L);
            t1.intoArray(output, 384 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 48L).and(65535L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            t1 = t1.or(t0.and(4095L).lanewise(VectorOperators.LSHL, 16L));
            t1.intoArray(output, 512 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 12L).and(268435455L);
            t1.intoArray(output, 640 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            t1 = t1.or(t0.and(15L).lanewise(VectorOperators.LSHL, 24L));
            t1.intoArray(output, 768 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 4L).and(268435455L);
            t1.intoArray(output, 896 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 32L).and(268435455L);
            // Output positions are not sequential. Lane j's k-th value goes to base + j. The bases
            // follow 0, 128, ..., 896, then 64, 192, ..., 960, and then the same runs offset by
            // 32, 16 and 48. Each 16-slot block of output therefore holds one value from every
            // lane.
            t1.intoArray(output, 64 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 60L).and(15L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            t1 = t1.or(t0.and(16777215L).lanewise(VectorOperators.LSHL, 4L));
            t1.intoArray(output, 192 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 24L).and(268435455L);
            t1.intoArray(output, 320 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 52L).and(4095L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            t1 = t1.or(t0.and(65535L).lanewise(VectorOperators.LSHL, 12L));
            t1.intoArray(output, 448 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 16L).and(268435455L);
            t1.intoArray(output, 576 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 44L).and(1048575L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            t1 = t1.or(t0.and(255L).lanewise(VectorOperators.LSHL, 20L));
            t1.intoArray(output, 704 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 8L).and(268435455L);
            t1.intoArray(output, 832 + i * stride);
            // Here the value fills bits 36..63 exactly (36 + 28 = 64). The join with the next row
            // below adds no bits, because that row is masked with 0.
            t1 = t0.lanewise(VectorOperators.LSHR, 36L).and(268435455L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            t1 = t1.or(t0.and(0L).lanewise(VectorOperators.LSHL, 28L));
            t1.intoArray(output, 960 + i * stride);
            // Seven rows hold exactly 16 values (7 * 64 = 448 = 16 * 28), so every seventh row
            // starts on a value boundary at bit 0. This repeats the same shift and mask sequence 4
            // times over the 28 rows.
            t1 = t0.lanewise(VectorOperators.LSHR, 0L).and(268435455L);
            t1.intoArray(output, 32 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 28L).and(268435455L);
            t1.intoArray(output, 160 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 56L).and(255L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            t1 = t1.or(t0.and(1048575L).lanewise(VectorOperators.LSHL, 8L));
            t1.intoArray(output, 288 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 20L).and(268435455L);
            t1.intoArray(output, 416 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 48L).and(65535L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            t1 = t1.or(t0.and(4095L).lanewise(VectorOperators.LSHL, 16L));
            t1.intoArray(output, 544 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 12L).and(268435455L);
            t1.intoArray(output, 672 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            t1 = t1.or(t0.and(15L).lanewise(VectorOperators.LSHL, 24L));
            t1.intoArray(output, 800 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 4L).and(268435455L);
            t1.intoArray(output, 928 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 32L).and(268435455L);
            t1.intoArray(output, 96 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 60L).and(15L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            t1 = t1.or(t0.and(16777215L).lanewise(VectorOperators.LSHL, 4L));
            t1.intoArray(output, 224 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 24L).and(268435455L);
            t1.intoArray(output, 352 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 52L).and(4095L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            t1 = t1.or(t0.and(65535L).lanewise(VectorOperators.LSHL, 12L));
            t1.intoArray(output, 480 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 16L).and(268435455L);
            t1.intoArray(output, 608 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 44L).and(1048575L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            t1 = t1.or(t0.and(255L).lanewise(VectorOperators.LSHL, 20L));
            t1.intoArray(output, 736 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 8L).and(268435455L);
            t1.intoArray(output, 864 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 36L).and(268435455L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            t1 = t1.or(t0.and(0L).lanewise(VectorOperators.LSHL, 28L));
            t1.intoArray(output, 992 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 0L).and(268435455L);
            t1.intoArray(output, 16 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 28L).and(268435455L);
            t1.intoArray(output, 144 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 56L).and(255L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            t1 = t1.or(t0.and(1048575L).lanewise(VectorOperators.LSHL, 8L));
            t1.intoArray(output, 272 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 20L).and(268435455L);
            t1.intoArray(output, 400 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 48L).and(65535L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            t1 = t1.or(t0.and(4095L).lanewise(VectorOperators.LSHL, 16L));
            t1.intoArray(output, 528 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 12L).and(268435455L);
            t1.intoArray(output, 656 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            t1 = t1.or(t0.and(15L).lanewise(VectorOperators.LSHL, 24L));
            t1.intoArray(output, 784 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 4L).and(268435455L);
            t1.intoArray(output, 912 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 32L).and(268435455L);
            t1.intoArray(output, 80 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 60L).and(15L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            t1 = t1.or(t0.and(16777215L).lanewise(VectorOperators.LSHL, 4L));
            t1.intoArray(output, 208 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 24L).and(268435455L);
            t1.intoArray(output, 336 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 52L).and(4095L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            t1 = t1.or(t0.and(65535L).lanewise(VectorOperators.LSHL, 12L));
            t1.intoArray(output, 464 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 16L).and(268435455L);
            t1.intoArray(output, 592 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 44L).and(1048575L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            t1 = t1.or(t0.and(255L).lanewise(VectorOperators.LSHL, 20L));
            t1.intoArray(output, 720 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 8L).and(268435455L);
            t1.intoArray(output, 848 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 36L).and(268435455L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            t1 = t1.or(t0.and(0L).lanewise(VectorOperators.LSHL, 28L));
            t1.intoArray(output, 976 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 0L).and(268435455L);
            t1.intoArray(output, 48 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 28L).and(268435455L);
            t1.intoArray(output, 176 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 56L).and(255L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            t1 = t1.or(t0.and(1048575L).lanewise(VectorOperators.LSHL, 8L));
            t1.intoArray(output, 304 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 20L).and(268435455L);
            t1.intoArray(output, 432 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 48L).and(65535L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            t1 = t1.or(t0.and(4095L).lanewise(VectorOperators.LSHL, 16L));
            t1.intoArray(output, 560 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 12L).and(268435455L);
            t1.intoArray(output, 688 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            t1 = t1.or(t0.and(15L).lanewise(VectorOperators.LSHL, 24L));
            t1.intoArray(output, 816 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 4L).and(268435455L);
            t1.intoArray(output, 944 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 32L).and(268435455L);
            t1.intoArray(output, 112 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 60L).and(15L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            t1 = t1.or(t0.and(16777215L).lanewise(VectorOperators.LSHL, 4L));
            t1.intoArray(output, 240 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 24L).and(268435455L);
            t1.intoArray(output, 368 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 52L).and(4095L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            t1 = t1.or(t0.and(65535L).lanewise(VectorOperators.LSHL, 12L));
            t1.intoArray(output, 496 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 16L).and(268435455L);
            t1.intoArray(output, 624 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 44L).and(1048575L);
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            t1 = t1.or(t0.and(255L).lanewise(VectorOperators.LSHL, 20L));
            t1.intoArray(output, 752 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 8L).and(268435455L);
            t1.intoArray(output, 880 + i * stride);
            t1 = t0.lanewise(VectorOperators.LSHR, 36L).and(268435455L);
            // This is the last word's top value (bits 36..63 of row 27). Nothing spills past it,
            // so the block ends here.
            t1.intoArray(output, 1008 + i * stride);
        }
    }
}
