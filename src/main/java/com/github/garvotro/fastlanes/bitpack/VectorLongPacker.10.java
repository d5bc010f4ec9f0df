package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Packs fixed-width values with the Java Vector API. Each call handles one block of 1024 values.
 */
public class VectorLongPacker {

  // Packs the low 13 bits of each of the 1024 input longs into 208 output longs,
  // working on 16 interleaved lanes.
  public static void pack13(long[] input, long[] output) {
    // Number of long lanes in the preferred vector shape. For example, a 256-bit vector gives 256
    // / 64 = 4 lanes. The loop below needs this to divide 16, so that the 16 interleaved lanes are
    // covered by whole vectors.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

    // Each pass handles lanes i*stride through i*stride + stride - 1 of the 16, so 4 lanes take 4
    // passes. Input must hold at least 1024 longs and output at least 208, or the vector loads and
    // stores throw IndexOutOfBoundsException.
    for (int i = 0; i < 16 / stride; i++) {
      // Lane j reads the value at offset + j, where each offset is a multiple of 16. Offsets are
      // taken in groups starting at 0, 64, 32, 96, 16, 80, 48 and 112. Each group is its start
      // plus seven more offsets, each 128 apart, so 64 offsets per lane. An unpacker must read
      // them back in this same order.
      LongVector tmp = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // Masking keeps only the low 13 bits, so higher bits of an input cannot be ORed into the
      // neighbouring field.
      tmp = tmp.and(0x1fff);
      LongVector in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      in = in.and(0x1fff);
      // Each value takes the next 13 bits of the current output word, at shifts 0, 13, 26, 39 and
      // then 52.
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 13));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 26));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 39));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
      in = in.and(0x1fff);
      // At shift 52 only 12 of the 13 bits fit in the 64-bit word. The top bit is shifted out here
      // and carried into the next word.
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 52));
      // Output word k for lane j lands at 16 * k + j, so the 13 words per lane fill 13 * 16 = 208
      // longs.
      tmp.intoArray(output, 0 + i * stride);
      // The logical right shift keeps the 1 bit that did not fit, which becomes bit 0 of the next
      // word, so the next value starts at shift 1. Each later word spills one bit less (11, 10,
      // down to 1), because 64 values of 13 bits make 832 bits, exactly 13 words per lane.
      tmp = in.lanewise(VectorOperators.LSHR, 12);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 1));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 14));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 27));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 40));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 53));
      tmp.intoArray(output, 16 + i * stride);
      // The value at shift 53 kept 11 bits. The remaining 2 go to the low bits of word 2, so the
      // next value starts at shift 2.
      tmp = in.lanewise(VectorOperators.LSHR, 11);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 2));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 15));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 28));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 41));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(output, 32 + i * stride);
      tmp = in.lanewise(VectorOperators.LSHR, 10);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 3));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 16));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 29));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 42));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 55));
      tmp.intoArray(output, 48 + i * stride);
      tmp = in.lanewise(VectorOperators.LSHR, 9);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 4));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 17));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 30));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 43));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 64 + i * stride);
      tmp = in.lanewise(VectorOperators.LSHR, 8);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 5));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 18));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 31));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 44));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 57));
      tmp.intoArray(output, 80 + i * stride);
      tmp = in.lanewise(VectorOperators.LSHR, 7);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 6));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 19));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 32));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 45));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(output, 96 + i * stride);
      tmp = in.lanewise(VectorOperators.LSHR, 6);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 7));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 20));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 33));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 46));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 59));
      tmp.intoArray(output, 112 + i * stride);
      tmp = in.lanewise(VectorOperators.LSHR, 5);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 8));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 21));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 34));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 47));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 128 + i * stride);
      tmp = in.lanewise(VectorOperators.LSHR, 4);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 9));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 22));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 35));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 48));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 61));
      tmp.intoArray(output, 144 + i * stride);
      tmp = in.lanewise(VectorOperators.LSHR, 3);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 10));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 23));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 36));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 49));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 62));
      tmp.intoArray(output, 160 + i * stride);
      tmp = in.lanewise(VectorOperators.LSHR, 2);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 11));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 24));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 37));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 50));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
      in = in.and(0x1fff);
      // Only bit 0 of this value fits at shift 63. The other 12 bits carry into the last word.
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 63));
      tmp.intoArray(output, 176 + i * stride);
      tmp = in.lanewise(VectorOperators.LSHR, 1);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 12));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 25));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 38));
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
      in = in.and(0x1fff);
      tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 51));
      // The last word ends exactly at bit 64 (51 + 13), so nothing spills past it.
      tmp.intoArray(output, 192 + i * stride);
      tmp = in.lanewise(VectorOperators.LSHR, 13);
    }
  }
}
