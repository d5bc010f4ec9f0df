package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Vectorized unpacking routines that expand bit-packed longs into output arrays.
 */
public class VectorLongPacker {

    /**
     * Unpacks 1024 three-bit values from 48 input longs into output[0..1023]. Input is read as
     * three rows of 16 longs, and each of the 16 columns (lane j) packs 64 values across its three
     * words. Every output slot is overwritten, so output needs at least 1024 entries and input at
     * least 48. A shorter array makes fromArray or intoArray throw IndexOutOfBoundsException, and
     * the stores already done stay in output.
     */
    public static void unpack3(long[] input, long[] output) {
        // Number of long lanes in the preferred vector shape. For example, 256-bit vectors give 32
        // * 8 / 64 = 4 lanes, and 512-bit vectors give 8 lanes.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Each pass handles `stride` adjacent columns, so 16 / stride passes cover all 16. With 4
        // lanes that is 4 passes. If a vector held more than 16 longs, 16 / stride would be 0 and
        // the method would return without writing anything.
        for (int i = 0; i < 16 / stride; i++) {
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
            // The k-th value of a column (k = 0..63, counted from bit 0 of its first word) goes to
            // output[16 * row + j], where row = 8 * (k % 8) + {0,4,2,6,1,5,3,7}[k / 8]. So k = 0
            // lands at 0 and k = 1 at 128, with the row advancing by 8 for each value.
            LongVector tmp = src.lanewise(VectorOperators.LSHR, 0).and(7);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3).and(7);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6).and(7);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9).and(7);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(7);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15).and(7);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18).and(7);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 21).and(7);
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(7);
            // k = 8 starts the next group of eight. Here row = 8 * 0 + 4 = 4, which gives offset
            // 64 rather than 1024, and the pattern continues at 32, 96, 16, and so on.
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 27).and(7);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(7);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 33).and(7);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36).and(7);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 39).and(7);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 42).and(7);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 45).and(7);
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(7);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 51).and(7);
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 54).and(7);
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 57).and(7);
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60).and(7);
            tmp.intoArray(output, 544 + i * stride);
            // The 22nd value (k = 21) straddles two words. Bit 63 of word 0 becomes its low bit.
            // The shift is logical and the result is masked with 1, so the sign bit does not smear
            // into the value.
            tmp = src.lanewise(VectorOperators.LSHR, 63).and(1);
            // Rebinding src to word 1 discards word 0. The straddling bit must already be in tmp
            // before this load.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            // Bits 0..1 of word 1 become bits 1..2 of the value. For example, bit 63 = 1 and low
            // bits 0b10 give 1 | (2 << 1) = 5. The result lands at row 8 * 5 + 2 = 42, offset 672.
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 672 + i * stride);
            // Word 1's own values start at bit 2, because bits 0..1 were used by the straddling
            // value.
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(7);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5).and(7);
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(7);
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11).and(7);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14).and(7);
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 17).and(7);
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(7);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 23).and(7);
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26).and(7);
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 29).and(7);
            tmp.intoArray(output, 992 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(7);
            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 35).and(7);
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 38).and(7);
            tmp.intoArray(output, 272 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 41).and(7);
            tmp.intoArray(output, 400 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44).and(7);
            tmp.intoArray(output, 528 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 47).and(7);
            tmp.intoArray(output, 656 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 50).and(7);
            tmp.intoArray(output, 784 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 53).and(7);
            tmp.intoArray(output, 912 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(7);
            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 59).and(7);
            tmp.intoArray(output, 208 + i * stride);
            // The 43rd value (k = 42) straddles words 1 and 2. Its low two bits come from bits
            // 62..63 of word 1.
            tmp = src.lanewise(VectorOperators.LSHR, 62).and(3);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            // The third bit comes from bit 0 of word 2. Word 2's remaining 21 values then start at
            // bit 1, filling 1 + 21 * 3 = 64 bits exactly.
            tmp = tmp.or(src.and(1).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 336 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1).and(7);
            tmp.intoArray(output, 464 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(7);
            tmp.intoArray(output, 592 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7).and(7);
            tmp.intoArray(output, 720 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10).and(7);
            tmp.intoArray(output, 848 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13).and(7);
            tmp.intoArray(output, 976 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(7);
            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 19).and(7);
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22).and(7);
            tmp.intoArray(output, 304 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 25).and(7);
            tmp.intoArray(output, 432 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(7);
            tmp.intoArray(output, 560 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 31).and(7);
            tmp.intoArray(output, 688 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 34).and(7);
            tmp.intoArray(output, 816 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 37).and(7);
            tmp.intoArray(output, 944 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(7);
            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 43).and(7);
            tmp.intoArray(output, 240 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 46).and(7);
            tmp.intoArray(output, 368 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 49).and(7);
            tmp.intoArray(output, 496 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52).and(7);
            tmp.intoArray(output, 624 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 55).and(7);
            tmp.intoArray(output, 752 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 58).and(7);
            tmp.intoArray(output, 880 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 61).and(7);
            // k = 63 is the last value of the column. row = 8 * 7 + 7 = 63 gives offset 1008, so
            // this lane's 16 columns end at index 1023.
            tmp.intoArray(output, 1008 + i * stride);
        }
    }

    /**
     * Unpacks 1024 four-bit values from 64 input longs (four rows of 16) into output[0..1023].
     * Each value lies within 0..15. Sixteen values fill a word exactly, so no value crosses a word
     * boundary. Output placement uses the same rule as unpack3: value k of column j goes to
     * output[16 * (8 * (k % 8) + {0,4,2,6,1,5,3,7}[k / 8]) + j]. For example, k = 16, the first
     * value of word 1, lands at offset 32. Out-of-range arrays throw from the vector load or
     * store, and earlier stores are kept.
     */
    public static void unpack4(long[] input, long[] output) {
        // Lane count of the preferred long vector, for example 4 for 256-bit vectors. Passes
        // beyond 16 / stride do not run, and more than 16 lanes means zero passes.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        for (int i = 0; i < 16 / stride; i++) {
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
            LongVector tmp = src.lanewise(VectorOperators.LSHR, 0).and(15);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(15);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(15);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(15);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(15);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(15);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(15);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(15);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36).and(15);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(15);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44).and(15);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(15);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52).and(15);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(15);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60).and(15);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 960 + i * stride);
            // Word 1 starts at k = 16. Its values go to rows 2, 10, 18, and so on, which is why
            // the first offset is 32.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(15);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(15);
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(15);
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(15);
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(15);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(15);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(15);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(15);
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36).and(15);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(15);
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44).and(15);
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(15);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52).and(15);
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(15);
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60).and(15);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 992 + i * stride);
            // Word 2 starts at k = 32, giving row 1 and offset 16.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(15);
            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(15);
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(15);
            tmp.intoArray(output, 272 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(15);
            tmp.intoArray(output, 400 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(15);
            tmp.intoArray(output, 528 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(15);
            tmp.intoArray(output, 656 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(15);
            tmp.intoArray(output, 784 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            tmp.intoArray(output, 912 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(15);
            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36).and(15);
            tmp.intoArray(output, 208 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(15);
            tmp.intoArray(output, 336 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44).and(15);
            tmp.intoArray(output, 464 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(15);
            tmp.intoArray(output, 592 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52).and(15);
            tmp.intoArray(output, 720 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(15);
            tmp.intoArray(output, 848 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60).and(15);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 976 + i * stride);
            // Word 3 starts at k = 48, giving row 3 and offset 48. Its last value, at bits 60..63
            // (k = 63), ends the column at offset 1008.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(15);
            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(15);
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(15);
            tmp.intoArray(output, 304 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(15);
            tmp.intoArray(output, 432 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(15);
            tmp.intoArray(output, 560 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(15);
            tmp.intoArray(output, 688 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(15);
            tmp.intoArray(output, 816 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            tmp.intoArray(output, 944 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(15);
            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36).and(15);
            tmp.intoArray(output, 240 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(15);
            tmp.intoArray(output, 368 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44).and(15);
            tmp.intoArray(output, 496 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(15);
            tmp.intoArray(output, 624 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52).and(15);
            tmp.intoArray(output, 752 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(15);
            tmp.intoArray(output, 880 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60).and(15);
            tmp.intoArray(output, 1008 + i * stride);
        }
    }

}
