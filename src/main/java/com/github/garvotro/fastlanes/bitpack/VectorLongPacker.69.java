package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;

import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

/**
 * Unpacks values stored as 16 interleaved lanes: input[16*w + j] is the w-th packed word of lane
 * j. Each lane holds 64 values of 19 bits, which is 1216 bits or exactly 19 words.
 */
public class VectorLongPacker {

  // Vectorized routine that unpacks 19-bit packed longs from the input array into the output array.
  public static void unpack19(long[] input, long[] output) {

    // Lanes per vector. With 256-bit vectors this is 4, so the loop runs 16 / 4 = 4 times and pass
    // i handles lanes 4i to 4i+3.
    final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

    for(int i = 0; i < 16 / stride; i++) {
      LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
      // Shift 0 and mask 2^19 - 1 keep the low 19 bits, which are the first value of each lane.
      LongVector tmp = src.lanewise(LSHR, 0).and((1L << 19) - 1);
      tmp.intoArray(output, 0 + i * stride);
      tmp = src.lanewise(LSHR, 19).and((1L << 19) - 1);
      // Output bases are not in ascending order. Each field has a fixed base, a multiple of 16,
      // plus the lane number. The 64 bases cover 0..1008 once each, so changing one base leaves
      // one slot stale and writes another twice.
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(LSHR, 38).and((1L << 19) - 1);
      tmp.intoArray(output, 256 + i * stride);
      // This value straddles two words. 64 - 57 = 7 bits come from the top of the current word.
      tmp = src.lanewise(LSHR, 57).and((1L << 7) - 1);
      // src is replaced here, so the top bits of the old word must be extracted before this load.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      // The low 12 bits of the next word become bits 7..18 of the value (7 + 12 = 19). Every later
      // straddle splits the same way, with the two widths summing to 19.
      tmp = tmp.or(src.and((1L << 12) - 1).lanewise(LSHL, 7));
      tmp.intoArray(output, 384 + i * stride);
      tmp = src.lanewise(LSHR, 12).and((1L << 19) - 1);
      tmp.intoArray(output, 512 + i * stride);
      tmp = src.lanewise(LSHR, 31).and((1L << 19) - 1);
      tmp.intoArray(output, 640 + i * stride);
      tmp = src.lanewise(LSHR, 50).and((1L << 14) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      tmp = tmp.or(src.and((1L << 5) - 1).lanewise(LSHL, 14));
      tmp.intoArray(output, 768 + i * stride);
      tmp = src.lanewise(LSHR, 5).and((1L << 19) - 1);
      tmp.intoArray(output, 896 + i * stride);
      tmp = src.lanewise(LSHR, 24).and((1L << 19) - 1);
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(LSHR, 43).and((1L << 19) - 1);
      tmp.intoArray(output, 192 + i * stride);
      // Shift 62 leaves only 2 bits in this word; the next word supplies the other 17.
      tmp = src.lanewise(LSHR, 62).and((1L << 2) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      tmp = tmp.or(src.and((1L << 17) - 1).lanewise(LSHL, 2));
      tmp.intoArray(output, 320 + i * stride);
      tmp = src.lanewise(LSHR, 17).and((1L << 19) - 1);
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(LSHR, 36).and((1L << 19) - 1);
      tmp.intoArray(output, 576 + i * stride);
      tmp = src.lanewise(LSHR, 55).and((1L << 9) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      tmp = tmp.or(src.and((1L << 10) - 1).lanewise(LSHL, 9));
      tmp.intoArray(output, 704 + i * stride);
      tmp = src.lanewise(LSHR, 10).and((1L << 19) - 1);
      tmp.intoArray(output, 832 + i * stride);
      tmp = src.lanewise(LSHR, 29).and((1L << 19) - 1);
      tmp.intoArray(output, 960 + i * stride);
      tmp = src.lanewise(LSHR, 48).and((1L << 16) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      tmp = tmp.or(src.and((1L << 3) - 1).lanewise(LSHL, 16));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(LSHR, 3).and((1L << 19) - 1);
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(LSHR, 22).and((1L << 19) - 1);
      tmp.intoArray(output, 288 + i * stride);
      tmp = src.lanewise(LSHR, 41).and((1L << 19) - 1);
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(LSHR, 60).and((1L << 4) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmp = tmp.or(src.and((1L << 15) - 1).lanewise(LSHL, 4));
      tmp.intoArray(output, 544 + i * stride);
      tmp = src.lanewise(LSHR, 15).and((1L << 19) - 1);
      tmp.intoArray(output, 672 + i * stride);
      tmp = src.lanewise(LSHR, 34).and((1L << 19) - 1);
      tmp.intoArray(output, 800 + i * stride);
      tmp = src.lanewise(LSHR, 53).and((1L << 11) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      tmp = tmp.or(src.and((1L << 8) - 1).lanewise(LSHL, 11));
      tmp.intoArray(output, 928 + i * stride);
      tmp = src.lanewise(LSHR, 8).and((1L << 19) - 1);
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(LSHR, 27).and((1L << 19) - 1);
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(LSHR, 46).and((1L << 18) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmp = tmp.or(src.and((1L << 1) - 1).lanewise(LSHL, 18));
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(LSHR, 1).and((1L << 19) - 1);
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(LSHR, 20).and((1L << 19) - 1);
      tmp.intoArray(output, 608 + i * stride);
      tmp = src.lanewise(LSHR, 39).and((1L << 19) - 1);
      tmp.intoArray(output, 736 + i * stride);
      tmp = src.lanewise(LSHR, 58).and((1L << 6) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      tmp = tmp.or(src.and((1L << 13) - 1).lanewise(LSHL, 6));
      tmp.intoArray(output, 864 + i * stride);
      tmp = src.lanewise(LSHR, 13).and((1L << 19) - 1);
      tmp.intoArray(output, 992 + i * stride);
      tmp = src.lanewise(LSHR, 32).and((1L << 19) - 1);
      tmp.intoArray(output, 16 + i * stride);
      tmp = src.lanewise(LSHR, 51).and((1L << 13) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmp = tmp.or(src.and((1L << 6) - 1).lanewise(LSHL, 13));
      tmp.intoArray(output, 144 + i * stride);
      tmp = src.lanewise(LSHR, 6).and((1L << 19) - 1);
      tmp.intoArray(output, 272 + i * stride);
      tmp = src.lanewise(LSHR, 25).and((1L << 19) - 1);
      tmp.intoArray(output, 400 + i * stride);
      tmp = src.lanewise(LSHR, 44).and((1L << 19) - 1);
      tmp.intoArray(output, 528 + i * stride);
      // Shift 63 leaves a single bit, so 18 bits come from the next word.
      tmp = src.lanewise(LSHR, 63).and((1L << 1) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      tmp = tmp.or(src.and((1L << 18) - 1).lanewise(LSHL, 1));
      tmp.intoArray(output, 656 + i * stride);
      tmp = src.lanewise(LSHR, 18).and((1L << 19) - 1);
      tmp.intoArray(output, 784 + i * stride);
      tmp = src.lanewise(LSHR, 37).and((1L << 19) - 1);
      tmp.intoArray(output, 912 + i * stride);
      tmp = src.lanewise(LSHR, 56).and((1L << 8) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmp = tmp.or(src.and((1L << 11) - 1).lanewise(LSHL, 8));
      tmp.intoArray(output, 80 + i * stride);
      tmp = src.lanewise(LSHR, 11).and((1L << 19) - 1);
      tmp.intoArray(output, 208 + i * stride);
      tmp = src.lanewise(LSHR, 30).and((1L << 19) - 1);
      tmp.intoArray(output, 336 + i * stride);
      tmp = src.lanewise(LSHR, 49).and((1L << 15) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      tmp = tmp.or(src.and((1L << 4) - 1).lanewise(LSHL, 15));
      tmp.intoArray(output, 464 + i * stride);
      tmp = src.lanewise(LSHR, 4).and((1L << 19) - 1);
      tmp.intoArray(output, 592 + i * stride);
      tmp = src.lanewise(LSHR, 23).and((1L << 19) - 1);
      tmp.intoArray(output, 720 + i * stride);
      tmp = src.lanewise(LSHR, 42).and((1L << 19) - 1);
      tmp.intoArray(output, 848 + i * stride);
      tmp = src.lanewise(LSHR, 61).and((1L << 3) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      tmp = tmp.or(src.and((1L << 16) - 1).lanewise(LSHL, 3));
      tmp.intoArray(output, 976 + i * stride);
      tmp = src.lanewise(LSHR, 16).and((1L << 19) - 1);
      tmp.intoArray(output, 48 + i * stride);
      tmp = src.lanewise(LSHR, 35).and((1L << 19) - 1);
      tmp.intoArray(output, 176 + i * stride);
      tmp = src.lanewise(LSHR, 54).and((1L << 10) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      tmp = tmp.or(src.and((1L << 9) - 1).lanewise(LSHL, 10));
      tmp.intoArray(output, 304 + i * stride);
      tmp = src.lanewise(LSHR, 9).and((1L << 19) - 1);
      tmp.intoArray(output, 432 + i * stride);
      tmp = src.lanewise(LSHR, 28).and((1L << 19) - 1);
      tmp.intoArray(output, 560 + i * stride);
      tmp = src.lanewise(LSHR, 47).and((1L << 17) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmp = tmp.or(src.and((1L << 2) - 1).lanewise(LSHL, 17));
      tmp.intoArray(output, 688 + i * stride);
      tmp = src.lanewise(LSHR, 2).and((1L << 19) - 1);
      tmp.intoArray(output, 816 + i * stride);
      tmp = src.lanewise(LSHR, 21).and((1L << 19) - 1);
      tmp.intoArray(output, 944 + i * stride);
      tmp = src.lanewise(LSHR, 40).and((1L << 19) - 1);
      tmp.intoArray(output, 112 + i * stride);
      tmp = src.lanewise(LSHR, 59).and((1L << 5) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      tmp = tmp.or(src.and((1L << 14) - 1).lanewise(LSHL, 5));
      tmp.intoArray(output, 240 + i * stride);
      tmp = src.lanewise(LSHR, 14).and((1L << 19) - 1);
      tmp.intoArray(output, 368 + i * stride);
      tmp = src.lanewise(LSHR, 33).and((1L << 19) - 1);
      tmp.intoArray(output, 496 + i * stride);
      tmp = src.lanewise(LSHR, 52).and((1L << 12) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      tmp = tmp.or(src.and((1L << 7) - 1).lanewise(LSHL, 12));
      tmp.intoArray(output, 624 + i * stride);
      tmp = src.lanewise(LSHR, 7).and((1L << 19) - 1);
      tmp.intoArray(output, 752 + i * stride);
      tmp = src.lanewise(LSHR, 26).and((1L << 19) - 1);
      tmp.intoArray(output, 880 + i * stride);
      // 45 + 19 = 64, so the last value ends exactly on the word boundary and nothing carries
      // over. The 19 words hold exactly 64 values per lane.
      tmp = src.lanewise(LSHR, 45).and((1L << 19) - 1);
      tmp.intoArray(output, 1008 + i * stride);
    }
  }
}
