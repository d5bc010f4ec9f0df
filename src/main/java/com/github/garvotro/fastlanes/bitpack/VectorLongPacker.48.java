package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit packing of long values with the incubator Vector API, so compiling and running it needs the
 * jdk.incubator.vector module added.
 */
public class VectorLongPacker
{
  // Packs 1024 values of 55 bits each from input into 880 longs of output.
  // Each value is masked to its low 55 bits; bits that overflow one output word
  // are carried into the next word by shifting the last value right.
  public static void pack55(long[] input, long[] output) {
    // v1 collects the output word being built, and v2 holds the value being placed. After each
    // store, v1 is reseeded with the high bits of v2 that did not fit in the stored word.
    LongVector v1;
    LongVector v2;
    // This is the number of long lanes per vector. For example, 256-bit vectors give 32 bytes * 8
    // / 64 = 4 lanes.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // The 16 lane columns are split into 16/stride passes, so the lane count must divide 16. With
    // 4 lanes this makes 4 passes over columns 0-3, 4-7, 8-11 and 12-15.
    for (int i = 0; i < 16 / stride; i++) {
      // input[16*r + j] is row r, lane j, and each lane j packs its own 64 rows into output[16*k +
      // j] for k = 0..54. The mask keeps bits 0..54, so higher bits are dropped silently. input
      // needs at least 1024 elements and output at least 880. The highest index read is 1023 and
      // the highest written is 879, and fromArray/intoArray throw IndexOutOfBoundsException below
      // that. output is only written, never read, so it need not be cleared first.
      v1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride).and(0x007fffffffffffffL);
      // Rows are consumed in a fixed order, not sequentially. First come 0, 8, ..., 56, then 4,
      // 12, ..., 60, then the groups starting at 2, 6, 1, 5, 3 and 7, each stepping by 8. Offset
      // 128 is row 8. An unpacker must read rows in this same order.
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride).and(0x007fffffffffffffL);
      // The second value in the sequence starts at bit 55, so only its low 9 bits fit in word 0.
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 55));
      v1.intoArray(output, 0 + i * stride);
      // Each left shift by s is paired with a right shift by 64 - s, which carries the value's top
      // 55 - s bits into the next word. Here 55 - 9 = 46 bits remain, so the next value goes in at
      // bit 46. The n-th value of a lane (from 0) starts at bit 55*n, which is word 55*n / 64 at
      // shift 55*n % 64.
      v1 = v2.lanewise(VectorOperators.LSHR, 9);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 46));
      v1.intoArray(output, 16 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 18);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 37));
      v1.intoArray(output, 32 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 27);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 28));
      v1.intoArray(output, 48 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 36);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 19));
      v1.intoArray(output, 64 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 45);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 10));
      v1.intoArray(output, 80 + i * stride);
      // Only 1 bit is carried here, so in the same word the next value fits whole at bit 1 (ending
      // at bit 55) and another starts at bit 56. The same two-value case happens after every right
      // shift of 47 or more.
      v1 = v2.lanewise(VectorOperators.LSHR, 54);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 1));
      // Offset 64 is row 4, the first row of the second group. It is the ninth value of each lane
      // (n = 8), starting at bit 440, which is word 6 at shift 56. That matches the store to
      // offset 96 below.
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 56));
      v1.intoArray(output, 96 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 8);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 47));
      v1.intoArray(output, 112 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 17);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 38));
      v1.intoArray(output, 128 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 26);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 29));
      v1.intoArray(output, 144 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 35);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 20));
      v1.intoArray(output, 160 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 44);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 11));
      v1.intoArray(output, 176 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 53);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 2));
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 57));
      // This is word 12 of each lane, because 192 / 16 = 12. Every store offset is 16 times the
      // word index, so the 16 lanes of one word are contiguous.
      v1.intoArray(output, 192 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 7);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 48));
      v1.intoArray(output, 208 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 16);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 39));
      v1.intoArray(output, 224 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 25);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 30));
      v1.intoArray(output, 240 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 34);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 21));
      v1.intoArray(output, 256 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 43);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 12));
      v1.intoArray(output, 272 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 52);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 3));
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 58));
      v1.intoArray(output, 288 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 6);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 49));
      v1.intoArray(output, 304 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 15);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 40));
      v1.intoArray(output, 320 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 24);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 31));
      v1.intoArray(output, 336 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 33);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 22));
      v1.intoArray(output, 352 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 42);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 13));
      v1.intoArray(output, 368 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 51);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 4));
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 59));
      v1.intoArray(output, 384 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 5);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 50));
      v1.intoArray(output, 400 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 14);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 41));
      v1.intoArray(output, 416 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 23);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 32));
      v1.intoArray(output, 432 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 32);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 23));
      v1.intoArray(output, 448 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 41);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 14));
      v1.intoArray(output, 464 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 50);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 5));
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 60));
      v1.intoArray(output, 480 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 4);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 51));
      v1.intoArray(output, 496 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 13);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 42));
      v1.intoArray(output, 512 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 22);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 33));
      v1.intoArray(output, 528 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 31);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 24));
      v1.intoArray(output, 544 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 40);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 15));
      v1.intoArray(output, 560 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 49);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 6));
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 61));
      v1.intoArray(output, 576 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 3);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 52));
      v1.intoArray(output, 592 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 12);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 43));
      v1.intoArray(output, 608 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 21);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 34));
      v1.intoArray(output, 624 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 30);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 25));
      v1.intoArray(output, 640 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 39);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 16));
      v1.intoArray(output, 656 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 48);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 7));
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 62));
      v1.intoArray(output, 672 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 2);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 53));
      v1.intoArray(output, 688 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 11);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 44));
      v1.intoArray(output, 704 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 20);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 35));
      v1.intoArray(output, 720 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 29);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 26));
      v1.intoArray(output, 736 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 38);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 17));
      v1.intoArray(output, 752 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 47);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 8));
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride).and(0x007fffffffffffffL);
      // Only the lowest bit of this value fits at shift 63. The other 54 bits go to the next word.
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 63));
      v1.intoArray(output, 768 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 1);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 54));
      v1.intoArray(output, 784 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 10);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 45));
      v1.intoArray(output, 800 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 19);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 36));
      v1.intoArray(output, 816 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 28);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 27));
      v1.intoArray(output, 832 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 37);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 18));
      v1.intoArray(output, 848 + i * stride);
      v1 = v2.lanewise(VectorOperators.LSHR, 46);
      v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride).and(0x007fffffffffffffL);
      v1 = v1.or(v2.lanewise(VectorOperators.LSHL, 9));
      v1.intoArray(output, 864 + i * stride);
      // This leaves zero. 64 values of 55 bits fill exactly 55 words per lane (64 * 55 = 55 * 64 =
      // 3520 bits), so the last value ends at bit 63 of word 54.
      v1 = v2.lanewise(VectorOperators.LSHR, 55);
    }
  }
}
