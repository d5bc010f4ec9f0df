package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Unpacks bit-packed long arrays with the incubating Vector API, which must be added as a module
 * at compile and run time. Each vector lane decodes its own column of the 16-long-wide packed
 * rows.
 */
public class VectorLongPacker {

  /**
   * Unpacks 22-bit values from the packed input into the output, one value per long.
   *
   * @param input  packed long value
   * @param output unpacked long value (64 bits each)
   */
  public static void unpack22(long[] input, long[] output) {
    // Number of long lanes in the preferred vector, e.g. 4 for 256-bit and 8 for 512-bit vectors.
    // Input needs at least 352 longs (22 rows of 16) and output at least 1024. Otherwise fromArray
    // or intoArray throws IndexOutOfBoundsException, possibly after part of output has been
    // written.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;

    // Each packed row is 16 longs wide and is covered stride lanes at a time, so stride must
    // divide 16. If the preferred vector has more than 16 long lanes, 16 / stride is 0 and nothing
    // is unpacked.
    for (int i = 0; i < 16 / stride; i++) {
      // [0, 22)
      LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
      // LSHR is a logical shift, so no sign bits enter. The mask keeps 22 bits, so every result
      // lies in [0, 4194303] whatever the input holds.
      LongVector tmp = src.lanewise(VectorOperators.LSHR, 0).and((1L << 22) - 1);
      // Output is written in blocks of 16, one slot per lane, and the blocks are not filled in
      // sequence: 0, 128, 256, ... 896, then 64, 192, and so on. This order must match the layout
      // the packer used, or values come back permuted.
      tmp.intoArray(output, 0 + i * stride);

      // [22, 44)
      tmp = src.lanewise(VectorOperators.LSHR, 22).and((1L << 22) - 1);
      tmp.intoArray(output, 128 + i * stride);

      // [44, 64) plus the low 2 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 44).and((1L << 20) - 1);
      // This load overwrites src, so the straddling value's bits from the old word must already be
      // in tmp.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      // A value that straddles two words takes its low part from the old word and its high part
      // from the new word's low bits, shifted above them. Here 44 + 22 = 66, so 20 bits come from
      // the old word and the new word's low 2 bits land at bits 20 and 21.
      tmp = tmp.or(src.and((1L << 2) - 1).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 256 + i * stride);

      // [2, 24)
      tmp = src.lanewise(VectorOperators.LSHR, 2).and((1L << 22) - 1);
      tmp.intoArray(output, 384 + i * stride);

      // [24, 46)
      tmp = src.lanewise(VectorOperators.LSHR, 24).and((1L << 22) - 1);
      tmp.intoArray(output, 512 + i * stride);

      // [46, 64) plus the low 4 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 46).and((1L << 18) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      tmp = tmp.or(src.and((1L << 4) - 1).lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 640 + i * stride);

      // [4, 26)
      tmp = src.lanewise(VectorOperators.LSHR, 4).and((1L << 22) - 1);
      tmp.intoArray(output, 768 + i * stride);

      // [26, 48)
      tmp = src.lanewise(VectorOperators.LSHR, 26).and((1L << 22) - 1);
      tmp.intoArray(output, 896 + i * stride);

      // [48, 64) plus the low 6 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 48).and((1L << 16) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      tmp = tmp.or(src.and((1L << 6) - 1).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 64 + i * stride);

      // [6, 28)
      tmp = src.lanewise(VectorOperators.LSHR, 6).and((1L << 22) - 1);
      tmp.intoArray(output, 192 + i * stride);

      // [28, 50)
      tmp = src.lanewise(VectorOperators.LSHR, 28).and((1L << 22) - 1);
      tmp.intoArray(output, 320 + i * stride);

      // [50, 64) plus the low 8 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 50).and((1L << 14) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      tmp = tmp.or(src.and((1L << 8) - 1).lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 448 + i * stride);

      // [8, 30)
      tmp = src.lanewise(VectorOperators.LSHR, 8).and((1L << 22) - 1);
      tmp.intoArray(output, 576 + i * stride);

      // [30, 52)
      tmp = src.lanewise(VectorOperators.LSHR, 30).and((1L << 22) - 1);
      tmp.intoArray(output, 704 + i * stride);

      // [52, 64) plus the low 10 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 52).and((1L << 12) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      tmp = tmp.or(src.and((1L << 10) - 1).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 832 + i * stride);

      // [10, 32)
      tmp = src.lanewise(VectorOperators.LSHR, 10).and((1L << 22) - 1);
      tmp.intoArray(output, 960 + i * stride);

      // [32, 54)
      tmp = src.lanewise(VectorOperators.LSHR, 32).and((1L << 22) - 1);
      tmp.intoArray(output, 32 + i * stride);

      // [54, 64) plus the low 12 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 54).and((1L << 10) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmp = tmp.or(src.and((1L << 12) - 1).lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(output, 160 + i * stride);

      // [12, 34)
      tmp = src.lanewise(VectorOperators.LSHR, 12).and((1L << 22) - 1);
      tmp.intoArray(output, 288 + i * stride);

      // [34, 56)
      tmp = src.lanewise(VectorOperators.LSHR, 34).and((1L << 22) - 1);
      tmp.intoArray(output, 416 + i * stride);

      // [56, 64) plus the low 14 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 56).and((1L << 8) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      tmp = tmp.or(src.and((1L << 14) - 1).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 544 + i * stride);

      // [14, 36)
      tmp = src.lanewise(VectorOperators.LSHR, 14).and((1L << 22) - 1);
      tmp.intoArray(output, 672 + i * stride);

      // [36, 58)
      tmp = src.lanewise(VectorOperators.LSHR, 36).and((1L << 22) - 1);
      tmp.intoArray(output, 800 + i * stride);

      // [58, 64) plus the low 16 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 58).and((1L << 6) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmp = tmp.or(src.and((1L << 16) - 1).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 928 + i * stride);

      // [16, 38)
      tmp = src.lanewise(VectorOperators.LSHR, 16).and((1L << 22) - 1);
      tmp.intoArray(output, 96 + i * stride);

      // [38, 60)
      tmp = src.lanewise(VectorOperators.LSHR, 38).and((1L << 22) - 1);
      tmp.intoArray(output, 224 + i * stride);

      // [60, 64) plus the low 18 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 60).and((1L << 4) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      tmp = tmp.or(src.and((1L << 18) - 1).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 352 + i * stride);

      // [18, 40)
      tmp = src.lanewise(VectorOperators.LSHR, 18).and((1L << 22) - 1);
      tmp.intoArray(output, 480 + i * stride);

      // [40, 62)
      tmp = src.lanewise(VectorOperators.LSHR, 40).and((1L << 22) - 1);
      tmp.intoArray(output, 608 + i * stride);

      // [62, 64) plus the low 20 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 62).and((1L << 2) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmp = tmp.or(src.and((1L << 20) - 1).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 736 + i * stride);

      // [20, 42)
      tmp = src.lanewise(VectorOperators.LSHR, 20).and((1L << 22) - 1);
      tmp.intoArray(output, 864 + i * stride);

      // [42, 64)
      tmp = src.lanewise(VectorOperators.LSHR, 42).and((1L << 22) - 1);
      // Row 176 is word 11 of each lane. Eleven words hold 11 * 64 = 704 = 32 * 22 bits, so the
      // bit offset returns to 0 here. The second half repeats the first half's shifts, with every
      // output offset moved up by 16.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      // The mask (1L << 0) - 1 is zero, so this OR adds nothing: the value at bits [42, 64) ends
      // exactly on the word boundary, since 42 + 22 = 64. The load of row 176 is still needed
      // because the next value starts there.
      tmp = tmp.or(src.and((1L << 0) - 1).lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 992 + i * stride);

      // [0, 22)
      tmp = src.lanewise(VectorOperators.LSHR, 0).and((1L << 22) - 1);
      tmp.intoArray(output, 16 + i * stride);

      // [22, 44)
      tmp = src.lanewise(VectorOperators.LSHR, 22).and((1L << 22) - 1);
      tmp.intoArray(output, 144 + i * stride);

      // [44, 64) plus the low 2 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 44).and((1L << 20) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmp = tmp.or(src.and((1L << 2) - 1).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 272 + i * stride);

      // [2, 24)
      tmp = src.lanewise(VectorOperators.LSHR, 2).and((1L << 22) - 1);
      tmp.intoArray(output, 400 + i * stride);

      // [24, 46)
      tmp = src.lanewise(VectorOperators.LSHR, 24).and((1L << 22) - 1);
      tmp.intoArray(output, 528 + i * stride);

      // [46, 64) plus the low 4 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 46).and((1L << 18) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      tmp = tmp.or(src.and((1L << 4) - 1).lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 656 + i * stride);

      // [4, 26)
      tmp = src.lanewise(VectorOperators.LSHR, 4).and((1L << 22) - 1);
      tmp.intoArray(output, 784 + i * stride);

      // [26, 48)
      tmp = src.lanewise(VectorOperators.LSHR, 26).and((1L << 22) - 1);
      tmp.intoArray(output, 912 + i * stride);

      // [48, 64) plus the low 6 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 48).and((1L << 16) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      tmp = tmp.or(src.and((1L << 6) - 1).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 80 + i * stride);

      // [6, 28)
      tmp = src.lanewise(VectorOperators.LSHR, 6).and((1L << 22) - 1);
      tmp.intoArray(output, 208 + i * stride);

      // [28, 50)
      tmp = src.lanewise(VectorOperators.LSHR, 28).and((1L << 22) - 1);
      tmp.intoArray(output, 336 + i * stride);

      // [50, 64) plus the low 8 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 50).and((1L << 14) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      tmp = tmp.or(src.and((1L << 8) - 1).lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 464 + i * stride);

      // [8, 30)
      tmp = src.lanewise(VectorOperators.LSHR, 8).and((1L << 22) - 1);
      tmp.intoArray(output, 592 + i * stride);

      // [30, 52)
      tmp = src.lanewise(VectorOperators.LSHR, 30).and((1L << 22) - 1);
      tmp.intoArray(output, 720 + i * stride);

      // [52, 64) plus the low 10 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 52).and((1L << 12) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmp = tmp.or(src.and((1L << 10) - 1).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 848 + i * stride);

      // [10, 32)
      tmp = src.lanewise(VectorOperators.LSHR, 10).and((1L << 22) - 1);
      tmp.intoArray(output, 976 + i * stride);

      // [32, 54)
      tmp = src.lanewise(VectorOperators.LSHR, 32).and((1L << 22) - 1);
      tmp.intoArray(output, 48 + i * stride);

      // [54, 64) plus the low 12 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 54).and((1L << 10) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      tmp = tmp.or(src.and((1L << 12) - 1).lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(output, 176 + i * stride);

      // [12, 34)
      tmp = src.lanewise(VectorOperators.LSHR, 12).and((1L << 22) - 1);
      tmp.intoArray(output, 304 + i * stride);

      // [34, 56)
      tmp = src.lanewise(VectorOperators.LSHR, 34).and((1L << 22) - 1);
      tmp.intoArray(output, 432 + i * stride);

      // [56, 64) plus the low 14 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 56).and((1L << 8) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      tmp = tmp.or(src.and((1L << 14) - 1).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 560 + i * stride);

      // [14, 36)
      tmp = src.lanewise(VectorOperators.LSHR, 14).and((1L << 22) - 1);
      tmp.intoArray(output, 688 + i * stride);

      // [36, 58)
      tmp = src.lanewise(VectorOperators.LSHR, 36).and((1L << 22) - 1);
      tmp.intoArray(output, 816 + i * stride);

      // [58, 64) plus the low 16 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 58).and((1L << 6) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      tmp = tmp.or(src.and((1L << 16) - 1).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 944 + i * stride);

      // [16, 38)
      tmp = src.lanewise(VectorOperators.LSHR, 16).and((1L << 22) - 1);
      tmp.intoArray(output, 112 + i * stride);

      // [38, 60)
      tmp = src.lanewise(VectorOperators.LSHR, 38).and((1L << 22) - 1);
      tmp.intoArray(output, 240 + i * stride);

      // [60, 64) plus the low 18 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 60).and((1L << 4) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      tmp = tmp.or(src.and((1L << 18) - 1).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 368 + i * stride);

      // [18, 40)
      tmp = src.lanewise(VectorOperators.LSHR, 18).and((1L << 22) - 1);
      tmp.intoArray(output, 496 + i * stride);

      // [40, 62)
      tmp = src.lanewise(VectorOperators.LSHR, 40).and((1L << 22) - 1);
      tmp.intoArray(output, 624 + i * stride);

      // [62, 64) plus the low 20 bits of the next word
      tmp = src.lanewise(VectorOperators.LSHR, 62).and((1L << 2) - 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      tmp = tmp.or(src.and((1L << 20) - 1).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 752 + i * stride);

      // [20, 42)
      tmp = src.lanewise(VectorOperators.LSHR, 20).and((1L << 22) - 1);
      tmp.intoArray(output, 880 + i * stride);

      // [42, 64)
      tmp = src.lanewise(VectorOperators.LSHR, 42).and((1L << 22) - 1);
      // Last value of each lane: row 336 is the 22nd word, and [42, 64) takes its final bits, so
      // all 22 * 64 = 1408 packed bits of a lane become 64 values.
      tmp.intoArray(output, 1008 + i * stride);
    }
  }

}
