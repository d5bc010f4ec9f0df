package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Unpacks bit-packed longs stored in an interleaved 16-lane layout. Lane j's 64-bit words sit at
 * input[16 * w + j], and its values come out at output[16 * row + j]. The lanes never mix, so any
 * group of lanes can be decoded on its own.
 */
public class VectorLongPacker {

  // Unpacks 58-bit values from the packed input lanes into the output array.
  public static void unpack58(long[] input, long[] output) {
    // Needs at least 928 input longs (58 words x 16 lanes) and 1024 output longs (64 values x 16
    // lanes); fromArray and intoArray throw IndexOutOfBoundsException otherwise. The stride is the
    // preferred species' long lane count, for example 4 for 256-bit vectors, which gives 4 passes
    // of 4 lanes.
    final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // 58 one-bits. mask >> n keeps 58 - n bits, which is the size of the part of a value that
    // comes from the following word. For example, mask >> 6 has 52 bits.
    long mask = (1L << 58) - 1;
    // Each pass decodes lanes i*stride .. i*stride+stride-1 across all 58 words. If the species
    // has more than 16 long lanes, 16 / stride is 0 and nothing is written.
    for (int i = 0; i < 16 / stride; i++) {
      LongVector src, tmp;

      // Values are packed low bits first. Value 0 is bits 0..57 of word 0.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(mask);
      // The k-th value of a lane goes to row 8*(k%8) + [0,4,2,6,1,5,3,7][k/8]. Writes follow
      // packing order, not row order: rows 0,8,16,..,56, then 4,12,.., then 2,10,.., then 6,14,..,
      // and from value 32 onward the odd rows 1,9,.. and so on.
      tmp.intoArray(output, 0 + i * stride);

      // A value that crosses a word boundary is joined from two words. Value 1 is the top 6 bits
      // (58..63) of word 0 OR'd with the low 52 bits of word 1 shifted up by 6, giving 6 + 52 = 58
      // bits. Each step below repeats this, with the split point moving by 58 mod 64.
      tmp = src.lanewise(VectorOperators.LSHR, 58).and((mask >> 52));
      // src is reassigned only after the tail of the previous word has been taken from it.
      // Swapping these two lines would take the tail from the wrong word.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      tmp = tmp.or(src.and((mask >> 6)).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 128 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 52).and((mask >> 46));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      tmp = tmp.or(src.and((mask >> 12)).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 256 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 46).and((mask >> 40));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      tmp = tmp.or(src.and((mask >> 18)).lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 384 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 40).and((mask >> 34));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      tmp = tmp.or(src.and((mask >> 24)).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 512 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 34).and((mask >> 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      tmp = tmp.or(src.and((mask >> 30)).lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(output, 640 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 28).and((mask >> 22));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmp = tmp.or(src.and((mask >> 36)).lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(output, 768 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 22).and((mask >> 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      tmp = tmp.or(src.and((mask >> 42)).lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(output, 896 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 16).and((mask >> 10));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmp = tmp.or(src.and((mask >> 48)).lanewise(VectorOperators.LSHL, 48));
      // The ninth value (k = 8) goes to row 4 at offset 64, following the row order above.
      tmp.intoArray(output, 64 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 10).and((mask >> 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      tmp = tmp.or(src.and((mask >> 54)).lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(output, 192 + i * stride);

      // This value lies wholly inside word 9, in bits 4..61, so no new word is loaded. The next
      // value starts at bit 62 of the same word.
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(mask);
      tmp.intoArray(output, 320 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 62).and((mask >> 56));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmp = tmp.or(src.and((mask >> 2)).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 448 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 56).and((mask >> 50));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      tmp = tmp.or(src.and((mask >> 8)).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 576 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 50).and((mask >> 44));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmp = tmp.or(src.and((mask >> 14)).lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 704 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 44).and((mask >> 38));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      tmp = tmp.or(src.and((mask >> 20)).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 832 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 38).and((mask >> 32));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      tmp = tmp.or(src.and((mask >> 26)).lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 960 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 32).and((mask >> 26));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      tmp = tmp.or(src.and((mask >> 32)).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 32 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 26).and((mask >> 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmp = tmp.or(src.and((mask >> 38)).lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(output, 160 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 20).and((mask >> 14));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      tmp = tmp.or(src.and((mask >> 44)).lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 288 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 14).and((mask >> 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      tmp = tmp.or(src.and((mask >> 50)).lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(output, 416 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 8).and((mask >> 2));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      tmp = tmp.or(src.and((mask >> 56)).lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 544 + i * stride);

      // This value lies wholly inside word 19, in bits 2..59.
      tmp = src.lanewise(VectorOperators.LSHR, 2).and(mask);
      tmp.intoArray(output, 672 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 60).and((mask >> 54));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      tmp = tmp.or(src.and((mask >> 4)).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 800 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 54).and((mask >> 48));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      tmp = tmp.or(src.and((mask >> 10)).lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(output, 928 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 48).and((mask >> 42));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
      tmp = tmp.or(src.and((mask >> 16)).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 96 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 42).and((mask >> 36));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
      tmp = tmp.or(src.and((mask >> 22)).lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 224 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 36).and((mask >> 30));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
      tmp = tmp.or(src.and((mask >> 28)).lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 352 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 30).and((mask >> 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
      tmp = tmp.or(src.and((mask >> 34)).lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(output, 480 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 24).and((mask >> 18));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
      tmp = tmp.or(src.and((mask >> 40)).lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 608 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 18).and((mask >> 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
      tmp = tmp.or(src.and((mask >> 46)).lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(output, 736 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 12).and((mask >> 6));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
      tmp = tmp.or(src.and((mask >> 52)).lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 864 + i * stride);

      // This value fills bits 6..63 of word 28 exactly. mask >> 58 is 0, so nothing from word 29
      // is OR'd in. Word 29 is still loaded here because the next value starts at its bit 0.
      tmp = src.lanewise(VectorOperators.LSHR, 6).and(mask);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
      tmp = tmp.or(src.and((mask >> 58)).lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(output, 992 + i * stride);

      // 29 words hold exactly 32 values (29 * 64 = 32 * 58). Word 29 therefore starts on a value
      // boundary, and the second half repeats the same shift pattern with every output row offset
      // by 16.
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(mask);
      tmp.intoArray(output, 16 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 58).and((mask >> 52));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
      tmp = tmp.or(src.and((mask >> 6)).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 144 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 52).and((mask >> 46));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
      tmp = tmp.or(src.and((mask >> 12)).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 272 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 46).and((mask >> 40));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
      tmp = tmp.or(src.and((mask >> 18)).lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 400 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 40).and((mask >> 34));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
      tmp = tmp.or(src.and((mask >> 24)).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 528 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 34).and((mask >> 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
      tmp = tmp.or(src.and((mask >> 30)).lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(output, 656 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 28).and((mask >> 22));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
      tmp = tmp.or(src.and((mask >> 36)).lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(output, 784 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 22).and((mask >> 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
      tmp = tmp.or(src.and((mask >> 42)).lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(output, 912 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 16).and((mask >> 10));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
      tmp = tmp.or(src.and((mask >> 48)).lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(output, 80 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 10).and((mask >> 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
      tmp = tmp.or(src.and((mask >> 54)).lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(output, 208 + i * stride);

      // This value lies wholly inside word 38, in bits 4..61.
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(mask);
      tmp.intoArray(output, 336 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 62).and((mask >> 56));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
      tmp = tmp.or(src.and((mask >> 2)).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 464 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 56).and((mask >> 50));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
      tmp = tmp.or(src.and((mask >> 8)).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 592 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 50).and((mask >> 44));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
      tmp = tmp.or(src.and((mask >> 14)).lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 720 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 44).and((mask >> 38));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
      tmp = tmp.or(src.and((mask >> 20)).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 848 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 38).and((mask >> 32));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
      tmp = tmp.or(src.and((mask >> 26)).lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 976 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 32).and((mask >> 26));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
      tmp = tmp.or(src.and((mask >> 32)).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 48 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 26).and((mask >> 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
      tmp = tmp.or(src.and((mask >> 38)).lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(output, 176 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 20).and((mask >> 14));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
      tmp = tmp.or(src.and((mask >> 44)).lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 304 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 14).and((mask >> 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
      tmp = tmp.or(src.and((mask >> 50)).lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(output, 432 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 8).and((mask >> 2));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
      tmp = tmp.or(src.and((mask >> 56)).lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 560 + i * stride);

      // This value lies wholly inside word 48, in bits 2..59.
      tmp = src.lanewise(VectorOperators.LSHR, 2).and(mask);
      tmp.intoArray(output, 688 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 60).and((mask >> 54));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
      tmp = tmp.or(src.and((mask >> 4)).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 816 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 54).and((mask >> 48));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
      tmp = tmp.or(src.and((mask >> 10)).lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(output, 944 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 48).and((mask >> 42));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
      tmp = tmp.or(src.and((mask >> 16)).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 112 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 42).and((mask >> 36));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
      tmp = tmp.or(src.and((mask >> 22)).lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 240 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 36).and((mask >> 30));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
      tmp = tmp.or(src.and((mask >> 28)).lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 368 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 30).and((mask >> 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
      tmp = tmp.or(src.and((mask >> 34)).lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(output, 496 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 24).and((mask >> 18));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
      tmp = tmp.or(src.and((mask >> 40)).lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 624 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 18).and((mask >> 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
      tmp = tmp.or(src.and((mask >> 46)).lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(output, 752 + i * stride);

      tmp = src.lanewise(VectorOperators.LSHR, 12).and((mask >> 6));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
      tmp = tmp.or(src.and((mask >> 52)).lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 880 + i * stride);

      // The last value fills bits 6..63 of word 57 (input offset 912), which ends the 58-word
      // block with no bits left over.
      tmp = src.lanewise(VectorOperators.LSHR, 6).and(mask);
      tmp.intoArray(output, 1008 + i * stride);
    }
  }
}
