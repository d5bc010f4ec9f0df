package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.LongVector.SPECIES_PREFERRED;
import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.LongVector;

/**
 * Packs 1024 longs, seen as 64 rows of 16 lanes, into 44 rows of 16 lanes (704 longs). Each lane
 * is packed on its own: lane j of every output word takes bits only from lane j of the input rows.
 * Input therefore needs at least 1024 elements and output at least 704. 64 values x 44 bits = 2816
 * bits = 44 words per lane.
 */
public class VectorLongPacker {

  // Packs 64-bit values into 44-bit fields using vector operations.
  public static void pack44(long[] input, long[] output) {
    // Number of long lanes in the preferred vector. For example, a 256-bit vector gives 256 / 64 =
    // 4 lanes, so the loop below runs 16 / 4 = 4 times.
    int stride = SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Each pass handles lanes i*stride .. i*stride+stride-1 of every 16-wide row. If the vector
    // holds more than 16 longs, 16 / stride is 0 and nothing is written.
    for (int i = 0; i < 16 / stride; i++) {
      LongVector src = LongVector.fromArray(SPECIES_PREFERRED, input, 0 + i * stride);
      // Bits above bit 43 are dropped, so negative or oversized inputs lose their high bits. This
      // masking also keeps the later right shifts free of stray bits.
      src = src.and(0xfffffffffffL);
      LongVector tmp = src;
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 128 + i * stride);
      src = src.and(0xfffffffffffL);
      // Value 1 sits at bit 44. Only its low 20 bits fit in this word.
      tmp = tmp.or(src.lanewise(LSHL, 44));
      tmp.intoArray(output, 0 + i * stride);
      // Carries the remaining 24 high bits of value 1 into the next word. Each right shift equals
      // 64 minus the left shift just used.
      tmp = src.lanewise(LSHR, 20);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 256 + i * stride);
      src = src.and(0xfffffffffffL);
      // 24 + 44 = 68 bits, so 4 bits of this value spill over. Hence the right shift by 40 that
      // follows.
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 16 + i * stride);
      tmp = src.lanewise(LSHR, 40);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 384 + i * stride);
      src = src.and(0xfffffffffffL);
      // 4 + 44 = 48 fits inside the word, so there is no store before the next value is merged at
      // bit 48.
      tmp = tmp.or(src.lanewise(LSHL, 4));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 512 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 48));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(LSHR, 16);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 640 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 28));
      tmp.intoArray(output, 48 + i * stride);
      tmp = src.lanewise(LSHR, 36);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 768 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 896 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 52));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(LSHR, 12);
      // Rows are not read in order. Row indices (offset / 16) go 0, 8, 16 … 56, then 4, 12 … 60,
      // then 2, 10 … 58, and so on. Packed words follow this order, so a reader must use the same
      // row sequence.
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 64 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 32));
      tmp.intoArray(output, 80 + i * stride);
      tmp = src.lanewise(LSHR, 32);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 192 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 12));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 320 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 56));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 448 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 36));
      tmp.intoArray(output, 112 + i * stride);
      tmp = src.lanewise(LSHR, 28);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 576 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 704 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 60));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(LSHR, 4);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 40));
      tmp.intoArray(output, 144 + i * stride);
      tmp = src.lanewise(LSHR, 24);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 960 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 20));
      tmp.intoArray(output, 160 + i * stride);
      // The value was masked to 44 bits, so shifting right by 44 leaves zero. Sixteen values fill
      // exactly 11 words (16 x 44 = 704 = 11 x 64), and the next group of sixteen starts on a
      // clean word with the same shift pattern: 0, 44, 24, 4, 48, 28, 8, 52, 32, 12, 56, 36, 16,
      // 60, 40, 20.
      tmp = src.lanewise(LSHR, 44);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 32 + i * stride);
      src = src.and(0xfffffffffffL);
      // A shift by 0 keeps this step in the same form as the others. The value lands in bits 0..43
      // of the fresh word.
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 160 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 44));
      // Word 11 of the lane, the first word of the second 16-value group.
      tmp.intoArray(output, 176 + i * stride);
      tmp = src.lanewise(LSHR, 20);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 288 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(LSHR, 40);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 416 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 4));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 544 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 48));
      tmp.intoArray(output, 208 + i * stride);
      tmp = src.lanewise(LSHR, 16);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 28));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(LSHR, 36);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 800 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 928 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 52));
      tmp.intoArray(output, 240 + i * stride);
      tmp = src.lanewise(LSHR, 12);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 96 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 32));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(LSHR, 32);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 224 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 12));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 352 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 56));
      tmp.intoArray(output, 272 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 480 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 36));
      tmp.intoArray(output, 288 + i * stride);
      tmp = src.lanewise(LSHR, 28);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 736 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 60));
      tmp.intoArray(output, 304 + i * stride);
      tmp = src.lanewise(LSHR, 4);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 864 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 40));
      tmp.intoArray(output, 320 + i * stride);
      tmp = src.lanewise(LSHR, 24);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 992 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 20));
      tmp.intoArray(output, 336 + i * stride);
      tmp = src.lanewise(LSHR, 44);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 16 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 144 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 44));
      // Word 22 of the lane, starting the third group.
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(LSHR, 20);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 272 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 368 + i * stride);
      tmp = src.lanewise(LSHR, 40);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 400 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 4));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 528 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 48));
      tmp.intoArray(output, 384 + i * stride);
      tmp = src.lanewise(LSHR, 16);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 656 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 28));
      tmp.intoArray(output, 400 + i * stride);
      tmp = src.lanewise(LSHR, 36);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 784 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 912 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 52));
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(LSHR, 12);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 80 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 32));
      tmp.intoArray(output, 432 + i * stride);
      tmp = src.lanewise(LSHR, 32);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 208 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 12));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 336 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 56));
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 464 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 36));
      tmp.intoArray(output, 464 + i * stride);
      tmp = src.lanewise(LSHR, 28);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 592 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 720 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 60));
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(LSHR, 4);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 848 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 40));
      tmp.intoArray(output, 496 + i * stride);
      tmp = src.lanewise(LSHR, 24);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 976 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 20));
      tmp.intoArray(output, 512 + i * stride);
      tmp = src.lanewise(LSHR, 44);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 48 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 176 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 44));
      // Word 33 of the lane, starting the fourth and last group.
      tmp.intoArray(output, 528 + i * stride);
      tmp = src.lanewise(LSHR, 20);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 304 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 544 + i * stride);
      tmp = src.lanewise(LSHR, 40);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 432 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 4));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 560 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 48));
      tmp.intoArray(output, 560 + i * stride);
      tmp = src.lanewise(LSHR, 16);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 688 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 28));
      tmp.intoArray(output, 576 + i * stride);
      tmp = src.lanewise(LSHR, 36);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 816 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 944 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 52));
      tmp.intoArray(output, 592 + i * stride);
      tmp = src.lanewise(LSHR, 12);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 112 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 32));
      tmp.intoArray(output, 608 + i * stride);
      tmp = src.lanewise(LSHR, 32);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 240 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 12));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 368 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 56));
      tmp.intoArray(output, 624 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 496 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 36));
      tmp.intoArray(output, 640 + i * stride);
      tmp = src.lanewise(LSHR, 28);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 624 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 752 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 60));
      tmp.intoArray(output, 656 + i * stride);
      tmp = src.lanewise(LSHR, 4);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 880 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 40));
      tmp.intoArray(output, 672 + i * stride);
      tmp = src.lanewise(LSHR, 24);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, 1008 + i * stride);
      src = src.and(0xfffffffffffL);
      tmp = tmp.or(src.lanewise(LSHL, 20));
      // Last of the 44 output rows (offset 688 + 16 = 704). With this store the final value's top
      // 24 bits are in place, and no bits remain to carry.
      tmp.intoArray(output, 688 + i * stride);
      tmp = src.lanewise(LSHR, 44);
    }
  }
}
