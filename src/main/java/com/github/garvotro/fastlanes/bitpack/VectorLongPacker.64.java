package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Static helpers that unpack bit-packed blocks of long values using the JDK incubator Vector API.
 */
public class VectorLongPacker {

  // Unpacks 1024 values of 13 bits each, stored in the interleaved FastLanes layout,
  // into the output array.
  public static void unpack13(long[] in, long[] out) {
    // Number of long lanes in the preferred vector, for example 4 for 256-bit vectors and 8 for
    // 512-bit vectors. Lane counts above 16 make the loop below run zero times, leaving out
    // untouched.
    final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / Long.SIZE;
    LongVector tmp;
    LongVector src;
    // Each of the 16 lane columns is decoded independently. One pass handles stride columns, so 16
    // / stride passes cover all of them. This assumes stride divides 16.
    for (int i = 0; i < 16 / stride; ++i) {
      // Packed word k of every lane sits at in[16 * k + lane]. The 13 words per lane read
      // in[0..207], so in needs at least 208 longs and out at least 1024. Shorter arrays make
      // fromArray or intoArray throw.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 0 + i * stride);
      // LSHR is an unsigned shift, so the sign bit never leaks into a value. 8191 is 2^13 - 1 and
      // keeps exactly 13 bits.
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(8191);
      tmp.intoArray(out, 0 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 13).and(8191);
      // The 64 decoded values of a lane go to out[base + lane]. The bases step by 128 and restart
      // at the next offset in the order 0, 64, 32, 96, 16, 80, 48, 112, which is 0..7 bit-reversed
      // times 16.
      tmp.intoArray(out, 128 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 26).and(8191);
      tmp.intoArray(out, 256 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 39).and(8191);
      tmp.intoArray(out, 384 + i * stride);
      // Word 0 holds only 12 bits from position 52, because 4 * 13 = 52. The fifth value spills
      // into the next word, so tmp must survive until that word is loaded.
      tmp = src.lanewise(VectorOperators.LSHR, 52).and(4095);
      
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 16 + i * stride);
      // The missing high bit is bit 0 of word 1, moved to bit 12. For example, low part 0xFFF with
      // bit 0 set gives 0x1FFF. Storing before this OR would write a truncated value.
      tmp = tmp.or(src.and(1).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(out, 512 + i * stride);
      
      tmp = src.lanewise(VectorOperators.LSHR, 1).and(8191);
      tmp.intoArray(out, 640 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 14).and(8191);
      tmp.intoArray(out, 768 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 27).and(8191);
      tmp.intoArray(out, 896 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 40).and(8191);
      tmp.intoArray(out, 64 + i * stride);
      // Each spill shifts the split by one bit. Word k starts with k leftover bits of the previous
      // value, and every later mask and shift follows from that.
      tmp = src.lanewise(VectorOperators.LSHR, 53).and(2047);
      
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 32 + i * stride);
      tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 11));
      tmp.intoArray(out, 192 + i * stride);
      
      tmp = src.lanewise(VectorOperators.LSHR, 2).and(8191);
      tmp.intoArray(out, 320 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 15).and(8191);
      tmp.intoArray(out, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(8191);
      tmp.intoArray(out, 576 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 41).and(8191);
      tmp.intoArray(out, 704 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 54).and(1023);
      
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 48 + i * stride);
      tmp = tmp.or(src.and(7).lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(out, 832 + i * stride);
      
      tmp = src.lanewise(VectorOperators.LSHR, 3).and(8191);
      tmp.intoArray(out, 960 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(8191);
      tmp.intoArray(out, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 29).and(8191);
      tmp.intoArray(out, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 42).and(8191);
      tmp.intoArray(out, 288 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 55).and(511);
      
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 64 + i * stride);
      tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 9));
      tmp.intoArray(out, 416 + i * stride);
      
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(8191);
      tmp.intoArray(out, 544 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 17).and(8191);
      tmp.intoArray(out, 672 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 30).and(8191);
      tmp.intoArray(out, 800 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 43).and(8191);
      tmp.intoArray(out, 928 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 56).and(255);
      
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 80 + i * stride);
      tmp = tmp.or(src.and(31).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(out, 96 + i * stride);
      
      tmp = src.lanewise(VectorOperators.LSHR, 5).and(8191);
      tmp.intoArray(out, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 18).and(8191);
      tmp.intoArray(out, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 31).and(8191);
      tmp.intoArray(out, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 44).and(8191);
      tmp.intoArray(out, 608 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 57).and(127);
      
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 96 + i * stride);
      tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 7));
      tmp.intoArray(out, 736 + i * stride);
      
      tmp = src.lanewise(VectorOperators.LSHR, 6).and(8191);
      tmp.intoArray(out, 864 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 19).and(8191);
      tmp.intoArray(out, 992 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32).and(8191);
      tmp.intoArray(out, 16 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 45).and(8191);
      tmp.intoArray(out, 144 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 58).and(63);
      
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 112 + i * stride);
      tmp = tmp.or(src.and(127).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(out, 272 + i * stride);
      
      tmp = src.lanewise(VectorOperators.LSHR, 7).and(8191);
      tmp.intoArray(out, 400 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(8191);
      tmp.intoArray(out, 528 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 33).and(8191);
      tmp.intoArray(out, 656 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 46).and(8191);
      tmp.intoArray(out, 784 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 59).and(31);
      
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 128 + i * stride);
      tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 5));
      tmp.intoArray(out, 912 + i * stride);
      
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(8191);
      tmp.intoArray(out, 80 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 21).and(8191);
      tmp.intoArray(out, 208 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 34).and(8191);
      tmp.intoArray(out, 336 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 47).and(8191);
      tmp.intoArray(out, 464 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 60).and(15);
      
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 144 + i * stride);
      tmp = tmp.or(src.and(511).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(out, 592 + i * stride);
      
      tmp = src.lanewise(VectorOperators.LSHR, 9).and(8191);
      tmp.intoArray(out, 720 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 22).and(8191);
      tmp.intoArray(out, 848 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 35).and(8191);
      tmp.intoArray(out, 976 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 48).and(8191);
      tmp.intoArray(out, 48 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 61).and(7);
      
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 160 + i * stride);
      tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 3));
      tmp.intoArray(out, 176 + i * stride);
      
      tmp = src.lanewise(VectorOperators.LSHR, 10).and(8191);
      tmp.intoArray(out, 304 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 23).and(8191);
      tmp.intoArray(out, 432 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 36).and(8191);
      tmp.intoArray(out, 560 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 49).and(8191);
      tmp.intoArray(out, 688 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 62).and(3);
      
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 176 + i * stride);
      tmp = tmp.or(src.and(2047).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(out, 816 + i * stride);
      
      tmp = src.lanewise(VectorOperators.LSHR, 11).and(8191);
      tmp.intoArray(out, 944 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(8191);
      tmp.intoArray(out, 112 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 37).and(8191);
      tmp.intoArray(out, 240 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 50).and(8191);
      tmp.intoArray(out, 368 + i * stride);
      // Only bit 63 remains in word 11. The other 12 bits come from word 12.
      tmp = src.lanewise(VectorOperators.LSHR, 63).and(1);
      
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 192 + i * stride);
      tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 1));
      tmp.intoArray(out, 496 + i * stride);
      
      // Word 12 starts with 12 spilled bits plus four full values: 12 + 4 * 13 = 64. The block
      // ends exactly on a word boundary, since 13 words * 64 bits = 64 values * 13 bits.
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(8191);
      tmp.intoArray(out, 624 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 25).and(8191);
      tmp.intoArray(out, 752 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 38).and(8191);
      tmp.intoArray(out, 880 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 51).and(8191);
      tmp.intoArray(out, 1008 + i * stride);
    }
  }
}
