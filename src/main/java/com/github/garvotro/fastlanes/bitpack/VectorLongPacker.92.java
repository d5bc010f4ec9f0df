package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-unpacking routines built on the incubator Vector API. Each routine reads one block laid out
 * as 16 interleaved lane columns: packed word w of column c sits at input[16*w + c], and its
 * values land at output[16*row + c].
 */
public class VectorLongPacker {

  // Unpacks 1024 values of 44 bits each from 704 packed longs into 1024 longs.
  public static void unpack44(long[] input, long[] output) {
    // Number of long lanes in the preferred vector. For example, 32 bytes * 8 / 64 = 4 lanes on a
    // 256-bit machine.
    final int UNPACK_VECTOR_LEN = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 64;
    // Sixteen lane columns per block. The lane count must divide 16 so the iterations tile columns
    // 0..15 exactly.
    final int FLAT_VECTOR_LEN = 16;
    // With 4 lanes this runs 4 times, covering columns 0-3, 4-7, 8-11 and 12-15. With 8 lanes it
    // runs twice.
    for (int i = 0; i < FLAT_VECTOR_LEN / UNPACK_VECTOR_LEN; ++i) {
      // The same offset is used for input and output, so column c of the packed words always
      // unpacks into output slots congruent to c mod 16.
      int inOffset = i * UNPACK_VECTOR_LEN;

      // The input needs at least 704 longs and the output at least 1024. The highest indices
      // touched are 688 + 15 = 703 and 1008 + 15 = 1023. fromArray and intoArray throw
      // IndexOutOfBoundsException if they go past the end.
      var src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, inOffset);
      // 17592186044415 is 2^44 - 1. LSHR is a logical shift, so no sign bits leak in, and each
      // non-top field still needs its mask.
      var tmp = src.lanewise(VectorOperators.LSHR, 0L).and(17592186044415L);
      tmp.intoArray(output, 0 + inOffset);
      // This value straddles two words. The low 20 bits (mask 2^20 - 1) are bits 44..63 of this
      // word, and the high 24 bits are bits 0..23 of the next word, shifted up by 20. 20 + 24 =
      // 44. For column 0 that is input[0] and input[16], stored to output[128].
      tmp = src.lanewise(VectorOperators.LSHR, 44L).and(1048575L);
      // The next packed word must be loaded only after the tail of the current one is taken into
      // tmp, because src is overwritten here.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + inOffset);
      tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 20L));
      // Output rows are written in the order 0, 8, 16 … 56, then 4, 12 … 60, then 2 … 58, 6 … 62,
      // 1 … 57, 5 … 61, 3 … 59, 7 … 63. Each row is 16 slots wide. This order must match the order
      // the packer wrote the values; changing any target offset scrambles them.
      tmp.intoArray(output, 128 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + inOffset);
      tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 40L));
      tmp.intoArray(output, 256 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 4L).and(17592186044415L);
      tmp.intoArray(output, 384 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + inOffset);
      tmp = tmp.or(src.and(268435455L).lanewise(VectorOperators.LSHL, 16L));
      tmp.intoArray(output, 512 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 28L).and(68719476735L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + inOffset);
      tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 36L));
      tmp.intoArray(output, 640 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 8L).and(17592186044415L);
      tmp.intoArray(output, 768 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 52L).and(4095L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + inOffset);
      tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 12L));
      tmp.intoArray(output, 896 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + inOffset);
      tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 32L));
      // Here the row sequence wraps from 56 to 4, so the store target drops back to 64.
      tmp.intoArray(output, 64 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 12L).and(17592186044415L);
      tmp.intoArray(output, 192 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + inOffset);
      tmp = tmp.or(src.and(68719476735L).lanewise(VectorOperators.LSHL, 8L));
      tmp.intoArray(output, 320 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 36L).and(268435455L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + inOffset);
      tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 28L));
      tmp.intoArray(output, 448 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 16L).and(17592186044415L);
      tmp.intoArray(output, 576 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 60L).and(15L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + inOffset);
      tmp = tmp.or(src.and(1099511627775L).lanewise(VectorOperators.LSHL, 4L));
      tmp.intoArray(output, 704 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + inOffset);
      tmp = tmp.or(src.and(1048575L).lanewise(VectorOperators.LSHL, 24L));
      tmp.intoArray(output, 832 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 20L).and(17592186044415L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + inOffset);
      // The value taken from bits 20..63 of the eleventh word already has all 44 bits, so and(0L)
      // makes the OR add nothing. The load itself is still needed for the values that follow.
      tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 44L));
      tmp.intoArray(output, 960 + inOffset);
      // Eleven words hold exactly sixteen values (11 * 64 = 704 = 16 * 44). From here the bit
      // pattern repeats from bit 0 with the same shifts and masks, only with other input and
      // output offsets.
      tmp = src.lanewise(VectorOperators.LSHR, 0L).and(17592186044415L);
      tmp.intoArray(output, 32 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 44L).and(1048575L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + inOffset);
      tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 20L));
      tmp.intoArray(output, 160 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + inOffset);
      tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 40L));
      tmp.intoArray(output, 288 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 4L).and(17592186044415L);
      tmp.intoArray(output, 416 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + inOffset);
      tmp = tmp.or(src.and(268435455L).lanewise(VectorOperators.LSHL, 16L));
      tmp.intoArray(output, 544 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 28L).and(68719476735L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + inOffset);
      tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 36L));
      tmp.intoArray(output, 672 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 8L).and(17592186044415L);
      tmp.intoArray(output, 800 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 52L).and(4095L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + inOffset);
      tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 12L));
      tmp.intoArray(output, 928 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + inOffset);
      tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 96 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 12L).and(17592186044415L);
      tmp.intoArray(output, 224 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + inOffset);
      tmp = tmp.or(src.and(68719476735L).lanewise(VectorOperators.LSHL, 8L));
      tmp.intoArray(output, 352 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 36L).and(268435455L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + inOffset);
      tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 28L));
      tmp.intoArray(output, 480 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 16L).and(17592186044415L);
      tmp.intoArray(output, 608 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 60L).and(15L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + inOffset);
      tmp = tmp.or(src.and(1099511627775L).lanewise(VectorOperators.LSHL, 4L));
      tmp.intoArray(output, 736 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + inOffset);
      tmp = tmp.or(src.and(1048575L).lanewise(VectorOperators.LSHL, 24L));
      tmp.intoArray(output, 864 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 20L).and(17592186044415L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + inOffset);
      // Same exact word boundary as above: this OR contributes no bits.
      tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 44L));
      tmp.intoArray(output, 992 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 0L).and(17592186044415L);
      tmp.intoArray(output, 16 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 44L).and(1048575L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + inOffset);
      tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 20L));
      tmp.intoArray(output, 144 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + inOffset);
      tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 40L));
      tmp.intoArray(output, 272 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 4L).and(17592186044415L);
      tmp.intoArray(output, 400 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + inOffset);
      tmp = tmp.or(src.and(268435455L).lanewise(VectorOperators.LSHL, 16L));
      tmp.intoArray(output, 528 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 28L).and(68719476735L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + inOffset);
      tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 36L));
      tmp.intoArray(output, 656 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 8L).and(17592186044415L);
      tmp.intoArray(output, 784 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 52L).and(4095L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + inOffset);
      tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 12L));
      tmp.intoArray(output, 912 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + inOffset);
      tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 80 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 12L).and(17592186044415L);
      tmp.intoArray(output, 208 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + inOffset);
      tmp = tmp.or(src.and(68719476735L).lanewise(VectorOperators.LSHL, 8L));
      tmp.intoArray(output, 336 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 36L).and(268435455L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + inOffset);
      tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 28L));
      tmp.intoArray(output, 464 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 16L).and(17592186044415L);
      tmp.intoArray(output, 592 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 60L).and(15L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + inOffset);
      tmp = tmp.or(src.and(1099511627775L).lanewise(VectorOperators.LSHL, 4L));
      tmp.intoArray(output, 720 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + inOffset);
      tmp = tmp.or(src.and(1048575L).lanewise(VectorOperators.LSHL, 24L));
      tmp.intoArray(output, 848 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 20L).and(17592186044415L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + inOffset);
      // Same exact word boundary as above: this OR contributes no bits.
      tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 44L));
      tmp.intoArray(output, 976 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 0L).and(17592186044415L);
      tmp.intoArray(output, 48 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 44L).and(1048575L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + inOffset);
      tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 20L));
      tmp.intoArray(output, 176 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + inOffset);
      tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 40L));
      tmp.intoArray(output, 304 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 4L).and(17592186044415L);
      tmp.intoArray(output, 432 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + inOffset);
      tmp = tmp.or(src.and(268435455L).lanewise(VectorOperators.LSHL, 16L));
      tmp.intoArray(output, 560 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 28L).and(68719476735L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + inOffset);
      tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 36L));
      tmp.intoArray(output, 688 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 8L).and(17592186044415L);
      tmp.intoArray(output, 816 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 52L).and(4095L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + inOffset);
      tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 12L));
      tmp.intoArray(output, 944 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + inOffset);
      tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 112 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 12L).and(17592186044415L);
      tmp.intoArray(output, 240 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + inOffset);
      tmp = tmp.or(src.and(68719476735L).lanewise(VectorOperators.LSHL, 8L));
      tmp.intoArray(output, 368 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 36L).and(268435455L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + inOffset);
      tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 28L));
      tmp.intoArray(output, 496 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 16L).and(17592186044415L);
      tmp.intoArray(output, 624 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 60L).and(15L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + inOffset);
      tmp = tmp.or(src.and(1099511627775L).lanewise(VectorOperators.LSHL, 4L));
      tmp.intoArray(output, 752 + inOffset);
      tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + inOffset);
      tmp = tmp.or(src.and(1048575L).lanewise(VectorOperators.LSHL, 24L));
      tmp.intoArray(output, 880 + inOffset);
      // The last value of the block ends at bit 63 of input word 43 (offset 688), so no further
      // load follows.
      tmp = src.lanewise(VectorOperators.LSHR, 20L).and(17592186044415L);
      tmp.intoArray(output, 1008 + inOffset);
    }
  }
}
