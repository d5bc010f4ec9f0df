package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Unpacks bit-packed longs using the Vector API. The packed data is 16 interleaved columns, and
 * each vector lane walks one of those columns.
 */
public class VectorLongPacker {
  /**
   * Unpacks 34-bit values from the packed input lanes and writes them into the output array.
   */
  public static void unpack34(final long[] input, final long[] output) {
    // Number of long lanes in the preferred vector. For example, a 256-bit vector gives 256/64 = 4
    // lanes, so the loop below makes 16/4 = 4 passes. Input must hold at least 544 longs: the last
    // load is at 528 and spans 16 lanes. Output must hold at least 1024: the highest store is at
    // 1008 plus 15.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / Long.SIZE;
    LongVector src;
    LongVector tmp;
    // Each pass handles lanes i*stride through i*stride+stride-1 of every 16-long row. All 16
    // columns are covered only when stride divides 16.
    for (int i = 0; i < 16 / stride; i++) {
      // Input row r (offset 16*r) holds bits 64*r to 64*r+63 of every column. Packed value k of a
      // column starts at bit 34*k, so it sits in row (34*k)/64 at bit (34*k)%64.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // A shift of 0 keeps every step in the same form. The mask keeps the 34 value bits and drops
      // whatever the next value put above them.
      tmp = src
          .lanewise(VectorOperators.LSHR, 0)
          .and((1L << 34) - 1);
      // Values go out in a fixed scattered order, not in packed order. Value k lands at 128*(k%8)
      // + 16*reverse3(k/8) + lane, where reverse3 reverses the 3 low bits. For example, k=8 gives
      // 0 + 16*4 = 64 (line 60), and k=57 gives 128 + 16*7 = 240 (line 311). Changing any store
      // offset breaks that order.
      tmp.intoArray(output, 0 + i * stride);

      // Value 1 starts at bit 34, so this word supplies only its low 30 bits. The load below must
      // come after this shift, because src is reused for the next row.
      tmp = src.lanewise(VectorOperators.LSHR, 34).and((1L << 30) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      // The remaining 4 high bits come from the low end of row 1 and are placed above the 30
      // already taken (30 + 4 = 34).
      tmp = tmp.or(src.and((1L << 4) - 1).lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(output, 128 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 4)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 256 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 38).and((1L << 26) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      tmp = tmp.or(src.and((1L << 8) - 1).lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 384 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 8)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 512 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 42).and((1L << 22) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      tmp = tmp.or(src.and((1L << 12) - 1).lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 640 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 12)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 768 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 46).and((1L << 18) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      tmp = tmp.or(src.and((1L << 16) - 1).lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 896 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 16)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 64 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 50).and((1L << 14) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      tmp = tmp.or(src.and((1L << 20) - 1).lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 192 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 20)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 320 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 54).and((1L << 10) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmp = tmp.or(src.and((1L << 24) - 1).lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(output, 448 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 24)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 576 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 58).and((1L << 6) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      tmp = tmp.or(src.and((1L << 28) - 1).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 704 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 28)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 832 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 62).and((1L << 2) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmp = tmp.or(src.and((1L << 32) - 1).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 960 + i * stride);

      // Value 16 starts at bit 544 = 8*64 + 32. Row 8 gives 32 bits and row 9 gives the last 2, so
      // the mask here is 32 bits wide rather than 34.
      tmp = src
          .lanewise(VectorOperators.LSHR, 32)
          .and((1L << 32) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      tmp = tmp.or(src.and((1L << 2) - 1).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 32 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 2)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 160 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 36).and((1L << 28) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmp = tmp.or(src.and((1L << 6) - 1).lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 288 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 6)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 416 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 40).and((1L << 24) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      tmp = tmp.or(src.and((1L << 10) - 1).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 544 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 10)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 672 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 44).and((1L << 20) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmp = tmp.or(src.and((1L << 14) - 1).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 800 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 14)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 928 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 48).and((1L << 16) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      tmp = tmp.or(src.and((1L << 18) - 1).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 96 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 18)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 224 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 52).and((1L << 12) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      tmp = tmp.or(src.and((1L << 22) - 1).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 352 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 22)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 480 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 56).and((1L << 8) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      tmp = tmp.or(src.and((1L << 26) - 1).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 608 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 26)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 736 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 60).and((1L << 4) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmp = tmp.or(src.and((1L << 30) - 1).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 864 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 30)
          .and((1L << 34) - 1);
      // Value 31 starts at bit 1054 = 16*64 + 30 and ends exactly at bit 1088, so row 17
      // contributes no bits to it. The load is still needed here because value 32 is read from
      // this row next.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      // (1L << 0) - 1 is 0, so this OR adds nothing. It only keeps the straddle pattern uniform.
      tmp = tmp.or(src.and((1L << 0) - 1).lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(output, 992 + i * stride);

      // 32 values fill exactly 17 rows (32*34 = 17*64). From here on, the shifts and masks repeat
      // the first half with every row index raised by 17.
      tmp = src
          .lanewise(VectorOperators.LSHR, 0)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 16 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 34).and((1L << 30) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      tmp = tmp.or(src.and((1L << 4) - 1).lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(output, 144 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 4)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 272 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 38).and((1L << 26) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      tmp = tmp.or(src.and((1L << 8) - 1).lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 400 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 8)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 528 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 42).and((1L << 22) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      tmp = tmp.or(src.and((1L << 12) - 1).lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 656 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 12)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 784 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 46).and((1L << 18) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      tmp = tmp.or(src.and((1L << 16) - 1).lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 912 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 16)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 80 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 50).and((1L << 14) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
      tmp = tmp.or(src.and((1L << 20) - 1).lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 208 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 20)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 336 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 54).and((1L << 10) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
      tmp = tmp.or(src.and((1L << 24) - 1).lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(output, 464 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 24)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 592 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 58).and((1L << 6) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
      tmp = tmp.or(src.and((1L << 28) - 1).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 720 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 28)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 848 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 62).and((1L << 2) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
      tmp = tmp.or(src.and((1L << 32) - 1).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 976 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 32)
          .and((1L << 32) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
      tmp = tmp.or(src.and((1L << 2) - 1).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 48 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 2)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 176 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 36).and((1L << 28) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
      tmp = tmp.or(src.and((1L << 6) - 1).lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 304 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 6)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 432 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 40).and((1L << 24) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
      tmp = tmp.or(src.and((1L << 10) - 1).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 560 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 10)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 688 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 44).and((1L << 20) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
      tmp = tmp.or(src.and((1L << 14) - 1).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 816 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 14)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 944 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 48).and((1L << 16) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
      tmp = tmp.or(src.and((1L << 18) - 1).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 112 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 18)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 240 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 52).and((1L << 12) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
      tmp = tmp.or(src.and((1L << 22) - 1).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 368 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 22)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 496 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 56).and((1L << 8) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
      tmp = tmp.or(src.and((1L << 26) - 1).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 624 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 26)
          .and((1L << 34) - 1);
      tmp.intoArray(output, 752 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 60).and((1L << 4) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
      tmp = tmp.or(src.and((1L << 30) - 1).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 880 + i * stride);

      tmp = src
          .lanewise(VectorOperators.LSHR, 30)
          .and((1L << 34) - 1);
      // Value 63 ends at bit 64*34 = 2176, the end of row 33. Nothing spills past input offset
      // 543, so no further load follows.
      tmp.intoArray(output, 1008 + i * stride);
    }
  }
}
