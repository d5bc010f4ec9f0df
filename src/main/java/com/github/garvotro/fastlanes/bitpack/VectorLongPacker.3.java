package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-packs blocks of longs with the incubator Vector API. It processes as many long lanes at a
 * time as the preferred species holds, so the jdk.incubator.vector module must be enabled at
 * compile and run time.
 */
public class VectorLongPacker {

  /**
   * Packs 1024 values of 4 bits each from {@code input} into 64 longs of {@code output}.
   *
   * @param input  input
   * @param output output
   */
  public static void pack4(long[] input, long[] output) {
    /**
     * how many longValue lanes in one vector
     */
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

    // Each pass fills lanes i*stride through i*stride+stride-1 of every 16-word output block. The
    // passes together cover all 64 output words only when stride divides 16: with 4 lanes that
    // takes 4 passes, with 8 lanes 2. Input must hold at least 1024 longs and output at least 64.
    // Otherwise fromArray or intoArray throws IndexOutOfBoundsException, possibly after earlier
    // words were already stored.
    for (int i = 0; i < 16 / stride; i++) {

      // Each output word gathers sixteen 4-bit values taken from input rows 64 apart.
      LongVector word, inVector;

      // Masking to the low 4 bits stops higher input bits from spilling into neighbouring fields
      // once shifted. Values above 15 are truncated without any error.
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride).and(15L);
      word = inVector;
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 4L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 8L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 12L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 16L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 20L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 24L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 28L));
      // The upper 32 bits come from rows 64 past the rows used for the lower half. So output[l]
      // for l < 16 holds input[l], input[128+l], ..., input[896+l] in bits 0..31, and input[64+l],
      // input[192+l], ..., input[960+l] in bits 32..63.
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 32L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 36L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 40L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 44L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 48L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 52L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 56L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 60L));
      // Output is written as four blocks of 16 words. Block b reads input rows starting at 0, 32,
      // 16 and 48 respectively, each row set stepping by 64 up to 1023.
      word.intoArray(output, 0 + i * stride);

      // The last loaded value was masked to 4 bits, so shifting it right by 4 gives zero. Because
      // 64 is a multiple of 4, no field straddles two words, and each new word starts empty.
      word = inVector.lanewise(VectorOperators.LSHR, 4L);
      // Worked example for this block: output[17] takes input[33] in bits 0..3, input[161] in bits
      // 4..7, input[97] in bits 32..35 and input[993] in bits 60..63.
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 0L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 4L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 8L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 12L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 16L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 20L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 24L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 28L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 32L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 36L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 40L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 44L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 48L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 52L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 56L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 60L));
      word.intoArray(output, 16 + i * stride);

      word = inVector.lanewise(VectorOperators.LSHR, 4L);
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 0L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 4L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 8L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 12L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 16L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 20L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 24L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 28L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 32L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 36L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 40L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 44L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 48L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 52L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 56L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 60L));
      word.intoArray(output, 32 + i * stride);

      word = inVector.lanewise(VectorOperators.LSHR, 4L);
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 0L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 4L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 8L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 12L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 16L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 20L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 24L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 28L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 32L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 36L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 40L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 44L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 48L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 52L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 56L));
      inVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride).and(15L);
      word = word.or(inVector.lanewise(VectorOperators.LSHL, 60L));
      word.intoArray(output, 48 + i * stride);

      word = inVector.lanewise(VectorOperators.LSHR, 4L);
    }
  }
}
