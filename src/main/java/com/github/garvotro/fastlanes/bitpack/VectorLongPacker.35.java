package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-packs 1024 longs, read as 64 rows of 16 columns, into 39 words per column. Each column is
 * packed on its own, so no vector lane ever needs data from another lane.
 */
public class VectorLongPacker {

  // Packs the low 39 bits of each input value into consecutive 39-bit fields, working
  // in lanes of the preferred vector width; input rows are interleaved with a stride of 128.
  public static void pack39(long[] in, long[] out) {

    // Longs per vector for this platform: a 256-bit species gives 32 * 8 / 64 = 4 lanes.
    final int step = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;

    // Covers the 16 columns in chunks of step lanes. With 4 lanes it runs 4 times, and pass i
    // handles columns 4i..4i+3. Input needs at least 1024 longs and output at least 624, or
    // fromArray or intoArray throws IndexOutOfBoundsException.
    for (int i = 0; i < 16 / step; i++) {

      // Row 0 goes into bits 0..38 of word 0 for each column.
      LongVector tmp = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 0 + i * step);
      // Keeps only the low 39 bits. Without this mask, higher bits would OR into the next field,
      // or come down into the next word through the carry shifts.
      tmp = tmp.and(0x7FFFFFFFFFL);
      LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 128 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      // The row at offset 128 starts at bit 39. Only its low 25 bits fit (64 - 39); the shift
      // drops the upper 14, and the next step picks them up.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 39));
      tmp.intoArray(out, 0 + i * step);

      // Carry step: a logical right shift by 25 moves bits 25..38 of the same masked value down to
      // bits 0..13. This must read src before src is reloaded. Every LSHL by s that spills past
      // bit 63 is followed by an LSHR by 64 - s on that same value, as in 53/11 and 56/8.
      tmp = src.lanewise(VectorOperators.LSHR, 25);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 256 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      // The field starts at 14, so the next one starts at 14 + 39 = 53. That row keeps 11 bits
      // here and carries 28 into the next word with LSHR 11.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 384 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 53));
      // Word w of column c is stored at out[w * 16 + c]. There are 39 words because 64 rows * 39
      // bits = 2496 bits = 39 * 64.
      tmp.intoArray(out, 16 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 11);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 512 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(out, 32 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 36);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 640 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 768 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(out, 48 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 896 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
      // After row offset 896 the sequence restarts at 64. Rows are taken in steps of 128 within
      // eight groups starting at offsets 0, 64, 32, 96, 16, 80, 48, 112. Field k of the packed
      // stream is the k-th row in this order, and any unpacker has to use the same order.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 64 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(out, 64 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 192 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
      tmp.intoArray(out, 80 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 33);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 320 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 448 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 45));
      tmp.intoArray(out, 96 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 19);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 576 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 704 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 59));
      tmp.intoArray(out, 112 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 5);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 832 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(out, 128 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 30);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 960 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
      // Third group of rows, starting at offset 32.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 32 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(out, 144 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 160 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 288 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
      tmp.intoArray(out, 160 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 416 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 37));
      tmp.intoArray(out, 176 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 27);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 544 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 672 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 51));
      tmp.intoArray(out, 192 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 13);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 800 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(out, 208 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 38);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 928 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 96 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(out, 224 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 224 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 352 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(out, 240 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 10);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 480 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
      tmp.intoArray(out, 256 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 35);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 608 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 736 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 43));
      tmp.intoArray(out, 272 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 21);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 864 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 992 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 57));
      tmp.intoArray(out, 288 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 7);
      // Fifth group of rows, starting at offset 16.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 16 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(out, 304 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 32);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 144 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 272 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(out, 320 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 18);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 400 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 528 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(out, 336 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 656 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 35));
      tmp.intoArray(out, 352 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 29);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 784 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 912 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 49));
      tmp.intoArray(out, 368 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 15);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 80 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 208 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      // A left shift of 63 keeps only bit 0 of this row in the current word.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 63));
      tmp.intoArray(out, 384 + i * step);

      // The other 38 bits of the same row fill bits 0..37 of the next word.
      tmp = src.lanewise(VectorOperators.LSHR, 1);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 336 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(out, 400 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 26);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 464 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 592 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(out, 416 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 720 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
      tmp.intoArray(out, 432 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 37);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 848 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 976 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 41));
      tmp.intoArray(out, 448 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 23);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 48 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 176 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 55));
      tmp.intoArray(out, 464 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 9);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 304 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(out, 480 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 34);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 432 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 560 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(out, 496 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 688 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 816 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(out, 512 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 944 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 33));
      tmp.intoArray(out, 528 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 31);
      // Last group of rows, starting at offset 112.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 112 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 240 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 47));
      tmp.intoArray(out, 544 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 17);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 368 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 496 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 61));
      tmp.intoArray(out, 560 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 3);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 624 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(out, 576 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 752 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 880 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(out, 592 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 14);
      // Last row, at offset 1008, takes bits 25..63 of word 38 (25 + 39 = 64). Word 38 is stored
      // full, at out[608 + c], and nothing is left to carry.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 1008 + i * step);
      src = src.and(0x7FFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
      tmp.intoArray(out, 608 + i * step);

      tmp = src.lanewise(VectorOperators.LSHR, 39);
    }
  }
}
