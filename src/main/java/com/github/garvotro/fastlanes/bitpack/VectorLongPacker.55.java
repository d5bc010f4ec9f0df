package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

// pack62 packs the low 62 bits of each input long into the output using vector shifts and masks.
public class VectorLongPacker {

  /**
   * Packs 16 interleaved columns of 64 values each, so 1024 longs in total. Element (row r, column
   * c) is read from in[r * 16 + c]. For each column, every value keeps only its low 62 bits, and
   * the values are laid end to end in 62 words: 64 * 62 = 3968 bits = 62 * 64. Word w of column c
   * goes to out[w * 16 + c]. So in must hold at least 1024 longs and out at least 992; out entries
   * from 992 on are never written.
   */
  public static void pack62(long[] in, long[] out) {
    // Number of long lanes in the preferred vector: 512 bits gives 8, 256 bits gives 4.
    var vecLength = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Each pass handles vecLength adjacent columns starting at lane * vecLength. The lane count
    // must divide 16 for all 16 columns to be covered exactly once.
    for (int lane = 0; lane < 16 / vecLength; lane++) {
      // Rows are read in the order 0, 8, 16, ..., 56, then 4, 12, ..., 60, then 2, 10, ..., 58,
      // then 6, ..., 62, 1, ..., 57, 5, ..., 61, 3, ..., 59, 7, ..., 63. That is, input offsets
      // step by 128 within a group of eight. The k-th value read starts at bit 62 * k of its
      // column's bit stream, so any unpacker must use this same row order.
      var src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 0 + lane * vecLength);
      // The mask is required, not cosmetic. Bits 62 and 63 of an input would otherwise overlap the
      // next value's low bits in the OR below, and would also shift down into the carried
      // remainder. Negative inputs or inputs of 2^62 and above lose their top two bits.
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      var tmp = src;
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 128 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      // Value 1 starts at bit 62 of word 0. Its low 2 bits fill bits 62..63 here, and the LSHL
      // drops its other 60 bits, which are recovered by the LSHR below.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
      // Word 0 is complete, holding value 0 in bits 0..61 and the low 2 bits of value 1. Each word
      // is stored as soon as it is full, and tmp then carries only the spill-over into the next
      // word.
      tmp.intoArray(out, 0 + lane * vecLength);
      // LSHR is an unsigned shift, so the remainder (value 1 bits 2..61) lands in bits 0..59 of
      // word 1 with zeros above. The next value's LSHL of 60 fills exactly those free bits.
      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 256 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      // The left shift drops by 2 per step because each value ends 2 bits earlier in its word than
      // the one before. Value k starts at bit 64 - 2k of word k - 1, and the matching right shift
      // is 2k.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(out, 16 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 384 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(out, 32 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 512 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(out, 48 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 640 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(out, 64 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 10);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 768 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(out, 80 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 896 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(out, 96 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 14);
      // The ninth value read is row 4, not row 64. The row order jumps back here, while the shift
      // and output word sequence just continue: the value starts at bit 8 * 62 = 496 = 7 * 64 +
      // 48, hence LSHL 48 and word 7 (offset 112).
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 64 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(out, 112 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 192 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(out, 128 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 18);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 320 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(out, 144 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 448 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(out, 160 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 576 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(out, 176 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 704 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(out, 192 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 26);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 832 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(out, 208 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 960 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(out, 224 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 30);
      // The seventeenth value read (row 2) starts at bit 16 * 62 = 992 = 15 * 64 + 32. Its low 32
      // bits go to the top of word 15 and its high 30 bits to word 16.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 32 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(out, 240 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 32);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 160 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(out, 256 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 34);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 288 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(out, 272 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 36);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 416 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(out, 288 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 38);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 544 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(out, 304 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 40);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 672 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(out, 320 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 42);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 800 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(out, 336 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 44);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 928 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(out, 352 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 46);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 96 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(out, 368 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 48);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 224 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(out, 384 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 50);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 352 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(out, 400 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 52);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 480 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(out, 416 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 54);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 608 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(out, 432 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 56);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 736 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(out, 448 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 58);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 864 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(out, 464 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 60);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 992 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(out, 480 + lane * vecLength);
      // Value 31 (row 62) starts at 31 * 62 = 1922 = 30 * 64 + 2. It fills bits 2..63 of word 30
      // exactly, so after the mask nothing is left to carry and this shift yields zero.
      tmp = src.lanewise(VectorOperators.LSHR, 62);
      // Value 32 (row 1) starts at 32 * 62 = 1984 = 31 * 64, the first word boundary since value
      // 0. It therefore goes in unshifted, and word 31 is built from two fresh values with no
      // store in between.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 16 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 144 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      // Value 33 starts at bit 62 of word 31. From here the shift pattern 62, 60, ..., 2 repeats
      // for the second half of the column, because 32 values span exactly 31 words.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
      // Stored words advance by 16 longs each: word 31 of column c is at 31 * 16 + c = 496 + c.
      tmp.intoArray(out, 496 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 272 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(out, 512 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 400 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(out, 528 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 528 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(out, 544 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 656 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(out, 560 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 10);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 784 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(out, 576 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 912 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(out, 592 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 14);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 80 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(out, 608 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 208 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(out, 624 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 18);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 336 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(out, 640 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 464 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(out, 656 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 592 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(out, 672 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 720 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(out, 688 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 26);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 848 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(out, 704 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 976 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(out, 720 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 30);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 48 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(out, 736 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 32);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 176 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(out, 752 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 34);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 304 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(out, 768 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 36);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 432 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(out, 784 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 38);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 560 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(out, 800 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 40);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 688 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(out, 816 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 42);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 816 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(out, 832 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 44);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 944 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(out, 848 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 46);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 112 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(out, 864 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 48);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 240 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(out, 880 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 50);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 368 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(out, 896 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 52);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 496 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(out, 912 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 54);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 624 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(out, 928 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 56);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 752 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(out, 944 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 58);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 880 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(out, 960 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 60);
      // The last value read (row 63) starts at 63 * 62 = 3906 = 61 * 64 + 2. It occupies bits
      // 2..63 of word 61, which makes this store at offset 976 (61 * 16) the final word of every
      // column.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 1008 + lane * vecLength);
      src = src.and(0x3FFFFFFFFFFFFFFFL);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(out, 976 + lane * vecLength);
      tmp = src.lanewise(VectorOperators.LSHR, 62);
    }
  }

}
