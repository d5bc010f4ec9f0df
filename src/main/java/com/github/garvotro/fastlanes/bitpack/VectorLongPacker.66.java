package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.LongVector;

/**
 * The "0 * 16", "0 * 64" and "LSHR, 0" terms keep every row in the same form, and this suppression
 * silences the warnings they raise.
 */
@SuppressWarnings("PointlessBitwiseExpression")
public class VectorLongPacker {

  /**
   * Unpacks 15-bit values from the packed longs in {@code input} into {@code output},
   * using the preferred vector species.
   */
  public static void unpack15(long[] input, long[] output) {
    // Number of long lanes in one preferred vector. A 256-bit species gives 32 * 8 / 64 = 4, and a
    // 512-bit species gives 8. The result differs by CPU, but each lane is an independent column,
    // so the unpacked values do not depend on it.
    final var stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;
    LongVector masks;

    // One call unpacks 1024 values as 16 columns of 64 values each. Every iteration handles stride
    // adjacent columns, so 256-bit vectors take 16 / 4 = 4 iterations. Stride must divide 16 for
    // all columns to be covered. A vector wider than 1024 bits gives zero iterations and leaves
    // output untouched.
    for (int i = 0; i < 1024 / 64 / stride; i++) {
      LongVector src;
      LongVector tmp;

      // Row 1.  offset  0   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      // Word k of column c sits at input[k * 16 + c], with k from 0 to 14. Fifteen words of 64
      // bits hold the 64 values of 15 bits each (15 * 64 = 960 bits), so input needs at least 240
      // longs. fromArray throws IndexOutOfBoundsException on a shorter array.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 * 16 + i * stride);
      tmp = src.lanewise(LSHR, 0).and(masks);
      // Value slots are not written in sequence. The result for column c goes to output[block * 64
      // + group + c]. Blocks are visited as 0, 2, ..., 14 and then 1, 3, ..., 15. Groups are
      // visited as 0, 32, 16, 48. The highest index touched is 15 * 64 + 48 + 15 = 1023, so output
      // needs 1024 longs. A short output array throws only after the earlier stores have already
      // landed.
      tmp.intoArray(output, 0 * 64 + i * stride);

      // Row 2.  offset  15   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 15).and(masks);
      tmp.intoArray(output, 2 * 64 + i * stride);

      // Row 3.  offset  30   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 30).and(masks);
      tmp.intoArray(output, 4 * 64 + i * stride);

      // Row 4.  offset  45   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 45).and(masks);
      tmp.intoArray(output, 6 * 64 + i * stride);

      // Row 5.  offset  60   len  4   mask 0b1111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b1111);
      // This value straddles two words. Its low 4 bits are the top 4 bits of the current word. For
      // example, a top nibble of 0b1010 with next-word low bits 0b11 gives 10 | (3 << 4) = 58.
      tmp = src.lanewise(LSHR, 60).and(masks);
      // The next word is loaded only after the high bits of the previous one are extracted into
      // tmp. Reloading src first would lose them.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1 * 16 + i * stride);
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b11111111111);
      // The next word's lowest 11 bits become bits 4 to 14 of the value. The shift equals the
      // number of bits already taken, and 4 + 11 = 15.
      var tmp2 = src.and(masks).lanewise(LSHL, 4);
      tmp = tmp.or(tmp2);
      tmp.intoArray(output, 8 * 64 + i * stride);

      // Row 6.  offset  11   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 11).and(masks);
      tmp.intoArray(output, 10 * 64 + i * stride);

      // Row 7.  offset  26   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 26).and(masks);
      tmp.intoArray(output, 12 * 64 + i * stride);

      // Row 8.  offset  41   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 41).and(masks);
      tmp.intoArray(output, 14 * 64 + i * stride);

      // Row 9.  offset  56   len  8   mask 0b11111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b11111111);
      // Bits 56 to 63 give the low 8 bits, and 7 more come from the next word.
      tmp = src.lanewise(LSHR, 56).and(masks);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 2 * 16 + i * stride);
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b1111111);
      tmp2 = src.and(masks).lanewise(LSHL, 8);
      tmp = tmp.or(tmp2);
      // From here the values fill the odd blocks (1, 3, ...) of the same group before moving to
      // the next group.
      tmp.intoArray(output, 1 * 64 + i * stride);

      // Row 10.  offset   7   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 7).and(masks);
      tmp.intoArray(output, 3 * 64 + i * stride);

      // Row 11.  offset  22   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 22).and(masks);
      tmp.intoArray(output, 5 * 64 + i * stride);

      // Row 12.  offset  37   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 37).and(masks);
      tmp.intoArray(output, 7 * 64 + i * stride);

      // Row 13.  offset  52   len 12   mask 0b111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111);
      tmp = src.lanewise(LSHR, 52).and(masks);
      // From this point the word holds 3 carried bits at its bottom, so the remaining values in it
      // start at offset 3.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 3 * 16 + i * stride);
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111);
      tmp2 = src.and(masks).lanewise(LSHL, 12);
      tmp = tmp.or(tmp2);
      tmp.intoArray(output, 9 * 64 + i * stride);

      // Row 14.  offset   3   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 3).and(masks);
      tmp.intoArray(output, 11 * 64 + i * stride);

      // Row 15.  offset  18   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 18).and(masks);
      tmp.intoArray(output, 13 * 64 + i * stride);

      // Row 16.  offset  33   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 33).and(masks);
      tmp.intoArray(output, 15 * 64 + i * stride);

      // Row 17.  offset  48   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 48).and(masks);
      // The first pass over group 0 ends here. The next value goes to group 32.
      tmp.intoArray(output, 0 * 64 + 32 + i * stride);

      // Row 18.  offset  63   len  1   mask 0b1
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b1);
      // LSHR is a logical shift, so the sign bit comes down as a plain 1 or 0 rather than being
      // copied across the lane. The mask keeps only that single bit.
      tmp = src.lanewise(LSHR, 63).and(masks);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 4 * 16 + i * stride);
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b11111111111111);
      // Bit 63 supplies bit 0, and the next word's low 14 bits supply bits 1 to 14.
      tmp2 = src.and(masks).lanewise(LSHL, 1);
      tmp = tmp.or(tmp2);
      tmp.intoArray(output, 2 * 64 + 32 + i * stride);

      // Row 19.  offset  14   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 14).and(masks);
      tmp.intoArray(output, 4 * 64 + 32 + i * stride);

      // Row 20.  offset  29   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 29).and(masks);
      tmp.intoArray(output, 6 * 64 + 32 + i * stride);

      // Row 21.  offset  44   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 44).and(masks);
      tmp.intoArray(output, 8 * 64 + 32 + i * stride);

      // Row 22.  offset  59   len  5   mask 0b11111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b11111);
      // Bits 59 to 63 supply 5 bits, and the next word supplies the other 10.
      tmp = src.lanewise(LSHR, 59).and(masks);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 5 * 16 + i * stride);
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b1111111111);
      tmp2 = src.and(masks).lanewise(LSHL, 5);
      tmp = tmp.or(tmp2);
      tmp.intoArray(output, 10 * 64 + 32 + i * stride);

      // Row 23.  offset  10   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 10).and(masks);
      tmp.intoArray(output, 12 * 64 + 32 + i * stride);

      // Row 24.  offset  25   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 25).and(masks);
      tmp.intoArray(output, 14 * 64 + 32 + i * stride);

      // Row 25.  offset  40   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 40).and(masks);
      tmp.intoArray(output, 1 * 64 + 32 + i * stride);

      // Row 26.  offset  55   len  9   mask 0b111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111);
      // Bits 55 to 63 supply 9 bits, and the next word supplies 6.
      tmp = src.lanewise(LSHR, 55).and(masks);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 6 * 16 + i * stride);
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111);
      tmp2 = src.and(masks).lanewise(LSHL, 9);
      tmp = tmp.or(tmp2);
      tmp.intoArray(output, 3 * 64 + 32 + i * stride);

      // Row 27.  offset   6   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 6).and(masks);
      tmp.intoArray(output, 5 * 64 + 32 + i * stride);

      // Row 28.  offset  21   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 21).and(masks);
      tmp.intoArray(output, 7 * 64 + 32 + i * stride);

      // Row 29.  offset  36   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 36).and(masks);
      tmp.intoArray(output, 9 * 64 + 32 + i * stride);

      // Row 30.  offset  51   len 13   mask 0b1111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b1111111111111);
      // Bits 51 to 63 supply 13 bits, and only 2 come from the next word.
      tmp = src.lanewise(LSHR, 51).and(masks);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 7 * 16 + i * stride);
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b11);
      tmp2 = src.and(masks).lanewise(LSHL, 13);
      tmp = tmp.or(tmp2);
      tmp.intoArray(output, 11 * 64 + 32 + i * stride);

      // Row 31.  offset   2   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 2).and(masks);
      tmp.intoArray(output, 13 * 64 + 32 + i * stride);

      // Row 32.  offset  17   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 17).and(masks);
      tmp.intoArray(output, 15 * 64 + 32 + i * stride);

      // Row 33.  offset  32   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 32).and(masks);
      // Values from here on go to group 16 of each block.
      tmp.intoArray(output, 0 * 64 + 16 + i * stride);

      // Row 34.  offset  47   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 47).and(masks);
      tmp.intoArray(output, 2 * 64 + 16 + i * stride);

      // Row 35.  offset  62   len  2   mask 0b11
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b11);
      // Bits 62 and 63 supply 2 bits, and the next word supplies 13.
      tmp = src.lanewise(LSHR, 62).and(masks);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 8 * 16 + i * stride);
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b1111111111111);
      tmp2 = src.and(masks).lanewise(LSHL, 2);
      tmp = tmp.or(tmp2);
      tmp.intoArray(output, 4 * 64 + 16 + i * stride);

      // Row 36.  offset  13   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 13).and(masks);
      tmp.intoArray(output, 6 * 64 + 16 + i * stride);

      // Row 37.  offset  28   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 28).and(masks);
      tmp.intoArray(output, 8 * 64 + 16 + i * stride);

      // Row 38.  offset  43   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 43).and(masks);
      tmp.intoArray(output, 10 * 64 + 16 + i * stride);

      // Row 39.  offset  58   len  6   mask 0b111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111);
      tmp = src.lanewise(LSHR, 58).and(masks);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 9 * 16 + i * stride);
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111);
      tmp2 = src.and(masks).lanewise(LSHL, 6);
      tmp = tmp.or(tmp2);
      tmp.intoArray(output, 12 * 64 + 16 + i * stride);

      // Row 40.  offset   9   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 9).and(masks);
      tmp.intoArray(output, 14 * 64 + 16 + i * stride);

      // Row 41.  offset  24   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 24).and(masks);
      tmp.intoArray(output, 1 * 64 + 16 + i * stride);

      // Row 42.  offset  39   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 39).and(masks);
      tmp.intoArray(output, 3 * 64 + 16 + i * stride);

      // Row 43.  offset  54   len 10   mask 0b1111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b1111111111);
      // Bits 54 to 63 supply 10 bits, and the next word supplies 5.
      tmp = src.lanewise(LSHR, 54).and(masks);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 10 * 16 + i * stride);
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b11111);
      tmp2 = src.and(masks).lanewise(LSHL, 10);
      tmp = tmp.or(tmp2);
      tmp.intoArray(output, 5 * 64 + 16 + i * stride);

      // Row 44.  offset   5   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 5).and(masks);
      tmp.intoArray(output, 7 * 64 + 16 + i * stride);

      // Row 45.  offset  20   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 20).and(masks);
      tmp.intoArray(output, 9 * 64 + 16 + i * stride);

      // Row 46.  offset  35   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 35).and(masks);
      tmp.intoArray(output, 11 * 64 + 16 + i * stride);

      // Row 47.  offset  50   len 14   mask 0b11111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b11111111111111);
      // Bits 50 to 63 supply 14 bits, and just bit 0 of the next word supplies the last one. That
      // leaves the following value starting at offset 1.
      tmp = src.lanewise(LSHR, 50).and(masks);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 11 * 16 + i * stride);
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b1);
      tmp2 = src.and(masks).lanewise(LSHL, 14);
      tmp = tmp.or(tmp2);
      tmp.intoArray(output, 13 * 64 + 16 + i * stride);

      // Row 48.  offset   1   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 1).and(masks);
      tmp.intoArray(output, 15 * 64 + 16 + i * stride);

      // Row 49.  offset  16   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 16).and(masks);
      // Values from here on go to the last group, at offset 48 of each block.
      tmp.intoArray(output, 0 * 64 + 48 + i * stride);

      // Row 50.  offset  31   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 31).and(masks);
      tmp.intoArray(output, 2 * 64 + 48 + i * stride);

      // Row 51.  offset  46   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 46).and(masks);
      tmp.intoArray(output, 4 * 64 + 48 + i * stride);

      // Row 52.  offset  61   len  3   mask 0b111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111);
      // Bits 61 to 63 supply 3 bits, and the next word supplies 12.
      tmp = src.lanewise(LSHR, 61).and(masks);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 12 * 16 + i * stride);
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111);
      tmp2 = src.and(masks).lanewise(LSHL, 3);
      tmp = tmp.or(tmp2);
      tmp.intoArray(output, 6 * 64 + 48 + i * stride);

      // Row 53.  offset  12   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 12).and(masks);
      tmp.intoArray(output, 8 * 64 + 48 + i * stride);

      // Row 54.  offset  27   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 27).and(masks);
      tmp.intoArray(output, 10 * 64 + 48 + i * stride);

      // Row 55.  offset  42   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 42).and(masks);
      tmp.intoArray(output, 12 * 64 + 48 + i * stride);

      // Row 56.  offset  57   len  7   mask 0b1111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b1111111);
      // Bits 57 to 63 supply 7 bits, and the next word supplies 8.
      tmp = src.lanewise(LSHR, 57).and(masks);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 13 * 16 + i * stride);
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b11111111);
      tmp2 = src.and(masks).lanewise(LSHL, 7);
      tmp = tmp.or(tmp2);
      tmp.intoArray(output, 14 * 64 + 48 + i * stride);

      // Row 57.  offset   8   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 8).and(masks);
      tmp.intoArray(output, 1 * 64 + 48 + i * stride);

      // Row 58.  offset  23   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 23).and(masks);
      tmp.intoArray(output, 3 * 64 + 48 + i * stride);

      // Row 59.  offset  38   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 38).and(masks);
      tmp.intoArray(output, 5 * 64 + 48 + i * stride);

      // Row 60.  offset  53   len 11   mask 0b11111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b11111111111);
      // Bits 53 to 63 supply 11 bits, and word 14 supplies the last 4.
      tmp = src.lanewise(LSHR, 53).and(masks);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 14 * 16 + i * stride);
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b1111);
      tmp2 = src.and(masks).lanewise(LSHL, 11);
      tmp = tmp.or(tmp2);
      tmp.intoArray(output, 7 * 64 + 48 + i * stride);

      // Row 61.  offset   4   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 4).and(masks);
      tmp.intoArray(output, 9 * 64 + 48 + i * stride);

      // Row 62.  offset  19   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 19).and(masks);
      tmp.intoArray(output, 11 * 64 + 48 + i * stride);

      // Row 63.  offset  34   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      tmp = src.lanewise(LSHR, 34).and(masks);
      tmp.intoArray(output, 13 * 64 + 48 + i * stride);

      // Row 64.  offset  49   len 15   mask 0b111111111111111
      masks = LongVector.broadcast(LongVector.SPECIES_PREFERRED, 0b111111111111111L);
      // This value ends exactly at bit 63 (49 + 15 = 64), so nothing carries over. Each column has
      // then used all 15 of its words and written all 64 of its values.
      tmp = src.lanewise(LSHR, 49).and(masks);
      tmp.intoArray(output, 15 * 64 + 48 + i * stride);
    }
  }
}
