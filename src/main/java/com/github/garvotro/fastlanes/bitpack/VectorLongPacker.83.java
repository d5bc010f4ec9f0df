package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-unpacking routines built on the incubating Vector API; the jdk.incubator.vector module must
 * be enabled at compile and run time.
 */
public class VectorLongPacker {

  // Expands 35-bit packed values from the input array into the output array using vector operations.
  public static void unpack35(final long[] in, final long[] out) {
    // in must hold at least 560 longs (16 lanes × 35 words) and out at least 1024 (16 lanes × 64
    // values). Loads reach 544 + 15 = 559 and stores reach 1008 + 15 = 1023. Lane j reads word k
    // from in[16 * k + j]. Stride is the lane count of the preferred species; for example, 256-bit
    // vectors give 4 lanes and 4 iterations.
    final int stride = (LongVector.SPECIES_PREFERRED.vectorByteSize() * 8) / 64;
    LongVector inVec;
    // Each iteration decodes stride of the 16 independent lanes. Stride must divide 16, and with
    // more than 16 lanes the body never runs, leaving out unchanged.
    for (int i = 0; i < 16 / stride; i++) {
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, i * stride);
      // Value 0 of each lane sits in bits 0..34 of word 0. The mask 34359738367 is 2^35 - 1, so
      // every result is non-negative and below 2^35.
      var tmp = inVec.lanewise(VectorOperators.LSHR, 0).and(34359738367l);
      // Store order: the n-th value of a lane goes to out[16 * (8 * (n % 8) + p[n / 8]) + lane]
      // with p = {0, 4, 2, 6, 1, 5, 3, 7}. For example, value 1 lands at offset 128 (row 8) and
      // value 8 at offset 64 (row 4). A packer must write values in this same order for a round
      // trip.
      tmp.intoArray(out, 0 + i * stride);
      // LSHR is a logical shift, so bit 63 is not sign-extended into the value. This high part
      // must be taken before inVec is replaced on the next line. Value 1 starts at bit 35, giving
      // 29 bits here (mask 2^29 - 1) plus the 6 low bits of word 1.
      tmp = inVec.lanewise(VectorOperators.LSHR, 35).and(536870911l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 16 + i * stride);
      // The next word's low bits fill the top of the straddling value: 6 bits shifted left by 29
      // give 29 + 6 = 35 bits.
      tmp = tmp.or(inVec.and(63l).lanewise(VectorOperators.LSHL, 29));
      tmp.intoArray(out, 128 + i * stride);
      // A value lying wholly inside one word needs only a shift and the 35-bit mask. Value 2
      // starts at bit 6 of word 1, since 2 × 35 - 64 = 6.
      tmp = inVec.lanewise(VectorOperators.LSHR, 6).and(34359738367l);
      tmp.intoArray(out, 256 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 41).and(8388607l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 32 + i * stride);
      tmp = tmp.or(inVec.and(4095l).lanewise(VectorOperators.LSHL, 23));
      tmp.intoArray(out, 384 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 12).and(34359738367l);
      tmp.intoArray(out, 512 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 47).and(131071l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 48 + i * stride);
      tmp = tmp.or(inVec.and(262143l).lanewise(VectorOperators.LSHL, 17));
      tmp.intoArray(out, 640 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 18).and(34359738367l);
      tmp.intoArray(out, 768 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 53).and(2047l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 64 + i * stride);
      tmp = tmp.or(inVec.and(16777215l).lanewise(VectorOperators.LSHL, 11));
      tmp.intoArray(out, 896 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 24).and(34359738367l);
      tmp.intoArray(out, 64 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 59).and(31l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 80 + i * stride);
      tmp = tmp.or(inVec.and(1073741823l).lanewise(VectorOperators.LSHL, 5));
      tmp.intoArray(out, 192 + i * stride);
      // A value starting at bit 30 keeps 34 bits from this word, so just 1 bit (mask 1, shifted
      // left 34) comes from the next.
      tmp = inVec.lanewise(VectorOperators.LSHR, 30).and(17179869183l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 96 + i * stride);
      tmp = tmp.or(inVec.and(1l).lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(out, 320 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 1).and(34359738367l);
      tmp.intoArray(out, 448 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 36).and(268435455l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 112 + i * stride);
      tmp = tmp.or(inVec.and(127l).lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(out, 576 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 7).and(34359738367l);
      tmp.intoArray(out, 704 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 42).and(4194303l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 128 + i * stride);
      tmp = tmp.or(inVec.and(8191l).lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(out, 832 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 13).and(34359738367l);
      tmp.intoArray(out, 960 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 48).and(65535l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 144 + i * stride);
      tmp = tmp.or(inVec.and(524287l).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(out, 32 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 19).and(34359738367l);
      tmp.intoArray(out, 160 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 54).and(1023l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 160 + i * stride);
      tmp = tmp.or(inVec.and(33554431l).lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(out, 288 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 25).and(34359738367l);
      tmp.intoArray(out, 416 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 60).and(15l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 176 + i * stride);
      tmp = tmp.or(inVec.and(2147483647l).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(out, 544 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 31).and(8589934591l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 192 + i * stride);
      tmp = tmp.or(inVec.and(3l).lanewise(VectorOperators.LSHL, 33));
      tmp.intoArray(out, 672 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 2).and(34359738367l);
      tmp.intoArray(out, 800 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 37).and(134217727l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 208 + i * stride);
      tmp = tmp.or(inVec.and(255l).lanewise(VectorOperators.LSHL, 27));
      tmp.intoArray(out, 928 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 8).and(34359738367l);
      tmp.intoArray(out, 96 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 43).and(2097151l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 224 + i * stride);
      tmp = tmp.or(inVec.and(16383l).lanewise(VectorOperators.LSHL, 21));
      tmp.intoArray(out, 224 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 14).and(34359738367l);
      tmp.intoArray(out, 352 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 49).and(32767l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 240 + i * stride);
      tmp = tmp.or(inVec.and(1048575l).lanewise(VectorOperators.LSHL, 15));
      tmp.intoArray(out, 480 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 20).and(34359738367l);
      tmp.intoArray(out, 608 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 55).and(511l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 256 + i * stride);
      tmp = tmp.or(inVec.and(67108863l).lanewise(VectorOperators.LSHL, 9));
      tmp.intoArray(out, 736 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 26).and(34359738367l);
      tmp.intoArray(out, 864 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 61).and(7l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 272 + i * stride);
      tmp = tmp.or(inVec.and(4294967295l).lanewise(VectorOperators.LSHL, 3));
      tmp.intoArray(out, 992 + i * stride);
      // A value starting at bit 32 takes 32 bits here plus 3 from the next word.
      tmp = inVec.lanewise(VectorOperators.LSHR, 32).and(4294967295l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 288 + i * stride);
      tmp = tmp.or(inVec.and(7l).lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(out, 16 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 3).and(34359738367l);
      tmp.intoArray(out, 144 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 38).and(67108863l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 304 + i * stride);
      tmp = tmp.or(inVec.and(511l).lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(out, 272 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 9).and(34359738367l);
      tmp.intoArray(out, 400 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 44).and(1048575l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 320 + i * stride);
      tmp = tmp.or(inVec.and(32767l).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(out, 528 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 15).and(34359738367l);
      tmp.intoArray(out, 656 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 50).and(16383l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 336 + i * stride);
      tmp = tmp.or(inVec.and(2097151l).lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(out, 784 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 21).and(34359738367l);
      tmp.intoArray(out, 912 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 56).and(255l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 352 + i * stride);
      tmp = tmp.or(inVec.and(134217727l).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(out, 80 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 27).and(34359738367l);
      tmp.intoArray(out, 208 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 62).and(3l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 368 + i * stride);
      tmp = tmp.or(inVec.and(8589934591l).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(out, 336 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 33).and(2147483647l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 384 + i * stride);
      tmp = tmp.or(inVec.and(15l).lanewise(VectorOperators.LSHL, 31));
      tmp.intoArray(out, 464 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 4).and(34359738367l);
      tmp.intoArray(out, 592 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 39).and(33554431l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 400 + i * stride);
      tmp = tmp.or(inVec.and(1023l).lanewise(VectorOperators.LSHL, 25));
      tmp.intoArray(out, 720 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 10).and(34359738367l);
      tmp.intoArray(out, 848 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 45).and(524287l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 416 + i * stride);
      tmp = tmp.or(inVec.and(65535l).lanewise(VectorOperators.LSHL, 19));
      tmp.intoArray(out, 976 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 16).and(34359738367l);
      tmp.intoArray(out, 48 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 51).and(8191l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 432 + i * stride);
      tmp = tmp.or(inVec.and(4194303l).lanewise(VectorOperators.LSHL, 13));
      tmp.intoArray(out, 176 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 22).and(34359738367l);
      tmp.intoArray(out, 304 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 57).and(127l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 448 + i * stride);
      tmp = tmp.or(inVec.and(268435455l).lanewise(VectorOperators.LSHL, 7));
      tmp.intoArray(out, 432 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 28).and(34359738367l);
      tmp.intoArray(out, 560 + i * stride);
      // Only bit 63 remains in this word; the other 34 bits come from the next word, shifted left
      // by 1.
      tmp = inVec.lanewise(VectorOperators.LSHR, 63).and(1l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 464 + i * stride);
      tmp = tmp.or(inVec.and(17179869183l).lanewise(VectorOperators.LSHL, 1));
      tmp.intoArray(out, 688 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 34).and(1073741823l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 480 + i * stride);
      tmp = tmp.or(inVec.and(31l).lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(out, 816 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 5).and(34359738367l);
      tmp.intoArray(out, 944 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 40).and(16777215l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 496 + i * stride);
      tmp = tmp.or(inVec.and(2047l).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(out, 112 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 11).and(34359738367l);
      tmp.intoArray(out, 240 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 46).and(262143l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 512 + i * stride);
      tmp = tmp.or(inVec.and(131071l).lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(out, 368 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 17).and(34359738367l);
      tmp.intoArray(out, 496 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 52).and(4095l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 528 + i * stride);
      tmp = tmp.or(inVec.and(8388607l).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(out, 624 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 23).and(34359738367l);
      tmp.intoArray(out, 752 + i * stride);
      tmp = inVec.lanewise(VectorOperators.LSHR, 58).and(63l);
      inVec = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 544 + i * stride);
      tmp = tmp.or(inVec.and(536870911l).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(out, 880 + i * stride);
      // The last value of the block ends exactly at bit 63 (29 + 35 = 64), so no carry is left.
      // This matches 64 values × 35 bits = 35 words × 64 bits.
      tmp = inVec.lanewise(VectorOperators.LSHR, 29).and(34359738367l);
      tmp.intoArray(out, 1008 + i * stride);
    }
  }

}
