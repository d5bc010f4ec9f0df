package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-packing kernels built on the incubating Vector API, so the jdk.incubator.vector module must
 * be added at both compile time and run time.
 */
public class VectorLongPacker {

  /** Packs 1024 longs, masked to their low 28 bits, into 448 output longs. */
  public static void pack28(long[] input, long[] output) {
    // This is the number of 64-bit lanes in the preferred species. For example, a 256-bit vector
    // gives 32 * 8 / 64 = 4 lanes and a 512-bit vector gives 8. The code assumes this count
    // divides 16.
    final int step = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

    // The output is treated as 16 interleaved columns, and each pass handles `step` of them. With
    // 4 lanes the loop runs 4 times, and i * step covers columns 0..15. The input must hold at
    // least 1024 longs and the output at least 448, or the vector loads and stores throw
    // IndexOutOfBoundsException. Column j receives the 64 values input[base + j] for every base
    // that is a multiple of 16, packed into 28 words (64 * 28 bits = 28 * 64 bits).
    for (int i = 0; i < 16/ step; i++) {
      // Every value is masked to 28 bits (0xFFFFFFF) before shifting. Without the mask, any higher
      // bits would be ORed into the neighbouring fields of the same word.
      LongVector nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * step);
      var vec = nextInput.and(268435455L);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * step);
      nextInput = nextInput.and(268435455L);
      // Fields are laid out from the low end of each word. Output word 0 + j gets input[j] in bits
      // 0-27, input[128 + j] in bits 28-55, and the low 8 bits of input[256 + j] in bits 56-63.
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 28));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * step);
      nextInput = nextInput.and(268435455L);
      // Only 8 of the 28 bits fit at shift 56. The shift drops the remaining 20 bits, so they are
      // carried into the next word below.
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 56));
      // Output rows are 16 longs apart, so row k of column j is always at output[16 * k + j].
      vec.intoArray(output, 0 + i * step);
      // LSHR is a logical shift. It moves the 20 bits that did not fit into bits 0-19 of the next
      // word with no sign fill. Because the value was masked, nothing above bit 19 is set.
      vec = nextInput.lanewise(VectorOperators.LSHR, 8);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 20));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 48));
      // Word 16 + j holds the upper 20 bits of input[256 + j], all of input[384 + j] at bits
      // 20-47, and the low 16 bits of input[512 + j]. Each later word follows the same pattern,
      // spilling 8 more bits than the word before it.
      vec.intoArray(output, 16 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 16);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 12));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 40));
      vec.intoArray(output, 32 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 24);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 4));
      // After eight bases that step by 128, the sequence restarts at an offset of 64. Together,
      // the bases visit every multiple of 16 exactly once, in a fixed transposed order. Any code
      // reading this output has to use the same order, and changing it would permute the values.
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 32));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * step);
      nextInput = nextInput.and(268435455L);
      // At shift 60 only 4 bits fit. The next word starts with the remaining 24 bits.
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 60));
      vec.intoArray(output, 48 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 4);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 24));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 52));
      vec.intoArray(output, 64 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 12);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 16));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 44));
      vec.intoArray(output, 80 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 20);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 8));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 36));
      vec.intoArray(output, 96 + i * step);
      // 16 values * 28 bits = 448 bits, which is exactly 7 words. The value placed at shift 36
      // ends at bit 63, so this carry is always zero, and the next group of 16 values starts on a
      // word boundary.
      vec = nextInput.lanewise(VectorOperators.LSHR, 28);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * step);
      nextInput = nextInput.and(268435455L);
      // The shift of 0 keeps the group pattern uniform. The carry in vec is zero here, so this
      // just places input[32 + j] in bits 0-27.
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 0));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 28));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 56));
      vec.intoArray(output, 112 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 8);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 20));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 48));
      vec.intoArray(output, 128 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 16);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 12));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 40));
      vec.intoArray(output, 144 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 24);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 4));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 32));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 60));
      vec.intoArray(output, 160 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 4);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 24));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 52));
      vec.intoArray(output, 176 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 12);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 16));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 44));
      vec.intoArray(output, 192 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 20);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 8));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 36));
      vec.intoArray(output, 208 + i * step);
      // This is the second seven-word group boundary. The carry is zero, and the group starting at
      // base 16 begins fresh.
      vec = nextInput.lanewise(VectorOperators.LSHR, 28);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 0));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 28));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 56));
      vec.intoArray(output, 224 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 8);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 20));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 48));
      vec.intoArray(output, 240 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 16);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 12));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 40));
      vec.intoArray(output, 256 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 24);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 4));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 32));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 60));
      vec.intoArray(output, 272 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 4);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 24));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 52));
      vec.intoArray(output, 288 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 12);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 16));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 44));
      vec.intoArray(output, 304 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 20);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 8));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 36));
      vec.intoArray(output, 320 + i * step);
      // This is the third group boundary. The carry is zero, and the last group, starting at base
      // 48, fills output rows 336 through 432.
      vec = nextInput.lanewise(VectorOperators.LSHR, 28);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 0));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 28));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 56));
      vec.intoArray(output, 336 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 8);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 20));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 48));
      vec.intoArray(output, 352 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 16);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 12));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 40));
      vec.intoArray(output, 368 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 24);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 4));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 32));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 60));
      vec.intoArray(output, 384 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 4);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 24));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 52));
      vec.intoArray(output, 400 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 12);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 16));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 44));
      vec.intoArray(output, 416 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 20);
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 8));
      nextInput = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * step);
      nextInput = nextInput.and(268435455L);
      vec = vec.or(nextInput.lanewise(VectorOperators.LSHL, 36));
      vec.intoArray(output, 432 + i * step);
      vec = nextInput.lanewise(VectorOperators.LSHR, 28);
    }
  }
}
