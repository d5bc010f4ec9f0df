package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Packs 1024-value blocks using the Vector API. Each long lane of output row k takes its fields
 * only from the same lane column of the input rows.
 */
public class VectorLongPacker {

    // Packs the low 27 bits of each of the 1024 input values into 432 output longs.
    public static void pack27(long[] input, long[] output) {
        // This is the lane count of the preferred long species. For example, a 32-byte vector
        // gives 32 * 8 / 64 = 4 lanes.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Each pass packs stride of the 16 lane columns, so 16 / stride passes cover all 16 when
        // stride is 1, 2, 4, 8 or 16. For example, 4 lanes give 4 passes starting at columns 0, 4,
        // 8 and 12. Bits never move between lanes, so the output is the same for any vector width
        // the platform picks.
        for (int i = 0; i < 16 / stride; i++) {
            // Input row r is input[16r .. 16r+15], and this pass reads lane columns i*stride
            // onward. Rows are read as 8k, then 8k+4, 8k+2, 8k+6, 8k+1, 8k+5, 8k+3, 8k+7 for k =
            // 0..7. Reading them in any other order gives a different bit layout, so a reader of
            // this output has to use the same sequence.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // 134217727 is 2^27 - 1, which keeps bits 0..26. Without this mask, higher bits,
            // including the sign bits of negative inputs, would be ORed into the neighbouring
            // fields. Values of 2^27 or more lose their upper bits.
            src = src.and(134217727L);
            LongVector tmp = src;
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and(134217727L);
            // Fields fill a word from low to high bits in read order: the first value takes bits
            // 0..26 and the second takes bits 27..53. Plain OR is enough because the masked fields
            // never overlap.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
            // Output row k is output[16k .. 16k+15], and 27 rows make 432 longs. The output array
            // must hold at least 432 elements and the input at least 1024, or fromArray and
            // intoArray throw IndexOutOfBoundsException. Each store overwrites its whole span, and
            // the output is never read.
            tmp.intoArray(output, 0 + i * stride);
            // Word 0 had room for only the low 10 bits of the third value (bits 54..63), so its
            // other 17 bits start word 1, and the next value goes in at shift 17. Every later
            // right/left pair keeps this rule: the right shift equals the bits already stored, and
            // the next left shift is 27 minus that (10 → 17, 20 → 7, 3 → 24).
            tmp = src.lanewise(VectorOperators.LSHR, 10);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and(134217727L);
            // At shift 61 only 3 bits of this value fit, and the left shift drops the other 24
            // past bit 63. The right shift on the next line brings those 24 bits down to start the
            // following word. The same split happens at shift 62 (2 bits fit) and shift 63 (1 bit
            // fits).
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 61));
            tmp.intoArray(output, 32 + i * stride);
            // A logical right shift is used here. Because the value was masked to 27 bits it is
            // non-negative, so no sign bits can enter the carried part.
            tmp = src.lanewise(VectorOperators.LSHR, 3);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 51));
            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 41));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 23);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 55));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 45));
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 19);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 35));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 59));
            tmp.intoArray(output, 208 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 49));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 39));
            tmp.intoArray(output, 240 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 25);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
            tmp.intoArray(output, 272 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 63));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 53));
            tmp.intoArray(output, 304 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 43));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 21);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 33));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
            tmp.intoArray(output, 336 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
            tmp.intoArray(output, 368 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 57));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 47));
            tmp.intoArray(output, 400 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 17);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
            src = src.and(134217727L);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
            src = src.and(134217727L);
            // 37 + 27 = 64, so the last value ends exactly at bit 63 of row 26. This matches 1024
            // × 27 = 27648 bits = 432 × 64, so no partial word is left over.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 37));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 27);
        }
    }
}
