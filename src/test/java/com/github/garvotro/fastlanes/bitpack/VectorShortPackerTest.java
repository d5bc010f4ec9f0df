/*
 * Checks the 16-bit packer against a bit-by-bit model, with 64 lanes of 16 values each, for every
 * width from 0 to 16 on the same 1024 seeded values. Unpack must return each value's low width
 * bits. Widths -1 and 17 must throw and leave the output as it was. MARKER fills reveal any write
 * outside the expected region.
 */
package com.github.garvotro.fastlanes.bitpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class VectorShortPackerTest {
    private static final short MARKER = (short) 0x5A5A;

    private static short[] values() {
        Random random = new Random(42);
        short[] input = new short[1024];
        for (int i = 0; i < input.length; i++) {
            input[i] = (short) random.nextInt();
        }
        input[0] = Short.MIN_VALUE;
        input[1] = Short.MAX_VALUE;
        input[2] = -1;
        return input;
    }

    // Row of value k in every lane: 0, 2, ..., 14, then 1, 3, ..., 15.
    private static int row(int k) {
        return k < 8 ? 2 * k : 2 * (k - 8) + 1;
    }

    @Test
    void packWritesTheDocumentedLayout() {
        short[] input = values();
        for (int width = 0; width <= 16; width++) {
            short[] expected = new short[1024];
            Arrays.fill(expected, MARKER);
            // Only the first width * 64 shorts may change, so none do at width 0.
            Arrays.fill(expected, 0, width * 64, (short) 0);
            for (int j = 0; j < 64; j++) {
                for (int k = 0; k < 16; k++) {
                    // The input is read as a grid of 16 rows by 64 lanes; for k = 9, row 3 gives
                    // input[192 + j].
                    int value = input[row(k) * 64 + j];
                    for (int b = 0; b < width; b++) {
                        int position = k * width + b;
                        // value holds the sign-extended short, but b stays below 16, so only the
                        // short's own bits are read; width 3, k = 6, b = 0 gives position 18, bit
                        // 2 of expected[64 + j].
                        expected[position / 16 * 64 + j] |= (short) (((value >>> b) & 1) << (position % 16));
                    }
                }
            }
            short[] output = new short[1024];
            Arrays.fill(output, MARKER);
            VectorShortPacker.pack(input, width, output);
            assertArrayEquals(expected, output, "width " + width);
        }
    }

    @Test
    void unpackRestoresTheLowBitsOfEveryValue() {
        short[] input = values();
        for (int width = 0; width <= 16; width++) {
            short[] packed = new short[1024];
            VectorShortPacker.pack(input, width, packed);
            short[] output = new short[1024];
            Arrays.fill(output, MARKER);
            VectorShortPacker.unpack(packed, width, output);
            for (int i = 0; i < 1024; i++) {
                // At width 16 the mask is 0xFFFF, and the cast back to short makes the expected
                // value equal the full input, negatives included.
                assertEquals((short) (input[i] & ((1 << width) - 1)), output[i], "width " + width + ", index " + i);
            }
        }
    }

    @Test
    void widthsOutsideTheRangeAreRejected() {
        short[] input = values();
        for (int width : new int[] {-1, 17}) {
            short[] output = new short[1024];
            Arrays.fill(output, MARKER);
            short[] before = output.clone();
            assertThrows(IllegalArgumentException.class, () -> VectorShortPacker.pack(input, width, output));
            // Rejection must come before any write, so the output still matches its earlier copy.
            assertArrayEquals(before, output);
            assertThrows(IllegalArgumentException.class, () -> VectorShortPacker.unpack(input, width, output));
            assertArrayEquals(before, output);
        }
    }
}
