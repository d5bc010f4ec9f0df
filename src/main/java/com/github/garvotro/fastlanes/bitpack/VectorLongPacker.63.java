package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Static kernels that expand one block of 1024 bit-packed values using the incubator Vector API,
 * so the jdk.incubator.vector module must be added at compile and run time. An input block holds
 * 16 interleaved lanes: word k of lane l sits at in[16*k + l], and one vector load covers several
 * adjacent lanes at once.
 */
public class VectorLongPacker {

    // Expands 1024 values of 11 bits, packed across 16 interleaved lanes in 176 words.
    public static void unpack11(long[] in, long[] out) {
        // This is the number of longs per preferred vector. A 256-bit vector gives 32*8/64 = 4, so
        // each pass handles lanes j*4 to j*4+3. in needs at least 176 words and out at least 1024,
        // or fromArray/intoArray throw IndexOutOfBoundsException on the last pass.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Every lane is covered only when stride divides 16. With a stride above 16 the quotient
        // is 0 and nothing is written. With a stride of 8 the loop runs twice.
        for (int j = 0; j < 16/stride; j++) {
            // The first word of each lane holds five whole 11-bit values, at shifts 0, 11, 22, 33
            // and 44.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, j*stride);
            LongVector tmp = src.lanewise(VectorOperators.LSHR, 0L).and(2047L);
            // The output is not in sequential order. The i-th value of a lane goes to
            // out[128*(i%8) + 16*r + lane], where r is i/8 with its three bits reversed
            // (0,4,2,6,1,5,3,7). For value 9, i%8 = 1 and i/8 = 1, which reverses to 4, so the
            // offset is 128 + 64 = 192, the store for shift 35.
            tmp.intoArray(out, 0 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11L).and(2047L);
            tmp.intoArray(out, 128 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22L).and(2047L);
            tmp.intoArray(out, 256 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 33L).and(2047L);
            tmp.intoArray(out, 384 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44L).and(2047L);
            tmp.intoArray(out, 512 + j*stride);
            // Only 9 bits (55..63) remain in this word. Mask 511 keeps them, and the other 2 bits
            // come from the low end of the next word.
            tmp = src.lanewise(VectorOperators.LSHR, 55L).and(511L);
            // src is replaced here, so the high part must already be in tmp. Loading the next word
            // before the shift above would lose those 9 bits.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 16+j*stride);
            // The 2 low bits of the next word move to bits 9..10, giving 9 + 2 = 11. Every later
            // word splits the same way. The carried-in width goes 2, 4, 6, 8, 10, then 1, 3, 5, 7,
            // 9, matching the masks 3 through 511.
            tmp = tmp.or(src.and(3L).lanewise(VectorOperators.LSHL, 9L));
            tmp.intoArray(out, 640 + j*stride);
            // Values in this word start after the 2 bits already consumed, so the shifts run 2,
            // 13, 24, and so on.
            tmp = src.lanewise(VectorOperators.LSHR, 2L).and(2047L);
            tmp.intoArray(out, 768 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13L).and(2047L);
            tmp.intoArray(out, 896 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24L).and(2047L);
            tmp.intoArray(out, 64 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 35L).and(2047L);
            tmp.intoArray(out, 192 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 46L).and(2047L);
            tmp.intoArray(out, 320 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 57L).and(127L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 32+j*stride);
            tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 7L));
            tmp.intoArray(out, 448 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4L).and(2047L);
            tmp.intoArray(out, 576 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15L).and(2047L);
            tmp.intoArray(out, 704 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26L).and(2047L);
            tmp.intoArray(out, 832 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 37L).and(2047L);
            tmp.intoArray(out, 960 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48L).and(2047L);
            tmp.intoArray(out, 32 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 59L).and(31L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 48+j*stride);
            tmp = tmp.or(src.and(63L).lanewise(VectorOperators.LSHL, 5L));
            tmp.intoArray(out, 160 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6L).and(2047L);
            tmp.intoArray(out, 288 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 17L).and(2047L);
            tmp.intoArray(out, 416 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28L).and(2047L);
            tmp.intoArray(out, 544 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 39L).and(2047L);
            tmp.intoArray(out, 672 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 50L).and(2047L);
            tmp.intoArray(out, 800 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 61L).and(7L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 64+j*stride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 3L));
            tmp.intoArray(out, 928 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L).and(2047L);
            tmp.intoArray(out, 96 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 19L).and(2047L);
            tmp.intoArray(out, 224 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30L).and(2047L);
            tmp.intoArray(out, 352 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 41L).and(2047L);
            tmp.intoArray(out, 480 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52L).and(2047L);
            tmp.intoArray(out, 608 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 63L).and(1L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 80+j*stride);
            tmp = tmp.or(src.and(1023L).lanewise(VectorOperators.LSHL, 1L));
            tmp.intoArray(out, 736 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10L).and(2047L);
            tmp.intoArray(out, 864 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 21L).and(2047L);
            tmp.intoArray(out, 992 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32L).and(2047L);
            tmp.intoArray(out, 16 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 43L).and(2047L);
            tmp.intoArray(out, 144 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 54L).and(1023L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 96+j*stride);
            tmp = tmp.or(src.and(1L).lanewise(VectorOperators.LSHL, 10L));
            tmp.intoArray(out, 272 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1L).and(2047L);
            tmp.intoArray(out, 400 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12L).and(2047L);
            tmp.intoArray(out, 528 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 23L).and(2047L);
            tmp.intoArray(out, 656 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 34L).and(2047L);
            tmp.intoArray(out, 784 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 45L).and(2047L);
            tmp.intoArray(out, 912 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 112+j*stride);
            tmp = tmp.or(src.and(7L).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(out, 80 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3L).and(2047L);
            tmp.intoArray(out, 208 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14L).and(2047L);
            tmp.intoArray(out, 336 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 25L).and(2047L);
            tmp.intoArray(out, 464 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36L).and(2047L);
            tmp.intoArray(out, 592 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 47L).and(2047L);
            tmp.intoArray(out, 720 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 58L).and(63L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 128+j*stride);
            tmp = tmp.or(src.and(31L).lanewise(VectorOperators.LSHL, 6L));
            tmp.intoArray(out, 848 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5L).and(2047L);
            tmp.intoArray(out, 976 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L).and(2047L);
            tmp.intoArray(out, 48 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 27L).and(2047L);
            tmp.intoArray(out, 176 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 38L).and(2047L);
            tmp.intoArray(out, 304 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 49L).and(2047L);
            tmp.intoArray(out, 432 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60L).and(15L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 144+j*stride);
            tmp = tmp.or(src.and(127L).lanewise(VectorOperators.LSHL, 4L));
            tmp.intoArray(out, 560 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7L).and(2047L);
            tmp.intoArray(out, 688 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18L).and(2047L);
            tmp.intoArray(out, 816 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 29L).and(2047L);
            tmp.intoArray(out, 944 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40L).and(2047L);
            tmp.intoArray(out, 112 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 51L).and(2047L);
            tmp.intoArray(out, 240 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 62L).and(3L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 160+j*stride);
            tmp = tmp.or(src.and(511L).lanewise(VectorOperators.LSHL, 2L));
            tmp.intoArray(out, 368 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9L).and(2047L);
            tmp.intoArray(out, 496 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20L).and(2047L);
            tmp.intoArray(out, 624 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 31L).and(2047L);
            tmp.intoArray(out, 752 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 42L).and(2047L);
            tmp.intoArray(out, 880 + j*stride);
            // The last value fills bits 53..63 exactly. 11 words * 64 bits = 704 = 64 values * 11
            // bits, so a lane has no spare bits.
            tmp = src.lanewise(VectorOperators.LSHR, 53L).and(2047L);
            tmp.intoArray(out, 1008 + j*stride);
        }
    }

    // Expands 1024 values of 12 bits, packed across 16 interleaved lanes in 192 words.
    public static void unpack12(long[] in, long[] out) {
        // This uses the same stride and lane grouping as unpack11. Here in needs at least 192
        // words and out at least 1024.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        for (int j = 0; j < 16/stride; j++) {
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, j*stride);
            LongVector tmp = src.lanewise(VectorOperators.LSHR, 0L).and(4095L);
            tmp.intoArray(out, 0 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12L).and(4095L);
            tmp.intoArray(out, 128 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24L).and(4095L);
            tmp.intoArray(out, 256 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36L).and(4095L);
            tmp.intoArray(out, 384 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48L).and(4095L);
            tmp.intoArray(out, 512 + j*stride);
            // Only 4 bits (60..63) remain in this word. The next word supplies 8 more, shifted
            // left by 4, giving 4 + 8 = 12.
            tmp = src.lanewise(VectorOperators.LSHR, 60L).and(15L);
            // src is replaced here, so the high part above must be extracted first.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 16+j*stride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 4L));
            tmp.intoArray(out, 640 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L).and(4095L);
            tmp.intoArray(out, 768 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20L).and(4095L);
            tmp.intoArray(out, 896 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4095L);
            tmp.intoArray(out, 64 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44L).and(4095L);
            tmp.intoArray(out, 192 + j*stride);
            // 8 bits remain here (56..63), and 4 low bits of the next word complete the value at
            // bits 8..11.
            tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 32+j*stride);
            tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(out, 320 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4L).and(4095L);
            tmp.intoArray(out, 448 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L).and(4095L);
            tmp.intoArray(out, 576 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28L).and(4095L);
            tmp.intoArray(out, 704 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40L).and(4095L);
            tmp.intoArray(out, 832 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52L).and(4095L);
            // The value at shift 52 ends exactly at bit 63. So every three words (192 bits) hold
            // 16 whole values, and this reloaded word starts a new value at shift 0. The same
            // boundary recurs every third word, at offsets 96 and 144.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 48+j*stride);
            tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 12L));
            tmp.intoArray(out, 960 + j*stride);
            // Because of the boundary above, this word repeats the first word's shifts (0, 12, 24,
            // ...). Only the output offsets differ.
            tmp = src.lanewise(VectorOperators.LSHR, 0L).and(4095L);
            // The output order is the same as in unpack11: value i goes to out[128*(i%8) + 16*r +
            // lane], with r being i/8 with its three bits reversed. Value 16 has i%8 = 0 and i/8 =
            // 2, which reverses to 2, so the offset is 32.
            tmp.intoArray(out, 32 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12L).and(4095L);
            tmp.intoArray(out, 160 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24L).and(4095L);
            tmp.intoArray(out, 288 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36L).and(4095L);
            tmp.intoArray(out, 416 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48L).and(4095L);
            tmp.intoArray(out, 544 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60L).and(15L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 64+j*stride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 4L));
            tmp.intoArray(out, 672 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L).and(4095L);
            tmp.intoArray(out, 800 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20L).and(4095L);
            tmp.intoArray(out, 928 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4095L);
            tmp.intoArray(out, 96 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44L).and(4095L);
            tmp.intoArray(out, 224 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 80+j*stride);
            tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(out, 352 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4L).and(4095L);
            tmp.intoArray(out, 480 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L).and(4095L);
            tmp.intoArray(out, 608 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28L).and(4095L);
            tmp.intoArray(out, 736 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40L).and(4095L);
            tmp.intoArray(out, 864 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52L).and(4095L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 96+j*stride);
            tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 12L));
            tmp.intoArray(out, 992 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0L).and(4095L);
            tmp.intoArray(out, 16 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12L).and(4095L);
            tmp.intoArray(out, 144 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24L).and(4095L);
            tmp.intoArray(out, 272 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36L).and(4095L);
            tmp.intoArray(out, 400 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48L).and(4095L);
            tmp.intoArray(out, 528 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60L).and(15L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 112+j*stride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 4L));
            tmp.intoArray(out, 656 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L).and(4095L);
            tmp.intoArray(out, 784 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20L).and(4095L);
            tmp.intoArray(out, 912 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4095L);
            tmp.intoArray(out, 80 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44L).and(4095L);
            tmp.intoArray(out, 208 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 128+j*stride);
            tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(out, 336 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4L).and(4095L);
            tmp.intoArray(out, 464 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L).and(4095L);
            tmp.intoArray(out, 592 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28L).and(4095L);
            tmp.intoArray(out, 720 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40L).and(4095L);
            tmp.intoArray(out, 848 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52L).and(4095L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 144+j*stride);
            tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 12L));
            tmp.intoArray(out, 976 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0L).and(4095L);
            tmp.intoArray(out, 48 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12L).and(4095L);
            tmp.intoArray(out, 176 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24L).and(4095L);
            tmp.intoArray(out, 304 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36L).and(4095L);
            tmp.intoArray(out, 432 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48L).and(4095L);
            tmp.intoArray(out, 560 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60L).and(15L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 160+j*stride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 4L));
            tmp.intoArray(out, 688 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8L).and(4095L);
            tmp.intoArray(out, 816 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20L).and(4095L);
            tmp.intoArray(out, 944 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4095L);
            tmp.intoArray(out, 112 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44L).and(4095L);
            tmp.intoArray(out, 240 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED,in, 176+j*stride);
            tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(out, 368 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4L).and(4095L);
            tmp.intoArray(out, 496 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16L).and(4095L);
            tmp.intoArray(out, 624 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28L).and(4095L);
            tmp.intoArray(out, 752 + j*stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40L).and(4095L);
            tmp.intoArray(out, 880 + j*stride);
            // The last value fills bits 52..63. 12 words * 64 bits = 768 = 64 values * 12 bits, so
            // nothing is left over in a lane.
            tmp = src.lanewise(VectorOperators.LSHR, 52L).and(4095L);
            tmp.intoArray(out, 1008 + j*stride);
        }
    }

}
