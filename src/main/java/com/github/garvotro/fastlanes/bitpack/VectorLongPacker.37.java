package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Packs one block of 1024 longs into 672 longs at 42 bits per value, spread over 16 independent
 * lanes. Each lane gets 64 values, and 64 * 42 = 2688 bits = 42 words per lane. The input array is
 * only read, and output entries past index 671 are never touched.
 */
public class VectorLongPacker {

  // Packs 42-bit values from the input long array into the output long array using vector operations.
  public static void pack42(long[] input, long[] output) {
    // This is the number of 64-bit lanes in the preferred vector: 2 for 128-bit, 4 for 256-bit and
    // 8 for 512-bit vectors. The input must hold at least 1024 longs and the output at least 672.
    // Otherwise fromArray or intoArray throws IndexOutOfBoundsException, possibly after earlier
    // passes have already written part of the output.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

    // Each pass handles stride adjacent lanes, so 16 / stride passes cover all 16 lanes. With
    // 256-bit vectors that is 4 passes of 4 lanes each.
    for (int i = 0; i < (16 / stride); i++) {

      // Rows are not read in sequence. Row r is input[16*r .. 16*r+15], and the order is 0, 8,
      // ..., 56, then 4, 12, ..., 60, then the same for 2, 6, 1, 5, 3 and 7. An unpacker has to
      // walk the rows in this same order, or values come back permuted within each lane.
      LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // The mask keeps only the low 42 bits. Without it, any higher bit would be ORed into the
      // neighbouring value's field, and the later logical right shifts would carry stray bits into
      // the next word.
      src = src.and(0x3FFFFFFFFFFL);
      LongVector tmp = src;
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      // At bit offset 42 only the low 22 bits of this value fit in the word, since 42 + 22 = 64.
      // The rest is carried over by the following right shift.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
      // Output word k of lane L goes to output[16*k + L]. The stores step by 16 from 0 to 656,
      // which gives 42 words per lane and 672 longs in total.
      tmp.intoArray(output, 0 + i * stride);
      // This carries the remaining 20 high bits of the same value to bit 0 of the next output
      // word.
      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      // The carried 20 bits fill bits 0..19, so this value occupies bits 20..61 and the word is
      // not yet full.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      // At bit 62 only 2 bits of this value fit. The next shift by 2 moves the other 40 bits into
      // the following word.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
      tmp.intoArray(output, 16 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      // Bits 0..39 hold the carried part, and this value takes bits 40..63 with its low 24 bits.
      // Its top 18 bits carry over.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      // After the value at bit 18 ends at bit 59, only 4 bits remain in this word. Right-shifting
      // by 60 - 64 + 42 = 4 keeps the other 38 bits for the next word.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 48 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 26);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(output, 80 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 112 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 30);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(output, 144 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 10);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      // At bit offset 32 the value splits evenly, 32 bits here and 32 in the next word.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 176 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 34);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(output, 208 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 14);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 36);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(output, 240 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 38);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(output, 272 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 18);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 288 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 40);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      // The carry from a value shifted right by 40 is only 2 bits wide, so the next value starts
      // at bit 2 and ends at bit 43.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 304 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      // This is the last value of the first half. It lands at bits 22..63 and fills the 21st word
      // exactly with no spill.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 320 + i * stride);
      // After 32 values each lane has used 32 * 42 = 1344 bits, which is exactly 21 words. This
      // shift of a masked 42-bit value therefore yields zero, and the next value starts at bit 0
      // of a fresh word.
      tmp = src.lanewise(VectorOperators.LSHR, 42);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      // From here the shift sequence 42, 22, 20, 62, ... repeats the first half exactly, now for
      // rows 1, 9, 17 and onward.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(output, 336 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 368 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 384 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(output, 400 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 26);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(output, 432 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(output, 464 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 30);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 10);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 496 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 512 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(output, 528 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 34);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(output, 544 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 14);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 560 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 36);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(output, 576 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 592 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 38);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(output, 608 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 18);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 624 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 40);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 640 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
      src = src.and(0x3FFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 656 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 42);
    }
  }
}
