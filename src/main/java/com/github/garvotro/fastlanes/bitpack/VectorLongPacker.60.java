package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.VectorOperators.AND;
import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.LongVector;

// Vectorized unpacking routines that expand packed fixed-width values from an input array into an output array.
public class VectorLongPacker {

  /**
   * Unpacks 1024 values of 5 bits each from input[0..79] into output[0..1023]. The input holds 16
   * independent columns. Column c keeps its 64 values in input[c], input[16 + c], ..., input[64 +
   * c], low bits first, and a value that runs past bit 63 continues at bit 0 of the next row. Both
   * arrays must be at least that long, or fromArray / intoArray throws IndexOutOfBoundsException.
   */
  public static void unpack5(long[] input, long[] output) {
    // Number of longs per preferred vector, e.g. 4 for a 256-bit vector. Each vector op below then
    // handles that many adjacent columns at once.
    int LANES = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Pass i covers columns i * LANES through i * LANES + LANES - 1. All 16 columns are covered
    // only when LANES divides 16.
    for (int i = 0; i < 16 / LANES; i++) {
      LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * LANES);
      // Value k of column c goes to output[128 * (k % 8) + 16 * r + c], where r runs 0, 4, 2, 6,
      // 1, 5, 3, 7 as k / 8 goes from 0 to 7. Each 16-slot run of output therefore holds one value
      // position across all 16 columns, which is why the store offsets jump around instead of
      // rising.
      LongVector tmp = src.lanewise(LSHR, 0).lanewise(AND, 31);
      tmp.intoArray(output, 0 + i * LANES);
      tmp = src.lanewise(LSHR, 5).lanewise(AND, 31);
      tmp.intoArray(output, 128 + i * LANES);
      tmp = src.lanewise(LSHR, 10).lanewise(AND, 31);
      tmp.intoArray(output, 256 + i * LANES);
      tmp = src.lanewise(LSHR, 15).lanewise(AND, 31);
      tmp.intoArray(output, 384 + i * LANES);
      tmp = src.lanewise(LSHR, 20).lanewise(AND, 31);
      tmp.intoArray(output, 512 + i * LANES);
      tmp = src.lanewise(LSHR, 25).lanewise(AND, 31);
      tmp.intoArray(output, 640 + i * LANES);
      tmp = src.lanewise(LSHR, 30).lanewise(AND, 31);
      tmp.intoArray(output, 768 + i * LANES);
      tmp = src.lanewise(LSHR, 35).lanewise(AND, 31);
      tmp.intoArray(output, 896 + i * LANES);
      tmp = src.lanewise(LSHR, 40).lanewise(AND, 31);
      // k = 8 starts the second group of eight, so r becomes 4 and the base wraps back to 64.
      tmp.intoArray(output, 64 + i * LANES);
      tmp = src.lanewise(LSHR, 45).lanewise(AND, 31);
      tmp.intoArray(output, 192 + i * LANES);
      tmp = src.lanewise(LSHR, 50).lanewise(AND, 31);
      tmp.intoArray(output, 320 + i * LANES);
      tmp = src.lanewise(LSHR, 55).lanewise(AND, 31);
      tmp.intoArray(output, 448 + i * LANES);
      // Value 12 starts at bit 60. Its low 4 bits come from the top of this row and its high bit
      // from bit 0 of the next row. The low part must be taken before src is reloaded. Check: k =
      // 12 gives 128 * 4 + 16 * 4 = 576, the base used in the store below.
      tmp = src.lanewise(LSHR, 60).lanewise(AND, 15);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * LANES);
      tmp = tmp.or(src.lanewise(AND, 1).lanewise(LSHL, 4));
      tmp.intoArray(output, 576 + i * LANES);
      tmp = src.lanewise(LSHR, 1).lanewise(AND, 31);
      tmp.intoArray(output, 704 + i * LANES);
      tmp = src.lanewise(LSHR, 6).lanewise(AND, 31);
      tmp.intoArray(output, 832 + i * LANES);
      tmp = src.lanewise(LSHR, 11).lanewise(AND, 31);
      tmp.intoArray(output, 960 + i * LANES);
      tmp = src.lanewise(LSHR, 16).lanewise(AND, 31);
      tmp.intoArray(output, 32 + i * LANES);
      tmp = src.lanewise(LSHR, 21).lanewise(AND, 31);
      tmp.intoArray(output, 160 + i * LANES);
      tmp = src.lanewise(LSHR, 26).lanewise(AND, 31);
      tmp.intoArray(output, 288 + i * LANES);
      tmp = src.lanewise(LSHR, 31).lanewise(AND, 31);
      tmp.intoArray(output, 416 + i * LANES);
      tmp = src.lanewise(LSHR, 36).lanewise(AND, 31);
      tmp.intoArray(output, 544 + i * LANES);
      tmp = src.lanewise(LSHR, 41).lanewise(AND, 31);
      tmp.intoArray(output, 672 + i * LANES);
      tmp = src.lanewise(LSHR, 46).lanewise(AND, 31);
      tmp.intoArray(output, 800 + i * LANES);
      tmp = src.lanewise(LSHR, 51).lanewise(AND, 31);
      tmp.intoArray(output, 928 + i * LANES);
      tmp = src.lanewise(LSHR, 56).lanewise(AND, 31);
      tmp.intoArray(output, 96 + i * LANES);
      // Value 25 straddles rows 1 and 2: 3 bits from bits 61..63 here, then 2 bits from the next
      // row shifted up by 3.
      tmp = src.lanewise(LSHR, 61).lanewise(AND, 7);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * LANES);
      tmp = tmp.or(src.lanewise(AND, 3).lanewise(LSHL, 3));
      tmp.intoArray(output, 224 + i * LANES);
      tmp = src.lanewise(LSHR, 2).lanewise(AND, 31);
      tmp.intoArray(output, 352 + i * LANES);
      tmp = src.lanewise(LSHR, 7).lanewise(AND, 31);
      tmp.intoArray(output, 480 + i * LANES);
      tmp = src.lanewise(LSHR, 12).lanewise(AND, 31);
      tmp.intoArray(output, 608 + i * LANES);
      tmp = src.lanewise(LSHR, 17).lanewise(AND, 31);
      tmp.intoArray(output, 736 + i * LANES);
      tmp = src.lanewise(LSHR, 22).lanewise(AND, 31);
      tmp.intoArray(output, 864 + i * LANES);
      tmp = src.lanewise(LSHR, 27).lanewise(AND, 31);
      tmp.intoArray(output, 992 + i * LANES);
      tmp = src.lanewise(LSHR, 32).lanewise(AND, 31);
      tmp.intoArray(output, 16 + i * LANES);
      tmp = src.lanewise(LSHR, 37).lanewise(AND, 31);
      tmp.intoArray(output, 144 + i * LANES);
      tmp = src.lanewise(LSHR, 42).lanewise(AND, 31);
      tmp.intoArray(output, 272 + i * LANES);
      tmp = src.lanewise(LSHR, 47).lanewise(AND, 31);
      tmp.intoArray(output, 400 + i * LANES);
      tmp = src.lanewise(LSHR, 52).lanewise(AND, 31);
      tmp.intoArray(output, 528 + i * LANES);
      tmp = src.lanewise(LSHR, 57).lanewise(AND, 31);
      tmp.intoArray(output, 656 + i * LANES);
      // Value 38 takes 2 bits from the top of row 2 plus 3 bits from row 3 shifted up by 2.
      tmp = src.lanewise(LSHR, 62).lanewise(AND, 3);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * LANES);
      tmp = tmp.or(src.lanewise(AND, 7).lanewise(LSHL, 2));
      tmp.intoArray(output, 784 + i * LANES);
      tmp = src.lanewise(LSHR, 3).lanewise(AND, 31);
      tmp.intoArray(output, 912 + i * LANES);
      tmp = src.lanewise(LSHR, 8).lanewise(AND, 31);
      tmp.intoArray(output, 80 + i * LANES);
      tmp = src.lanewise(LSHR, 13).lanewise(AND, 31);
      tmp.intoArray(output, 208 + i * LANES);
      tmp = src.lanewise(LSHR, 18).lanewise(AND, 31);
      tmp.intoArray(output, 336 + i * LANES);
      tmp = src.lanewise(LSHR, 23).lanewise(AND, 31);
      tmp.intoArray(output, 464 + i * LANES);
      tmp = src.lanewise(LSHR, 28).lanewise(AND, 31);
      tmp.intoArray(output, 592 + i * LANES);
      tmp = src.lanewise(LSHR, 33).lanewise(AND, 31);
      tmp.intoArray(output, 720 + i * LANES);
      tmp = src.lanewise(LSHR, 38).lanewise(AND, 31);
      tmp.intoArray(output, 848 + i * LANES);
      tmp = src.lanewise(LSHR, 43).lanewise(AND, 31);
      tmp.intoArray(output, 976 + i * LANES);
      tmp = src.lanewise(LSHR, 48).lanewise(AND, 31);
      tmp.intoArray(output, 48 + i * LANES);
      tmp = src.lanewise(LSHR, 53).lanewise(AND, 31);
      tmp.intoArray(output, 176 + i * LANES);
      tmp = src.lanewise(LSHR, 58).lanewise(AND, 31);
      tmp.intoArray(output, 304 + i * LANES);
      // Only bit 63 of row 3 belongs to value 51. The other 4 bits come from the low end of row 4.
      tmp = src.lanewise(LSHR, 63).lanewise(AND, 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * LANES);
      tmp = tmp.or(src.lanewise(AND, 15).lanewise(LSHL, 1));
      tmp.intoArray(output, 432 + i * LANES);
      tmp = src.lanewise(LSHR, 4).lanewise(AND, 31);
      tmp.intoArray(output, 560 + i * LANES);
      tmp = src.lanewise(LSHR, 9).lanewise(AND, 31);
      tmp.intoArray(output, 688 + i * LANES);
      tmp = src.lanewise(LSHR, 14).lanewise(AND, 31);
      tmp.intoArray(output, 816 + i * LANES);
      tmp = src.lanewise(LSHR, 19).lanewise(AND, 31);
      tmp.intoArray(output, 944 + i * LANES);
      tmp = src.lanewise(LSHR, 24).lanewise(AND, 31);
      tmp.intoArray(output, 112 + i * LANES);
      tmp = src.lanewise(LSHR, 29).lanewise(AND, 31);
      tmp.intoArray(output, 240 + i * LANES);
      tmp = src.lanewise(LSHR, 34).lanewise(AND, 31);
      tmp.intoArray(output, 368 + i * LANES);
      tmp = src.lanewise(LSHR, 39).lanewise(AND, 31);
      tmp.intoArray(output, 496 + i * LANES);
      tmp = src.lanewise(LSHR, 44).lanewise(AND, 31);
      tmp.intoArray(output, 624 + i * LANES);
      tmp = src.lanewise(LSHR, 49).lanewise(AND, 31);
      tmp.intoArray(output, 752 + i * LANES);
      tmp = src.lanewise(LSHR, 54).lanewise(AND, 31);
      tmp.intoArray(output, 880 + i * LANES);
      // Row 4 ends exactly with this value at bits 59..63, since 5 rows * 64 bits = 320 = 64
      // values * 5 bits.
      tmp = src.lanewise(LSHR, 59).lanewise(AND, 31);
      tmp.intoArray(output, 1008 + i * LANES);
    }
  }

  /**
   * Unpacks 1024 values of 6 bits each from input[0..95] into output[0..1023]. It uses the same
   * column layout with row stride 16 and the same output order as unpack5. Three rows hold 192
   * bits, exactly 32 values, so rows 3..5 repeat the shifts and splits of rows 0..2.
   */
  public static void unpack6(long[] input, long[] output) {
    int LANES = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    for (int i = 0; i < 16 / LANES; i++) {
      LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * LANES);
      LongVector tmp = src.lanewise(LSHR, 0).lanewise(AND, 63);
      tmp.intoArray(output, 0 + i * LANES);
      tmp = src.lanewise(LSHR, 6).lanewise(AND, 63);
      tmp.intoArray(output, 128 + i * LANES);
      tmp = src.lanewise(LSHR, 12).lanewise(AND, 63);
      tmp.intoArray(output, 256 + i * LANES);
      tmp = src.lanewise(LSHR, 18).lanewise(AND, 63);
      tmp.intoArray(output, 384 + i * LANES);
      tmp = src.lanewise(LSHR, 24).lanewise(AND, 63);
      tmp.intoArray(output, 512 + i * LANES);
      tmp = src.lanewise(LSHR, 30).lanewise(AND, 63);
      tmp.intoArray(output, 640 + i * LANES);
      tmp = src.lanewise(LSHR, 36).lanewise(AND, 63);
      tmp.intoArray(output, 768 + i * LANES);
      tmp = src.lanewise(LSHR, 42).lanewise(AND, 63);
      tmp.intoArray(output, 896 + i * LANES);
      tmp = src.lanewise(LSHR, 48).lanewise(AND, 63);
      tmp.intoArray(output, 64 + i * LANES);
      tmp = src.lanewise(LSHR, 54).lanewise(AND, 63);
      tmp.intoArray(output, 192 + i * LANES);
      // Value 10 takes 4 bits from bits 60..63 here and 2 bits from the next row, shifted up by 4.
      tmp = src.lanewise(LSHR, 60).lanewise(AND, 15);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * LANES);
      tmp = tmp.or(src.lanewise(AND, 3).lanewise(LSHL, 4));
      tmp.intoArray(output, 320 + i * LANES);
      tmp = src.lanewise(LSHR, 2).lanewise(AND, 63);
      tmp.intoArray(output, 448 + i * LANES);
      tmp = src.lanewise(LSHR, 8).lanewise(AND, 63);
      tmp.intoArray(output, 576 + i * LANES);
      tmp = src.lanewise(LSHR, 14).lanewise(AND, 63);
      tmp.intoArray(output, 704 + i * LANES);
      tmp = src.lanewise(LSHR, 20).lanewise(AND, 63);
      tmp.intoArray(output, 832 + i * LANES);
      tmp = src.lanewise(LSHR, 26).lanewise(AND, 63);
      tmp.intoArray(output, 960 + i * LANES);
      tmp = src.lanewise(LSHR, 32).lanewise(AND, 63);
      tmp.intoArray(output, 32 + i * LANES);
      tmp = src.lanewise(LSHR, 38).lanewise(AND, 63);
      tmp.intoArray(output, 160 + i * LANES);
      tmp = src.lanewise(LSHR, 44).lanewise(AND, 63);
      tmp.intoArray(output, 288 + i * LANES);
      tmp = src.lanewise(LSHR, 50).lanewise(AND, 63);
      tmp.intoArray(output, 416 + i * LANES);
      tmp = src.lanewise(LSHR, 56).lanewise(AND, 63);
      tmp.intoArray(output, 544 + i * LANES);
      // Value 21 takes 2 bits from here and 4 bits from the next row, shifted up by 2.
      tmp = src.lanewise(LSHR, 62).lanewise(AND, 3);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * LANES);
      tmp = tmp.or(src.lanewise(AND, 15).lanewise(LSHL, 2));
      tmp.intoArray(output, 672 + i * LANES);
      tmp = src.lanewise(LSHR, 4).lanewise(AND, 63);
      tmp.intoArray(output, 800 + i * LANES);
      tmp = src.lanewise(LSHR, 10).lanewise(AND, 63);
      tmp.intoArray(output, 928 + i * LANES);
      tmp = src.lanewise(LSHR, 16).lanewise(AND, 63);
      tmp.intoArray(output, 96 + i * LANES);
      tmp = src.lanewise(LSHR, 22).lanewise(AND, 63);
      tmp.intoArray(output, 224 + i * LANES);
      tmp = src.lanewise(LSHR, 28).lanewise(AND, 63);
      tmp.intoArray(output, 352 + i * LANES);
      tmp = src.lanewise(LSHR, 34).lanewise(AND, 63);
      tmp.intoArray(output, 480 + i * LANES);
      tmp = src.lanewise(LSHR, 40).lanewise(AND, 63);
      tmp.intoArray(output, 608 + i * LANES);
      tmp = src.lanewise(LSHR, 46).lanewise(AND, 63);
      tmp.intoArray(output, 736 + i * LANES);
      tmp = src.lanewise(LSHR, 52).lanewise(AND, 63);
      tmp.intoArray(output, 864 + i * LANES);
      // Value 31 fills bits 58..63 exactly, so the term OR-ed in from row 3 below is always zero.
      // Row 3 is loaded here for values 32 onward.
      tmp = src.lanewise(LSHR, 58).lanewise(AND, 63);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * LANES);
      tmp = tmp.or(src.lanewise(AND, 0).lanewise(LSHL, 6));
      tmp.intoArray(output, 992 + i * LANES);
      tmp = src.lanewise(LSHR, 0).lanewise(AND, 63);
      tmp.intoArray(output, 16 + i * LANES);
      tmp = src.lanewise(LSHR, 6).lanewise(AND, 63);
      tmp.intoArray(output, 144 + i * LANES);
      tmp = src.lanewise(LSHR, 12).lanewise(AND, 63);
      tmp.intoArray(output, 272 + i * LANES);
      tmp = src.lanewise(LSHR, 18).lanewise(AND, 63);
      tmp.intoArray(output, 400 + i * LANES);
      tmp = src.lanewise(LSHR, 24).lanewise(AND, 63);
      tmp.intoArray(output, 528 + i * LANES);
      tmp = src.lanewise(LSHR, 30).lanewise(AND, 63);
      tmp.intoArray(output, 656 + i * LANES);
      tmp = src.lanewise(LSHR, 36).lanewise(AND, 63);
      tmp.intoArray(output, 784 + i * LANES);
      tmp = src.lanewise(LSHR, 42).lanewise(AND, 63);
      tmp.intoArray(output, 912 + i * LANES);
      tmp = src.lanewise(LSHR, 48).lanewise(AND, 63);
      tmp.intoArray(output, 80 + i * LANES);
      tmp = src.lanewise(LSHR, 54).lanewise(AND, 63);
      tmp.intoArray(output, 208 + i * LANES);
      tmp = src.lanewise(LSHR, 60).lanewise(AND, 15);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * LANES);
      tmp = tmp.or(src.lanewise(AND, 3).lanewise(LSHL, 4));
      tmp.intoArray(output, 336 + i * LANES);
      tmp = src.lanewise(LSHR, 2).lanewise(AND, 63);
      tmp.intoArray(output, 464 + i * LANES);
      tmp = src.lanewise(LSHR, 8).lanewise(AND, 63);
      tmp.intoArray(output, 592 + i * LANES);
      tmp = src.lanewise(LSHR, 14).lanewise(AND, 63);
      tmp.intoArray(output, 720 + i * LANES);
      tmp = src.lanewise(LSHR, 20).lanewise(AND, 63);
      tmp.intoArray(output, 848 + i * LANES);
      tmp = src.lanewise(LSHR, 26).lanewise(AND, 63);
      tmp.intoArray(output, 976 + i * LANES);
      tmp = src.lanewise(LSHR, 32).lanewise(AND, 63);
      tmp.intoArray(output, 48 + i * LANES);
      tmp = src.lanewise(LSHR, 38).lanewise(AND, 63);
      tmp.intoArray(output, 176 + i * LANES);
      tmp = src.lanewise(LSHR, 44).lanewise(AND, 63);
      tmp.intoArray(output, 304 + i * LANES);
      tmp = src.lanewise(LSHR, 50).lanewise(AND, 63);
      tmp.intoArray(output, 432 + i * LANES);
      tmp = src.lanewise(LSHR, 56).lanewise(AND, 63);
      tmp.intoArray(output, 560 + i * LANES);
      tmp = src.lanewise(LSHR, 62).lanewise(AND, 3);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * LANES);
      tmp = tmp.or(src.lanewise(AND, 15).lanewise(LSHL, 2));
      tmp.intoArray(output, 688 + i * LANES);
      tmp = src.lanewise(LSHR, 4).lanewise(AND, 63);
      tmp.intoArray(output, 816 + i * LANES);
      tmp = src.lanewise(LSHR, 10).lanewise(AND, 63);
      tmp.intoArray(output, 944 + i * LANES);
      tmp = src.lanewise(LSHR, 16).lanewise(AND, 63);
      tmp.intoArray(output, 112 + i * LANES);
      tmp = src.lanewise(LSHR, 22).lanewise(AND, 63);
      tmp.intoArray(output, 240 + i * LANES);
      tmp = src.lanewise(LSHR, 28).lanewise(AND, 63);
      tmp.intoArray(output, 368 + i * LANES);
      tmp = src.lanewise(LSHR, 34).lanewise(AND, 63);
      tmp.intoArray(output, 496 + i * LANES);
      tmp = src.lanewise(LSHR, 40).lanewise(AND, 63);
      tmp.intoArray(output, 624 + i * LANES);
      tmp = src.lanewise(LSHR, 46).lanewise(AND, 63);
      tmp.intoArray(output, 752 + i * LANES);
      tmp = src.lanewise(LSHR, 52).lanewise(AND, 63);
      tmp.intoArray(output, 880 + i * LANES);
      tmp = src.lanewise(LSHR, 58).lanewise(AND, 63);
      tmp.intoArray(output, 1008 + i * LANES);
    }
  }
}
