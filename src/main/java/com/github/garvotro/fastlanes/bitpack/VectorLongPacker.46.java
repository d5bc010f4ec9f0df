package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Static bit-packing routines built on the incubating Vector API. The jdk.incubator.vector module
 * must be enabled at compile time and at run time for this class to load.
 */
public class VectorLongPacker {

  /*
   * Packs 1024 values into 51 bits each, using vector operations. Input rows are read in the
   * interleaved FastLanes order; each 64-bit output word takes the leftover bits of the previous
   * value plus as many bits of the next values as fit.
   */
  public static void pack51(long[] input, long[] output) {
    // Number of long lanes in the preferred vector. For example, 256-bit vectors give 256 / 64 = 4
    // lanes and 512-bit vectors give 8.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Each input row and each output row is 16 longs wide, and every iteration covers stride of
    // those 16 columns. With 4 lanes that is 16 / 4 = 4 iterations. This relies on 16 being a
    // multiple of stride.
    for (int i = 0; i < 1024 / 64 / stride; i++) {
      // Rows are addressed as row * 16 + column, so offset 0 is row 0 and offset 128 is row 8.
      // input must hold at least 1024 longs. output must hold at least 51 * 16 = 816, since the
      // last store starts at 800. A shorter array makes fromArray or intoArray throw, and words
      // stored before that point stay written.
      LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // Keep only the low 51 bits. Any higher bit would otherwise be ORed into the neighbouring
      // value's field in the same word. Negative inputs therefore lose their sign and high bits.
      src = src.and((1L << 51) - 1L);
      LongVector tmp = src;
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      src = src.and((1L << 51) - 1L);
      // Word 0 takes all 51 bits of the first value in bits 0-50 and the low 13 bits of the second
      // value in bits 51-63, since 51 + 13 = 64. Bits shifted past 63 are dropped here and picked
      // up again by the carry below.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 51));
      // Output word k of a column goes to k * 16 + column, so a column's 51 packed words sit 16
      // longs apart.
      tmp.intoArray(output, 0 + i * stride);
      // The logical shift brings down the 51 - 13 = 38 bits of this value not yet stored. LSHR
      // fills with zeros, and the mask has already cleared the top bits, so the free upper bits of
      // the carry are zero for the next OR.
      tmp = src.lanewise(VectorOperators.LSHR, 13);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(output, 16 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 26);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 39);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
      src = src.and((1L << 51) - 1L);
      // Only 12 carried bits remain, so this value fits whole in bits 12-62 and the word still has
      // one free bit. No store happens until the next value fills that bit. The same two-value
      // step recurs whenever the carry is under 13 bits.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
      src = src.and((1L << 51) - 1L);
      // Shifting by 63 keeps just bit 0 of this value in the top bit. Its other 50 bits are
      // carried into the next word.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 63));
      tmp.intoArray(output, 48 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 14);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 37));
      tmp.intoArray(output, 80 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 27);
      // After rows 0, 8, ..., 56 the sequence continues with rows 4, 12, ..., 60. The remaining
      // groups then start at rows 2, 6, 1, 5, 3 and 7, each stepping by 8. Changing this order
      // changes the packed layout, so any reader of these words must consume values in this same
      // sequence.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 40);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      src = src.and((1L << 51) - 1L);
      // The shift that places a value's first bits at the top of a word drops by one each time
      // this pattern recurs (63, 62, 61, ...). This is because every full cycle consumes one more
      // bit of the carry.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
      tmp.intoArray(output, 112 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 49));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 15);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(output, 144 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 41);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 61));
      tmp.intoArray(output, 176 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 3);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 35));
      tmp.intoArray(output, 208 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 29);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 42);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 240 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 47));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 17);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(output, 272 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 30);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
      tmp.intoArray(output, 288 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 43);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 59));
      tmp.intoArray(output, 304 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 5);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(output, 320 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 18);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 33));
      tmp.intoArray(output, 336 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 31);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 44);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(output, 368 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 45));
      tmp.intoArray(output, 384 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 19);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 400 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 45);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 57));
      tmp.intoArray(output, 432 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 7);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
      tmp.intoArray(output, 464 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 33);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 46);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 496 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 43));
      tmp.intoArray(output, 512 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 21);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(output, 528 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 34);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
      tmp.intoArray(output, 544 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 47);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 55));
      tmp.intoArray(output, 560 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 9);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(output, 576 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
      tmp.intoArray(output, 592 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 35);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 608 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 48);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(output, 624 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 10);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 41));
      tmp.intoArray(output, 640 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 23);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 656 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 36);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
      tmp.intoArray(output, 672 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 49);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 53));
      tmp.intoArray(output, 688 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 11);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 704 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
      tmp.intoArray(output, 720 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 37);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 736 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 50);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 752 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 39));
      tmp.intoArray(output, 768 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 25);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
      src = src.and((1L << 51) - 1L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 784 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 38);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
      src = src.and((1L << 51) - 1L);
      // The 13 carried bits plus this value's 51 bits fill word 50 exactly. 64 values * 51 bits =
      // 3264 bits = 51 whole words, so nothing is left over to store once the column is done.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
      tmp.intoArray(output, 800 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 51);
    }
  }
}
