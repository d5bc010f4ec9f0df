package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Packs 64-bit values into fixed-width bit fields with the Vector API, one lane per column, so
 * that each output long holds bits from a single column.
 */
public class VectorLongPacker {

  // Vectorized bit-packing routine that keeps the low 26 bits of each of the 1024 input
  // values and packs them into 416 output longs.
  public static void pack26(long[] input, long[] output) {
    // Precondition: input needs at least 1024 elements and output at least 416 (1024 * 26 / 64),
    // or the vector loads and stores throw IndexOutOfBoundsException. Input is only read.
    LongVector src, tmp;
    // This is the lane count of the preferred species: 256-bit vectors give 4 lanes, 512-bit
    // vectors give 8.
    final var step = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Each input row is 16 longs wide, so this runs 16 / step times. With 4 lanes it runs 4 times,
    // and iteration i covers columns 4i to 4i+3.
    for (int i = 0; i < 1024 / 64 / step; i++) {
      // Input is read as 64 rows of 16 columns, with element = 16 * row + column. This offset of 0
      // is row 0, and 128 is row 8.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * step);
      // 67108863 is 2^26 - 1. Without this mask, bits above 26, including the sign bits of
      // negative inputs, would be ORed into the neighbouring fields.
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = src;
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      // Each field starts where the previous one ended: 0, 26, 52. Every shift in this method is
      // the running bit offset modulo 64 within the current output word.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      // Output is 26 rows of 16 columns, with word k of a column at 16 * k + column. Words are
      // written in order 0 to 25, so row offsets step by 16.
      tmp.intoArray(output, 0 + i * step);

      // The value placed at bit 52 had room for only 12 bits. Its high 14 bits are carried into
      // the next word (logical shift, so no sign fill), and the next value then starts at bit 14.
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 16 + i * step);

      // Here a value placed at bit 40 kept 24 bits, so 2 bits carry over and the next value goes
      // at bit 2.
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(output, 32 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 10);
      // The input rows are consumed in a fixed order. They are grouped by row mod 8 in the
      // sequence 0, 4, 2, 6, 1, 5, 3, 7, and each group rises by 8 (0, 8, ..., 56, then 4, 12,
      // ..., 60). Any code reading this layout must walk the rows in the same order, or values
      // land in the wrong positions.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(output, 48 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 64 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 80 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      // Group row mod 8 == 2 begins here, at offset 32, which is row 2.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(output, 96 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(output, 112 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 18);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 128 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(output, 144 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
      tmp.intoArray(output, 160 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(output, 176 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 14);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(output, 192 + i * step);

      // The last value sat at bit 38 and filled the word exactly (38 + 26 = 64), so this carry is
      // always zero. After 32 values (832 bits = 13 words) the bit offset is back at 0, and the
      // second half repeats the first half's shift pattern.
      tmp = src.lanewise(VectorOperators.LSHR, 26);
      // The odd rows start here with row 1, in the same mod-8 grouping. Output words 13 to 25
      // mirror words 0 to 12.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      // A shift of 0 is correct because the word boundary fell exactly on a field edge. The OR
      // with the zero carry leaves the value unchanged.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 208 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 224 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(output, 240 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 10);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(output, 256 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 272 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 288 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      // With this load at row 3, every value in this 26-bit layout keeps the order in which it was
      // read. Moving a single load would silently corrupt all the fields that follow it.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(output, 304 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(output, 320 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 18);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 336 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(output, 352 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
      tmp.intoArray(output, 368 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(output, 384 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 14);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * step);
      src = src.and(67108863); // & 0b11111111111111111111111111
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
      // This is word 25, the last one. Its final field ends at bit 38 + 26 = 64, so all 26 * 64
      // bits in each column are used with no padding.
      tmp.intoArray(output, 400 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 26);

    }
  }

}
