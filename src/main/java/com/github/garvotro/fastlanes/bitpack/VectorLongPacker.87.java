package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.LongVector;

// unpack39 expands 39-bit packed longs from the input array into full 64-bit
// values in the output array using vector lanes.
public class VectorLongPacker {

  /**
   * Unpacks one block of 1024 values of 39 bits each, stored as 16 interleaved columns of 39 words
   * (624 longs). Packed word w of column c sits at input[w * 16 + c]. Value k of column c goes to
   * output[row * 16 + c]. Input needs at least 624 longs and output at least 1024, otherwise the
   * vector loads and stores throw.
   */
  public static void unpack39(final long[] input, final long[] output) {
    LongVector tmp;
    int i = 0;
    // s is the lane count of the preferred species. For example, a 256-bit vector gives 256 * 8 /
    // 64 ... i.e. 256 / 64 = 4 lanes, so the loop runs 16 / 4 = 4 times. If s is larger than 16,
    // then 16 / s is 0 and nothing is written.
    int s = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;
    int id = 0;
    int od = 0;

    // Each pass handles columns id .. id + s - 1. id always equals i * s, and od stays 0, so loads
    // and stores address the same columns.
    for (; i < 16 / s; ++i, id += s) {
      var data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, id);
      // Shifting by 0 leaves the word unchanged. The mask 549755813887 is 2^39 - 1 and keeps the
      // first value, bits 0..38 of word 0.
      tmp = data.lanewise(LSHR, 0);
      tmp.and(549755813887L).intoArray(output, od + i * s);

      // A value that crosses a word boundary is built in two parts. Bits 39..63 of word 0 give the
      // low 25 bits (mask 2^25 - 1). Bits 0..13 of word 1 (mask 16383 = 2^14 - 1) are shifted up
      // by 25, and 25 + 14 = 39. Every spanning step follows this pattern with its own split.
      tmp = data.lanewise(LSHR, 39)
              .and(33554431L);
      // data is reassigned only after the high part of the old word has been taken. Moving this
      // load earlier would lose those bits.
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + id);
      tmp = tmp.or(data.and(16383L).lanewise(LSHL, 25));
      // Values are written to rows in a fixed permuted order: 0, 8, ..., 56, then 4, ..., 60, then
      // 2, 6, 1, 5, 3 and 7 groups, each stepping by 8. All 64 rows are written exactly once per
      // column.
      tmp.intoArray(output, 8 * 16 + od + i * s);

      // A value that lies fully inside one word needs only a shift and the 39-bit mask. Here that
      // is bits 14..52 of word 1.
      tmp = data.lanewise(LSHR, 14)
              .and(549755813887L);
      tmp.intoArray(output, 16 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 53)
              .and(2047L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + id);
      tmp = tmp.or(data.and(268435455L).lanewise(LSHL, 11));
      tmp.intoArray(output, 24 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 28)
              .and(68719476735L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + id);
      tmp = tmp.or(data.and(7L).lanewise(LSHL, 36));
      tmp.intoArray(output, 32 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 3)
              .and(549755813887L);
      tmp.intoArray(output, 40 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 42)
              .and(4194303L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + id);
      tmp = tmp.or(data.and(131071L).lanewise(LSHL, 22));
      tmp.intoArray(output, 48 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 17).and(549755813887L);
      tmp.intoArray(output, 56 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 56)
              .and(255L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + id);
      tmp = tmp.or(data.and(2147483647L).lanewise(LSHL, 8));
      // This is where the row order jumps from 56 back to 4, starting the second group of eight.
      tmp.intoArray(output, 4 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 31)
              .and(8589934591L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + id);
      tmp = tmp.or(data.and(63L).lanewise(LSHL, 33));
      tmp.intoArray(output, 12 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 6)
              .and(549755813887L);
      tmp.intoArray(output, 20 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 45)
              .and(524287L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + id);
      tmp = tmp.or(data.and(1048575L).lanewise(LSHL, 19));
      tmp.intoArray(output, 28 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 20)
              .and(549755813887L);
      tmp.intoArray(output, 36 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 59)
              .and(31L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + id);
      tmp = tmp.or(data.and(17179869183L).lanewise(LSHL, 5));
      tmp.intoArray(output, 44 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 34).and(1073741823L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + id);
      tmp = tmp.or(data.and(511L).lanewise(LSHL, 30));
      tmp.intoArray(output, 52 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 9)
              .and(549755813887L);
      tmp.intoArray(output, 60 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 48)
              .and(65535L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + id);
      tmp = tmp.or(data.and(8388607L).lanewise(LSHL, 16));
      tmp.intoArray(output, 2 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 23)
              .and(549755813887L);
      tmp.intoArray(output, 10 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 62)
              .and(3L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + id);
      tmp = tmp.or(data.and(137438953471L).lanewise(LSHL, 2));
      tmp.intoArray(output, 18 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 37).and(134217727L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + id);
      tmp = tmp.or(data.and(4095L).lanewise(LSHL, 27));
      tmp.intoArray(output, 26 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 12)
              .and(549755813887L);
      tmp.intoArray(output, 34 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 51)
              .and(8191L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + id);
      tmp = tmp.or(data.and(67108863L).lanewise(LSHL, 13));
      tmp.intoArray(output, 42 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 26).and(274877906943L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + id);
      // Only 1 bit (mask 1L) comes from the next word here, because bits 26..63 of the current
      // word already supply 38 bits.
      tmp = tmp.or(data.and(1L).lanewise(LSHL, 38));
      tmp.intoArray(output, 50 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 1)
              .and(549755813887L);
      tmp.intoArray(output, 58 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 40)
              .and(16777215L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + id);
      tmp = tmp.or(data.and(32767L).lanewise(LSHL, 24));
      tmp.intoArray(output, 6 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 15)
              .and(549755813887L);
      tmp.intoArray(output, 14 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 54)
              .and(1023L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + id);
      tmp = tmp.or(data.and(536870911L).lanewise(LSHL, 10));
      tmp.intoArray(output, 22 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 29).and(34359738367L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + id);
      tmp = tmp.or(data.and(15L).lanewise(LSHL, 35));
      tmp.intoArray(output, 30 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 4)
              .and(549755813887L);
      tmp.intoArray(output, 38 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 43)
              .and(2097151L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + id);
      tmp = tmp.or(data.and(262143L).lanewise(LSHL, 21));
      tmp.intoArray(output, 46 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 18)
              .and(549755813887L);
      tmp.intoArray(output, 54 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 57)
              .and(127L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + id);
      tmp = tmp.or(data.and(4294967295L).lanewise(LSHL, 7));
      tmp.intoArray(output, 62 * 16 + od + i * s);

      // Here the value splits at exactly 32 bits: bits 32..63 of word 20, plus the low 7 bits of
      // word 21 shifted up by 32.
      tmp = data.lanewise(LSHR, 32).and(4294967295L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + id);
      tmp = tmp.or(data.and(127L).lanewise(LSHL, 32));
      tmp.intoArray(output, 1 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 7)
              .and(549755813887L);
      tmp.intoArray(output, 9 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 46)
              .and(262143L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + id);
      tmp = tmp.or(data.and(2097151L).lanewise(LSHL, 18));
      tmp.intoArray(output, 17 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 21).and(549755813887L);
      tmp.intoArray(output, 25 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 60)
              .and(15L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + id);
      tmp = tmp.or(data.and(34359738367L).lanewise(LSHL, 4));
      tmp.intoArray(output, 33 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 35)
              .and(536870911L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + id);
      tmp = tmp.or(data.and(1023L).lanewise(LSHL, 29));
      tmp.intoArray(output, 41 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 10)
              .and(549755813887L);
      tmp.intoArray(output, 49 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 49)
              .and(32767L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + id);
      tmp = tmp.or(data.and(16777215L).lanewise(LSHL, 15));
      tmp.intoArray(output, 57 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 24).and(549755813887L);
      tmp.intoArray(output, 5 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 63)
              .and(1L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + id);
      // This is the opposite extreme: a single top bit (bit 63) is followed by 38 bits from the
      // next word shifted up by 1.
      tmp = tmp.or(data.and(274877906943L).lanewise(LSHL, 1));
      tmp.intoArray(output, 13 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 38)
              .and(67108863L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + id);
      tmp = tmp.or(data.and(8191L).lanewise(LSHL, 26));
      tmp.intoArray(output, 21 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 13)
              .and(549755813887L);
      tmp.intoArray(output, 29 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 52)
              .and(4095L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + id);
      tmp = tmp.or(data.and(134217727L).lanewise(LSHL, 12));
      tmp.intoArray(output, 37 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 27).and(137438953471L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + id);
      tmp = tmp.or(data.and(3L).lanewise(LSHL, 37));
      tmp.intoArray(output, 45 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 2)
              .and(549755813887L);
      tmp.intoArray(output, 53 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 41)
              .and(8388607L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + id);
      tmp = tmp.or(data.and(65535L).lanewise(LSHL, 23));
      tmp.intoArray(output, 61 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 16).and(549755813887L);
      tmp.intoArray(output, 3 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 55)
              .and(511L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + id);
      tmp = tmp.or(data.and(1073741823L).lanewise(LSHL, 9));
      tmp.intoArray(output, 11 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 30).and(17179869183L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + id);
      tmp = tmp.or(data.and(31L).lanewise(LSHL, 34));
      tmp.intoArray(output, 19 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 5)
              .and(549755813887L);
      tmp.intoArray(output, 27 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 44)
              .and(1048575L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + id);
      tmp = tmp.or(data.and(524287L).lanewise(LSHL, 20));
      tmp.intoArray(output, 35 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 19).and(549755813887L);
      tmp.intoArray(output, 43 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 58)
              .and(63L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + id);
      tmp = tmp.or(data.and(8589934591L).lanewise(LSHL, 6));
      tmp.intoArray(output, 51 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 33).and(2147483647L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + id);
      tmp = tmp.or(data.and(255L).lanewise(LSHL, 31));
      tmp.intoArray(output, 59 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 8)
              .and(549755813887L);
      tmp.intoArray(output, 7 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 47)
              .and(131071L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + id);
      tmp = tmp.or(data.and(4194303L).lanewise(LSHL, 17));
      tmp.intoArray(output, 15 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 22).and(549755813887L);
      tmp.intoArray(output, 23 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 61)
              .and(7L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + id);
      tmp = tmp.or(data.and(68719476735L).lanewise(LSHL, 3));
      tmp.intoArray(output, 31 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 36)
              .and(268435455L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + id);
      tmp = tmp.or(data.and(2047L).lanewise(LSHL, 28));
      tmp.intoArray(output, 39 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 11)
              .and(549755813887L);
      tmp.intoArray(output, 47 * 16 + od + i * s);

      tmp = data.lanewise(LSHR, 50)
              .and(16383L);
      data = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + id);
      tmp = tmp.or(data.and(33554431L).lanewise(LSHL, 14));
      tmp.intoArray(output, 55 * 16 + od + i * s);

      // The last value occupies bits 25..63 of word 38, ending exactly at bit 63. So 64 values *
      // 39 bits = 39 words * 64 bits, with no unused bits at the end.
      tmp = data.lanewise(LSHR, 25).and(549755813887L);
      tmp.intoArray(output, 63 * 16 + od + i * s);
    }
  }

}
