package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.LongVector;

// Holds the vectorized unpack30 routine, which reads packed 30-bit values from a long array and writes them out.
public class VectorLongPacker {
  /**
   * Unpacks 1024 values of 30 bits each from 480 longs. The input holds 16 interleaved columns:
   * column c uses input[c], input[c+16], ..., input[c+464], which is 30 words and 64 values per
   * column. The input needs at least 480 elements and the output at least 1024, or the vector
   * loads and stores throw IndexOutOfBoundsException. Every result is in 0..2^30-1.
   */
  public static void unpack30(long[] input, long[] output) {
    // This is the number of interleaved columns. It is also the stride between consecutive packed
    // words of one column, which is why every input offset steps by 16.
    final int UNROLL_BATCH_BLOCKS = 16;

    final int VECTOR_WIDTH = 64;
    // This is the preferred vector size in bits. For example, a 256-bit vector gives 4 long lanes.
    int vecSize = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8;
    final int VECTOR_LANES = vecSize / VECTOR_WIDTH;

    // Each pass handles VECTOR_LANES adjacent columns, so 4 lanes means 4 passes covering columns
    // 0-15. If a vector held more than 16 longs, this would be 0 and output would be left
    // unchanged.
    int iterations = UNROLL_BATCH_BLOCKS / VECTOR_LANES;
    LongVector tmp;
    for (int i = 0; i < iterations; i += 1) {
      LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * VECTOR_LANES);
      // LSHR is a logical shift, so no sign bits leak in. The 30-bit mask removes the bits that
      // belong to the next value.
      tmp = src.lanewise(LSHR, 0).and(0x3fffffff);
      tmp.intoArray(output, 0 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 30).and(0x3fffffff);
      // Output offsets are not sequential. Consecutive values of a column go 128 apart (8 rows of
      // 16), and the eight groups start at rows 0, 4, 2, 6, 1, 5, 3, 7. Changing an offset moves a
      // value to a different output slot.
      tmp.intoArray(output, 128 + i * VECTOR_LANES);

      // This value straddles two words. Its low 4 bits are bits 60-63 of the current word, and its
      // high 26 bits are bits 0-25 of the next word, shifted up by 4 (4 + 26 = 30). The high bits
      // must be taken from src before src is replaced by the next load.
      tmp = src.lanewise(LSHR, 60).and(0x000000000000000f);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x0000000003ffffff).lanewise(LSHL, 4));
      tmp.intoArray(output, 256 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 26).and(0x3fffffff);
      tmp.intoArray(output, 384 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 56).and(0x00000000000000ff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x00000000003fffff).lanewise(LSHL, 8));
      tmp.intoArray(output, 512 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 22).and(0x3fffffff);
      tmp.intoArray(output, 640 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 52).and(0x0000000000000fff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x000000000003ffff).lanewise(LSHL, 12));
      tmp.intoArray(output, 768 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 18).and(0x3fffffff);
      tmp.intoArray(output, 896 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 48).and(0x000000000000ffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x0000000000003fff).lanewise(LSHL, 16));
      tmp.intoArray(output, 64 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 14).and(0x3fffffff);
      tmp.intoArray(output, 192 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 44).and(0x00000000000fffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x00000000000003ff).lanewise(LSHL, 20));
      tmp.intoArray(output, 320 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 10).and(0x3fffffff);
      tmp.intoArray(output, 448 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 40).and(0x0000000000ffffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x000000000000003f).lanewise(LSHL, 24));
      tmp.intoArray(output, 576 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 6).and(0x3fffffff);
      tmp.intoArray(output, 704 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 36).and(0x000000000fffffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x0000000000000003).lanewise(LSHL, 28));
      tmp.intoArray(output, 832 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 2).and(0x3fffffff);
      tmp.intoArray(output, 960 + i * VECTOR_LANES);

      // Bits 2-31 held the previous value, so this one fits wholly inside the word at bits 32-61.
      // Only bits 62-63 remain for the next straddling value.
      tmp = src.lanewise(LSHR, 32).and(0x3fffffff);
      tmp.intoArray(output, 32 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 62).and(0x0000000000000003);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x000000000fffffff).lanewise(LSHL, 2));
      tmp.intoArray(output, 160 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 28).and(0x3fffffff);
      tmp.intoArray(output, 288 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 58).and(0x000000000000003f);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x0000000000ffffff).lanewise(LSHL, 6));
      tmp.intoArray(output, 416 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 24).and(0x3fffffff);
      tmp.intoArray(output, 544 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 54).and(0x00000000000003ff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x00000000000fffff).lanewise(LSHL, 10));
      tmp.intoArray(output, 672 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 20).and(0x3fffffff);
      tmp.intoArray(output, 800 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 50).and(0x0000000000003fff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x000000000000ffff).lanewise(LSHL, 14));
      tmp.intoArray(output, 928 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 16).and(0x3fffffff);
      tmp.intoArray(output, 96 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 46).and(0x000000000003ffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x0000000000000fff).lanewise(LSHL, 18));
      tmp.intoArray(output, 224 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 12).and(0x3fffffff);
      tmp.intoArray(output, 352 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 42).and(0x00000000003fffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x00000000000000ff).lanewise(LSHL, 22));
      tmp.intoArray(output, 480 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 8).and(0x3fffffff);
      tmp.intoArray(output, 608 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 38).and(0x0000000003ffffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x000000000000000f).lanewise(LSHL, 26));
      tmp.intoArray(output, 736 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 4).and(0x3fffffff);
      tmp.intoArray(output, 864 + i * VECTOR_LANES);

      // This value occupies bits 34-63 and ends exactly at the word boundary, so it needs no bits
      // from the next word.
      tmp = src.lanewise(LSHR, 34).and(0x3fffffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x0000000000000000).lanewise(LSHL, 30));
      tmp.intoArray(output, 992 + i * VECTOR_LANES);

      // After 15 words, 15 × 64 = 960 bits = 32 values, so a value starts at bit 0 again. The rest
      // of the loop repeats the same shift pattern for the second 32 values of each column.
      tmp = src.lanewise(LSHR, 0).and(0x3fffffff);
      tmp.intoArray(output, 16 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 30).and(0x3fffffff);
      tmp.intoArray(output, 144 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 60).and(0x000000000000000f);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x0000000003ffffff).lanewise(LSHL, 4));
      tmp.intoArray(output, 272 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 26).and(0x3fffffff);
      tmp.intoArray(output, 400 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 56).and(0x00000000000000ff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x00000000003fffff).lanewise(LSHL, 8));
      tmp.intoArray(output, 528 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 22).and(0x3fffffff);
      tmp.intoArray(output, 656 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 52).and(0x0000000000000fff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x000000000003ffff).lanewise(LSHL, 12));
      tmp.intoArray(output, 784 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 18).and(0x3fffffff);
      tmp.intoArray(output, 912 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 48).and(0x000000000000ffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x0000000000003fff).lanewise(LSHL, 16));
      tmp.intoArray(output, 80 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 14).and(0x3fffffff);
      tmp.intoArray(output, 208 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 44).and(0x00000000000fffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x00000000000003ff).lanewise(LSHL, 20));
      tmp.intoArray(output, 336 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 10).and(0x3fffffff);
      tmp.intoArray(output, 464 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 40).and(0x0000000000ffffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x000000000000003f).lanewise(LSHL, 24));
      tmp.intoArray(output, 592 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 6).and(0x3fffffff);
      tmp.intoArray(output, 720 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 36).and(0x000000000fffffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x0000000000000003).lanewise(LSHL, 28));
      tmp.intoArray(output, 848 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 2).and(0x3fffffff);
      tmp.intoArray(output, 976 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 32).and(0x3fffffff);
      tmp.intoArray(output, 48 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 62).and(0x0000000000000003);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x000000000fffffff).lanewise(LSHL, 2));
      tmp.intoArray(output, 176 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 28).and(0x3fffffff);
      tmp.intoArray(output, 304 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 58).and(0x000000000000003f);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x0000000000ffffff).lanewise(LSHL, 6));
      tmp.intoArray(output, 432 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 24).and(0x3fffffff);
      tmp.intoArray(output, 560 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 54).and(0x00000000000003ff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x00000000000fffff).lanewise(LSHL, 10));
      tmp.intoArray(output, 688 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 20).and(0x3fffffff);
      tmp.intoArray(output, 816 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 50).and(0x0000000000003fff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x000000000000ffff).lanewise(LSHL, 14));
      tmp.intoArray(output, 944 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 16).and(0x3fffffff);
      tmp.intoArray(output, 112 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 46).and(0x000000000003ffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x0000000000000fff).lanewise(LSHL, 18));
      tmp.intoArray(output, 240 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 12).and(0x3fffffff);
      tmp.intoArray(output, 368 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 42).and(0x00000000003fffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x00000000000000ff).lanewise(LSHL, 22));
      tmp.intoArray(output, 496 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 8).and(0x3fffffff);
      tmp.intoArray(output, 624 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 38).and(0x0000000003ffffff);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * VECTOR_LANES);
      tmp = tmp.or(src.and(0x000000000000000f).lanewise(LSHL, 26));
      tmp.intoArray(output, 752 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 4).and(0x3fffffff);
      tmp.intoArray(output, 880 + i * VECTOR_LANES);

      tmp = src.lanewise(LSHR, 34).and(0x3fffffff);
      tmp.intoArray(output, 1008 + i * VECTOR_LANES);
    }
  }
}
