package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Static unpackers that each fill 1024 output longs as 64 runs of 16. Value run r is the r-th
 * field, counting up from bit 0 across the 64-bit words. It lands at base 128 * (r % 8) + 16 * p[r
 * / 8], where p is 0, 4, 2, 6, 1, 5, 3, 7. Position k in a run comes from input long k of its word
 * group. Every output index from 0 to 1023 is written exactly once.
 */
public class VectorLongPacker {

    // Expands 16 packed longs into 1024 1-bit values, written to output in interleaved order.
    public static void unpack1(long[] input, long[] output) {
        // Number of longs per preferred vector, chosen at run time. For example, 256-bit hardware
        // gives 32 bytes * 8 / 64 = 4.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Walks the 16 input longs stride lanes at a time. With stride 4 this runs 4 times, and i
        // * stride is 0, 4, 8, 12. The 16 lanes are fully covered only when stride divides 16.
        for (int i = 0; i < 16 / stride; i++) {
            // input needs at least 16 longs and output at least 1024. Otherwise fromArray or
            // intoArray throws IndexOutOfBoundsException, possibly after part of output has
            // already been written.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
            LongVector tmp;
            // A logical shift followed by the mask keeps one bit, so each output is 0 or 1 even
            // when the sign bit is set. Shifts step one bit at a time but stores jump between
            // runs: bit 9 of input[5] goes to 192 + 5 = 197.
            tmp = src.lanewise(LSHR, 0L).and(1L);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(LSHR, 1L).and(1L);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(LSHR, 2L).and(1L);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(LSHR, 3L).and(1L);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(LSHR, 4L).and(1L);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(LSHR, 5L).and(1L);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(LSHR, 6L).and(1L);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(LSHR, 7L).and(1L);
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(LSHR, 8L).and(1L);
            // From bit 8 on, the base moves to another group of 16 inside each block of 128,
            // following the 0, 4, 2, 6, 1, 5, 3, 7 order. Bits 8, 16 and 24 start at 64, 32 and
            // 96.
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(LSHR, 9L).and(1L);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(LSHR, 10L).and(1L);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(LSHR, 11L).and(1L);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(LSHR, 12L).and(1L);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(LSHR, 13L).and(1L);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(LSHR, 14L).and(1L);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(LSHR, 15L).and(1L);
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(LSHR, 16L).and(1L);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(LSHR, 17L).and(1L);
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(LSHR, 18L).and(1L);
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(LSHR, 19L).and(1L);
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(LSHR, 20L).and(1L);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(LSHR, 21L).and(1L);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(LSHR, 22L).and(1L);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(LSHR, 23L).and(1L);
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(LSHR, 24L).and(1L);
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(LSHR, 25L).and(1L);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(LSHR, 26L).and(1L);
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(LSHR, 27L).and(1L);
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(LSHR, 28L).and(1L);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(LSHR, 29L).and(1L);
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(LSHR, 30L).and(1L);
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(LSHR, 31L).and(1L);
            tmp.intoArray(output, 992 + i * stride);
            tmp = src.lanewise(LSHR, 32L).and(1L);
            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(LSHR, 33L).and(1L);
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(LSHR, 34L).and(1L);
            tmp.intoArray(output, 272 + i * stride);
            tmp = src.lanewise(LSHR, 35L).and(1L);
            tmp.intoArray(output, 400 + i * stride);
            tmp = src.lanewise(LSHR, 36L).and(1L);
            tmp.intoArray(output, 528 + i * stride);
            tmp = src.lanewise(LSHR, 37L).and(1L);
            tmp.intoArray(output, 656 + i * stride);
            tmp = src.lanewise(LSHR, 38L).and(1L);
            tmp.intoArray(output, 784 + i * stride);
            tmp = src.lanewise(LSHR, 39L).and(1L);
            tmp.intoArray(output, 912 + i * stride);
            tmp = src.lanewise(LSHR, 40L).and(1L);
            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(LSHR, 41L).and(1L);
            tmp.intoArray(output, 208 + i * stride);
            tmp = src.lanewise(LSHR, 42L).and(1L);
            tmp.intoArray(output, 336 + i * stride);
            tmp = src.lanewise(LSHR, 43L).and(1L);
            tmp.intoArray(output, 464 + i * stride);
            tmp = src.lanewise(LSHR, 44L).and(1L);
            tmp.intoArray(output, 592 + i * stride);
            tmp = src.lanewise(LSHR, 45L).and(1L);
            tmp.intoArray(output, 720 + i * stride);
            tmp = src.lanewise(LSHR, 46L).and(1L);
            tmp.intoArray(output, 848 + i * stride);
            tmp = src.lanewise(LSHR, 47L).and(1L);
            tmp.intoArray(output, 976 + i * stride);
            tmp = src.lanewise(LSHR, 48L).and(1L);
            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(LSHR, 49L).and(1L);
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(LSHR, 50L).and(1L);
            tmp.intoArray(output, 304 + i * stride);
            tmp = src.lanewise(LSHR, 51L).and(1L);
            tmp.intoArray(output, 432 + i * stride);
            tmp = src.lanewise(LSHR, 52L).and(1L);
            tmp.intoArray(output, 560 + i * stride);
            tmp = src.lanewise(LSHR, 53L).and(1L);
            tmp.intoArray(output, 688 + i * stride);
            tmp = src.lanewise(LSHR, 54L).and(1L);
            tmp.intoArray(output, 816 + i * stride);
            tmp = src.lanewise(LSHR, 55L).and(1L);
            tmp.intoArray(output, 944 + i * stride);
            tmp = src.lanewise(LSHR, 56L).and(1L);
            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(LSHR, 57L).and(1L);
            tmp.intoArray(output, 240 + i * stride);
            tmp = src.lanewise(LSHR, 58L).and(1L);
            tmp.intoArray(output, 368 + i * stride);
            tmp = src.lanewise(LSHR, 59L).and(1L);
            tmp.intoArray(output, 496 + i * stride);
            tmp = src.lanewise(LSHR, 60L).and(1L);
            tmp.intoArray(output, 624 + i * stride);
            tmp = src.lanewise(LSHR, 61L).and(1L);
            tmp.intoArray(output, 752 + i * stride);
            tmp = src.lanewise(LSHR, 62L).and(1L);
            tmp.intoArray(output, 880 + i * stride);
            tmp = src.lanewise(LSHR, 63L).and(1L);
            tmp.intoArray(output, 1008 + i * stride);
        }
    }

    // Expands 32 packed longs into 1024 2-bit values, written to output in interleaved order.
    public static void unpack2(long[] input, long[] output) {
        // Same lane count as in unpack1, e.g. 4 on 256-bit hardware. Each pass handles stride
        // lanes of both word groups.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        for (int i = 0; i < 16 / stride; i++) {
            // Longs 0 to 15 supply value runs 0 to 31. The second load below reads longs 16 to 31
            // for runs 32 to 63, so input needs at least 32 longs and output at least 1024.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
            LongVector tmp;
            // Mask 3 keeps two bits, so values range from 0 to 3. Each shift of 2 advances one
            // run.
            tmp = src.lanewise(LSHR, 0L).and(3L);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(LSHR, 2L).and(3L);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(LSHR, 4L).and(3L);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(LSHR, 6L).and(3L);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(LSHR, 8L).and(3L);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(LSHR, 10L).and(3L);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(LSHR, 12L).and(3L);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(LSHR, 14L).and(3L);
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(LSHR, 16L).and(3L);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(LSHR, 18L).and(3L);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(LSHR, 20L).and(3L);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(LSHR, 22L).and(3L);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(LSHR, 24L).and(3L);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(LSHR, 26L).and(3L);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(LSHR, 28L).and(3L);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(LSHR, 30L).and(3L);
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(LSHR, 32L).and(3L);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(LSHR, 34L).and(3L);
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(LSHR, 36L).and(3L);
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(LSHR, 38L).and(3L);
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(LSHR, 40L).and(3L);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(LSHR, 42L).and(3L);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(LSHR, 44L).and(3L);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(LSHR, 46L).and(3L);
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(LSHR, 48L).and(3L);
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(LSHR, 50L).and(3L);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(LSHR, 52L).and(3L);
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(LSHR, 54L).and(3L);
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(LSHR, 56L).and(3L);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(LSHR, 58L).and(3L);
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(LSHR, 60L).and(3L);
            tmp.intoArray(output, 864 + i * stride);
            // This is the last field of the first word. Shift 62 plus width 2 is exactly 64, so
            // the value ends on the word boundary.
            tmp = src.lanewise(LSHR, 62L).and(3L);
            // src is reassigned only after tmp has taken its shift-62 field from the first word.
            // Loading earlier would read that field from the second word.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            // src.and(0L) is zero, so this OR leaves tmp as the shift-62 field alone. With width
            // 2, no bits of that value come from the next word.
            tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 2L));
            tmp.intoArray(output, 992 + i * stride);
            // The second word group restarts at shift 0 and fills the odd group bases 16, 80, 48
            // and 112 in each block of 128. For example, bits 16 and 17 of input[19] (lane 3) go
            // to 80 + 3 = 83.
            tmp = src.lanewise(LSHR, 0L).and(3L);
            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(LSHR, 2L).and(3L);
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(LSHR, 4L).and(3L);
            tmp.intoArray(output, 272 + i * stride);
            tmp = src.lanewise(LSHR, 6L).and(3L);
            tmp.intoArray(output, 400 + i * stride);
            tmp = src.lanewise(LSHR, 8L).and(3L);
            tmp.intoArray(output, 528 + i * stride);
            tmp = src.lanewise(LSHR, 10L).and(3L);
            tmp.intoArray(output, 656 + i * stride);
            tmp = src.lanewise(LSHR, 12L).and(3L);
            tmp.intoArray(output, 784 + i * stride);
            tmp = src.lanewise(LSHR, 14L).and(3L);
            tmp.intoArray(output, 912 + i * stride);
            tmp = src.lanewise(LSHR, 16L).and(3L);
            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(LSHR, 18L).and(3L);
            tmp.intoArray(output, 208 + i * stride);
            tmp = src.lanewise(LSHR, 20L).and(3L);
            tmp.intoArray(output, 336 + i * stride);
            tmp = src.lanewise(LSHR, 22L).and(3L);
            tmp.intoArray(output, 464 + i * stride);
            tmp = src.lanewise(LSHR, 24L).and(3L);
            tmp.intoArray(output, 592 + i * stride);
            tmp = src.lanewise(LSHR, 26L).and(3L);
            tmp.intoArray(output, 720 + i * stride);
            tmp = src.lanewise(LSHR, 28L).and(3L);
            tmp.intoArray(output, 848 + i * stride);
            tmp = src.lanewise(LSHR, 30L).and(3L);
            tmp.intoArray(output, 976 + i * stride);
            tmp = src.lanewise(LSHR, 32L).and(3L);
            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(LSHR, 34L).and(3L);
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(LSHR, 36L).and(3L);
            tmp.intoArray(output, 304 + i * stride);
            tmp = src.lanewise(LSHR, 38L).and(3L);
            tmp.intoArray(output, 432 + i * stride);
            tmp = src.lanewise(LSHR, 40L).and(3L);
            tmp.intoArray(output, 560 + i * stride);
            tmp = src.lanewise(LSHR, 42L).and(3L);
            tmp.intoArray(output, 688 + i * stride);
            tmp = src.lanewise(LSHR, 44L).and(3L);
            tmp.intoArray(output, 816 + i * stride);
            tmp = src.lanewise(LSHR, 46L).and(3L);
            tmp.intoArray(output, 944 + i * stride);
            tmp = src.lanewise(LSHR, 48L).and(3L);
            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(LSHR, 50L).and(3L);
            tmp.intoArray(output, 240 + i * stride);
            tmp = src.lanewise(LSHR, 52L).and(3L);
            tmp.intoArray(output, 368 + i * stride);
            tmp = src.lanewise(LSHR, 54L).and(3L);
            tmp.intoArray(output, 496 + i * stride);
            tmp = src.lanewise(LSHR, 56L).and(3L);
            tmp.intoArray(output, 624 + i * stride);
            tmp = src.lanewise(LSHR, 58L).and(3L);
            tmp.intoArray(output, 752 + i * stride);
            tmp = src.lanewise(LSHR, 60L).and(3L);
            tmp.intoArray(output, 880 + i * stride);
            tmp = src.lanewise(LSHR, 62L).and(3L);
            tmp.intoArray(output, 1008 + i * stride);
        }
    }
}
