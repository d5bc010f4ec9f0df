package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

// Packs 64-bit values into 50-bit slots using vector operations, working through the input in blocks.
public class VectorLongPacker {

  /**
   * Packs 1024 values, viewed as 64 rows of 16 longs, into 800 longs, viewed as 50 rows of 16
   * (1024 * 50 bits = 800 * 64). Column j of every input row goes only to column j of every output
   * row, so columns never mix. input needs at least 1024 elements and output at least 800, or
   * fromArray/intoArray throw. Output elements past 799 are never written, and input is only read.
   * input and output must be different arrays: output row 16 is stored before input row 16 is
   * loaded, for example, so shared storage would pack overwritten data.
   */
  public static void pack50(long[] input, long[] output) {
    LongVector tmp, src;
    // This is the number of 64-bit lanes in the preferred species. For example, a 256-bit vector
    // gives 4 lanes and a 512-bit vector gives 8.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Each pass handles stride adjacent columns in every row, so 16 / stride passes cover all 16
    // columns. For example, 4 lanes give 4 passes over columns 0-3, 4-7, 8-11 and 12-15. Full
    // coverage needs a lane count that divides 16. With more than 16 lanes the quotient is 0 and
    // nothing is written.
    for (int i = 0; i < 1024 / 64 / stride; i++) {
      // The offset r*16 + i*stride selects row r, starting at column i*stride.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride); // load 0
      // Keeps only the low 50 bits (the constant is 2^50 - 1). Without this, bits 50..63 of a
      // value would be ORed into its neighbour's field. Values of 2^50 or more, and negative
      // values, lose their high bits without any error.
      src = src.and(1125899906842623L);
      tmp = src;
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride); // load 128
      src = src.and(1125899906842623L);
      // The second value starts at bit 50, so only its low 14 bits fit in this word.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(output, 0 + i * stride);
      // Carries the remaining 36 high bits of that value into the next word. The shift is logical,
      // so no sign bits are copied in. The next value then goes in at 50 - 14 = 36. Every later
      // pair of shifts follows the same rule: carried bits plus the new shift always add up to 64.
      tmp = src.lanewise(VectorOperators.LSHR, 14);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride); // load 256
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      // Output rows are 16 longs apart. Each store writes stride lanes into the same column slice
      // that was loaded.
      tmp.intoArray(output, 16 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride); // load 384
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 42);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride); // load 512
      src = src.and(1125899906842623L);
      // No store follows because this word holds only 14 + 50 = 58 bits. A second value goes in at
      // bit 58, and only its low 6 bits fit.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride); // load 640
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(output, 48 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride); // load 768
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride); // load 896
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(output, 80 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 34);
      // Input rows are consumed in a fixed order. The row index is 8k + j, with j running 0, 4, 2,
      // 6, 1, 5, 3, 7 and k running 0..7 for each j. Each value's bit position in the output
      // depends on this order, so an unpacker must read the rows back in exactly the same
      // sequence.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride); // load 64
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 48);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride); // load 192
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride); // load 320
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 112 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride); // load 448
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 26);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride); // load 576
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 144 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 40);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride); // load 704
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride); // load 832
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride); // load 960
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(output, 176 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 18);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride); // load 32
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride); // load 160
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 208 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 46);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride); // load 288
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride); // load 416
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 10);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride); // load 544
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 240 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride); // load 672
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 38);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride); // load 800
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride); // load 928
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
      tmp.intoArray(output, 272 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride); // load 96
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(output, 288 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride); // load 224
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(output, 304 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 30);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride); // load 352
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 320 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 44);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride); // load 480
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride); // load 608
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 336 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride); // load 736
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride); // load 864
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 368 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 36);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride); // load 992
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 384 + i * stride);
      // After 32 values the bit position is back at zero, since 32 * 50 = 1600 = 25 * 64. A masked
      // value shifted right by 50 is 0, so the word at output row 400 starts empty.
      tmp = src.lanewise(VectorOperators.LSHR, 50);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride); // load 16
      src = src.and(1125899906842623L);
      // The second 32 rows repeat the same shift sequence as the first 32 and fill output rows
      // 400..784.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride); // load 144
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(output, 400 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 14);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride); // load 272
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride); // load 400
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 432 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 42);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride); // load 528
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride); // load 656
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride); // load 784
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 464 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride); // load 912
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 34);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride); // load 80
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 496 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 48);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride); // load 208
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride); // load 336
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 512 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride); // load 464
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(output, 528 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 26);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride); // load 592
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 544 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 40);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride); // load 720
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride); // load 848
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 560 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride); // load 976
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(output, 576 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 18);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride); // load 48
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 592 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride); // load 176
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 608 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 46);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride); // load 304
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride); // load 432
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(output, 624 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 10);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride); // load 560
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 640 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride); // load 688
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 656 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 38);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride); // load 816
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride); // load 944
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
      tmp.intoArray(output, 672 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride); // load 112
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(output, 688 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride); // load 240
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(output, 704 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 30);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride); // load 368
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 720 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 44);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride); // load 496
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride); // load 624
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 736 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride); // load 752
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(output, 752 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride); // load 880
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 768 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 36);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride); // load 1008
      src = src.and(1125899906842623L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 784 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 50);
    }
  }
}
