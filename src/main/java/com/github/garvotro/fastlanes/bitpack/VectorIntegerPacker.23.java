package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.IntVector;

// Vectorized unpacking of 1024 values stored at 25 or 26 bits each, one vector lane group at a time.
public class VectorIntegerPacker {
  /**
   * Decodes 1024 values of 25 bits laid out as 25 rows of 32 ints. Int r*32+c holds column c's
   * bits, continuing from row r-1. Input must hold at least 800 ints and output at least 1024, or
   * fromArray/intoArray throw IndexOutOfBoundsException. Each value comes out in the low 25 bits
   * with the upper bits zero.
   */
  public static void unpack25(int[] input, int[] output) {
    // This is the lane count of the preferred species. For example, 256-bit vectors give 8 lanes
    // and 4 passes. The passes cover all 32 columns only when the lane count divides 32.
    int N = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    // Each pass decodes N adjacent columns. Only lanewise operations are used, so bits never cross
    // lanes and the passes are independent.
    for (int i = 0; i < 32 / N; i++) {
      IntVector vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * N);
      // A shift of 0 keeps the pattern uniform, and the mask 2^25-1 keeps bits 0..24 of row 0.
      var tmp = vec.lanewise(LSHR, 0).and(33554431);
      tmp.intoArray(output, 0 + i * N);
      // This value straddles two rows. Bits 25..31 of row 0 give its low 7 bits, and row 1's low
      // 18 bits are shifted left 7 above them, 7 + 18 = 25. Because vec is reused, the next load
      // must come after this shift.
      tmp = vec.lanewise(LSHR, 25).and(127);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * N);
      tmp = tmp.or(vec.and(262143).lanewise(LSHL, 7));
      // Results go to output rows 0,4,8,...,28, then 2,6,...,30, then 1,5,...,29, then 3,7,...,31.
      // Each 32-int output row is written exactly once. Changing a target offset reorders the
      // decoded values.
      tmp.intoArray(output, 128 + i * N);
      tmp = vec.lanewise(LSHR, 18).and(16383);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * N);
      tmp = tmp.or(vec.and(2047).lanewise(LSHL, 14));
      tmp.intoArray(output, 256 + i * N);
      tmp = vec.lanewise(LSHR, 11).and(2097151);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * N);
      tmp = tmp.or(vec.and(15).lanewise(LSHL, 21));
      tmp.intoArray(output, 384 + i * N);
      // Bits 4..28 of row 3 hold a whole value, so no new row is loaded before it.
      tmp = vec.lanewise(LSHR, 4).and(33554431);
      tmp.intoArray(output, 512 + i * N);
      tmp = vec.lanewise(LSHR, 29).and(7);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * N);
      tmp = tmp.or(vec.and(4194303).lanewise(LSHL, 3));
      tmp.intoArray(output, 640 + i * N);
      tmp = vec.lanewise(LSHR, 22).and(1023);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * N);
      tmp = tmp.or(vec.and(32767).lanewise(LSHL, 10));
      tmp.intoArray(output, 768 + i * N);
      tmp = vec.lanewise(LSHR, 15).and(131071);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * N);
      tmp = tmp.or(vec.and(255).lanewise(LSHL, 17));
      tmp.intoArray(output, 896 + i * N);
      tmp = vec.lanewise(LSHR, 8).and(16777215);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * N);
      tmp = tmp.or(vec.and(1).lanewise(LSHL, 24));
      tmp.intoArray(output, 64 + i * N);
      tmp = vec.lanewise(LSHR, 1).and(33554431);
      tmp.intoArray(output, 192 + i * N);
      tmp = vec.lanewise(LSHR, 26).and(63);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * N);
      tmp = tmp.or(vec.and(524287).lanewise(LSHL, 6));
      tmp.intoArray(output, 320 + i * N);
      tmp = vec.lanewise(LSHR, 19).and(8191);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * N);
      tmp = tmp.or(vec.and(4095).lanewise(LSHL, 13));
      tmp.intoArray(output, 448 + i * N);
      tmp = vec.lanewise(LSHR, 12).and(1048575);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * N);
      tmp = tmp.or(vec.and(31).lanewise(LSHL, 20));
      tmp.intoArray(output, 576 + i * N);
      tmp = vec.lanewise(LSHR, 5).and(33554431);
      tmp.intoArray(output, 704 + i * N);
      tmp = vec.lanewise(LSHR, 30).and(3);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * N);
      tmp = tmp.or(vec.and(8388607).lanewise(LSHL, 2));
      tmp.intoArray(output, 832 + i * N);
      tmp = vec.lanewise(LSHR, 23).and(511);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * N);
      tmp = tmp.or(vec.and(65535).lanewise(LSHL, 9));
      tmp.intoArray(output, 960 + i * N);
      tmp = vec.lanewise(LSHR, 16).and(65535);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * N);
      tmp = tmp.or(vec.and(511).lanewise(LSHL, 16));
      tmp.intoArray(output, 32 + i * N);
      tmp = vec.lanewise(LSHR, 9).and(8388607);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * N);
      tmp = tmp.or(vec.and(3).lanewise(LSHL, 23));
      tmp.intoArray(output, 160 + i * N);
      tmp = vec.lanewise(LSHR, 2).and(33554431);
      tmp.intoArray(output, 288 + i * N);
      tmp = vec.lanewise(LSHR, 27).and(31);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * N);
      tmp = tmp.or(vec.and(1048575).lanewise(LSHL, 5));
      tmp.intoArray(output, 416 + i * N);
      tmp = vec.lanewise(LSHR, 20).and(4095);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * N);
      tmp = tmp.or(vec.and(8191).lanewise(LSHL, 12));
      tmp.intoArray(output, 544 + i * N);
      tmp = vec.lanewise(LSHR, 13).and(524287);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * N);
      tmp = tmp.or(vec.and(63).lanewise(LSHL, 19));
      tmp.intoArray(output, 672 + i * N);
      tmp = vec.lanewise(LSHR, 6).and(33554431);
      tmp.intoArray(output, 800 + i * N);
      // Only bit 31 of row 17 belongs to this value; the remaining 24 bits come from row 18
      // shifted left 1.
      tmp = vec.lanewise(LSHR, 31).and(1);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * N);
      tmp = tmp.or(vec.and(16777215).lanewise(LSHL, 1));
      tmp.intoArray(output, 928 + i * N);
      tmp = vec.lanewise(LSHR, 24).and(255);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * N);
      tmp = tmp.or(vec.and(131071).lanewise(LSHL, 8));
      tmp.intoArray(output, 96 + i * N);
      tmp = vec.lanewise(LSHR, 17).and(32767);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * N);
      tmp = tmp.or(vec.and(1023).lanewise(LSHL, 15));
      tmp.intoArray(output, 224 + i * N);
      tmp = vec.lanewise(LSHR, 10).and(4194303);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * N);
      tmp = tmp.or(vec.and(7).lanewise(LSHL, 22));
      tmp.intoArray(output, 352 + i * N);
      tmp = vec.lanewise(LSHR, 3).and(33554431);
      tmp.intoArray(output, 480 + i * N);
      tmp = vec.lanewise(LSHR, 28).and(15);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * N);
      tmp = tmp.or(vec.and(2097151).lanewise(LSHL, 4));
      tmp.intoArray(output, 608 + i * N);
      tmp = vec.lanewise(LSHR, 21).and(2047);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * N);
      tmp = tmp.or(vec.and(16383).lanewise(LSHL, 11));
      tmp.intoArray(output, 736 + i * N);
      tmp = vec.lanewise(LSHR, 14).and(262143);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * N);
      tmp = tmp.or(vec.and(127).lanewise(LSHL, 18));
      tmp.intoArray(output, 864 + i * N);
      // The last value takes bits 7..31 of row 24 (7 + 25 = 32), so the 800 bits of 32 values end
      // exactly at the row end.
      tmp = vec.lanewise(LSHR, 7).and(33554431);
      tmp.intoArray(output, 992 + i * N);
    }
  }

  /**
   * Uses the same row layout and output order at 26 bits. Here 16 values fill 13 rows exactly
   * (16*26 = 416 = 13*32), so rows 13..25 repeat the shifts of rows 0..12. Input needs at least
   * 832 ints and output 1024.
   */
  public static void unpack26(int[] input, int[] output) {
    int N = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int i = 0; i < 32 / N; i++) {
      IntVector vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * N);
      var tmp = vec.lanewise(LSHR, 0).and(67108863);
      tmp.intoArray(output, 0 + i * N);
      tmp = vec.lanewise(LSHR, 26).and(63);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * N);
      tmp = tmp.or(vec.and(1048575).lanewise(LSHL, 6));
      tmp.intoArray(output, 128 + i * N);
      tmp = vec.lanewise(LSHR, 20).and(4095);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * N);
      tmp = tmp.or(vec.and(16383).lanewise(LSHL, 12));
      tmp.intoArray(output, 256 + i * N);
      tmp = vec.lanewise(LSHR, 14).and(262143);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * N);
      tmp = tmp.or(vec.and(255).lanewise(LSHL, 18));
      tmp.intoArray(output, 384 + i * N);
      tmp = vec.lanewise(LSHR, 8).and(16777215);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * N);
      tmp = tmp.or(vec.and(3).lanewise(LSHL, 24));
      tmp.intoArray(output, 512 + i * N);
      tmp = vec.lanewise(LSHR, 2).and(67108863);
      tmp.intoArray(output, 640 + i * N);
      tmp = vec.lanewise(LSHR, 28).and(15);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * N);
      tmp = tmp.or(vec.and(4194303).lanewise(LSHL, 4));
      tmp.intoArray(output, 768 + i * N);
      tmp = vec.lanewise(LSHR, 22).and(1023);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * N);
      tmp = tmp.or(vec.and(65535).lanewise(LSHL, 10));
      tmp.intoArray(output, 896 + i * N);
      tmp = vec.lanewise(LSHR, 16).and(65535);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * N);
      tmp = tmp.or(vec.and(1023).lanewise(LSHL, 16));
      tmp.intoArray(output, 64 + i * N);
      tmp = vec.lanewise(LSHR, 10).and(4194303);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * N);
      tmp = tmp.or(vec.and(15).lanewise(LSHL, 22));
      tmp.intoArray(output, 192 + i * N);
      tmp = vec.lanewise(LSHR, 4).and(67108863);
      tmp.intoArray(output, 320 + i * N);
      tmp = vec.lanewise(LSHR, 30).and(3);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * N);
      tmp = tmp.or(vec.and(16777215).lanewise(LSHL, 2));
      tmp.intoArray(output, 448 + i * N);
      tmp = vec.lanewise(LSHR, 24).and(255);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * N);
      tmp = tmp.or(vec.and(262143).lanewise(LSHL, 8));
      tmp.intoArray(output, 576 + i * N);
      tmp = vec.lanewise(LSHR, 18).and(16383);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * N);
      tmp = tmp.or(vec.and(4095).lanewise(LSHL, 14));
      tmp.intoArray(output, 704 + i * N);
      tmp = vec.lanewise(LSHR, 12).and(1048575);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * N);
      tmp = tmp.or(vec.and(63).lanewise(LSHL, 20));
      tmp.intoArray(output, 832 + i * N);
      // This value occupies bits 6..31 of row 12 and ends exactly at the row boundary (6 + 26 =
      // 32). Masking the next row with 0 adds no bits; the load only supplies row 13 for the
      // following value.
      tmp = vec.lanewise(LSHR, 6).and(67108863);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * N);
      tmp = tmp.or(vec.and(0).lanewise(LSHL, 26));
      tmp.intoArray(output, 960 + i * N);
      // Row 13 starts a value at bit 0, exactly as row 0 does.
      tmp = vec.lanewise(LSHR, 0).and(67108863);
      tmp.intoArray(output, 32 + i * N);
      tmp = vec.lanewise(LSHR, 26).and(63);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * N);
      tmp = tmp.or(vec.and(1048575).lanewise(LSHL, 6));
      tmp.intoArray(output, 160 + i * N);
      tmp = vec.lanewise(LSHR, 20).and(4095);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * N);
      tmp = tmp.or(vec.and(16383).lanewise(LSHL, 12));
      tmp.intoArray(output, 288 + i * N);
      tmp = vec.lanewise(LSHR, 14).and(262143);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * N);
      tmp = tmp.or(vec.and(255).lanewise(LSHL, 18));
      tmp.intoArray(output, 416 + i * N);
      tmp = vec.lanewise(LSHR, 8).and(16777215);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * N);
      tmp = tmp.or(vec.and(3).lanewise(LSHL, 24));
      tmp.intoArray(output, 544 + i * N);
      tmp = vec.lanewise(LSHR, 2).and(67108863);
      tmp.intoArray(output, 672 + i * N);
      tmp = vec.lanewise(LSHR, 28).and(15);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * N);
      tmp = tmp.or(vec.and(4194303).lanewise(LSHL, 4));
      tmp.intoArray(output, 800 + i * N);
      tmp = vec.lanewise(LSHR, 22).and(1023);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * N);
      tmp = tmp.or(vec.and(65535).lanewise(LSHL, 10));
      tmp.intoArray(output, 928 + i * N);
      tmp = vec.lanewise(LSHR, 16).and(65535);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * N);
      tmp = tmp.or(vec.and(1023).lanewise(LSHL, 16));
      tmp.intoArray(output, 96 + i * N);
      tmp = vec.lanewise(LSHR, 10).and(4194303);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * N);
      tmp = tmp.or(vec.and(15).lanewise(LSHL, 22));
      tmp.intoArray(output, 224 + i * N);
      tmp = vec.lanewise(LSHR, 4).and(67108863);
      tmp.intoArray(output, 352 + i * N);
      tmp = vec.lanewise(LSHR, 30).and(3);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * N);
      tmp = tmp.or(vec.and(16777215).lanewise(LSHL, 2));
      tmp.intoArray(output, 480 + i * N);
      tmp = vec.lanewise(LSHR, 24).and(255);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * N);
      tmp = tmp.or(vec.and(262143).lanewise(LSHL, 8));
      tmp.intoArray(output, 608 + i * N);
      tmp = vec.lanewise(LSHR, 18).and(16383);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * N);
      tmp = tmp.or(vec.and(4095).lanewise(LSHL, 14));
      tmp.intoArray(output, 736 + i * N);
      tmp = vec.lanewise(LSHR, 12).and(1048575);
      vec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * N);
      tmp = tmp.or(vec.and(63).lanewise(LSHL, 20));
      tmp.intoArray(output, 864 + i * N);
      // The final value takes bits 6..31 of row 25, completing the 1024 outputs.
      tmp = vec.lanewise(LSHR, 6).and(67108863);
      tmp.intoArray(output, 992 + i * N);
    }
  }
}
