/*
 * Checks the 64-bit packer against a bit-by-bit model, with 16 lanes of 64 values each, for every
 * width from 0 to 64. Unpack must return the low width bits of each value. Widths -1 and 65 must
 * throw and leave the output as it was. MARKER fills expose writes outside the region each width
 * should use.
 */
package com.github.garvotro.fastlanes.bitpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class VectorLongPackerTest {
    private static final long MARKER = 0x5A5A5A5A5A5A5A5AL;
    private static final int[] P = {0, 4, 2, 6, 1, 5, 3, 7};

    private static long[] values() {
        Random random = new Random(42);
        long[] input = new long[1024];
        for (int i = 0; i < input.length; i++) {
            input[i] = random.nextLong();
        }
        input[0] = Long.MIN_VALUE;
        input[1] = Long.MAX_VALUE;
        input[2] = -1;
        return input;
    }

    private static long mask(int width) {
        // Width 64 is special-cased because a long shift uses only the low six bits of its count:
        // 1L << 64 is 1, so the formula would yield a mask of 0.
        return width == 64 ? -1L : (1L << width) - 1;
    }

    @Test
    void packWritesTheDocumentedLayout() {
        long[] input = values();
        for (int width = 0; width <= 64; width++) {
            long[] expected = new long[1024];
            Arrays.fill(expected, MARKER);
            // Packed data fills exactly width * 16 words; everything after must keep MARKER, and
            // at width 0 nothing is written.
            Arrays.fill(expected, 0, width * 16, 0L);
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 64; k++) {
                    // P interleaves the eight groups of 16 inside each block of 128; for k = 17, k
                    // % 8 = 1 and P[2] = 2 give index 128 + 32 + j.
                    long value = input[128 * (k % 8) + 16 * P[k / 8] + j];
                    for (int b = 0; b < width; b++) {
                        int position = k * width + b;
                        // Row position / 64, at stride 16 across lanes, holds bit position % 64;
                        // width 5, k = 13, b = 1 gives position 66, bit 2 of expected[16 + j].
                        expected[position / 64 * 16 + j] |= ((value >>> b) & 1) << (position % 64);
                    }
                }
            }
            long[] output = new long[1024];
            Arrays.fill(output, MARKER);
            VectorLongPacker.pack(input, width, output);
            assertArrayEquals(expected, output, "width " + width);
        }
    }

    @Test
    void unpackRestoresTheLowBitsOfEveryValue() {
        long[] input = values();
        for (int width = 0; width <= 64; width++) {
            long[] packed = new long[1024];
            VectorLongPacker.pack(input, width, packed);
            long[] output = new long[1024];
            Arrays.fill(output, MARKER);
            VectorLongPacker.unpack(packed, width, output);
            for (int i = 0; i < 1024; i++) {
                assertEquals(input[i] & mask(width), output[i], "width " + width + ", index " + i);
            }
        }
    }

    @Test
    void widthsOutsideTheRangeAreRejected() {
        long[] input = values();
        for (int width : new int[] {-1, 65}) {
            long[] output = new long[1024];
            Arrays.fill(output, MARKER);
            long[] before = output.clone();
            assertThrows(IllegalArgumentException.class, () -> VectorLongPacker.pack(input, width, output));
            // A rejected width must fail before any write, so the output still equals the copy
            // taken before the call.
            assertArrayEquals(before, output);
            assertThrows(IllegalArgumentException.class, () -> VectorLongPacker.unpack(input, width, output));
            assertArrayEquals(before, output);
        }
    }
}
