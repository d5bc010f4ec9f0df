package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Unpacks bit-packed 64-bit words with SIMD; each call handles one block of 1024 values stored 23
 * bits apiece.
 */
public class VectorLongPacker {

    // Expands 23-bit packed values from the input array into the output array
    // using preferred-width vector lanes.
    public static void unpack23(long[] p_in, long[] arr) {
        // Number of long lanes in the preferred species, e.g. 256-bit vectors give 4 lanes and
        // 512-bit give 8.
        int const1 = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Splits the 16 interleaved lane columns into vector-sized chunks: 4 lanes gives 4
        // iterations. Lane counts are powers of two, so 16 divides evenly. A species wider than
        // 1024 bits would give 0 iterations and leave arr untouched.
        for (int i = 0; i < 16 / const1; i++) {
            LongVector vec2;
            // Packed word w of lane column c is at p_in[16*w + c], so word loads step by 16.
            LongVector vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, i * const1);
            // The first value sits in bits 0..22 of word 0; 0x7fffff keeps 23 bits.
            LongVector tmp = vec1.lanewise(VectorOperators.LSHR, 0x0L).and(0x7fffffL);
            tmp.intoArray(arr, 0 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x17L).and(0x7fffffL);
            tmp.intoArray(arr, 128 + i * const1);

            // Only 64 - 46 = 18 bits remain in word 0. The other 5 bits are the low bits of word
            // 1, shifted up by 18 and ORed in below. Every value that straddles two words follows
            // this pattern: the high-bit count plus the low-bit count always equals 23.
            tmp = vec1.lanewise(VectorOperators.LSHR, 0x2eL).and(0x3ffffL);
            // vec1 must be overwritten only after the leftover bits of the previous word have been
            // taken into tmp. Reordering these lines would mix bits from the wrong word.
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 16 + i * const1);
            vec2 = vec1.and(0x1fL).lanewise(VectorOperators.LSHL, 0x12L);
            tmp = tmp.or(vec2);
            // Decoded values are not stored in sequence. The k-th value of a lane goes to row
            // 8*(k%8) + o[k/8], with o = 0,4,2,6,1,5,3,7, at arr[16*row + c]. For example, k = 2
            // goes to row 16 (offset 256), and k = 8 goes to row 4 (offset 64).
            tmp.intoArray(arr, 256 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x5L).and(0x7fffffL);
            tmp.intoArray(arr, 384 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x1cL).and(0x7fffffL);
            tmp.intoArray(arr, 512 + i * const1);

            // Word 1 has 13 bits left above bit 51, and word 2 supplies the low 10 bits, shifted
            // up by 13.
            tmp = vec1.lanewise(VectorOperators.LSHR, 0x33L).and(0x1fffL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 32 + i * const1);
            vec2 = vec1.and(0x3ffL).lanewise(VectorOperators.LSHL, 0xdL);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 640 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0xaL).and(0x7fffffL);
            tmp.intoArray(arr, 768 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x21L).and(0x7fffffL);
            tmp.intoArray(arr, 896 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x38L).and(0xffL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 48 + i * const1);
            vec2 = vec1.and(0x7fffL).lanewise(VectorOperators.LSHL, 0x8L);
            tmp = tmp.or(vec2);
            // k = 8 starts the second group of eight values, which lands at row 4 rather than row
            // 8.
            tmp.intoArray(arr, 64 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0xfL).and(0x7fffffL);
            tmp.intoArray(arr, 192 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x26L).and(0x7fffffL);
            tmp.intoArray(arr, 320 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x3dL).and(0x7L);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 64 + i * const1);
            vec2 = vec1.and(0xfffffL).lanewise(VectorOperators.LSHL, 0x3L);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 448 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x14L).and(0x7fffffL);
            tmp.intoArray(arr, 576 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x2bL).and(0x1fffffL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 80 + i * const1);
            vec2 = vec1.and(0x3L).lanewise(VectorOperators.LSHL, 0x15L);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 704 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x2L).and(0x7fffffL);
            tmp.intoArray(arr, 832 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x19L).and(0x7fffffL);
            tmp.intoArray(arr, 960 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x30L).and(0xffffL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 96 + i * const1);
            vec2 = vec1.and(0x7fL).lanewise(VectorOperators.LSHL, 0x10L);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 32 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x7L).and(0x7fffffL);
            tmp.intoArray(arr, 160 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x1eL).and(0x7fffffL);
            tmp.intoArray(arr, 288 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x35L).and(0x7ffL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 112 + i * const1);
            vec2 = vec1.and(0xfffL).lanewise(VectorOperators.LSHL, 0xbL);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 416 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0xcL).and(0x7fffffL);
            tmp.intoArray(arr, 544 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x23L).and(0x7fffffL);
            tmp.intoArray(arr, 672 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x3aL).and(0x3fL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 128 + i * const1);
            vec2 = vec1.and(0x1ffffL).lanewise(VectorOperators.LSHL, 0x6L);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 800 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x11L).and(0x7fffffL);
            tmp.intoArray(arr, 928 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x28L).and(0x7fffffL);
            tmp.intoArray(arr, 96 + i * const1);

            // Only bit 63 of this word belongs to the value. The other 22 bits come from the next
            // word, shifted up by 1.
            tmp = vec1.lanewise(VectorOperators.LSHR, 0x3fL).and(0x1L);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 144 + i * const1);
            vec2 = vec1.and(0x3fffffL).lanewise(VectorOperators.LSHL, 0x1L);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 224 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x16L).and(0x7fffffL);
            tmp.intoArray(arr, 352 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x2dL).and(0x7ffffL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 160 + i * const1);
            vec2 = vec1.and(0xfL).lanewise(VectorOperators.LSHL, 0x13L);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 480 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x4L).and(0x7fffffL);
            tmp.intoArray(arr, 608 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x1bL).and(0x7fffffL);
            tmp.intoArray(arr, 736 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x32L).and(0x3fffL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 176 + i * const1);
            vec2 = vec1.and(0x1ffL).lanewise(VectorOperators.LSHL, 0xeL);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 864 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x9L).and(0x7fffffL);
            tmp.intoArray(arr, 992 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x20L).and(0x7fffffL);
            tmp.intoArray(arr, 16 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x37L).and(0x1ffL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 192 + i * const1);
            vec2 = vec1.and(0x3fffL).lanewise(VectorOperators.LSHL, 0x9L);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 144 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0xeL).and(0x7fffffL);
            tmp.intoArray(arr, 272 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x25L).and(0x7fffffL);
            tmp.intoArray(arr, 400 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x3cL).and(0xfL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 208 + i * const1);
            vec2 = vec1.and(0x7ffffL).lanewise(VectorOperators.LSHL, 0x4L);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 528 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x13L).and(0x7fffffL);
            tmp.intoArray(arr, 656 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x2aL).and(0x3fffffL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 224 + i * const1);
            // One low bit of the next word completes this value, sitting at bit 22 above the 22
            // bits taken from bit 42.
            vec2 = vec1.and(0x1L).lanewise(VectorOperators.LSHL, 0x16L);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 784 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x1L).and(0x7fffffL);
            tmp.intoArray(arr, 912 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x18L).and(0x7fffffL);
            tmp.intoArray(arr, 80 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x2fL).and(0x1ffffL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 240 + i * const1);
            vec2 = vec1.and(0x3fL).lanewise(VectorOperators.LSHL, 0x11L);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 208 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x6L).and(0x7fffffL);
            tmp.intoArray(arr, 336 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x1dL).and(0x7fffffL);
            tmp.intoArray(arr, 464 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x34L).and(0xfffL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 256 + i * const1);
            vec2 = vec1.and(0x7ffL).lanewise(VectorOperators.LSHL, 0xcL);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 592 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0xbL).and(0x7fffffL);
            tmp.intoArray(arr, 720 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x22L).and(0x7fffffL);
            tmp.intoArray(arr, 848 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x39L).and(0x7fL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 272 + i * const1);
            vec2 = vec1.and(0xffffL).lanewise(VectorOperators.LSHL, 0x7L);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 976 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x10L).and(0x7fffffL);
            tmp.intoArray(arr, 48 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x27L).and(0x7fffffL);
            tmp.intoArray(arr, 176 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x3eL).and(0x3L);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 288 + i * const1);
            vec2 = vec1.and(0x1fffffL).lanewise(VectorOperators.LSHL, 0x2L);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 304 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x15L).and(0x7fffffL);
            tmp.intoArray(arr, 432 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x2cL).and(0xfffffL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 304 + i * const1);
            vec2 = vec1.and(0x7L).lanewise(VectorOperators.LSHL, 0x14L);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 560 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x3L).and(0x7fffffL);
            tmp.intoArray(arr, 688 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x1aL).and(0x7fffffL);
            tmp.intoArray(arr, 816 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x31L).and(0x7fffL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 320 + i * const1);
            vec2 = vec1.and(0xffL).lanewise(VectorOperators.LSHL, 0xfL);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 944 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x8L).and(0x7fffffL);
            tmp.intoArray(arr, 112 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x1fL).and(0x7fffffL);
            tmp.intoArray(arr, 240 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x36L).and(0x3ffL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 336 + i * const1);
            vec2 = vec1.and(0x1fffL).lanewise(VectorOperators.LSHL, 0xaL);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 368 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0xdL).and(0x7fffffL);
            tmp.intoArray(arr, 496 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x24L).and(0x7fffffL);
            tmp.intoArray(arr, 624 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x3bL).and(0x1fL);
            vec1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, p_in, 352 + i * const1);
            vec2 = vec1.and(0x3ffffL).lanewise(VectorOperators.LSHL, 0x5L);
            tmp = tmp.or(vec2);
            tmp.intoArray(arr, 752 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x12L).and(0x7fffffL);
            tmp.intoArray(arr, 880 + i * const1);

            tmp = vec1.lanewise(VectorOperators.LSHR, 0x29L).and(0x7fffffL);
            // The 64th value ends exactly at bit 63 of word 22, because 64 values * 23 bits = 23
            // words * 64 bits. No bits carry past the block.
            tmp.intoArray(arr, 1008 + i * const1);

        }
    }

}
