package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.LongVector;

/**
 * Bit-unpacking built on the incubating Vector API. The jdk.incubator.vector module must be added
 * at both compile time and run time.
 */
public class VectorLongPacker {

  // Unpacks 48-bit packed values into longs using vector operations.
  public static void unpack48(long[] input, long[] output) {
    // Number of long lanes in the preferred vector shape, e.g. 4 for 256-bit vectors and 8 for
    // 512-bit vectors.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;
    LongVector tmp0, tmp1, tmp2, tmp3;
    // Each pass decodes stride columns, and 16 / stride passes cover all 16 columns: 4 passes at 4
    // lanes, 2 passes at 8. The lane count must divide 16. If it is larger than 16, the integer
    // bound is 0 and nothing is written.
    for (int i = 0; i < 1024 / Long.SIZE / stride; i++) {
      LongVector in0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // The masks are 2^48-1, 2^16-1 and 2^32-1. Each one keeps only the field being extracted, so
      // bits of a neighbouring value never reach the output.
      tmp0 = in0.lanewise(LSHR, 0).and(281474976710655L);
      // Output rows are not written in sequence. The j-th decoded value of a column (j = 0..63)
      // goes to row ORDER[j / 8] + 8 * (j % 8), with ORDER = 0, 4, 2, 6, 1, 5, 3, 7. So values
      // 0..7 land in rows 0, 8, ..., 56 (offsets 0, 128, ..., 896), and value 8 lands in row 4
      // (offset 64). Any change to a store offset must keep this mapping.
      tmp0.intoArray(output, 0 + i * stride);
      tmp1 = in0.lanewise(LSHR, 48).and(65535L);
      LongVector in1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      // Value 1 spans two words: its low 16 bits are the top of in0 and its high 32 bits are the
      // bottom of in1. For example, in0 top bits 0xABCD and in1 low bits 0x12345678 give
      // 0x12345678ABCD.
      tmp1 = tmp1.or(in1.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 128 + i * stride);
      tmp2 = in1.lanewise(LSHR, 32).and(4294967295L);
      LongVector in2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      // Value 2 takes the top 32 bits of in1 as its low half and the low 16 bits of in2 as its
      // high 16 bits.
      tmp2 = tmp2.or(in2.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 256 + i * stride);
      tmp3 = in2.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in3 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      // Value 3 is bits 16..63 of in2 and ends exactly on the word boundary, so the and(0L) term
      // adds nothing. in3 then starts a new group of three words holding four values, and the same
      // shift pattern repeats for all 16 groups.
      tmp3 = tmp3.or(in3.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 384 + i * stride);
      tmp0 = in3.lanewise(LSHR, 0).and(281474976710655L);
      tmp0.intoArray(output, 512 + i * stride);
      tmp1 = in3.lanewise(LSHR, 48).and(65535L);
      LongVector in4 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      tmp1 = tmp1.or(in4.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 640 + i * stride);
      tmp2 = in4.lanewise(LSHR, 32).and(4294967295L);
      LongVector in5 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      tmp2 = tmp2.or(in5.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 768 + i * stride);
      tmp3 = in5.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in6 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmp3 = tmp3.or(in6.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 896 + i * stride);
      tmp0 = in6.lanewise(LSHR, 0).and(281474976710655L);
      // Value 8 of each column starts the second group of eight values, so its row jumps to 4
      // (offset 64) instead of continuing after 896.
      tmp0.intoArray(output, 64 + i * stride);
      tmp1 = in6.lanewise(LSHR, 48).and(65535L);
      LongVector in7 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      tmp1 = tmp1.or(in7.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 192 + i * stride);
      tmp2 = in7.lanewise(LSHR, 32).and(4294967295L);
      LongVector in8 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmp2 = tmp2.or(in8.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 320 + i * stride);
      tmp3 = in8.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in9 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      tmp3 = tmp3.or(in9.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 448 + i * stride);
      tmp0 = in9.lanewise(LSHR, 0).and(281474976710655L);
      tmp0.intoArray(output, 576 + i * stride);
      tmp1 = in9.lanewise(LSHR, 48).and(65535L);
      LongVector in10 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmp1 = tmp1.or(in10.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 704 + i * stride);
      tmp2 = in10.lanewise(LSHR, 32).and(4294967295L);
      LongVector in11 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      tmp2 = tmp2.or(in11.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 832 + i * stride);
      tmp3 = in11.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in12 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmp3 = tmp3.or(in12.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 960 + i * stride);
      tmp0 = in12.lanewise(LSHR, 0).and(281474976710655L);
      tmp0.intoArray(output, 32 + i * stride);
      tmp1 = in12.lanewise(LSHR, 48).and(65535L);
      LongVector in13 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      tmp1 = tmp1.or(in13.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 160 + i * stride);
      tmp2 = in13.lanewise(LSHR, 32).and(4294967295L);
      LongVector in14 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      tmp2 = tmp2.or(in14.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 288 + i * stride);
      tmp3 = in14.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in15 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      tmp3 = tmp3.or(in15.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 416 + i * stride);
      tmp0 = in15.lanewise(LSHR, 0).and(281474976710655L);
      tmp0.intoArray(output, 544 + i * stride);
      tmp1 = in15.lanewise(LSHR, 48).and(65535L);
      LongVector in16 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmp1 = tmp1.or(in16.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 672 + i * stride);
      tmp2 = in16.lanewise(LSHR, 32).and(4294967295L);
      LongVector in17 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      tmp2 = tmp2.or(in17.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 800 + i * stride);
      tmp3 = in17.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in18 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      tmp3 = tmp3.or(in18.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 928 + i * stride);
      tmp0 = in18.lanewise(LSHR, 0).and(281474976710655L);
      tmp0.intoArray(output, 96 + i * stride);
      tmp1 = in18.lanewise(LSHR, 48).and(65535L);
      LongVector in19 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      tmp1 = tmp1.or(in19.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 224 + i * stride);
      tmp2 = in19.lanewise(LSHR, 32).and(4294967295L);
      LongVector in20 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      tmp2 = tmp2.or(in20.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 352 + i * stride);
      tmp3 = in20.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in21 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      tmp3 = tmp3.or(in21.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 480 + i * stride);
      tmp0 = in21.lanewise(LSHR, 0).and(281474976710655L);
      tmp0.intoArray(output, 608 + i * stride);
      tmp1 = in21.lanewise(LSHR, 48).and(65535L);
      LongVector in22 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
      tmp1 = tmp1.or(in22.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 736 + i * stride);
      tmp2 = in22.lanewise(LSHR, 32).and(4294967295L);
      LongVector in23 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
      tmp2 = tmp2.or(in23.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 864 + i * stride);
      tmp3 = in23.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in24 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
      tmp3 = tmp3.or(in24.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 992 + i * stride);
      tmp0 = in24.lanewise(LSHR, 0).and(281474976710655L);
      tmp0.intoArray(output, 16 + i * stride);
      tmp1 = in24.lanewise(LSHR, 48).and(65535L);
      LongVector in25 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
      tmp1 = tmp1.or(in25.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 144 + i * stride);
      tmp2 = in25.lanewise(LSHR, 32).and(4294967295L);
      LongVector in26 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
      tmp2 = tmp2.or(in26.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 272 + i * stride);
      tmp3 = in26.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in27 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
      tmp3 = tmp3.or(in27.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 400 + i * stride);
      tmp0 = in27.lanewise(LSHR, 0).and(281474976710655L);
      tmp0.intoArray(output, 528 + i * stride);
      tmp1 = in27.lanewise(LSHR, 48).and(65535L);
      LongVector in28 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
      tmp1 = tmp1.or(in28.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 656 + i * stride);
      tmp2 = in28.lanewise(LSHR, 32).and(4294967295L);
      LongVector in29 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
      tmp2 = tmp2.or(in29.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 784 + i * stride);
      tmp3 = in29.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in30 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
      tmp3 = tmp3.or(in30.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 912 + i * stride);
      tmp0 = in30.lanewise(LSHR, 0).and(281474976710655L);
      tmp0.intoArray(output, 80 + i * stride);
      tmp1 = in30.lanewise(LSHR, 48).and(65535L);
      LongVector in31 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
      tmp1 = tmp1.or(in31.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 208 + i * stride);
      tmp2 = in31.lanewise(LSHR, 32).and(4294967295L);
      LongVector in32 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
      tmp2 = tmp2.or(in32.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 336 + i * stride);
      tmp3 = in32.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in33 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
      tmp3 = tmp3.or(in33.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 464 + i * stride);
      tmp0 = in33.lanewise(LSHR, 0).and(281474976710655L);
      tmp0.intoArray(output, 592 + i * stride);
      tmp1 = in33.lanewise(LSHR, 48).and(65535L);
      LongVector in34 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
      tmp1 = tmp1.or(in34.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 720 + i * stride);
      tmp2 = in34.lanewise(LSHR, 32).and(4294967295L);
      LongVector in35 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
      tmp2 = tmp2.or(in35.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 848 + i * stride);
      tmp3 = in35.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in36 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
      tmp3 = tmp3.or(in36.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 976 + i * stride);
      tmp0 = in36.lanewise(LSHR, 0).and(281474976710655L);
      tmp0.intoArray(output, 48 + i * stride);
      tmp1 = in36.lanewise(LSHR, 48).and(65535L);
      LongVector in37 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
      tmp1 = tmp1.or(in37.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 176 + i * stride);
      tmp2 = in37.lanewise(LSHR, 32).and(4294967295L);
      LongVector in38 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
      tmp2 = tmp2.or(in38.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 304 + i * stride);
      tmp3 = in38.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in39 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
      tmp3 = tmp3.or(in39.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 432 + i * stride);
      tmp0 = in39.lanewise(LSHR, 0).and(281474976710655L);
      tmp0.intoArray(output, 560 + i * stride);
      tmp1 = in39.lanewise(LSHR, 48).and(65535L);
      LongVector in40 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
      tmp1 = tmp1.or(in40.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 688 + i * stride);
      tmp2 = in40.lanewise(LSHR, 32).and(4294967295L);
      LongVector in41 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
      tmp2 = tmp2.or(in41.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 816 + i * stride);
      tmp3 = in41.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in42 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
      tmp3 = tmp3.or(in42.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 944 + i * stride);
      tmp0 = in42.lanewise(LSHR, 0).and(281474976710655L);
      tmp0.intoArray(output, 112 + i * stride);
      tmp1 = in42.lanewise(LSHR, 48).and(65535L);
      LongVector in43 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
      tmp1 = tmp1.or(in43.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 240 + i * stride);
      tmp2 = in43.lanewise(LSHR, 32).and(4294967295L);
      LongVector in44 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
      tmp2 = tmp2.or(in44.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 368 + i * stride);
      tmp3 = in44.lanewise(LSHR, 16).and(281474976710655L);
      LongVector in45 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
      tmp3 = tmp3.or(in45.and(0L).lanewise(LSHL, 48));
      tmp3.intoArray(output, 496 + i * stride);
      tmp0 = in45.lanewise(LSHR, 0).and(281474976710655L);
      tmp0.intoArray(output, 624 + i * stride);
      tmp1 = in45.lanewise(LSHR, 48).and(65535L);
      LongVector in46 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
      tmp1 = tmp1.or(in46.and(4294967295L).lanewise(LSHL, 16));
      tmp1.intoArray(output, 752 + i * stride);
      tmp2 = in46.lanewise(LSHR, 32).and(4294967295L);
      LongVector in47 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
      tmp2 = tmp2.or(in47.and(65535L).lanewise(LSHL, 32));
      tmp2.intoArray(output, 880 + i * stride);
      tmp3 = in47.lanewise(LSHR, 16).and(281474976710655L);
      tmp3.intoArray(output, 1008 + i * stride);
    }
  }

}
