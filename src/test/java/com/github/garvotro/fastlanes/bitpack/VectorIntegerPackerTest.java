/*
 * Checks the 32-bit packer against a bit-by-bit model built in plain loops, for every width from 0
 * to 32 on the same 1024 seeded values. The unpack test requires each input's low width bits back.
 * The range test requires widths -1 and 33 to throw and leave the output untouched. Outputs start
 * filled with MARKER, so any write outside the expected region shows up as a mismatch.
 */
package com.github.garvotro.fastlanes.bitpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class VectorIntegerPackerTest {
    private static final int MARKER = 0x5A5A5A5A;
    private static final int[] P = {0, 2, 1, 3};

    /**
     * Seeding with 42 makes every run pack the same values, and the first three are overwritten
     * with extreme patterns so sign bits reach every width.
     */
    private static int[] values() {
        Random random = new Random(42);
        int[] input = new int[1024];
        for (int i = 0; i < input.length; i++) {
            input[i] = random.nextInt();
        }
        input[0] = Integer.MIN_VALUE;
        input[1] = Integer.MAX_VALUE;
        input[2] = -1;
        return input;
    }

    /**
     * Long arithmetic keeps width 32 valid: (1L << 32) - 1 casts to -1, whereas an int shift by 32
     * would wrap to a shift by 0 and give a mask of 0.
     */
    private static int mask(int width) {
        return (int) ((1L << width) - 1);
    }

    @Test
    void packWritesTheDocumentedLayout() {
        int[] input = values();
        for (int width = 0; width <= 32; width++) {
            int[] expected = new int[1024];
            Arrays.fill(expected, MARKER);
            // Only the first width * 32 words may be written and the rest must keep MARKER; at
            // width 0 nothing may change.
            Arrays.fill(expected, 0, width * 32, 0);
            for (int j = 0; j < 32; j++) {
                for (int k = 0; k < 32; k++) {
                    // Value k of lane j comes from block k % 8 of 128 and group P[k / 8] of 32
                    // inside it; for k = 9, P[1] = 2 gives index 128 + 64 + j.
                    int value = input[128 * (k % 8) + 32 * P[k / 8] + j];
                    for (int b = 0; b < width; b++) {
                        int position = k * width + b;
                        // Bit b of value k lands at position k * width + b of lane j's bit stream,
                        // stored in row position / 32 at stride 32; width 3, k = 10, b = 2 gives
                        // position 32, bit 0 of expected[32 + j].
                        expected[position / 32 * 32 + j] |= ((value >>> b) & 1) << (position % 32);
                    }
                }
            }
            int[] output = new int[1024];
            Arrays.fill(output, MARKER);
            VectorIntegerPacker.pack(input, width, output);
            assertArrayEquals(expected, output, "width " + width);
        }
    }

    @Test
    void unpackRestoresTheLowBitsOfEveryValue() {
        int[] input = values();
        for (int width = 0; width <= 32; width++) {
            int[] packed = new int[1024];
            VectorIntegerPacker.pack(input, width, packed);
            int[] output = new int[1024];
            Arrays.fill(output, MARKER);
            VectorIntegerPacker.unpack(packed, width, output);
            for (int i = 0; i < 1024; i++) {
                // Results are zero-extended, so a negative input returns only its low bits, and at
                // width 0 every MARKER must become zero.
                assertEquals(input[i] & mask(width), output[i], "width " + width + ", index " + i);
            }
        }
    }

    @Test
    void widthsOutsideTheRangeAreRejected() {
        int[] input = values();
        for (int width : new int[] {-1, 33}) {
            int[] output = new int[1024];
            Arrays.fill(output, MARKER);
            int[] before = output.clone();
            assertThrows(IllegalArgumentException.class, () -> VectorIntegerPacker.pack(input, width, output));
            assertArrayEquals(before, output);
            assertThrows(IllegalArgumentException.class, () -> VectorIntegerPacker.unpack(input, width, output));
            assertArrayEquals(before, output);
        }
    }
}
