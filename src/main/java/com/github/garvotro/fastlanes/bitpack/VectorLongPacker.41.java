package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Static bit-packing routines on the incubating Vector API. A block is treated as rows of 16
 * longs, and lane j of every output row is built only from lane j of input rows, so each vector
 * lane packs one column on its own.
 */
public class VectorLongPacker {
  
  /*
   * Packs 1024 longs from the input, each masked to its low 46 bits,
   * into 736 longs of the output.
   */
  public static void pack46(long[] input, long[] output) {
    // Each value is ORed into words it shares with neighbours, and its upper part is later shifted
    // right into the next word. Masking first keeps bits above 46, including the sign bits of
    // negative inputs, from overwriting neighbouring values. Those high bits are silently lost.
    final long mask = (1L << 46) - 1;
    // This is the number of long lanes per vector. For example, 512-bit vectors give 64*8/64 = 8
    // lanes and 2 loop iterations, and 256-bit vectors give 4 lanes and 4 iterations. The loop
    // covers all 16 columns only when stride divides 16.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Each iteration packs columns i*stride .. i*stride+stride-1 through all 64 input rows. The
    // input needs at least 1024 elements and the output at least 736 (1024*46/64). Otherwise
    // fromArray or intoArray throws IndexOutOfBoundsException, possibly after earlier output rows
    // were already written.
    for (int i = 0; i < 16 / stride; i++) {
      LongVector ov;
      // Input rows are consumed in a fixed interleaved order: 0,128,...,896, then 64,192,...,960,
      // then the groups starting at 32, 96, 16, 80, 48 and 112. The packed format depends on this
      // order, so reading back must follow it, and reordering any two loads changes the format.
      LongVector v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
      v = v.and(mask);
      ov = v;
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      v = v.and(mask);
      // At shift 46 only the low 18 bits of this value fit in the word. Its remaining 28 bits are
      // carried into the next word below.
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 46));
      ov.intoArray(output, 0 + i * stride);

      // The shifts follow one rule. After a value is placed at shift s, LSHR by 64-s carries its
      // leftover bits, and the next value goes in at shift s-18. For example, s=46 gives a carry
      // of >>>18 and the next value at 28, and s=28 gives >>>36 and the next value at 10.
      ov = v.lanewise(VectorOperators.LSHR, 18);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 28));
      ov.intoArray(output, 16 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 36);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
      v = v.and(mask);
      // At shift 10 the whole value fits, since 10+46 = 56 <= 64. That leaves room for the low 8
      // bits of one more value at shift 56, so this word holds pieces of three values.
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 10));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 56));
      ov.intoArray(output, 32 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 8);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 38));
      ov.intoArray(output, 48 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 26);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 20));
      ov.intoArray(output, 64 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 44);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 2));
      // Row 64 follows row 896 because the first group of eight rows is done. The carry chain
      // continues unbroken across the group change.
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 48));
      ov.intoArray(output, 80 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 16);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 30));
      ov.intoArray(output, 96 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 34);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 12));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 58));
      ov.intoArray(output, 112 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 6);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 40));
      ov.intoArray(output, 128 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 24);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 22));
      ov.intoArray(output, 144 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 42);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 4));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 50));
      ov.intoArray(output, 160 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 14);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 32));
      ov.intoArray(output, 176 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 32);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 14));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 60));
      ov.intoArray(output, 192 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 4);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 42));
      ov.intoArray(output, 208 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 22);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 24));
      ov.intoArray(output, 224 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 40);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 6));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 52));
      ov.intoArray(output, 240 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 12);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 34));
      ov.intoArray(output, 256 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 30);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 16));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 62));
      ov.intoArray(output, 272 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 2);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 44));
      ov.intoArray(output, 288 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 20);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 26));
      ov.intoArray(output, 304 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 38);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 8));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 54));
      ov.intoArray(output, 320 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 10);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 36));
      ov.intoArray(output, 336 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 28);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 18));
      ov.intoArray(output, 352 + i * stride);

      // 32 values take 32*46 = 1472 bits, exactly 23 words. Here the word boundary lines up, so
      // shifting a masked value right by 46 leaves nothing, and the next value starts at bit 0 of
      // word row 368. From here on, the second half repeats the first half's shift pattern with
      // input rows offset by 16.
      ov = v.lanewise(VectorOperators.LSHR, 46);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 0));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 46));
      ov.intoArray(output, 368 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 18);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 28));
      ov.intoArray(output, 384 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 36);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 10));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 56));
      ov.intoArray(output, 400 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 8);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 38));
      ov.intoArray(output, 416 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 26);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 20));
      ov.intoArray(output, 432 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 44);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 2));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 48));
      ov.intoArray(output, 448 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 16);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 30));
      ov.intoArray(output, 464 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 34);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 12));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 58));
      ov.intoArray(output, 480 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 6);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 40));
      ov.intoArray(output, 496 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 24);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 22));
      ov.intoArray(output, 512 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 42);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 4));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 50));
      ov.intoArray(output, 528 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 14);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 32));
      ov.intoArray(output, 544 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 32);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 14));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 60));
      ov.intoArray(output, 560 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 4);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 42));
      ov.intoArray(output, 576 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 22);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 24));
      ov.intoArray(output, 592 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 40);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 6));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 52));
      ov.intoArray(output, 608 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 12);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 34));
      ov.intoArray(output, 624 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 30);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 16));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 62));
      ov.intoArray(output, 640 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 2);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 44));
      ov.intoArray(output, 656 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 20);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 26));
      ov.intoArray(output, 672 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 38);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 8));
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 54));
      ov.intoArray(output, 688 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 10);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 36));
      ov.intoArray(output, 704 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 28);
      v = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
      v = v.and(mask);
      ov = ov.or(v.lanewise(VectorOperators.LSHL, 18));
      // The second block of 32 values ends exactly at bit 64 of this word, so output rows 0..720
      // step 16 make up the full 46 rows (736 longs).
      ov.intoArray(output, 720 + i * stride);

      ov = v.lanewise(VectorOperators.LSHR, 46);
    }
  }
}
