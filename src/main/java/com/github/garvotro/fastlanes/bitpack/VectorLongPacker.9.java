package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit packer for fixed blocks of 1024 longs. Each 12-bit field is written into 64-bit output
 * words, and a field that crosses a word boundary is split across two neighbouring words.
 */
public class VectorLongPacker {

  // Packs 1024 values into 12-bit fields, 192 output longs, using the preferred vector species.
  public static void pack12(long[] input, long[] output) {
    // Lanes per vector: vector bits / 64. For example, 256-bit vectors give s = 4.
    int s = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // The 1024 values are read as 64 rows of 16 lanes, and the 192 output longs as 12 rows of 16
    // lanes. Each pass covers s lanes at column i*s, so 16/s passes cover all 16 columns. With s =
    // 4 that is 4 passes. Input needs at least 1024 elements and output at least 192, or fromArray
    // and intoArray throw. Output words are stored, not ORed, so their previous contents do not
    // matter.
    for (int i = 0; i < (1024 / 64) / s; i++) {
      LongVector tmp;
      LongVector src;
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * s);
      // Only the low 12 bits of each value are kept. Higher bits, including the sign bits of
      // negative values, are dropped. This keeps a field from spilling into its neighbours.
      src = src.and(4095L);
      tmp = src;
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * s);
      src = src.and(4095L);
      // Only 4 of the 12 bits fit at shift 60. The top 8 bits are shifted out of this word and
      // must be carried into the next one.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 0 + i * s);
      // This carries the 8 bits lost at shift 60 into bits 0..7 of the next word. For example,
      // 0xABC leaves 0xC in bits 60..63 of this word and 0xAB in bits 0..7 of the next. The
      // following fields therefore start at shift 8.
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      // Input rows are taken in the order 0,8,...,56, then 4,12,...,60, then 2, 6, 1, 5, 3, 7 plus
      // multiples of 8. The same row order must be used when unpacking.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * s);
      src = src.and(4095L);
      // At shift 56 only 8 bits fit. The top 4 bits are carried into the next word by the LSHR 8
      // below, so the next word starts at shift 4.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 16 + i * s);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * s);
      src = src.and(4095L);
      // 52 + 12 = 64, so this field fits exactly. Every three words hold 16 fields (192 bits) with
      // no spill.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 32 + i * s);
      // The field was masked to 12 bits, so this shift is always zero. The next word starts empty
      // at shift 0, and the 3-word pattern repeats 4 times to reach 192 words.
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      // This group of three output words takes rows 2,10,...,58 and then 6,14,...,62.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 48 + i * s);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 64 + i * s);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 80 + i * s);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      // This group takes rows 1,9,...,57 and then 5,13,...,61.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 96 + i * s);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 112 + i * s);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 128 + i * s);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      // The last group takes rows 3,11,...,59 and then 7,15,...,63.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 144 + i * s);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 160 + i * s);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * s);
      src = src.and(4095L);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 176 + i * s);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
    }

  }
}
