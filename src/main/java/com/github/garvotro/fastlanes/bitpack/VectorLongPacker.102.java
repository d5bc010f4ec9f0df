package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Vectorized decoders that rebuild longs from bit-packed words stored as 16 interleaved lanes.
 * Word w of lane L sits at index w * 16 + L, and lanes never exchange bits.
 */
public class VectorLongPacker {
    // Unpacks 55-bit packed longs from the input array into the output array using vector lanes.
    public static void unpack55(long[] input, long[] output) {
        // stride is the number of longs in one preferred vector. A 256-bit vector gives 256 * 8 /
        // 8 / 64 = 4, and a 512-bit one gives 8. All offsets below assume stride divides 16.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;
        // Each pass decodes stride adjacent lanes. With stride 4 the loop runs 4 times and covers
        // lanes 0-3, 4-7, 8-11 and 12-15. Every load and store adds the same i * stride, so one
        // pass stays inside its own lanes.
        for (int i = 0; i < 16 / stride; i++) {
            // Word 0 of each lane. The first value takes its bits 0-54.
            var src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
            var tmp = src.lanewise(VectorOperators.LSHR, 0).and((1L << 55) - 1);
            tmp.intoArray(output, 0 + i * stride);
            // Bits 55-63 are the low 9 bits of the next value. LSHR is an unsigned shift, so they
            // arrive zero-filled in tmp and wait for the next word.
            tmp = src.lanewise(VectorOperators.LSHR, 55).and((1L << 9) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            // The low 46 bits of word 1 finish that value, since 9 + 46 = 55. The mask drops bits
            // 46-63, which start the following value, before the shift places the 46 bits above
            // the carried 9. The carry must be ORed in before the store that follows.
            tmp = tmp.or(src.and((1L << 46) - 1).lanewise(VectorOperators.LSHL, 9));
            // Values are not written to rows 0, 1, 2 and so on in order. The k-th value of a lane
            // goes to row 8 * (k mod 8) + base, where base steps through 0, 4, 2, 6, 1, 5, 3, 7,
            // one step per 8 values. Here k = 1, so row 8 starts at 8 * 16 = 128. Anything reading
            // the output depends on this row order.
            tmp.intoArray(output, 128 + i * stride);
            // The carried part grows by 9 bits per word: 9, 18, 27, 36, 45, 54.
            tmp = src.lanewise(VectorOperators.LSHR, 46).and((1L << 18) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and((1L << 37) - 1).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 37).and((1L << 27) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            tmp = tmp.or(src.and((1L << 28) - 1).lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and((1L << 36) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and((1L << 19) - 1).lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 19).and((1L << 45) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            tmp = tmp.or(src.and((1L << 10) - 1).lanewise(VectorOperators.LSHL, 45));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10).and((1L << 54) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            // The carry already holds 54 bits, so only bit 0 of word 6 is needed. Bits 1-55 then
            // hold one whole value, and bits 56-63 start the next one. Check: 7 values × 55 = 385
            // = 6 × 64 + 1. The same full-value-in-one-word step recurs at words 12, 18, 24, 30,
            // 36, 42 and 48, each time one bit further in.
            tmp = tmp.or(src.and((1L << 1) - 1).lanewise(VectorOperators.LSHL, 54));
            tmp.intoArray(output, 768 + i * stride);
            // This value needs no carry, so it is stored straight after masking.
            tmp = src.lanewise(VectorOperators.LSHR, 1).and((1L << 55) - 1);
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and((1L << 8) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            tmp = tmp.or(src.and((1L << 47) - 1).lanewise(VectorOperators.LSHL, 8));
            // After row 56 the order moves to base 4, so this store goes to row 4 at offset 64 = 4
            // × 16.
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 47).and((1L << 17) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and((1L << 38) - 1).lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 38).and((1L << 26) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            tmp = tmp.or(src.and((1L << 29) - 1).lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 29).and((1L << 35) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and((1L << 20) - 1).lanewise(VectorOperators.LSHL, 35));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and((1L << 44) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            tmp = tmp.or(src.and((1L << 11) - 1).lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11).and((1L << 53) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and((1L << 2) - 1).lanewise(VectorOperators.LSHL, 53));
            tmp.intoArray(output, 704 + i * stride);
            // Word 12 starts 2 bits into a value: 14 × 55 = 770 = 12 × 64 + 2. So this whole value
            // sits in bits 2-56.
            tmp = src.lanewise(VectorOperators.LSHR, 2).and((1L << 55) - 1);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 57).and((1L << 7) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            tmp = tmp.or(src.and((1L << 48) - 1).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and((1L << 16) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and((1L << 39) - 1).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 39).and((1L << 25) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            tmp = tmp.or(src.and((1L << 30) - 1).lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30).and((1L << 34) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and((1L << 21) - 1).lanewise(VectorOperators.LSHL, 34));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 21).and((1L << 43) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            tmp = tmp.or(src.and((1L << 12) - 1).lanewise(VectorOperators.LSHL, 43));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and((1L << 52) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and((1L << 3) - 1).lanewise(VectorOperators.LSHL, 52));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3).and((1L << 55) - 1);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 58).and((1L << 6) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            tmp = tmp.or(src.and((1L << 49) - 1).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 49).and((1L << 15) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and((1L << 40) - 1).lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and((1L << 24) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            tmp = tmp.or(src.and((1L << 31) - 1).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 31).and((1L << 33) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and((1L << 22) - 1).lanewise(VectorOperators.LSHL, 33));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22).and((1L << 42) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            tmp = tmp.or(src.and((1L << 13) - 1).lanewise(VectorOperators.LSHL, 42));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13).and((1L << 51) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and((1L << 4) - 1).lanewise(VectorOperators.LSHL, 51));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and((1L << 55) - 1);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 59).and((1L << 5) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            tmp = tmp.or(src.and((1L << 50) - 1).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 50).and((1L << 14) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            tmp = tmp.or(src.and((1L << 41) - 1).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 41).and((1L << 23) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            tmp = tmp.or(src.and((1L << 32) - 1).lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 992 + i * stride);
            // Word 27 splits evenly. Its low 32 bits finish one value, and its high 32 bits begin
            // the next.
            tmp = src.lanewise(VectorOperators.LSHR, 32).and((1L << 32) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and((1L << 23) - 1).lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 23).and((1L << 41) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            tmp = tmp.or(src.and((1L << 14) - 1).lanewise(VectorOperators.LSHL, 41));
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14).and((1L << 50) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            tmp = tmp.or(src.and((1L << 5) - 1).lanewise(VectorOperators.LSHL, 50));
            tmp.intoArray(output, 272 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5).and((1L << 55) - 1);
            tmp.intoArray(output, 400 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60).and((1L << 4) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            tmp = tmp.or(src.and((1L << 51) - 1).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 528 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 51).and((1L << 13) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and((1L << 42) - 1).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 656 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 42).and((1L << 22) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            tmp = tmp.or(src.and((1L << 33) - 1).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 784 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 33).and((1L << 31) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            tmp = tmp.or(src.and((1L << 24) - 1).lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 912 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and((1L << 40) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            tmp = tmp.or(src.and((1L << 15) - 1).lanewise(VectorOperators.LSHL, 40));
            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15).and((1L << 49) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and((1L << 6) - 1).lanewise(VectorOperators.LSHL, 49));
            tmp.intoArray(output, 208 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6).and((1L << 55) - 1);
            tmp.intoArray(output, 336 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 61).and((1L << 3) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            tmp = tmp.or(src.and((1L << 52) - 1).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 464 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52).and((1L << 12) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            tmp = tmp.or(src.and((1L << 43) - 1).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 592 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 43).and((1L << 21) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            tmp = tmp.or(src.and((1L << 34) - 1).lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 720 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 34).and((1L << 30) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and((1L << 25) - 1).lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 848 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 25).and((1L << 39) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            tmp = tmp.or(src.and((1L << 16) - 1).lanewise(VectorOperators.LSHL, 39));
            tmp.intoArray(output, 976 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and((1L << 48) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            tmp = tmp.or(src.and((1L << 7) - 1).lanewise(VectorOperators.LSHL, 48));
            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7).and((1L << 55) - 1);
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 62).and((1L << 2) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            tmp = tmp.or(src.and((1L << 53) - 1).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 304 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 53).and((1L << 11) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
            tmp = tmp.or(src.and((1L << 44) - 1).lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 432 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44).and((1L << 20) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            tmp = tmp.or(src.and((1L << 35) - 1).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 560 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 35).and((1L << 29) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            tmp = tmp.or(src.and((1L << 26) - 1).lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 688 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26).and((1L << 38) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
            tmp = tmp.or(src.and((1L << 17) - 1).lanewise(VectorOperators.LSHL, 38));
            tmp.intoArray(output, 816 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 17).and((1L << 47) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
            tmp = tmp.or(src.and((1L << 8) - 1).lanewise(VectorOperators.LSHL, 47));
            tmp.intoArray(output, 944 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and((1L << 55) - 1);
            tmp.intoArray(output, 112 + i * stride);
            // After the whole value in bits 8-62, only bit 63 remains, and it becomes a 1-bit
            // carry.
            tmp = src.lanewise(VectorOperators.LSHR, 63).and((1L << 1) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
            // 1 carried bit + 54 bits = 55.
            tmp = tmp.or(src.and((1L << 54) - 1).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 240 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 54).and((1L << 10) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
            tmp = tmp.or(src.and((1L << 45) - 1).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 368 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 45).and((1L << 19) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
            tmp = tmp.or(src.and((1L << 36) - 1).lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 496 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36).and((1L << 28) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
            tmp = tmp.or(src.and((1L << 27) - 1).lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 624 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 27).and((1L << 37) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
            tmp = tmp.or(src.and((1L << 18) - 1).lanewise(VectorOperators.LSHL, 37));
            tmp.intoArray(output, 752 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18).and((1L << 46) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
            // Word 54 is the last one. Its low 9 bits complete a value, which pairs with the
            // 46-bit carry since 46 + 9 = 55.
            tmp = tmp.or(src.and((1L << 9) - 1).lanewise(VectorOperators.LSHL, 46));
            tmp.intoArray(output, 880 + i * stride);
            // Bits 9-63 are exactly the 64th value of the lane, so no carry is left over. All 3520
            // bits of the lane have now been used.
            tmp = src.lanewise(VectorOperators.LSHR, 9).and((1L << 55) - 1);
            tmp.intoArray(output, 1008 + i * stride);
        }
    }
}
