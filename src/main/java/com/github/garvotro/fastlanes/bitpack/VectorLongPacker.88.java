package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-unpacking routines built on the incubating Vector API, so the jdk.incubator.vector module
 * must be added when compiling and when running.
 */
public class VectorLongPacker {

    /*
     * Unpacks 1024 values of 40 bits each, stored in 640 longs of input, into the
     * first 1024 longs of output, in the interleaved (transposed) lane order.
     */
    public static void unpack40(long[] input, long[] output) {
        // The input holds 16 interleaved columns: word w of column j is input[16 * w + j]. Each
        // column packs 64 values into 40 words, 8 values per 5 words (8 * 40 = 5 * 64 = 320 bits).
        // Arrays shorter than 640 or 1024 make fromArray or intoArray throw
        // IndexOutOfBoundsException, possibly after part of the output has been written.
        final int stride = 64;
        // Number of long lanes per vector: 256-bit vectors give 4 and 512-bit vectors give 8. It
        // must not exceed 16, since with more lanes 16 / vStride is 0 and nothing is unpacked.
        final int vStride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / stride;

        // Each pass handles columns i * vStride up to i * vStride + vStride - 1. Columns never
        // mix, so the passes are independent. With 4 lanes this runs 4 times.
        for (int i = 0; i < 16 / vStride; ++i) {
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * vStride);
            // Value 0 of a column is bits 0-39 of word 0, and 1099511627775 is 2^40 - 1. LSHR is a
            // logical shift, so no sign bits come in, and the mask drops the bits above the value.
            LongVector tmp = src.lanewise(VectorOperators.LSHR, 0L).and(1099511627775L);
            tmp.intoArray(output, 0 + i * vStride);
            // The top 24 bits of word 0 (16777215 = 2^24 - 1) must be taken before src is replaced
            // by word 1.
            tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * vStride);
            // This completes value 1. Its low 24 bits came from word 0, and the next 16 come from
            // word 1 shifted up by 24, giving 24 + 16 = 40 bits.
            tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 24L));
            // Value k of a column goes to output row (k % 8) * 8 + P[k / 8], where P = 0, 4, 2, 6,
            // 1, 5, 3, 7, and row r starts at 16 * r. For example, value 1 lands in row 8 at
            // offset 128, and value 8 lands in row 4 at offset 64.
            tmp.intoArray(output, 128 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L).and(1099511627775L);
            tmp.intoArray(output, 256 + i * vStride);
            // Value 3 straddles words 1 and 2: 8 bits come from bits 56-63 here, and 32 more come
            // from word 2 shifted up by 8.
            tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * vStride);
            tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(output, 384 + i * vStride);
            // Value 4 takes the top 32 bits of word 2 plus the low 8 bits of word 3 shifted up by
            // 32.
            tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * vStride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 32L));
            tmp.intoArray(output, 512 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L).and(1099511627775L);
            tmp.intoArray(output, 640 + i * vStride);
            // Value 6 takes the top 16 bits of word 3 plus the low 24 bits of word 4 shifted up by
            // 16.
            tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * vStride);
            tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 16L));
            tmp.intoArray(output, 768 + i * vStride);
            // Value 7 is the top 40 bits of word 4 and ends exactly on the word boundary. Every
            // group of 5 words therefore starts aligned at bit 0.
            tmp = src.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * vStride);
            // The zero mask makes this or add nothing. The load before it is still needed because
            // word 5 starts value 8 at bit 0.
            tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 40L));
            tmp.intoArray(output, 896 + i * vStride);
            // From here the same 5-word pattern repeats 7 more times. Only the input offsets (80
            // more each round) and the output rows change.
            tmp = src.lanewise(VectorOperators.LSHR, 0L).and(1099511627775L);
            tmp.intoArray(output, 64 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * vStride);
            tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 24L));
            tmp.intoArray(output, 192 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L).and(1099511627775L);
            tmp.intoArray(output, 320 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * vStride);
            tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(output, 448 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * vStride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 32L));
            tmp.intoArray(output, 576 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L).and(1099511627775L);
            tmp.intoArray(output, 704 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * vStride);
            tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 16L));
            tmp.intoArray(output, 832 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * vStride);
            tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 40L));
            tmp.intoArray(output, 960 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 0L).and(1099511627775L);
            tmp.intoArray(output, 32 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * vStride);
            tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 24L));
            tmp.intoArray(output, 160 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L).and(1099511627775L);
            tmp.intoArray(output, 288 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * vStride);
            tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(output, 416 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * vStride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 32L));
            tmp.intoArray(output, 544 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L).and(1099511627775L);
            tmp.intoArray(output, 672 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * vStride);
            tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 16L));
            tmp.intoArray(output, 800 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * vStride);
            tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 40L));
            tmp.intoArray(output, 928 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 0L).and(1099511627775L);
            tmp.intoArray(output, 96 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * vStride);
            tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 24L));
            tmp.intoArray(output, 224 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L).and(1099511627775L);
            tmp.intoArray(output, 352 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * vStride);
            tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(output, 480 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * vStride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 32L));
            tmp.intoArray(output, 608 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L).and(1099511627775L);
            tmp.intoArray(output, 736 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * vStride);
            tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 16L));
            tmp.intoArray(output, 864 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * vStride);
            tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 40L));
            tmp.intoArray(output, 992 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 0L).and(1099511627775L);
            tmp.intoArray(output, 16 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * vStride);
            tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 24L));
            tmp.intoArray(output, 144 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L).and(1099511627775L);
            tmp.intoArray(output, 272 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * vStride);
            tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(output, 400 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * vStride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 32L));
            tmp.intoArray(output, 528 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L).and(1099511627775L);
            tmp.intoArray(output, 656 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * vStride);
            tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 16L));
            tmp.intoArray(output, 784 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * vStride);
            tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 40L));
            tmp.intoArray(output, 912 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 0L).and(1099511627775L);
            tmp.intoArray(output, 80 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * vStride);
            tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 24L));
            tmp.intoArray(output, 208 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L).and(1099511627775L);
            tmp.intoArray(output, 336 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * vStride);
            tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(output, 464 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * vStride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 32L));
            tmp.intoArray(output, 592 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L).and(1099511627775L);
            tmp.intoArray(output, 720 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * vStride);
            tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 16L));
            tmp.intoArray(output, 848 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * vStride);
            tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 40L));
            tmp.intoArray(output, 976 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 0L).and(1099511627775L);
            tmp.intoArray(output, 48 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * vStride);
            tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 24L));
            tmp.intoArray(output, 176 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L).and(1099511627775L);
            tmp.intoArray(output, 304 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * vStride);
            tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(output, 432 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * vStride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 32L));
            tmp.intoArray(output, 560 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L).and(1099511627775L);
            tmp.intoArray(output, 688 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * vStride);
            tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 16L));
            tmp.intoArray(output, 816 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * vStride);
            tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 40L));
            tmp.intoArray(output, 944 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 0L).and(1099511627775L);
            tmp.intoArray(output, 112 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * vStride);
            tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 24L));
            tmp.intoArray(output, 240 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L).and(1099511627775L);
            tmp.intoArray(output, 368 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * vStride);
            tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(output, 496 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * vStride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 32L));
            tmp.intoArray(output, 624 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L).and(1099511627775L);
            tmp.intoArray(output, 752 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * vStride);
            tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 16L));
            tmp.intoArray(output, 880 + i * vStride);
            tmp = src.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L);
            // Value 63 of each column goes to row 63. No further word is loaded, so reads stop at
            // input index 639.
            tmp.intoArray(output, 1008 + i * vStride);

        }
    }

}
