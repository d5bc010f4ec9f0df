package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.IntVector.SPECIES_PREFERRED;
import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.IntVector;

/**
 * Bit-packs one block of 1024 ints using the incubator Vector API; each lane packs its own column,
 * and consecutive words of a column sit 32 ints apart in the output. The input read order and
 * output offsets here must match whatever unpacks these blocks.
 */
public class VectorIntegerPacker {

  // Packs the low 8 bits of 1024 input ints into 256 output ints, one lane group at a time.
  public static void pack8(int[] input, int[] output) {
    // Number of int lanes in the preferred shape: a 256-bit vector gives 256 / 32 = 8 lanes, so
    // the loop below runs 32 / 8 = 4 times.
    int stride = SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    // Together the iterations cover exactly 32 columns. This relies on the lane count dividing 32;
    // with more than 32 lanes, 32 / stride is 0 and nothing is written.
    for (int i = 0; i < 32 / stride; i++) {
      IntVector src;
      IntVector tmp;
      // Reads reach index 992 + 31 = 1023, so input needs at least 1024 elements, or fromArray
      // throws IndexOutOfBoundsException.
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 0 + i * stride);
      // Masking keeps stray high bits, including the sign bits of negative inputs, from being ORed
      // into neighbouring fields.
      src = src.and(255);
      tmp = src;
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 128 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 256 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 384 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      // Output words for this lane group start at 32 * word + i * stride. The last write ends at
      // index 224 + 31 = 255, so output needs at least 256 elements.
      tmp.intoArray(output, 0 + i * stride);
      // With 8-bit fields the fourth value ends exactly at bit 32, so this carry is always 0. It
      // keeps the same shape as the wider packers.
      tmp = src.lanewise(LSHR, 8);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 512 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 640 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 768 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 896 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      // Input rows are read in a fixed interleaved order (offsets 0, 128, ..., 896, then 64, 192,
      // ..., then 32, ..., then 96, ...). Reordering these reads changes the packed format.
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 64 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 192 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 320 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 448 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 576 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 704 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 960 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 32 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 160 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 288 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 416 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 544 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 800 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 928 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 96 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 224 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 352 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 480 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 736 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 864 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 992 + i * stride);
      src = src.and(255);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(LSHR, 8);
    }
  }


  // Packs the low 9 bits of 1024 input ints into 288 output ints, one lane group at a time.
  public static void pack9(int[] input, int[] output) {
    int stride = SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int i = 0; i < 32 / stride; i++) {
      IntVector src;
      IntVector tmp;
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 0 + i * stride);
      src = src.and(511);
      tmp = src;
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 128 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 9));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 256 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 18));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 384 + i * stride);
      src = src.and(511);
      // A field at bit 27 spans bits 27..35, so only its low 5 bits fit in this word. The
      // remaining 4 bits spill into the next word.
      tmp = tmp.or(src.lanewise(LSHL, 27));
      tmp.intoArray(output, 0 + i * stride);
      // The carry is taken from src, not tmp: src >>> 5 holds the 4 spilled bits of the value. The
      // next value is then shifted by 4 so it starts right after them.
      tmp = src.lanewise(LSHR, 5);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 512 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 4));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 640 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 13));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 768 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 22));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 896 + i * stride);
      src = src.and(511);
      // Only the lowest bit of this value fits at bit 31, and it lands in the sign bit. The shift
      // below is logical, and src was masked first, so no sign bits smear into the carry.
      tmp = tmp.or(src.lanewise(LSHL, 31));
      tmp.intoArray(output, 32 + i * stride);
      // The other 8 bits of the value carry over, so the next field starts at bit 8.
      tmp = src.lanewise(LSHR, 1);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 64 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 192 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 17));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 320 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 26));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(LSHR, 6);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 448 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 3));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 576 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 12));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 704 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 21));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 30));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(LSHR, 2);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 960 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 7));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 32 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 160 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 25));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(LSHR, 7);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 288 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 2));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 416 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 11));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 544 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 20));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 29));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(LSHR, 3);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 800 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 6));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 928 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 15));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 96 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 224 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 1));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 352 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 10));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 480 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 19));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 28));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(LSHR, 4);
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 736 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 5));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 864 + i * stride);
      src = src.and(511);
      tmp = tmp.or(src.lanewise(LSHL, 14));
      src = IntVector.fromArray(SPECIES_PREFERRED, input, 992 + i * stride);
      src = src.and(511);
      // This field occupies bits 23..31 (23 + 9 = 32), so the last word of each column is exactly
      // full.
      tmp = tmp.or(src.lanewise(LSHL, 23));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(LSHR, 9);
    }
  }

}
