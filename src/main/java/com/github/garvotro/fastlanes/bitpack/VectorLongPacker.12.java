package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit packing of 1024 long values into 64-bit words, with one vector lane per column. It uses the
 * incubating Vector API, which must be enabled with --add-modules jdk.incubator.vector.
 */
public class VectorLongPacker {

    // Packs 15-bit values from an input long array into an output long array using vector operations.
    public static void pack15(long[] input, long[] output) {
        // This is the number of long lanes in the preferred vector; for example, 256-bit vectors
        // give 256 / 64 = 4. The loop below assumes this number divides 16. For lane counts of 1,
        // 2, 4 and 8, the 16 / stride iterations cover lanes 0 to 15 of every 16-long row exactly
        // once.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

        // Input must hold at least 1024 longs and output at least 240 (15 words times 16 lanes).
        // Shorter arrays make fromArray or intoArray throw IndexOutOfBoundsException, possibly
        // after earlier words have already been written. Only output[0..239] is written. Each lane
        // packs 64 values, input[base + lane] for the 64 row bases read below, into 15 words
        // stored at output[16 * w + lane]; this fits because 64 * 15 = 960 bits = 15 * 64.
        for (int i = 0; i < 16 / stride; i++) {
            // Rows are read in a fixed interleaved order, not sequentially. Bases step by 128
            // within a group of eight, and the groups start at 0, 64, 32, 96, 16, 80, 48, 112. An
            // unpacker must walk the rows in this same order to get the values back in place.
            var src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // Masking keeps only the low 15 bits, so a larger or negative input is truncated
            // rather than spilling into its neighbours' bit fields. The right shifts that carry
            // bits into the next word also rely on the value already being masked.
            src = src.and(0x7FFFL);
            var tmp = src;
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 45L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and(0x7FFFL);
            // At shift 60 only the low 4 bits of this value fit. The upper 11 bits fall off the
            // left end and are carried into the next word.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60L));
            tmp.intoArray(output, 0 + i * stride);
            // This starts the next word with the 11 bits that did not fit, so the following value
            // goes in at shift 11 (4 + 11 = 15).
            tmp = src.lanewise(VectorOperators.LSHR, 4L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 41L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56L));
            tmp.intoArray(output, 16 + i * stride);
            // Every carry shift equals the number of bits the previous value placed in the word
            // just stored, and the next left shift is 15 minus that. Here 8 bits went in at shift
            // 56, so 7 remain and the next value starts at 7.
            tmp = src.lanewise(VectorOperators.LSHR, 8L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 37L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52L));
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 33L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and(0x7FFFL);
            // Shift 63 keeps a single bit of this value. The other 14 bits start the next word via
            // the right shift by 1.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 63L));
            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 59L));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 55L));
            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 51L));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 47L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62L));
            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 43L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58L));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 39L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54L));
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 35L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50L));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 61L));
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 57L));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 53L));
            tmp.intoArray(output, 208 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34L));
            // This value lands in bits 49 to 63, exactly filling the fifteenth word (49 + 15 =
            // 64). No bits carry beyond the word stored at offset 224.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
            src = src.and(0x7FFFL);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 49L));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15L);}
    }
}
