package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-packing routines built on the incubating Vector API, so the module must be compiled and run
 * with jdk.incubator.vector added.
 */
public class VectorLongPacker {

  // Packs the low 35 bits of each input value into the output array, writing rows of 16 longs.
  // Each input value is split across two output words wherever it crosses a 64-bit boundary.
  public static void pack35(long[] inputArr, long[] outputArr) {
    // Number of lanes in one row. Every load and store addresses a 16-long row, offset by the lane
    // slice handled in the current pass.
    final int n = 16;
    final int width = 35;
    // Every input is masked to 35 bits so that high bits cannot spill into a neighbouring field
    // after a left shift. For width 35 the mask is 0x7FFFFFFFF.
    final long mask = (1L << width) - 1;

    // Longs per preferred vector: 128-bit vectors give 2, 256-bit give 4 and 512-bit give 8. The
    // loop relies on span dividing 16. A species wider than 16 longs makes n / span zero, so
    // nothing is written.
    final int span = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Each pass packs one lane slice of all 64 input rows into all 35 output rows. Passes
    // therefore touch disjoint lanes, and their order does not matter. Input needs at least 1024
    // longs and output at least 560 (35 rows of 16). Shorter arrays make fromArray or intoArray
    // throw IndexOutOfBoundsException.
    for (int p = 0; p < n / span; p++) {
      // The input index is block * 128 + row * 16 + lane. Values are consumed row by row in the
      // order 0, 4, 2, 6, 1, 5, 3, 7, and within each row across blocks 0 to 7. The packed bit
      // order follows this sequence, so a reader must walk it the same way.
      LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 0 + p * span).and(mask);
      LongVector tmp = src;
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 128 + p * span).and(mask);
      // Output row 0 holds the first value in bits 0-34 and the low 29 bits of the second in bits
      // 35-63. The second value's upper 6 bits go to the next row.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 35));
      // Stores replace whole output rows rather than OR-ing into them, so earlier contents of
      // outputArr in these lanes are discarded.
      tmp.intoArray(outputArr, 0 + p * span);
      // This carry rule holds for every step. After placing a value at left shift s, a right shift
      // of 64 - s recovers the bits that did not fit (64 - 35 = 29 here). The next value then goes
      // in at left shift 35 - (64 - s) (35 - 29 = 6).
      tmp = src.lanewise(VectorOperators.LSHR, 29);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 256 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 384 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 41));
      tmp.intoArray(outputArr, 16 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 23);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 512 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 640 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 47));
      tmp.intoArray(outputArr, 32 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 17);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 768 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 896 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 53));
      tmp.intoArray(outputArr, 48 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 11);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 64 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 192 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 59));
      tmp.intoArray(outputArr, 64 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 5);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 320 + p * span).and(mask);
      // Row 80 gets only two fields: 5 carried bits and a value at shift 30. That value needs bits
      // 30-64, so its top bit is carried into row 96 by the right shift of 34.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(outputArr, 80 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 34);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 448 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 576 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(outputArr, 96 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 704 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 832 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(outputArr, 112 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 960 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 32 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(outputArr, 128 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 160 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 288 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(outputArr, 144 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 10);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 416 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 544 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(outputArr, 160 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 672 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
      tmp.intoArray(outputArr, 176 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 33);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 800 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 928 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 37));
      tmp.intoArray(outputArr, 192 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 27);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 96 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 224 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 43));
      tmp.intoArray(outputArr, 208 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 21);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 352 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 480 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 49));
      tmp.intoArray(outputArr, 224 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 15);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 608 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 736 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 55));
      tmp.intoArray(outputArr, 240 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 9);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 864 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 992 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 61));
      tmp.intoArray(outputArr, 256 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 3);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 16 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(outputArr, 272 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 32);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 144 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 272 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(outputArr, 288 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 26);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 400 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 528 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(outputArr, 304 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 656 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 784 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(outputArr, 320 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 14);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 912 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 80 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(outputArr, 336 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 208 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 336 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
      tmp.intoArray(outputArr, 352 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 464 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 33));
      tmp.intoArray(outputArr, 368 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 31);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 592 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 720 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 39));
      tmp.intoArray(outputArr, 384 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 25);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 848 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 976 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 45));
      tmp.intoArray(outputArr, 400 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 19);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 48 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 176 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 51));
      tmp.intoArray(outputArr, 416 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 13);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 304 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 432 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 57));
      tmp.intoArray(outputArr, 432 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 7);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 560 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 688 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 63));
      tmp.intoArray(outputArr, 448 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 816 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(outputArr, 464 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 30);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 944 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 112 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(outputArr, 480 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 240 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 368 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(outputArr, 496 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 18);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 496 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 624 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(outputArr, 512 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 752 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 880 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(outputArr, 528 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 6);
      // The last value sits at shift 29 and fills bits 29-63 of row 34 exactly. In total 64 values
      // of 35 bits make 2240 bits, which is exactly 35 words of 64 bits.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, inputArr, 1008 + p * span).and(mask);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
      tmp.intoArray(outputArr, 544 + p * span);
      tmp = src.lanewise(VectorOperators.LSHR, 35);
    }
  }
}
