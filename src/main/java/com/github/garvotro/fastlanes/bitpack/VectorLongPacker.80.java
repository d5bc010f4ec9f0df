package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Unpacks a fixed block of 1024 values in a 16-column layout, where column c of every row is held
 * at index row * 16 + c. Each vector handles stride neighbouring columns, so the code is the same
 * for every preferred vector size.
 */
public class VectorLongPacker {

  // Unpacks 32-bit-wide values from the packed input words into the output array, one vector of lanes at a time.
  public static void unpack32(long[] input, long[] output) {
    // Number of long lanes in the preferred species, for example 256 bits * ... / 64 = 4, or 512
    // bits gives 8. Input must hold at least 512 longs and output at least 1024. Otherwise
    // fromArray or intoArray throws IndexOutOfBoundsException.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // The iterations together cover the 16 columns, for example 16 / 4 = 4 iterations of 4 lanes
    // each. Iteration i reads input[i * stride ...] and writes the matching columns in every
    // output row.
    for (int i = 0; i < 16 / stride; i++) {
      // Input row 0. Each later row is 16 longs further on, up to row 31 at offset 496. That makes
      // 32 rows * 16 = 512 words, each carrying two 32-bit values.
      LongVector source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
      // The low half of a word is the first of its two values. Masking with 0xFFFFFFFF
      // zero-extends it, so every output value lies in [0, 2^32 - 1].
      LongVector tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      // Output rows are written in an interleaved order, not in sequence. Rows 0, 8, ..., 56 come
      // first, then 4, 12, ..., 60, then 2, 6, 1, 5, 3 and 7 in the same pattern. This applies to
      // output offsets that are multiples of 128, 64 and so on.
      tmp.intoArray(output, 0 + i * stride);
      // The high half must be taken from the current word before the next row's load replaces
      // source. Swapping these two lines would read the high half from the wrong word.
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      // With 32-bit values no value spans two words. Here source.and(0) is always zero, so the or
      // leaves tmp unchanged and the new word only feeds the following steps.
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      // Example: input[0] = 0x0000000500000003 gives output[0] = 3 and output[128] = 5.
      tmp.intoArray(output, 128 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 256 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 384 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 512 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 640 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 768 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 896 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      // Output row 4 comes after row 56. This is the first jump in the interleaved row order; the
      // same order repeats for every group of eight input rows.
      tmp.intoArray(output, 64 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 192 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 320 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 448 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 576 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 704 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 832 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 960 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 32 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 160 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 288 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 416 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 544 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 672 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 800 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 928 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 96 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 224 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 352 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 480 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 608 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 736 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 864 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 992 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 16 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 144 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 272 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 400 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 528 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 656 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 784 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 912 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 80 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 208 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 336 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 464 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 592 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 720 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 848 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 976 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 48 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 176 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 304 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 432 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 560 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 688 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 816 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 944 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 112 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 240 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 368 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 496 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 624 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      source = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
      tmp = tmp.or(source.and(0).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 752 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 0).and(4294967295L);
      tmp.intoArray(output, 880 + i * stride);
      tmp = source.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      // The high half of the last input row (offset 496) fills output row 63. With it, all 64 rows
      // and 1024 values of the block are written.
      tmp.intoArray(output, 1008 + i * stride);
    }
  }
}
