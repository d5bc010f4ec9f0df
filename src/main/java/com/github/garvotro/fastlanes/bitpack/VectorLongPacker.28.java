package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

public class VectorLongPacker {

  // Packs 1024 values of 32 bits each into 512 longs, two values per output word,
  // reading the input in the interleaved lane order and processing stride lanes at a time.
  public static void pack32(long[] input, long[] output) {
    // Number of long lanes per vector. For example, a 256-bit preferred species gives 32 * 8 / 64
    // = 4 lanes, and a 512-bit one gives 8. Every load and store below moves exactly this many
    // consecutive longs.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Each of the 64 input rows and 32 output rows is 16 longs wide, so 1024 / 64 / stride steps
    // cover the 16 columns. With 4 lanes that is 16 / 4 = 4 iterations, and i = 1 handles columns
    // 4 to 7. If a vector held more than 16 longs, this would be zero iterations and output would
    // be left untouched.
    for (int i = 0; i < 1024 / 64 / stride; i++) {
      // Input row r, column j lives at input[r * 16 + j], and every load in an iteration reads the
      // same columns from a different row. Input must hold at least 1024 longs and output at least
      // 512, or the vector load or store throws IndexOutOfBoundsException.
      LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // Only the low 32 bits of each value are kept, so stray high bits cannot spill into the
      // neighbouring half of the packed word. For example, -1L becomes 0xFFFFFFFFL.
      src = src.and(0xFFFFFFFFL);
      LongVector tmp = src;
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      src = src.and(0xFFFFFFFFL);
      // The value from row 128 takes the high half. So output[j] = (input[j] & 0xFFFFFFFF) |
      // (input[128 + j] << 32), and these two shifts together account for all 64 bits.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      // Output row k, column j is output[k * 16 + j]. Every output word is written exactly once
      // and never read, so whatever output held before does not matter.
      tmp.intoArray(output, 0 + i * stride);
      // This carries the bits of the previous value that did not fit into the finished word. With
      // a 32-bit width it is always zero, because src was masked to 32 bits before the shift, so
      // each output word holds exactly two whole values.
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      src = src.and(0xFFFFFFFFL);
      // A shift of 0 places this value in the low half of the next output word, on top of the zero
      // carry. So output[16 + j] comes from input rows 256 and 384.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      // Output rows advance by one (16 longs) per store, giving 32 rows, or 512 longs for 1024
      // inputs.
      tmp.intoArray(output, 16 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 48 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      // The input row sequence jumps here. Within a group, the row base grows by 128, and the
      // eight groups start at 0, 64, 32, 96, 16, 80, 48 and 112. So output[64 + j] packs input
      // rows 64 and 192. Changing this order changes which output word holds which input value.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 80 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 112 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      // Third group, starting at row base 32: output[128 + j] packs input rows 32 and 160.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 144 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 176 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      // Fourth group, starting at 96: output[192 + j] packs input rows 96 and 224.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 208 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 240 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      // Fifth group, starting at 16: output[256 + j] packs input rows 16 and 144.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 272 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 288 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 304 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      // Sixth group, starting at 80: output[320 + j] packs input rows 80 and 208.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 320 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 336 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 368 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      // Seventh group, starting at 48: output[384 + j] packs input rows 48 and 176.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 384 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 400 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 432 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      // Last group, starting at 112. Its final store at output row 496 / 16 = 31 fills the last of
      // the 512 output longs for these columns.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 464 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0L));
      // Row 1008 is the highest input row base, so reading stride lanes from column i * stride
      // ends at index 1023.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
      src = src.and(0xFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(output, 496 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L);
    }
  }
}
