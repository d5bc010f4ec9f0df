package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

// Routines that unpack 4-, 5-, 6- and 7-bit packed integers from an input array into an
// output array using vector lanes.
public class VectorIntegerPacker {

  /**
   * Input is read as rows of 32 ints, so bit b of row r for column c is in input[32*r + c]. This
   * 4-bit form reads 128 ints (4 rows) and writes 1024 ints. Each column packs its 32 values low
   * bits first with no gaps. Input and output must be different arrays, in this method and in the
   * others here, because some stores hit indices that are read later.
   */
  public static void unpack4(int[] input, int[] output) {
    // 32 is the number of columns; each vector lane decodes one column.
    int length = 32;
    // This is the int lane count of the preferred species. For example, 256-bit vectors give 256 /
    // 32 = 8 lanes, so the loop runs 32 / 8 = 4 passes. Every column is covered only when width is
    // at most 32 and divides it.
    int width = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int laneIdx = 0; laneIdx < length / width; laneIdx++) {
      // Lane j holds column laneIdx*width + j. No step mixes lanes, so each pass touches only its
      // own columns.
      IntVector inputVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, width * laneIdx);
      IntVector tmp;
      // LSHR is a logical shift, so bit 31 is never sign-extended into a value. The mask keeps
      // exactly 4 bits.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(15);
      // Value k of a column goes to output[column + 32*blk]. blk runs 0,4,...,28, then 2,6,...,30,
      // then 1,5,...,29, then 3,7,...,31, so value 1 lands at offset 128 and value 8 at offset 64.
      // Every method here uses this order.
      tmp.intoArray(output, 0 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(15);
      tmp.intoArray(output, 128 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(15);
      tmp.intoArray(output, 256 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(15);
      tmp.intoArray(output, 384 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(15);
      tmp.intoArray(output, 512 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(15);
      tmp.intoArray(output, 640 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(15);
      tmp.intoArray(output, 768 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      // tmp has already taken bits 28-31 from the current row. Loading the next row before that
      // step would lose those bits.
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + laneIdx * width);
      // With mask 0 this OR adds nothing. Since 32 is a multiple of 4, bits 28-31 already hold a
      // whole value and no value crosses into the next row.
      tmp = tmp.or(inputVec.and(0).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 896 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(15);
      tmp.intoArray(output, 64 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(15);
      tmp.intoArray(output, 192 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(15);
      tmp.intoArray(output, 320 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(15);
      tmp.intoArray(output, 448 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(15);
      tmp.intoArray(output, 576 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(15);
      tmp.intoArray(output, 704 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(15);
      tmp.intoArray(output, 832 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + laneIdx * width);
      tmp = tmp.or(inputVec.and(0).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 960 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(15);
      tmp.intoArray(output, 32 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(15);
      tmp.intoArray(output, 160 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(15);
      tmp.intoArray(output, 288 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(15);
      tmp.intoArray(output, 416 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(15);
      tmp.intoArray(output, 544 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(15);
      tmp.intoArray(output, 672 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(15);
      tmp.intoArray(output, 800 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + laneIdx * width);
      tmp = tmp.or(inputVec.and(0).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 928 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(15);
      tmp.intoArray(output, 96 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(15);
      tmp.intoArray(output, 224 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(15);
      tmp.intoArray(output, 352 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(15);
      tmp.intoArray(output, 480 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(15);
      tmp.intoArray(output, 608 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(15);
      tmp.intoArray(output, 736 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(15);
      tmp.intoArray(output, 864 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      tmp.intoArray(output, 992 + laneIdx * width);
    }
  }

  /**
   * Same column layout and output order as unpack4. This form reads 160 ints (5 rows) and writes
   * 1024. Here 5 does not divide 32, so four values straddle two rows.
   */
  public static void unpack5(int[] input, int[] output) {
    int length = 32;
    int width = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int laneIdx = 0; laneIdx < length / width; laneIdx++) {
      IntVector inputVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, width * laneIdx);
      IntVector tmp;
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(31);
      tmp.intoArray(output, 0 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 5).and(31);
      tmp.intoArray(output, 128 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 10).and(31);
      tmp.intoArray(output, 256 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 15).and(31);
      tmp.intoArray(output, 384 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(31);
      tmp.intoArray(output, 512 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 25).and(31);
      tmp.intoArray(output, 640 + laneIdx * width);
      // Value 6 straddles rows 0 and 1. Its low 2 bits are bits 30-31 here, and its high 3 bits
      // are bits 0-2 of the next row. For example, 0b10 here and 0b101 there give 0b101 << 2 |
      // 0b10 = 22.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 30).and(3);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + laneIdx * width);
      // The mask width (3) plus the shift (2) must add up to 5. A wider mask would pull in the
      // next value's bits, and a narrower one would truncate this value.
      tmp = tmp.or(inputVec.and(7).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 768 + laneIdx * width);
      // The next value starts at bit 3, just past the bits the split value used.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 3).and(31);
      tmp.intoArray(output, 896 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(31);
      tmp.intoArray(output, 64 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 13).and(31);
      tmp.intoArray(output, 192 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 18).and(31);
      tmp.intoArray(output, 320 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 23).and(31);
      tmp.intoArray(output, 448 + laneIdx * width);
      // Split 4 + 1: bits 28-31 here, and the high bit is bit 0 of row 2.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + laneIdx * width);
      tmp = tmp.or(inputVec.and(1).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 576 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 1).and(31);
      tmp.intoArray(output, 704 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 6).and(31);
      tmp.intoArray(output, 832 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 11).and(31);
      tmp.intoArray(output, 960 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(31);
      tmp.intoArray(output, 32 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 21).and(31);
      tmp.intoArray(output, 160 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 26).and(31);
      tmp.intoArray(output, 288 + laneIdx * width);
      // Only bit 31 is left in this row, so the other 4 bits come from row 3, shifted up by 1.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 31).and(1);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + laneIdx * width);
      tmp = tmp.or(inputVec.and(15).lanewise(VectorOperators.LSHL, 1));
      tmp.intoArray(output, 416 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(31);
      tmp.intoArray(output, 544 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 9).and(31);
      tmp.intoArray(output, 672 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 14).and(31);
      tmp.intoArray(output, 800 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 19).and(31);
      tmp.intoArray(output, 928 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(31);
      tmp.intoArray(output, 96 + laneIdx * width);
      // Split 3 + 2: bits 29-31 here, then bits 0-1 of row 4 shifted up by 3.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 29).and(7);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + laneIdx * width);
      tmp = tmp.or(inputVec.and(3).lanewise(VectorOperators.LSHL, 3));
      tmp.intoArray(output, 224 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 2).and(31);
      tmp.intoArray(output, 352 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 7).and(31);
      tmp.intoArray(output, 480 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(31);
      tmp.intoArray(output, 608 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 17).and(31);
      tmp.intoArray(output, 736 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 22).and(31);
      tmp.intoArray(output, 864 + laneIdx * width);
      // 27 + 5 = 32, so the last value ends exactly at bit 31 of row 4. 5 rows of 32 bits hold
      // exactly 32 values of 5 bits.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 27).and(31);
      tmp.intoArray(output, 992 + laneIdx * width);
    }
  }

  /**
   * Same column layout and output order as unpack4. This form reads 192 ints (6 rows). 16 values
   * of 6 bits fill 96 bits, which is exactly 3 rows, so rows 3-5 repeat the shifts and splits of
   * rows 0-2.
   */
  public static void unpack6(int[] input, int[] output) {
    int length = 32;
    int width = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int laneIdx = 0; laneIdx < length / width; laneIdx++) {
      IntVector inputVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, width * laneIdx);
      IntVector tmp;
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(63);
      tmp.intoArray(output, 0 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 6).and(63);
      tmp.intoArray(output, 128 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(63);
      tmp.intoArray(output, 256 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 18).and(63);
      tmp.intoArray(output, 384 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(63);
      tmp.intoArray(output, 512 + laneIdx * width);
      // Split 2 + 4: bits 30-31 here, then bits 0-3 of row 1 shifted up by 2.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 30).and(3);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + laneIdx * width);
      tmp = tmp.or(inputVec.and(15).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 640 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(63);
      tmp.intoArray(output, 768 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 10).and(63);
      tmp.intoArray(output, 896 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(63);
      tmp.intoArray(output, 64 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 22).and(63);
      tmp.intoArray(output, 192 + laneIdx * width);
      // Split 4 + 2: bits 28-31 here, then bits 0-1 of row 2 shifted up by 4.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + laneIdx * width);
      tmp = tmp.or(inputVec.and(3).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 320 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 2).and(63);
      tmp.intoArray(output, 448 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(63);
      tmp.intoArray(output, 576 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 14).and(63);
      tmp.intoArray(output, 704 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(63);
      tmp.intoArray(output, 832 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 26).and(63);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + laneIdx * width);
      // With mask 0 this OR adds nothing. Bits 26-31 are already a whole 6-bit value, because row
      // 2 ends on a value boundary.
      tmp = tmp.or(inputVec.and(0).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 960 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(63);
      tmp.intoArray(output, 32 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 6).and(63);
      tmp.intoArray(output, 160 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(63);
      tmp.intoArray(output, 288 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 18).and(63);
      tmp.intoArray(output, 416 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(63);
      tmp.intoArray(output, 544 + laneIdx * width);
      // Same 2 + 4 split as the row 0/row 1 boundary, one 3-row group later.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 30).and(3);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + laneIdx * width);
      tmp = tmp.or(inputVec.and(15).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 672 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(63);
      tmp.intoArray(output, 800 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 10).and(63);
      tmp.intoArray(output, 928 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(63);
      tmp.intoArray(output, 96 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 22).and(63);
      tmp.intoArray(output, 224 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + laneIdx * width);
      tmp = tmp.or(inputVec.and(3).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 352 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 2).and(63);
      tmp.intoArray(output, 480 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(63);
      tmp.intoArray(output, 608 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 14).and(63);
      tmp.intoArray(output, 736 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(63);
      tmp.intoArray(output, 864 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 26).and(63);
      tmp.intoArray(output, 992 + laneIdx * width);
    }
  }

  /**
   * Same column layout and output order as unpack4. This form reads 224 ints (7 rows). Every
   * boundary between rows splits a value, and only row 6 ends on a boundary (25 + 7 = 32).
   */
  public static void unpack7(int[] input, int[] output) {
    int length = 32;
    int width = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int laneIdx = 0; laneIdx < length / width; laneIdx++) {
      IntVector inputVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, width * laneIdx);
      IntVector tmp;
      tmp = inputVec.lanewise(VectorOperators.LSHR, 0).and(127);
      tmp.intoArray(output, 0 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 7).and(127);
      tmp.intoArray(output, 128 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 14).and(127);
      tmp.intoArray(output, 256 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 21).and(127);
      tmp.intoArray(output, 384 + laneIdx * width);
      // Split 4 + 3: bits 28-31 here, then bits 0-2 of row 1 shifted up by 4. For example, 0b1111
      // here and 0b010 there give 0b010 << 4 | 0b1111 = 47.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 28).and(15);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + laneIdx * width);
      tmp = tmp.or(inputVec.and(7).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 512 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 3).and(127);
      tmp.intoArray(output, 640 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 10).and(127);
      tmp.intoArray(output, 768 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 17).and(127);
      tmp.intoArray(output, 896 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 24).and(127);
      tmp.intoArray(output, 64 + laneIdx * width);
      // Only bit 31 remains, so 6 bits come from row 2, shifted up by 1.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 31).and(1);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + laneIdx * width);
      tmp = tmp.or(inputVec.and(63).lanewise(VectorOperators.LSHL, 1));
      tmp.intoArray(output, 192 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 6).and(127);
      tmp.intoArray(output, 320 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 13).and(127);
      tmp.intoArray(output, 448 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 20).and(127);
      tmp.intoArray(output, 576 + laneIdx * width);
      // Split 5 + 2: bits 27-31 here, then bits 0-1 of row 3 shifted up by 5.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 27).and(31);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + laneIdx * width);
      tmp = tmp.or(inputVec.and(3).lanewise(VectorOperators.LSHL, 5));
      tmp.intoArray(output, 704 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 2).and(127);
      tmp.intoArray(output, 832 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 9).and(127);
      tmp.intoArray(output, 960 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 16).and(127);
      tmp.intoArray(output, 32 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 23).and(127);
      tmp.intoArray(output, 160 + laneIdx * width);
      // Split 2 + 5: bits 30-31 here, then bits 0-4 of row 4 shifted up by 2.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 30).and(3);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + laneIdx * width);
      tmp = tmp.or(inputVec.and(31).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 288 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 5).and(127);
      tmp.intoArray(output, 416 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 12).and(127);
      tmp.intoArray(output, 544 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 19).and(127);
      tmp.intoArray(output, 672 + laneIdx * width);
      // Split 6 + 1: bits 26-31 here, then bit 0 of row 5 shifted up by 6.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 26).and(63);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + laneIdx * width);
      tmp = tmp.or(inputVec.and(1).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 800 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 1).and(127);
      tmp.intoArray(output, 928 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 8).and(127);
      tmp.intoArray(output, 96 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 15).and(127);
      tmp.intoArray(output, 224 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 22).and(127);
      tmp.intoArray(output, 352 + laneIdx * width);
      // Split 3 + 4: bits 29-31 here, then bits 0-3 of row 6 shifted up by 3.
      tmp = inputVec.lanewise(VectorOperators.LSHR, 29).and(7);
      inputVec =
          IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + laneIdx * width);
      tmp = tmp.or(inputVec.and(15).lanewise(VectorOperators.LSHL, 3));
      tmp.intoArray(output, 480 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 4).and(127);
      tmp.intoArray(output, 608 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 11).and(127);
      tmp.intoArray(output, 736 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 18).and(127);
      tmp.intoArray(output, 864 + laneIdx * width);
      tmp = inputVec.lanewise(VectorOperators.LSHR, 25).and(127);
      tmp.intoArray(output, 992 + laneIdx * width);
    }
  }

}
