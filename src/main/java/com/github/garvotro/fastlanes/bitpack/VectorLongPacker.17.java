package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;

import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

/**
 * Packs bits with the Vector API. Each vector lane packs its own column of values, so no bits ever
 * cross between lanes.
 */
public class VectorLongPacker {

  // Packs 1024 values of 20 bits each from input into 320 longs of output, one vector of lanes at a time.
  public static void pack20(long[] input, long[] output) {
  {
    // This is the lane count of the preferred species: a 256-bit vector gives 4 and a 512-bit
    // vector gives 8.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Each pass handles stride columns, so 512-bit vectors take 2 passes. With 2, 4, 8 or 16 lanes
    // this covers all 16 columns. Only columns below (16/stride)*stride are written, and the loop
    // does not run when stride exceeds 16.
    for (int i = 0; i < 16 / stride; i++) {
      LongVector tmp, src;
      // Offsets are row*16. Rows are taken in groups of eight, stepping by 8 within a group:
      // 0,8..56, then 4,12..60, then 2, 6, 1, 5, 3 and 7 as starting rows. Any reader of this
      // output must use the same row order.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // The mask keeps stray high bits from being ORed over neighbouring values in the same word.
      src = src.and((1L << 20) - 1);
      tmp = src;
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 40));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
      src = src.and((1L << 20) - 1);
      // At shift 60 only the low 4 bits of this value fit; its upper 16 bits fall off the end of
      // the word.
      tmp = tmp.or(src.lanewise(LSHL, 60));
      tmp.intoArray(output, 0 + i * stride);
      // Those upper 16 bits are carried to the bottom of the next word. The value is already
      // masked, so the logical shift brings in only zeros.
      tmp = src.lanewise(LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 36));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 56));
      // Word 1 of each column holds the 16 carried bits, rows 32 and 40 whole at shifts 16 and 36,
      // and the low 8 bits of row 48.
      tmp.intoArray(output, 16 + i * stride);
      // At shift 56 only 8 bits fit, so the remaining 12 bits are carried and the next value
      // starts at shift 12.
      tmp = src.lanewise(LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 32));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 52));
      tmp.intoArray(output, 32 + i * stride);
      // At shift 52, 12 bits fit, so 8 bits are carried and the next value starts at shift 8.
      tmp = src.lanewise(LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 48));
      tmp.intoArray(output, 48 + i * stride);
      // At shift 48, 16 bits fit, so 4 bits are carried and the next value starts at shift 4.
      tmp = src.lanewise(LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
      src = src.and((1L << 20) - 1);
      // 44 + 20 = 64, so this value ends exactly at the word boundary. Five words hold 16 values
      // with no spare bits (5*64 = 16*20), and the shift pattern repeats every five words.
      tmp = tmp.or(src.lanewise(LSHL, 44));
      tmp.intoArray(output, 64 + i * stride);
      // Shifting right by 20 leaves zero here, so the next five-word group starts cleanly at shift
      // 0.
      tmp = src.lanewise(LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 40));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 60));
      // Words 5-9 repeat the pattern of words 0-4 with the row group one step further along the
      // order.
      tmp.intoArray(output, 80 + i * stride);
      tmp = src.lanewise(LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 36));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 56));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 32));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 52));
      tmp.intoArray(output, 112 + i * stride);
      tmp = src.lanewise(LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 48));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 44));
      tmp.intoArray(output, 144 + i * stride);
      tmp = src.lanewise(LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 40));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 60));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 36));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 56));
      tmp.intoArray(output, 176 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 32));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 52));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 48));
      tmp.intoArray(output, 208 + i * stride);
      tmp = src.lanewise(LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 44));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 40));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 60));
      tmp.intoArray(output, 240 + i * stride);
      tmp = src.lanewise(LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 36));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 56));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 32));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 52));
      tmp.intoArray(output, 272 + i * stride);
      tmp = src.lanewise(LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 48));
      tmp.intoArray(output, 288 + i * stride);
      tmp = src.lanewise(LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
      src = src.and((1L << 20) - 1);
      tmp = tmp.or(src.lanewise(LSHL, 44));
      tmp.intoArray(output, 304 + i * stride);
      tmp = src.lanewise(LSHR, 20);
    }
  }

  }
}
