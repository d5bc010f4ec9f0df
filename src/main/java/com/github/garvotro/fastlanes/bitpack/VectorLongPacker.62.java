package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Stateless static kernels over one block of 1024 values stored as 16 interleaved lanes. Lane j of
 * every row lives at input[16 * row + j], and every value decoded from lane j lands at output[16 *
 * r + j]. Lanes never exchange bits, which is why any vector width gives the same result.
 */
public class VectorLongPacker {

  // Unpacks 1024 values of 9 bits from 144 packed longs.
  // S is the number of low bits of a value already taken from the previous word.
  public static void unpack9(long[] input, long[] output) {
    // Number of longs per vector: 256-bit vectors give 4 and 512-bit give 8. The loop needs this
    // to divide 16. With more than 16 lanes, 16 / loops is 0 and nothing is written.
    int loops = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 64;
    int S;
    // Each pass handles lanes i * loops up to i * loops + loops - 1 of all 9 input rows (offsets 0
    // to 128). Input must therefore hold at least 144 longs and output at least 1024, or fromArray
    // and intoArray throw IndexOutOfBoundsException. Every output index from 0 to 1023 is written
    // exactly once.
    for (int i = 0; i < 16 / loops; ++i) {
      LongVector tmp;
      LongVector in;
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * loops);
      // The k-th field of a lane, counted from bit 0 of row 0, goes to output row 8 * (k % 8) + t,
      // where t is picked from 0, 4, 2, 6, 1, 5, 3, 7 by k / 8. For example, field 8 of lane 3 is
      // stored at 16 * 4 + 3 = 67. A matching packer must lay values out in this same order.
      tmp = in.lanewise(VectorOperators.LSHR, 0).and(511L);
      tmp.intoArray(output, 0 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 9).and(511L);
      tmp.intoArray(output, 128 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 18).and(511L);
      tmp.intoArray(output, 256 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 27).and(511L);
      tmp.intoArray(output, 384 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 36).and(511L);
      tmp.intoArray(output, 512 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 45).and(511L);
      tmp.intoArray(output, 640 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 54).and(511L);
      tmp.intoArray(output, 768 + i * loops);
      // The field starting at bit 63 has only 1 bit in this word. LSHR is a logical shift, so no
      // sign bits are pulled in from a negative long.
      tmp = in.lanewise(VectorOperators.LSHR, 63).and(1L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * loops);
      S = 1;
      // The 9 - S low bits of the next row form the high part of the value, shifted above the S
      // bits already held. Here S = 1: bit 63 of row 0 plus bits 0 to 7 of row 1 shifted left by
      // 1.
      tmp = tmp.or(in.and((1L << (9 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 896 + i * loops);
      // The next field starts where the spill ended, at bit 9 - S = 8. Each later row starts one
      // bit lower (7, 6, down to 1).
      tmp = in.lanewise(VectorOperators.LSHR, 8).and(511L);
      tmp.intoArray(output, 64 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 17).and(511L);
      tmp.intoArray(output, 192 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 26).and(511L);
      tmp.intoArray(output, 320 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 35).and(511L);
      tmp.intoArray(output, 448 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 44).and(511L);
      tmp.intoArray(output, 576 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 53).and(511L);
      tmp.intoArray(output, 704 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 62).and(3L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * loops);
      // S grows by one per row because 64 = 7 * 9 + 1, so each word ends one bit further into a
      // field.
      S = 2;
      tmp = tmp.or(in.and((1L << (9 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 832 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 7).and(511L);
      tmp.intoArray(output, 960 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 16).and(511L);
      tmp.intoArray(output, 32 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 25).and(511L);
      tmp.intoArray(output, 160 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 34).and(511L);
      tmp.intoArray(output, 288 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 43).and(511L);
      tmp.intoArray(output, 416 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 52).and(511L);
      tmp.intoArray(output, 544 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 61).and(7L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * loops);
      S = 3;
      tmp = tmp.or(in.and((1L << (9 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 672 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 6).and(511L);
      tmp.intoArray(output, 800 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 15).and(511L);
      tmp.intoArray(output, 928 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 24).and(511L);
      tmp.intoArray(output, 96 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 33).and(511L);
      tmp.intoArray(output, 224 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 42).and(511L);
      tmp.intoArray(output, 352 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 51).and(511L);
      tmp.intoArray(output, 480 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 60).and(15L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * loops);
      S = 4;
      tmp = tmp.or(in.and((1L << (9 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 608 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 5).and(511L);
      tmp.intoArray(output, 736 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 14).and(511L);
      tmp.intoArray(output, 864 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 23).and(511L);
      tmp.intoArray(output, 992 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 32).and(511L);
      tmp.intoArray(output, 16 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 41).and(511L);
      tmp.intoArray(output, 144 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 50).and(511L);
      tmp.intoArray(output, 272 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 59).and(31L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * loops);
      S = 5;
      tmp = tmp.or(in.and((1L << (9 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 400 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 4).and(511L);
      tmp.intoArray(output, 528 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 13).and(511L);
      tmp.intoArray(output, 656 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 22).and(511L);
      tmp.intoArray(output, 784 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 31).and(511L);
      tmp.intoArray(output, 912 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 40).and(511L);
      tmp.intoArray(output, 80 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 49).and(511L);
      tmp.intoArray(output, 208 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 58).and(63L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * loops);
      S = 6;
      tmp = tmp.or(in.and((1L << (9 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 336 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 3).and(511L);
      tmp.intoArray(output, 464 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 12).and(511L);
      tmp.intoArray(output, 592 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 21).and(511L);
      tmp.intoArray(output, 720 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 30).and(511L);
      tmp.intoArray(output, 848 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 39).and(511L);
      tmp.intoArray(output, 976 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 48).and(511L);
      tmp.intoArray(output, 48 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 57).and(127L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * loops);
      S = 7;
      tmp = tmp.or(in.and((1L << (9 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 176 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 2).and(511L);
      tmp.intoArray(output, 304 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 11).and(511L);
      tmp.intoArray(output, 432 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 20).and(511L);
      tmp.intoArray(output, 560 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 29).and(511L);
      tmp.intoArray(output, 688 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 38).and(511L);
      tmp.intoArray(output, 816 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 47).and(511L);
      tmp.intoArray(output, 944 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 56).and(255L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * loops);
      S = 8;
      tmp = tmp.or(in.and((1L << (9 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 112 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 1).and(511L);
      tmp.intoArray(output, 240 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 10).and(511L);
      tmp.intoArray(output, 368 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 19).and(511L);
      tmp.intoArray(output, 496 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 28).and(511L);
      tmp.intoArray(output, 624 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 37).and(511L);
      tmp.intoArray(output, 752 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 46).and(511L);
      tmp.intoArray(output, 880 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 55).and(511L);
      // 55 + 9 = 64, so the last field ends exactly at the top of row 8 and nothing spills: 1024 *
      // 9 bits = 144 * 64 bits.
      tmp.intoArray(output, 1008 + i * loops);
    }
  }

  // Unpacks 1024 values of 10 bits from 160 packed longs.
  public static void unpack10(long[] input, long[] output) {
    // Same lane-width rule as unpack9: loops must divide 16. Input needs at least 160 longs (10
    // rows of 16) and output at least 1024.
    int loops = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 64;
    int S;
    for (int i = 0; i < 16 / loops; ++i) {
      LongVector tmp;
      LongVector in;
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 0).and(1023L);
      tmp.intoArray(output, 0 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 10).and(1023L);
      tmp.intoArray(output, 128 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 20).and(1023L);
      tmp.intoArray(output, 256 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 30).and(1023L);
      tmp.intoArray(output, 384 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 40).and(1023L);
      tmp.intoArray(output, 512 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 50).and(1023L);
      tmp.intoArray(output, 640 + i * loops);
      // 60 + 10 > 64, so only 4 bits remain here and the other 6 come from the low bits of row 1
      // (S = 4). The next field then starts at bit 6.
      tmp = in.lanewise(VectorOperators.LSHR, 60).and(15L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * loops);
      S = 4;
      tmp = tmp.or(in.and((1L << (10 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 768 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 6).and(1023L);
      tmp.intoArray(output, 896 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 16).and(1023L);
      tmp.intoArray(output, 64 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 26).and(1023L);
      tmp.intoArray(output, 192 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 36).and(1023L);
      tmp.intoArray(output, 320 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 46).and(1023L);
      tmp.intoArray(output, 448 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 56).and(255L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * loops);
      // S runs 4, 8, 2, 6, 10 and then repeats, because 64 = 6 * 10 + 4 moves each word boundary 4
      // bits further into a field.
      S = 8;
      tmp = tmp.or(in.and((1L << (10 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 576 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 2).and(1023L);
      tmp.intoArray(output, 704 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 12).and(1023L);
      tmp.intoArray(output, 832 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 22).and(1023L);
      tmp.intoArray(output, 960 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 32).and(1023L);
      tmp.intoArray(output, 32 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 42).and(1023L);
      tmp.intoArray(output, 160 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 52).and(1023L);
      tmp.intoArray(output, 288 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 62).and(3L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * loops);
      S = 2;
      tmp = tmp.or(in.and((1L << (10 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 416 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 8).and(1023L);
      tmp.intoArray(output, 544 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 18).and(1023L);
      tmp.intoArray(output, 672 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 28).and(1023L);
      tmp.intoArray(output, 800 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 38).and(1023L);
      tmp.intoArray(output, 928 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 48).and(1023L);
      tmp.intoArray(output, 96 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 58).and(63L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * loops);
      S = 6;
      tmp = tmp.or(in.and((1L << (10 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 224 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 4).and(1023L);
      tmp.intoArray(output, 352 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 14).and(1023L);
      tmp.intoArray(output, 480 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 24).and(1023L);
      tmp.intoArray(output, 608 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 34).and(1023L);
      tmp.intoArray(output, 736 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 44).and(1023L);
      tmp.intoArray(output, 864 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 54).and(1023L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * loops);
      // With S = 10, the field at bit 54 ended exactly at bit 64, so the mask (1L << 0) - 1 is 0
      // and the OR adds nothing: tmp already holds the whole value. The row-5 load is still needed
      // for the fields that follow.
      S = 10;
      tmp = tmp.or(in.and((1L << (10 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 992 + i * loops);
      // Row 5 starts on a fresh word at bit 0, so rows 5 to 9 repeat the bit layout of rows 0 to
      // 4: 5 * 64 = 32 * 10 bits.
      tmp = in.lanewise(VectorOperators.LSHR, 0).and(1023L);
      tmp.intoArray(output, 16 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 10).and(1023L);
      tmp.intoArray(output, 144 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 20).and(1023L);
      tmp.intoArray(output, 272 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 30).and(1023L);
      tmp.intoArray(output, 400 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 40).and(1023L);
      tmp.intoArray(output, 528 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 50).and(1023L);
      tmp.intoArray(output, 656 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 60).and(15L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * loops);
      S = 4;
      tmp = tmp.or(in.and((1L << (10 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 784 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 6).and(1023L);
      tmp.intoArray(output, 912 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 16).and(1023L);
      tmp.intoArray(output, 80 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 26).and(1023L);
      tmp.intoArray(output, 208 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 36).and(1023L);
      tmp.intoArray(output, 336 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 46).and(1023L);
      tmp.intoArray(output, 464 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 56).and(255L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * loops);
      S = 8;
      tmp = tmp.or(in.and((1L << (10 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 592 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 2).and(1023L);
      tmp.intoArray(output, 720 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 12).and(1023L);
      tmp.intoArray(output, 848 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 22).and(1023L);
      tmp.intoArray(output, 976 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 32).and(1023L);
      tmp.intoArray(output, 48 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 42).and(1023L);
      tmp.intoArray(output, 176 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 52).and(1023L);
      tmp.intoArray(output, 304 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 62).and(3L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * loops);
      S = 2;
      tmp = tmp.or(in.and((1L << (10 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 432 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 8).and(1023L);
      tmp.intoArray(output, 560 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 18).and(1023L);
      tmp.intoArray(output, 688 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 28).and(1023L);
      tmp.intoArray(output, 816 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 38).and(1023L);
      tmp.intoArray(output, 944 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 48).and(1023L);
      tmp.intoArray(output, 112 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 58).and(63L);
      in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * loops);
      S = 6;
      tmp = tmp.or(in.and((1L << (10 - S)) - 1).lanewise(VectorOperators.LSHL, S));
      tmp.intoArray(output, 240 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 4).and(1023L);
      tmp.intoArray(output, 368 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 14).and(1023L);
      tmp.intoArray(output, 496 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 24).and(1023L);
      tmp.intoArray(output, 624 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 34).and(1023L);
      tmp.intoArray(output, 752 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 44).and(1023L);
      tmp.intoArray(output, 880 + i * loops);
      tmp = in.lanewise(VectorOperators.LSHR, 54).and(1023L);
      tmp.intoArray(output, 1008 + i * loops);
    }
  }
}
