package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

public class VectorLongPacker {

  // Unpacks 1024 values of 20 bits each; values that span two input words are joined from both.
  public static void unpack20(long[] input, long[] output) {
    // Lanes per preferred vector. The loop assumes it divides 16: 2 lanes for 128-bit vectors (8
    // passes), 8 lanes for 512-bit vectors (2 passes).
    final int vectorSize = LongVector.SPECIES_PREFERRED.vectorByteSize() / Long.BYTES;
    // Each pass handles vectorSize of the 16 interleaved lanes. Input needs at least 320 longs (16
    // lanes x 20 words) and output at least 1024, or fromArray/intoArray throw
    // IndexOutOfBoundsException.
    for (int i = 0; i < 16 / vectorSize; ++i) {
      LongVector tmp;
      LongVector src;
      // Word w of lane l sits at input[w * 16 + l], so each load of 16 * w + i * vectorSize reads
      // word w for this pass's lanes.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * vectorSize);
      // 1048575 is 2^20 - 1 and keeps one 20-bit value. Bits above the value are cleared, so stray
      // high bits in a word never leak into a neighbour.
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(1048575L);
      // Value r of a lane goes to output[128 * (r % 8) + 16 * k + lane], where k steps 0, 4, 2, 6,
      // 1, 5, 3, 7 for r / 8 = 0..7. Store offsets must keep this order for the output layout to
      // hold.
      tmp.intoArray(output, 0 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(1048575L);
      tmp.intoArray(output, 128 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 40).and(1048575L);
      tmp.intoArray(output, 256 + i * vectorSize);
      // Value 3 straddles words 0 and 1. Its low 4 bits are the top 4 bits of word 0 (shift 60,
      // mask 15).
      tmp = src.lanewise(VectorOperators.LSHR, 60).and(15L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * vectorSize);
      // The next 16 bits come from the bottom of word 1, shifted up by 4. Example: word 0 top
      // nibble 0xA and word 1 low 16 bits 0x1234 give 0x1234A.
      tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 384 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(1048575L);
      tmp.intoArray(output, 512 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 36).and(1048575L);
      tmp.intoArray(output, 640 + i * vectorSize);
      // Value 6 takes 8 bits from word 1 (shift 56) and 12 bits from word 2 (shift left 8). The
      // split points 4/16, 8/12, 12/8 and 16/4 follow from 20 not dividing 64.
      tmp = src.lanewise(VectorOperators.LSHR, 56).and(255L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * vectorSize);
      tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 768 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575L);
      tmp.intoArray(output, 896 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 32).and(1048575L);
      // From here the stores jump to the 64 block. This is the second set of eight values in the
      // ordering above.
      tmp.intoArray(output, 64 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 52).and(4095L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * vectorSize);
      tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 192 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(1048575L);
      tmp.intoArray(output, 320 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(1048575L);
      tmp.intoArray(output, 448 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 48).and(65535L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * vectorSize);
      tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 576 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(1048575L);
      tmp.intoArray(output, 704 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(1048575L);
      tmp.intoArray(output, 832 + i * vectorSize);
      // 44 + 20 = 64, so value 15 ends exactly at the top of word 4. Five words hold 16 whole
      // values (5 * 64 = 320 = 16 * 20).
      tmp = src.lanewise(VectorOperators.LSHR, 44).and(1048575L);
      // Word 5 starts a fresh 5-word group with the same shift pattern as word 0. Only the store
      // offsets differ between groups. This load is what the following extractions read.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * vectorSize);
      tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 960 + i * vectorSize);
      // Second 5-word group, values 16..31 of each lane, stored under the 32 block rows.
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(1048575L);
      tmp.intoArray(output, 32 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(1048575L);
      tmp.intoArray(output, 160 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 40).and(1048575L);
      tmp.intoArray(output, 288 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 60).and(15L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * vectorSize);
      tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 416 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(1048575L);
      tmp.intoArray(output, 544 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 36).and(1048575L);
      tmp.intoArray(output, 672 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 56).and(255L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * vectorSize);
      tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 800 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575L);
      tmp.intoArray(output, 928 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 32).and(1048575L);
      tmp.intoArray(output, 96 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 52).and(4095L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * vectorSize);
      tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 224 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(1048575L);
      tmp.intoArray(output, 352 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(1048575L);
      tmp.intoArray(output, 480 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 48).and(65535L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * vectorSize);
      tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 608 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(1048575L);
      tmp.intoArray(output, 736 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(1048575L);
      tmp.intoArray(output, 864 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 44).and(1048575L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * vectorSize);
      tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 992 + i * vectorSize);
      // Third group, words 10..14, values 32..47, stored under the 16 block rows.
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(1048575L);
      tmp.intoArray(output, 16 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(1048575L);
      tmp.intoArray(output, 144 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 40).and(1048575L);
      tmp.intoArray(output, 272 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 60).and(15L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * vectorSize);
      tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 400 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(1048575L);
      tmp.intoArray(output, 528 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 36).and(1048575L);
      tmp.intoArray(output, 656 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 56).and(255L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * vectorSize);
      tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 784 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575L);
      tmp.intoArray(output, 912 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 32).and(1048575L);
      tmp.intoArray(output, 80 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 52).and(4095L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * vectorSize);
      tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 208 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(1048575L);
      tmp.intoArray(output, 336 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(1048575L);
      tmp.intoArray(output, 464 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 48).and(65535L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * vectorSize);
      tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 592 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(1048575L);
      tmp.intoArray(output, 720 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(1048575L);
      tmp.intoArray(output, 848 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 44).and(1048575L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * vectorSize);
      tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 976 + i * vectorSize);
      // Fourth and last group, words 15..19, values 48..63. Output index 1008 + lane is the
      // highest written.
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(1048575L);
      tmp.intoArray(output, 48 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(1048575L);
      tmp.intoArray(output, 176 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 40).and(1048575L);
      tmp.intoArray(output, 304 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 60).and(15L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * vectorSize);
      tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 432 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(1048575L);
      tmp.intoArray(output, 560 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 36).and(1048575L);
      tmp.intoArray(output, 688 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 56).and(255L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * vectorSize);
      tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 816 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575L);
      tmp.intoArray(output, 944 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 32).and(1048575L);
      tmp.intoArray(output, 112 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 52).and(4095L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * vectorSize);
      tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 240 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(1048575L);
      tmp.intoArray(output, 368 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(1048575L);
      tmp.intoArray(output, 496 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 48).and(65535L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * vectorSize);
      tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 624 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(1048575L);
      tmp.intoArray(output, 752 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(1048575L);
      tmp.intoArray(output, 880 + i * vectorSize);
      tmp = src.lanewise(VectorOperators.LSHR, 44).and(1048575L);
      tmp.intoArray(output, 1008 + i * vectorSize);
    }
  }
}
