package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Unpacks a block of 1024 values, 25 bits each, with the preferred vector species. Each vector
 * lane decodes its own column of packed words, so lanes never exchange bits.
 */
public class VectorLongPacker {

  // unpack 25-bit values into long
  public static void unpack25(long[] input, long[] output) {
    // Number of long lanes per vector, for example 4 for 256-bit vectors and 8 for 512-bit
    // vectors. The loop count 16 / stride truncates, so this assumes stride divides 16 evenly.
    final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

    LongVector tmp, src;
    // Each pass decodes stride of the 16 columns. Column c reads longs c, c+16, ..., c+384. That
    // is 25 words, or 1600 bits, which holds 64 values of 25 bits. So input needs at least 400
    // longs and output at least 1024.
    for (int i = 0; i < 16 / stride; i++) {
      // src always holds the packed word currently being drained for these columns.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);

      // LSHR is a logical shift, so the sign bit never spreads into the value, and the mask keeps
      // exactly 25 bits. (1 << 25) - 1 still fits in an int and is widened to long by and.
      tmp = src.lanewise(VectorOperators.LSHR, 0).and((1 << 25) - 1);
      // Output rows are 16 longs wide and are written in a fixed interleaved order: 0, 128, 256,
      // ... 896, then 64, 192, and so on. They are not sequential, so the data must have been
      // packed with this same row order or the values come back shuffled.
      tmp.intoArray(output, 0 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 25).and((1 << 25) - 1);
      tmp.intoArray(output, 128 + i * stride);

      // This value straddles two words. Bits 50..63 of the current word, 14 bits, become its low
      // part.
      tmp = src.lanewise(VectorOperators.LSHR, 50).and((1 << 14) - 1);
      // The next word is loaded inside this expression, after the line above has finished with the
      // old src. Its low 11 bits supply value bits 14..24, since 14 + 11 = 25. Every later shift
      // refers to this new word, so the assignment has to stay at this point in the sequence.
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride)).and((1 << 11) - 1).lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 256 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 11).and((1 << 25) - 1);
      tmp.intoArray(output, 384 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 36).and((1 << 25) - 1);
      tmp.intoArray(output, 512 + i * stride);

      // Only 3 bits (61..63) are left here. The remaining 22 come from the next word, shifted up
      // by 3.
      tmp = src.lanewise(VectorOperators.LSHR, 61).and((1 << 3) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride)).and((1 << 22) - 1).lanewise(VectorOperators.LSHL, 3));
      tmp.intoArray(output, 640 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 22).and((1 << 25) - 1);
      tmp.intoArray(output, 768 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 47).and((1 << 17) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride)).and((1 << 8) - 1).lanewise(VectorOperators.LSHL, 17));
      tmp.intoArray(output, 896 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 8).and((1 << 25) - 1);
      // The row order restarts at 64 here and follows the same interleaving as the first eight
      // rows.
      tmp.intoArray(output, 64 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 33).and((1 << 25) - 1);
      tmp.intoArray(output, 192 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 58).and((1 << 6) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride)).and((1 << 19) - 1).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 320 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 19).and((1 << 25) - 1);
      tmp.intoArray(output, 448 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 44).and((1 << 20) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride)).and((1 << 5) - 1).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 576 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 5).and((1 << 25) - 1);
      tmp.intoArray(output, 704 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 30).and((1 << 25) - 1);
      tmp.intoArray(output, 832 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 55).and((1 << 9) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride)).and((1 << 16) - 1).lanewise(VectorOperators.LSHL, 9));
      tmp.intoArray(output, 960 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 16).and((1 << 25) - 1);
      tmp.intoArray(output, 32 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 41).and((1 << 23) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride)).and((1 << 2) - 1).lanewise(VectorOperators.LSHL, 23));
      tmp.intoArray(output, 160 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 2).and((1 << 25) - 1);
      tmp.intoArray(output, 288 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 27).and((1 << 25) - 1);
      tmp.intoArray(output, 416 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 52).and((1 << 12) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride)).and((1 << 13) - 1).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 544 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 13).and((1 << 25) - 1);
      tmp.intoArray(output, 672 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 38).and((1 << 25) - 1);
      tmp.intoArray(output, 800 + i * stride);

      // Only bit 63 remains in this word, so this value takes 1 bit from here and 24 bits from the
      // next word.
      tmp = src.lanewise(VectorOperators.LSHR, 63).and((1 << 1) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride)).and((1 << 24) - 1).lanewise(VectorOperators.LSHL, 1));
      tmp.intoArray(output, 928 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 24).and((1 << 25) - 1);
      tmp.intoArray(output, 96 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 49).and((1 << 15) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride)).and((1 << 10) - 1).lanewise(VectorOperators.LSHL, 15));
      tmp.intoArray(output, 224 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 10).and((1 << 25) - 1);
      tmp.intoArray(output, 352 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 35).and((1 << 25) - 1);
      tmp.intoArray(output, 480 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 60).and((1 << 4) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride)).and((1 << 21) - 1).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 608 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 21).and((1 << 25) - 1);
      tmp.intoArray(output, 736 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 46).and((1 << 18) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride)).and((1 << 7) - 1).lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 864 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 7).and((1 << 25) - 1);
      tmp.intoArray(output, 992 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 32).and((1 << 25) - 1);
      tmp.intoArray(output, 16 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 57).and((1 << 7) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride)).and((1 << 18) - 1).lanewise(VectorOperators.LSHL, 7));
      tmp.intoArray(output, 144 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 18).and((1 << 25) - 1);
      tmp.intoArray(output, 272 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 43).and((1 << 21) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride)).and((1 << 4) - 1).lanewise(VectorOperators.LSHL, 21));
      tmp.intoArray(output, 400 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 4).and((1 << 25) - 1);
      tmp.intoArray(output, 528 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 29).and((1 << 25) - 1);
      tmp.intoArray(output, 656 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 54).and((1 << 10) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride)).and((1 << 15) - 1).lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(output, 784 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 15).and((1 << 25) - 1);
      tmp.intoArray(output, 912 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 40).and((1 << 24) - 1);
      // The carry can be a single bit. Bits 40..63 give 24 bits and the next word adds just its
      // lowest bit.
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride)).and((1 << 1) - 1).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 80 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 1).and((1 << 25) - 1);
      tmp.intoArray(output, 208 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 26).and((1 << 25) - 1);
      tmp.intoArray(output, 336 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 51).and((1 << 13) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride)).and((1 << 12) - 1).lanewise(VectorOperators.LSHL, 13));
      tmp.intoArray(output, 464 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 12).and((1 << 25) - 1);
      tmp.intoArray(output, 592 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 37).and((1 << 25) - 1);
      tmp.intoArray(output, 720 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 62).and((1 << 2) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride)).and((1 << 23) - 1).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 848 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 23).and((1 << 25) - 1);
      tmp.intoArray(output, 976 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 48).and((1 << 16) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride)).and((1 << 9) - 1).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 48 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 9).and((1 << 25) - 1);
      tmp.intoArray(output, 176 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 34).and((1 << 25) - 1);
      tmp.intoArray(output, 304 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 59).and((1 << 5) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride)).and((1 << 20) - 1).lanewise(VectorOperators.LSHL, 5));
      tmp.intoArray(output, 432 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 20).and((1 << 25) - 1);
      tmp.intoArray(output, 560 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 45).and((1 << 19) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride)).and((1 << 6) - 1).lanewise(VectorOperators.LSHL, 19));
      tmp.intoArray(output, 688 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 6).and((1 << 25) - 1);
      tmp.intoArray(output, 816 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 31).and((1 << 25) - 1);
      tmp.intoArray(output, 944 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 56).and((1 << 8) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride)).and((1 << 17) - 1).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 112 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 17).and((1 << 25) - 1);
      tmp.intoArray(output, 240 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 42).and((1 << 22) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride)).and((1 << 3) - 1).lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 368 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 3).and((1 << 25) - 1);
      tmp.intoArray(output, 496 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 28).and((1 << 25) - 1);
      tmp.intoArray(output, 624 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 53).and((1 << 11) - 1);
      tmp = tmp.or((src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride)).and((1 << 14) - 1).lanewise(VectorOperators.LSHL, 11));
      tmp.intoArray(output, 752 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 14).and((1 << 25) - 1);
      tmp.intoArray(output, 880 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 39).and((1 << 25) - 1);
      // Offset 39 + 25 = 64 ends exactly on the word boundary. The 25th word is fully consumed
      // with no carry, and the next pass starts on a fresh set of columns.
      tmp.intoArray(output, 1008 + i * stride);
    }
  }
}
