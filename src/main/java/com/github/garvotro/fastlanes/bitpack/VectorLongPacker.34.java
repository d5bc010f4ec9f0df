package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

public class VectorLongPacker {

  // Packs the low 38 bits of each of the 1024 input values into the output array, lane by lane.
  public static void pack38(final long[] input, final long[] output) {
    // stride is the number of 64-bit lanes in the preferred species; 256-bit vectors give 4, so
    // the loop runs 16/4 = 4 times over lanes 0-3, 4-7, 8-11 and 12-15. If the species has more
    // than 16 lanes, 16/stride is 0 and nothing is written. If stride does not divide 16, the
    // lanes past (16/stride)*stride are left unpacked.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Needs input.length >= 1024 and output.length >= 608 (38 rows of 16 longs). Each lane is
    // packed on its own: lane L reads input[base + L] and writes output[row*16 + L], so iterations
    // never touch each other's words.
    for (int i = 0; i < 16 / stride; i++) {
      // Input rows are taken in a fixed order: 0, 128, ..., 896, then 64, ..., 960, then 32, ...,
      // 992, then 96, ..., 992 again shifted, and from line 147 the same pattern plus 16. The k-th
      // value packed into a lane is the k-th base in this sequence, so an unpacker must use the
      // same order.
      LongVector in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // Keeps only the low 38 bits; without the mask, higher bits of a wider value would be ORed
      // into the next field of the same word.
      in0 = in0.and(0x3fffffffffL);
      LongVector t0 = in0;
      LongVector in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      // Value 1 occupies lane bits 38-75, so only its low 26 bits fit in word 0; the shift drops
      // the upper 12.
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 38L));
      // The word is stored before t0 is reassigned, because t0 is then reused as the carry for the
      // next word.
      t0.intoArray(output, 0 + i * stride);
      // Recovers the 12 bits lost at line 18 as the low bits of word 1. The shift is logical, and
      // the masked value is non-negative, so no sign bits are filled in.
      t0 = in1.lanewise(VectorOperators.LSHR, 26L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      // Value 2 starts at lane bit 2*38 = 76, which is bit 12 of word 1, right after the 12
      // carried bits.
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 12L));
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 50L));
      t0.intoArray(output, 16 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 14L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 24L));
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      // Only the low 2 bits of this value fit at bit 62; line 36 carries the other 36 into the
      // next word.
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 62L));
      t0.intoArray(output, 32 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 2L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 36L));
      t0.intoArray(output, 48 + i * stride);
      // Each carry shift equals 64 minus the previous left shift (64 - 36 = 28), so fields stay
      // contiguous across word boundaries.
      t0 = in0.lanewise(VectorOperators.LSHR, 28L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 10L));
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 48L));
      t0.intoArray(output, 64 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 16L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 22L));
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 60L));
      t0.intoArray(output, 80 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 4L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 34L));
      t0.intoArray(output, 96 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 30L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 8L));
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 46L));
      t0.intoArray(output, 112 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 18L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 20L));
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 58L));
      t0.intoArray(output, 128 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 6L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 32L));
      t0.intoArray(output, 144 + i * stride);
      // Value 16 starts at bit 16*38 = 608 = 9*64 + 32, so it splits evenly: 32 bits here and 32
      // in the next word.
      t0 = in0.lanewise(VectorOperators.LSHR, 32L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 6L));
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 44L));
      t0.intoArray(output, 160 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 20L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 18L));
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 56L));
      t0.intoArray(output, 176 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 8L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 30L));
      t0.intoArray(output, 192 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 34L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 4L));
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 42L));
      t0.intoArray(output, 208 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 22L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 16L));
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 54L));
      t0.intoArray(output, 224 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 10L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 28L));
      t0.intoArray(output, 240 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 36L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 2L));
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 40L));
      t0.intoArray(output, 256 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 24L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 14L));
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 52L));
      t0.intoArray(output, 272 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 12L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 26L));
      t0.intoArray(output, 288 + i * stride);
      // 32 values * 38 bits = 1216 bits = exactly 19 words, so this shift leaves zero, and the
      // second half starts at bit 0 of word 19 (offset 304).
      t0 = in1.lanewise(VectorOperators.LSHR, 38L);
      // The second half repeats the first half's shifts and row order with every input base offset
      // by 16, filling words 19-37.
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 0L));
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 38L));
      t0.intoArray(output, 304 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 26L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 12L));
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 50L));
      t0.intoArray(output, 320 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 14L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 24L));
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 62L));
      t0.intoArray(output, 336 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 2L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 36L));
      t0.intoArray(output, 352 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 28L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 10L));
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 48L));
      t0.intoArray(output, 368 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 16L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 22L));
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 60L));
      t0.intoArray(output, 384 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 4L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 34L));
      t0.intoArray(output, 400 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 30L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 8L));
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 46L));
      t0.intoArray(output, 416 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 18L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 20L));
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 58L));
      t0.intoArray(output, 432 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 6L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 32L));
      t0.intoArray(output, 448 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 32L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 6L));
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 44L));
      t0.intoArray(output, 464 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 20L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 18L));
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 56L));
      t0.intoArray(output, 480 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 8L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 30L));
      t0.intoArray(output, 496 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 34L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 4L));
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 42L));
      t0.intoArray(output, 512 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 22L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 16L));
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 54L));
      t0.intoArray(output, 528 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 10L);
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 28L));
      t0.intoArray(output, 544 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 36L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 2L));
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 40L));
      t0.intoArray(output, 560 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 24L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 14L));
      in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
      in0 = in0.and(0x3fffffffffL);
      t0 = t0.or(in0.lanewise(VectorOperators.LSHL, 52L));
      t0.intoArray(output, 576 + i * stride);
      t0 = in0.lanewise(VectorOperators.LSHR, 12L);
      in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
      in1 = in1.and(0x3fffffffffL);
      t0 = t0.or(in1.lanewise(VectorOperators.LSHL, 26L));
      // Output offset 592 = 37*16 is the last of the 38 rows; 64 values * 38 bits = 2432 bits = 38
      // words per lane.
      t0.intoArray(output, 592 + i * stride);
      t0 = in1.lanewise(VectorOperators.LSHR, 38L);
    }
  }
}
