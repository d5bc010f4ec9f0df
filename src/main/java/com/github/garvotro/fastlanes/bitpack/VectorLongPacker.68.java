package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-unpacking kernels built on the incubating Vector API, so the jdk.incubator.vector module
 * must be added at run time.
 */
public class VectorLongPacker {

  // Expands 17-bit packed values from a long array into an output long array
  // using vector operations.
  public static void unpack17(long[] input, long[] output) {
    // Number of long lanes in the preferred species. For example, 256-bit vectors give 4 lanes and
    // 4 loop passes, and 512-bit vectors give 8 lanes and 2 passes. Each lane decodes one of 16
    // interleaved columns.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Covers the 16 columns only when stride divides 16. With more than 16 lanes (vectors wider
    // than 1024 bits), 16 / stride is 0 and output is left untouched.
    for (int i = 0; i < 16 / stride; ++i) {
      // Column j keeps its packed words at input[j + 16*k] for k = 0..16. Seventeen 64-bit words
      // hold exactly sixty-four 17-bit values (17 * 64 = 1088 bits), so no bits are wasted. input
      // must hold at least 272 longs and output at least 1024. Otherwise fromArray/intoArray throw
      // IndexOutOfBoundsException.
      LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
      // A shift of 0 leaves the word as is. The mask 131071 (2^17 - 1) cuts off the value packed
      // above this one. The mask is needed even though LSHR zero-fills from the top.
      LongVector tmp = src.lanewise(VectorOperators.LSHR, 0);
      tmp = tmp.and(131071);
      // Each output row is 16 longs wide, one long per column. Values of a column go to rows in
      // the order 0, 8, 16, ..., 56, then 4, 12, ..., 60, then the same for starts 2, 6, 1, 5, 3
      // and 7. Offset 128 is row 8. Reordering any store changes where values land, so it must
      // match the order used when packing.
      tmp.intoArray(output, 0 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 17);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 128 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 34);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 256 + i * stride);

      // This value straddles two words. It takes the top 13 bits of the current word (bits 51..63,
      // mask 8191) and the low 4 bits of the next word moved up by 13, giving 13 + 4 = 17 bits.
      tmp = src.lanewise(VectorOperators.LSHR, 51);
      tmp = tmp.and(8191);
      // src is replaced only after the high bits of the old word are extracted. The following
      // shifts (4, 21, 38, ...) then read the new word, starting just past the 4 bits already
      // used.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 13));
      tmp.intoArray(output, 384 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 4);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 512 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 21);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 640 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 38);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 768 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 55);
      tmp = tmp.and(511);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 9));
      tmp.intoArray(output, 896 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 8);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 64 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 25);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 192 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 42);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 320 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 59);
      tmp = tmp.and(31);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 5));
      tmp.intoArray(output, 448 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 12);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 576 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 29);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 704 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 46);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 832 + i * stride);

      // Only bit 63 is left in this word. The remaining 16 bits come from the next word (mask
      // 65535), shifted up by 1.
      tmp = src.lanewise(VectorOperators.LSHR, 63);
      tmp = tmp.and(1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 1));
      tmp.intoArray(output, 960 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 16);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 32 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 33);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 160 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 50);
      tmp = tmp.and(16383);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      tmp = tmp.or(src.and(7).lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 288 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 3);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 416 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 20);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 544 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 37);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 672 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 54);
      tmp = tmp.and(1023);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmp = tmp.or(src.and(127).lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(output, 800 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 7);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 928 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 24);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 96 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 41);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 224 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 58);
      tmp = tmp.and(63);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      tmp = tmp.or(src.and(2047).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 352 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 11);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 480 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 28);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 608 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 45);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 736 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 62);
      tmp = tmp.and(3);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmp = tmp.or(src.and(32767).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 864 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 15);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 992 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 32);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 16 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 49);
      tmp = tmp.and(32767);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 15));
      tmp.intoArray(output, 144 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 2);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 272 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 19);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 400 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 36);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 528 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 53);
      tmp = tmp.and(2047);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 11));
      tmp.intoArray(output, 656 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 6);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 784 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 23);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 912 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 40);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 80 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 57);
      tmp = tmp.and(127);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 7));
      tmp.intoArray(output, 208 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 10);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 336 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 27);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 464 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 44);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 592 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 61);
      tmp = tmp.and(7);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 3));
      tmp.intoArray(output, 720 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 14);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 848 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 31);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 976 + i * stride);

      // Bits 48..63 give 16 bits. Just bit 0 of the next word completes the value, which is why
      // the next shift there is 1.
      tmp = src.lanewise(VectorOperators.LSHR, 48);
      tmp = tmp.and(65535);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      tmp = tmp.or(src.and(1).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 48 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 1);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 176 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 18);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 304 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 35);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 432 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 52);
      tmp = tmp.and(4095);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      tmp = tmp.or(src.and(31).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 560 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 5);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 688 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 22);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 816 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 39);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 944 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 56);
      tmp = tmp.and(255);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      tmp = tmp.or(src.and(511).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 112 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 9);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 240 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 26);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 368 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 43);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 496 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 60);
      tmp = tmp.and(15);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmp = tmp.or(src.and(8191).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 624 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 13);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 752 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 30);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 880 + i * stride);

      // This value ends exactly at bit 63 (47 + 17 = 64). The seventeenth word leaves no
      // remainder, so no further load follows.
      tmp = src.lanewise(VectorOperators.LSHR, 47);
      tmp = tmp.and(131071);
      tmp.intoArray(output, 1008 + i * stride);
    }
  }
}
