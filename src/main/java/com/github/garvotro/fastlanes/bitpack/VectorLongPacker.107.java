package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Unpacks bit-packed long values with the Java Vector API (jdk.incubator.vector), so that
 * incubator module must be added at compile and run time. Lanes never exchange bits, so column j
 * of the output depends only on column j of the input.
 */
public class VectorLongPacker {

  // Vectorized routine that unpacks 60-bit packed values from an input array into an output array.
  public static void unpack60(long[] input, long[] output) {
    // Number of long lanes in the preferred vector. For example, 256-bit vectors give 32 * 8 / 64
    // = 4 lanes. A block is laid out as rows of 16 columns: 60 input rows at offsets 0, 16, ...,
    // 944 and 64 output rows at offsets 0, 16, ..., 1008. So the input needs at least 960 elements
    // and the output at least 1024, or fromArray/intoArray throw IndexOutOfBoundsException. Input
    // and output must not be the same array: output row 8 (offset 128) is written before input row
    // 8 is read, so sharing one array would corrupt later values.
    final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / Long.SIZE;
    // Number of iterations needed to cover the 16 columns. For example, 4 lanes give 4 iterations
    // over columns 0-3, 4-7, 8-11 and 12-15. This assumes the lane count divides 16; with more
    // than 16 lanes this would be 0 and nothing would be written.
    final int maxStride = 16 / stride;

    LongVector src, tmp;
    // Each iteration walks all 60 input rows of its columns in order. Every 15 words (960 bits)
    // hold 16 values of 60 bits, so the pattern below repeats four times, over input rows 0-14,
    // 15-29, 30-44 and 45-59.
    for (int i = 0; i < maxStride; ++i) {
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // The first value of each 15-word group sits in bits 0-59 of its word. A shift of 0 keeps
      // the steps uniform, and the mask drops the top 4 bits, which belong to the next value.
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xFFFFFFFFFFFFFFFL);
      // Output rows are written in a fixed permuted order, not sequentially. Within each group the
      // 16 values go to rows 0, 8, 16, ..., 56 and then 4, 12, ..., 60, plus the group's starting
      // row. The four groups start at output rows 0, 2, 1 and 3. Changing any store offset
      // reorders the decoded values.
      tmp.intoArray(output, 0 + i * stride);

      // Bits 60-63 of this word are the low 4 bits of the next value. That value is completed by
      // ORing in bits from the next input row.
      tmp = src.lanewise(VectorOperators.LSHR, 60).and(0xFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      // This value spans two words. Its low 4 bits come from the previous word, and the low 56
      // bits of this word are shifted up by 4, giving 4 + 56 = 60 bits. Each later step carries 4
      // more bits from the previous word (8, 12, ..., 56) and takes 4 fewer from the new one. The
      // shift and the mask width therefore always add up to 60.
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 128 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 56).and(0xFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 256 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 52).and(0xFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);

      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 384 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 512 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 44).and(0xFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 640 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 40).and(0xFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 768 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 36).and(0xFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 896 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 64 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 28).and(0xFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(output, 192 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 24).and(0xFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFL)
                  .lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 320 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 20).and(0xFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFL)
                  .lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 448 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFL)
                  .lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(output, 576 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 12).and(0xFFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFL)
                  .lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 704 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 8).and(0xFFFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFL)
                  .lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 832 + i * stride);

      // Bits 4-63 of this word are a complete value, so the value ends exactly on the word
      // boundary.
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(0xFFFFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      // Because the value above already has all 60 bits, the 0 mask makes the newly loaded row add
      // nothing here. That row starts the next 15-word group and is read by the steps below.
      tmp =
          tmp.or(
              src.and(0L)
                  .lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 960 + i * stride);

      // The word loaded above opens a new group and holds a fresh value in bits 0-59, the same
      // layout as input row 0.
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xFFFFFFFFFFFFFFFL);

      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 60).and(0xFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 160 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 56).and(0xFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 288 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 52).and(0xFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);

      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 416 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 544 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 44).and(0xFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 672 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 40).and(0xFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 800 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 36).and(0xFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 928 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 96 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 28).and(0xFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(output, 224 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 24).and(0xFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFL)
                  .lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 352 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 20).and(0xFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFL)
                  .lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 480 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFL)
                  .lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(output, 608 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 12).and(0xFFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFL)
                  .lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 736 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 8).and(0xFFFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFL)
                  .lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 864 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 4).and(0xFFFFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
      tmp =
          tmp.or(
              src.and(0L)
                  .lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 992 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xFFFFFFFFFFFFFFFL);

      tmp.intoArray(output, 16 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 60).and(0xFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 144 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 56).and(0xFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 272 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 52).and(0xFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);

      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 400 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 528 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 44).and(0xFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 656 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 40).and(0xFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 784 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 36).and(0xFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 912 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 80 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 28).and(0xFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(output, 208 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 24).and(0xFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFL)
                  .lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 336 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 20).and(0xFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFL)
                  .lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 464 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFL)
                  .lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(output, 592 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 12).and(0xFFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFL)
                  .lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 720 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 8).and(0xFFFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFL)
                  .lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 848 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 4).and(0xFFFFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
      tmp =
          tmp.or(
              src.and(0L)
                  .lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 976 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xFFFFFFFFFFFFFFFL);

      tmp.intoArray(output, 48 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 60).and(0xFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 176 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 56).and(0xFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 304 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 52).and(0xFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);

      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 432 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 560 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 44).and(0xFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 688 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 40).and(0xFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 816 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 36).and(0xFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 944 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 112 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 28).and(0xFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFFL)
                  .lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(output, 240 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 24).and(0xFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFFL)
                  .lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 368 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 20).and(0xFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFFL)
                  .lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 496 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFFL)
                  .lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(output, 624 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 12).and(0xFFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFFL)
                  .lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 752 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 8).and(0xFFFFFFFFFFFFFFL);

      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
      tmp =
          tmp.or(
              src.and(0xFL)
                  .lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 880 + i * stride);

      // The last input row (offset 944) ends with a complete value in bits 4-63, so no further
      // word is loaded. This store fills output row 63, the last one.
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(0xFFFFFFFFFFFFFFFL);

      tmp.intoArray(output, 1008 + i * stride);
    }
  }

}
