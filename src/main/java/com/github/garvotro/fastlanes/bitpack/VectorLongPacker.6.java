package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

// Vectorized 9-bit packing routine: packs 1024 input values, 9 bits each, into the first
// 144 longs of the output using the preferred species.
public class VectorLongPacker {

  /**
   * Packs 1024 values at 9 bits each into output[0..143], as 16 independent columns of 9 longs.
   * Column c takes 64 values, and 9 × 64 bits = 576 = 64 × 9, so no bits are left over. Input
   * needs at least 1024 elements and output at least 144, or the vector loads and stores throw.
   * Only the low 9 bits of each input survive.
   */
  public static void pack9(long[] input, long[] output) {
    // Lane count of the preferred species. For example, a 256-bit vector gives 32 * 8 / 64 = 4
    // lanes.
    final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

    // Each pass handles stride adjacent columns, so 16 columns take 16 / stride passes: 4 passes
    // for 4 lanes, 16 passes for 1 lane. This relies on stride dividing 16.
    for (int i = 0; i < 16 / stride; i++) {
      LongVector tmp;
      LongVector src;

      // Inputs are read in groups of 16 at bases 0, 128, ..., 896, then 64, 192, ... This load
      // order alone fixes the packed layout. Moving a base or a shift changes the format.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // The 0x1ff mask keeps stray high bits, including the sign bits of negative inputs, out of
      // neighbouring fields.
      tmp = src.and(0x1ff);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 9));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 18));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 27));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 36));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 45));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 54));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
      // This value is masked and kept in src, not used inline, because its upper bits are needed
      // again for the next output row.
      src = src.and(0x1ff);
      // At shift 63 only 1 of the 9 bits fits. The other 8 are carried into row 1.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 63));

      // Row r of column c is stored at output[16 * r + c].
      tmp.intoArray(output, 0 + i * stride);

      // The logical right shift recovers the 8 bits that did not fit. The next value then starts
      // at bit 8. In each following row the spill grows by one bit (2, 3, ... 8), and the first
      // full shift drops by one (7, 6, ... 1).
      tmp = src.lanewise(VectorOperators.LSHR, 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 8));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 17));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 26));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 35));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 44));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 53));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and(0x1ff);
      // Only 2 bits fit at shift 62. The remaining 7 open row 2.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));

      tmp.intoArray(output, 16 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 7));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 16));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 25));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 34));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 43));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 52));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and(0x1ff);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 61));

      tmp.intoArray(output, 32 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 3);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 6));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 15));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 24));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 33));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 42));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 51));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and(0x1ff);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));

      tmp.intoArray(output, 48 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 5));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 14));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 23));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 32));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 41));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 50));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
      src = src.and(0x1ff);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 59));

      tmp.intoArray(output, 64 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 5);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 4));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 13));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 22));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 31));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 40));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 49));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      src = src.and(0x1ff);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));

      tmp.intoArray(output, 80 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 3));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 12));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 21));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 30));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 39));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 48));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      src = src.and(0x1ff);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 57));

      tmp.intoArray(output, 96 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 7);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 2));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 11));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 20));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 29));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 38));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 47));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      // 112 at shift 56 leaves 1 bit over, so row 8 starts with that bit at position 0.
      src = src.and(0x1ff);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));

      tmp.intoArray(output, 112 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 1));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 10));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 19));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 28));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 37));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
      tmp = tmp.or(src.and(0x1ff).lanewise(VectorOperators.LSHL, 46));

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
      src = src.and(0x1ff);
      // Here the last value sits at shift 55 and fills bits 55..63 exactly, so row 8 ends the
      // column with no bits carried.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 55));

      tmp.intoArray(output, 128 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 9);
    }
  }
}
