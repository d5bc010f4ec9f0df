package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-unpacking kernels built on the incubating Vector API, so this class only compiles and runs
 * with the jdk.incubator.vector module enabled.
 */
public class VectorLongPacker {

  // Unpacks 42-bit packed values from input into output.
  public static void unpack42(long[] input, long[] output) {
    // Number of long lanes in the preferred vector. With 32-byte vectors, 32 * 8 / 64 = 4.
    final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;

    // Each pass handles stride adjacent lanes, so with stride 4 it runs 4 times to cover the 16
    // lanes. Every lane is covered only when stride divides 16.
    for (int i = 0; i < 16 / stride; i++) {
      // The same i * stride offset goes on every load and store, which keeps each lane in its own
      // column.
      LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
      LongVector tmp;

      // Value 0 is the low 42 bits of word 0. 4398046511103 is 2^42 - 1, the mask used for every
      // whole 42-bit value.
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(4398046511103L);
      // Values are not stored in order. The k-th value of a lane goes to row 8 * (k % 8) +
      // {0,4,2,6,1,5,3,7}[k / 8], and that row times 16 is its offset. So value 1 lands at offset
      // 128, value 8 at 64, and value 32 at 16.
      tmp.intoArray(output, 0 + i * stride);

      // This value straddles two words. The top 22 bits of word 0 (shift 42) become its low bits,
      // and the low 20 bits of word 1, shifted left by 22, supply the rest: 22 + 20 = 42. src is
      // reused, so the next word may only be loaded after the current word's leftover bits have
      // been taken.
      tmp = src.lanewise(VectorOperators.LSHR, 42).and(4194303L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);

      tmp = tmp.or(src.and(1048575L).lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 128 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 20).and(4398046511103L);
      tmp.intoArray(output, 256 + i * stride);

      // Only 2 bits are left in word 2 (62 + 2 = 64), so the other 40 come from word 3.
      tmp = src.lanewise(VectorOperators.LSHR, 62).and(3L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);

      tmp = tmp.or(src.and(1099511627775L).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 384 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 40).and(16777215L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);

      tmp = tmp.or(src.and(262143L).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 512 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 18).and(4398046511103L);
      tmp.intoArray(output, 640 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 60).and(15L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);

      tmp = tmp.or(src.and(274877906943L).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 768 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 38).and(67108863L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);

      tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 896 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 16).and(4398046511103L);
      // Offset 64 is row 4, which holds value 8 of each lane under the row order above.
      tmp.intoArray(output, 64 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 58).and(63L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);

      tmp = tmp.or(src.and(68719476735L).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 192 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 36).and(268435455L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);

      tmp = tmp.or(src.and(16383L).lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 320 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 14).and(4398046511103L);
      tmp.intoArray(output, 448 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 56).and(255L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);

      tmp = tmp.or(src.and(17179869183L).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 576 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 34).and(1073741823L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);

      tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(output, 704 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 12).and(4398046511103L);
      tmp.intoArray(output, 832 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 54).and(1023L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);

      tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(output, 960 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);

      tmp = tmp.or(src.and(1023L).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 32 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 10).and(4398046511103L);
      tmp.intoArray(output, 160 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 52).and(4095L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);

      tmp = tmp.or(src.and(1073741823L).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 288 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 30).and(17179869183L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);

      tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(output, 416 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 8).and(4398046511103L);
      tmp.intoArray(output, 544 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 50).and(16383L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);

      tmp = tmp.or(src.and(268435455L).lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 672 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 28).and(68719476735L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);

      tmp = tmp.or(src.and(63L).lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(output, 800 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 6).and(4398046511103L);
      tmp.intoArray(output, 928 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 48).and(65535L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);

      tmp = tmp.or(src.and(67108863L).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 96 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 26).and(274877906943L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);

      tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(output, 224 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 4).and(4398046511103L);
      tmp.intoArray(output, 352 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 46).and(262143L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);

      tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 480 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 24).and(1099511627775L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);

      tmp = tmp.or(src.and(3L).lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 608 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 2).and(4398046511103L);
      tmp.intoArray(output, 736 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 44).and(1048575L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);

      tmp = tmp.or(src.and(4194303L).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 864 + i * stride);

      // Value 31 ends exactly at bit 64 of word 20 (22 + 42), so nothing comes from word 21. The
      // OR with a zero mask on the next line adds no bits. Word 21 is still loaded here because
      // the following values read from it.
      tmp = src.lanewise(VectorOperators.LSHR, 22).and(4398046511103L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);

      tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(output, 992 + i * stride);

      // Word 21 starts on a value boundary, since 21 * 64 = 32 * 42. The second 32 values
      // therefore repeat the shifts and masks of the first 32, with word offsets moved by 21 rows
      // and output rows moved by 1.
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(4398046511103L);
      tmp.intoArray(output, 16 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 42).and(4194303L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);

      tmp = tmp.or(src.and(1048575L).lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 144 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 20).and(4398046511103L);
      tmp.intoArray(output, 272 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 62).and(3L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);

      tmp = tmp.or(src.and(1099511627775L).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 400 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 40).and(16777215L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);

      tmp = tmp.or(src.and(262143L).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 528 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 18).and(4398046511103L);
      tmp.intoArray(output, 656 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 60).and(15L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);

      tmp = tmp.or(src.and(274877906943L).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 784 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 38).and(67108863L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);

      tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 912 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 16).and(4398046511103L);
      tmp.intoArray(output, 80 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 58).and(63L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);

      tmp = tmp.or(src.and(68719476735L).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 208 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 36).and(268435455L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);

      tmp = tmp.or(src.and(16383L).lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 336 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 14).and(4398046511103L);
      tmp.intoArray(output, 464 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 56).and(255L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);

      tmp = tmp.or(src.and(17179869183L).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 592 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 34).and(1073741823L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);

      tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(output, 720 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 12).and(4398046511103L);
      tmp.intoArray(output, 848 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 54).and(1023L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);

      tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(output, 976 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);

      tmp = tmp.or(src.and(1023L).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 48 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 10).and(4398046511103L);
      tmp.intoArray(output, 176 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 52).and(4095L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);

      tmp = tmp.or(src.and(1073741823L).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 304 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 30).and(17179869183L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);

      tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(output, 432 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 8).and(4398046511103L);
      tmp.intoArray(output, 560 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 50).and(16383L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);

      tmp = tmp.or(src.and(268435455L).lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 688 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 28).and(68719476735L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);

      tmp = tmp.or(src.and(63L).lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(output, 816 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 6).and(4398046511103L);
      tmp.intoArray(output, 944 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 48).and(65535L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);

      tmp = tmp.or(src.and(67108863L).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 112 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 26).and(274877906943L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);

      tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(output, 240 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 4).and(4398046511103L);
      tmp.intoArray(output, 368 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 46).and(262143L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);

      tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 496 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 24).and(1099511627775L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);

      tmp = tmp.or(src.and(3L).lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 624 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 2).and(4398046511103L);
      tmp.intoArray(output, 752 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 44).and(1048575L);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);

      tmp = tmp.or(src.and(4194303L).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 880 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 22).and(4398046511103L);
      // The last value fills bits 22 to 63 of word 41, so no further word is read and
      // input[656..671] is the last row touched.
      tmp.intoArray(output, 1008 + i * stride);
    }
  }
}
