package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Static unpackers for 1024 values spread over 16 interleaved 64-bit lanes, using the preferred
 * vector species. Lane j's w-th packed word is input[16 * w + j], and each value is written to
 * output[16 * row + j]. input and output must not overlap: output rows are written before later
 * input rows are read, so a shared array would corrupt the packed words.
 */
public class VectorLongPacker {

    /**
     * Unpacks 7-bit values.
     */
    public static void unpack7(long[] input, long[] output) {
        // Lanes per vector: vector bytes * 8 / 64. With 256-bit vectors this is 32 * 8 / 64 = 4,
        // so the loop runs 16 / 4 = 4 passes, each covering 4 adjacent lanes. input needs at least
        // 112 longs (7 words x 16 lanes) and output at least 1024. Shorter arrays make fromArray
        // or intoArray throw IndexOutOfBoundsException, possibly after part of output has been
        // written.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;
        LongVector src;
        LongVector tmp;
        // The n-th 7-bit field of a lane (n = 0..63) goes to output row 8 * (n % 8) + {0, 4, 2, 6,
        // 1, 5, 3, 7}[n / 8]. For example, field 8 goes to row 4 (offset 64), and field 16 goes to
        // row 2 (offset 32).
        for (int i = 0; i < 16 / stride; i++) {
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // LSHR shifts in zeros, so after the mask every value lies in 0..127 and is never
            // negative, whatever the sign of the packed word.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(127);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7).and(127);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14).and(127);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 21).and(127);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(127);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 35).and(127);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 42).and(127);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 49).and(127);
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(127);

            // Field 8 goes to row 4 (offset 64), not row 8, following the row order above.
            tmp.intoArray(output, 64 + i * stride);
            // Field 9 occupies stream bits 63..69. Its low bit is bit 63 of word 0, and bits 0..5
            // of word 1 supply its upper six bits. For example, if bit 63 is 1 and word 1 ends in
            // 0b101010, the value is 0b1010101 = 85. The high part must be taken before src is
            // reloaded on the next line.
            tmp = src.lanewise(VectorOperators.LSHR, 63).and(1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 1));

            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6).and(127);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13).and(127);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(127);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 27).and(127);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 34).and(127);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 41).and(127);
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(127);

            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 55).and(127);
            tmp.intoArray(output, 160 + i * stride);
            // The two-part rule repeats at each word boundary. 7 fields use 2 bits from the old
            // word and 5 from the new one. Later boundaries split 3+4, 4+3, 5+2 and 6+1 as the
            // boundary bit drifts by one per word.
            tmp = src.lanewise(VectorOperators.LSHR, 62).and(3);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(31).lanewise(VectorOperators.LSHL, 2));

            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5).and(127);
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(127);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 19).and(127);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26).and(127);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 33).and(127);
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(127);

            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 47).and(127);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 54).and(127);
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 61).and(7);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 3));

            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(127);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11).and(127);
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18).and(127);
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 25).and(127);
            tmp.intoArray(output, 992 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(127);

            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 39).and(127);
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 46).and(127);
            tmp.intoArray(output, 272 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 53).and(127);
            tmp.intoArray(output, 400 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60).and(15);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(7).lanewise(VectorOperators.LSHL, 4));

            tmp.intoArray(output, 528 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3).and(127);
            tmp.intoArray(output, 656 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10).and(127);
            tmp.intoArray(output, 784 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 17).and(127);
            tmp.intoArray(output, 912 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(127);

            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 31).and(127);
            tmp.intoArray(output, 208 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 38).and(127);
            tmp.intoArray(output, 336 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 45).and(127);
            tmp.intoArray(output, 464 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52).and(127);
            tmp.intoArray(output, 592 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 59).and(31);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 5));

            tmp.intoArray(output, 720 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(127);
            tmp.intoArray(output, 848 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9).and(127);
            tmp.intoArray(output, 976 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(127);

            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 23).and(127);
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(127);
            tmp.intoArray(output, 304 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 37).and(127);
            tmp.intoArray(output, 432 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44).and(127);
            tmp.intoArray(output, 560 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 51).and(127);
            tmp.intoArray(output, 688 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 58).and(63);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(1).lanewise(VectorOperators.LSHL, 6));

            tmp.intoArray(output, 816 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1).and(127);
            tmp.intoArray(output, 944 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(127);
            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15).and(127);
            tmp.intoArray(output, 240 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22).and(127);
            tmp.intoArray(output, 368 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 29).and(127);
            tmp.intoArray(output, 496 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36).and(127);
            tmp.intoArray(output, 624 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 43).and(127);
            tmp.intoArray(output, 752 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 50).and(127);
            tmp.intoArray(output, 880 + i * stride);
            // 7 words x 64 bits = 448 bits = 64 fields x 7 bits. The last field ends exactly at
            // bit 63 of word 6 and leaves no remainder.
            tmp = src.lanewise(VectorOperators.LSHR, 57).and(127);
            tmp.intoArray(output, 1008 + i * stride);
        }
    }

    /**
     * Unpacks 8-bit values.
     */
    public static void unpack8(long[] input, long[] output) {
        // Same lane count and pass layout as unpack7. input needs at least 128 longs (8 words x 16
        // lanes), and output needs at least 1024.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;
        LongVector src;
        LongVector tmp;
        // 64 is a multiple of 8, so each word holds exactly 8 whole fields and none straddle two
        // words. Word w supplies fields 8w..8w+7, and the row order matches unpack7.
        for (int i = 0; i < 16 / stride; i++) {
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(255);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(255);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(255);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(255);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(255);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(255);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(255);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            // src.and(0) is always zero, so this or leaves tmp as the top byte of the previous
            // word. Loading the next word before storing is harmless because tmp already holds
            // that byte.
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 896 + i * stride);
            // First field of word 1 is field 8, which goes to row 4 (offset 64).
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(255);

            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(255);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(255);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(255);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(255);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(255);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(255);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(255);

            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(255);
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(255);
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(255);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(255);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(255);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(255);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(255);

            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(255);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(255);
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(255);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(255);
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(255);
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(255);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 992 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(255);

            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(255);
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(255);
            tmp.intoArray(output, 272 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            tmp.intoArray(output, 400 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(255);
            tmp.intoArray(output, 528 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(255);
            tmp.intoArray(output, 656 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(255);
            tmp.intoArray(output, 784 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(255);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 912 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(255);

            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(255);
            tmp.intoArray(output, 208 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(255);
            tmp.intoArray(output, 336 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            tmp.intoArray(output, 464 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(255);
            tmp.intoArray(output, 592 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(255);
            tmp.intoArray(output, 720 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(255);
            tmp.intoArray(output, 848 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(255);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 976 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(255);

            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(255);
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(255);
            tmp.intoArray(output, 304 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            tmp.intoArray(output, 432 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(255);
            tmp.intoArray(output, 560 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(255);
            tmp.intoArray(output, 688 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(255);
            tmp.intoArray(output, 816 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(255);
            // Word 7, at offset 112, is the last packed word. It supplies fields 56..63, which
            // fill the remaining rows ending at offset 1008.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 944 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(255);

            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(255);
            tmp.intoArray(output, 240 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(255);
            tmp.intoArray(output, 368 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            tmp.intoArray(output, 496 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(255);
            tmp.intoArray(output, 624 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(255);
            tmp.intoArray(output, 752 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(255);
            tmp.intoArray(output, 880 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(255);

            tmp.intoArray(output, 1008 + i * stride);
        }
    }
}
