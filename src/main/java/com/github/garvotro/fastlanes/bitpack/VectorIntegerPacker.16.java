package com.github.garvotro.fastlanes.bitpack;

import java.util.Arrays;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Each bit width is a fully unrolled copy of the same pattern with different shifts, masks and
 * offsets, so duplicate-code warnings are silenced for the whole class.
 */
@SuppressWarnings("Duplicates")
public class VectorIntegerPacker {

    /**
     * Specialized loop unrolling optimized for vector.
     */
    public static void pack32(int[] input, int[] output) {
        // SPECIES_WIDTH is the number of int lanes in the preferred vector; 256-bit vectors, for
        // example, give 8 lanes and 4 loop passes. Each pass covers lanes i * SPECIES_WIDTH to i *
        // SPECIES_WIDTH + SPECIES_WIDTH - 1 of every 32-int row, so the lane count must divide 32,
        // and above 32 lanes the loop body never runs. Both arrays need at least 1024 ints, or
        // fromArray/intoArray throw IndexOutOfBoundsException.
        int SPECIES_WIDTH = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / SPECIES_WIDTH; ++i) {
            // Output word group k (ints 32k to 32k + 31) is a copy of the input row at offset 128
            // * (k % 8) + 32 * g, with g = 0, 2, 1, 3 for k / 8 = 0..3. This is the same row order
            // the unpack methods use for field k; for example, output 256 (k = 8) comes from input
            // 64. No shifting or masking is needed, since a 32-bit field fills a whole word.
            IntVector res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * SPECIES_WIDTH);
            res.intoArray(output, 0 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * SPECIES_WIDTH);
            res.intoArray(output, 32 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * SPECIES_WIDTH);
            res.intoArray(output, 64 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * SPECIES_WIDTH);
            res.intoArray(output, 96 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * SPECIES_WIDTH);
            res.intoArray(output, 128 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * SPECIES_WIDTH);
            res.intoArray(output, 160 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * SPECIES_WIDTH);
            res.intoArray(output, 192 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * SPECIES_WIDTH);
            res.intoArray(output, 224 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * SPECIES_WIDTH);
            res.intoArray(output, 256 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * SPECIES_WIDTH);
            res.intoArray(output, 288 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * SPECIES_WIDTH);
            res.intoArray(output, 320 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * SPECIES_WIDTH);
            res.intoArray(output, 352 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * SPECIES_WIDTH);
            res.intoArray(output, 384 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * SPECIES_WIDTH);
            res.intoArray(output, 416 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * SPECIES_WIDTH);
            res.intoArray(output, 448 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * SPECIES_WIDTH);
            res.intoArray(output, 480 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * SPECIES_WIDTH);
            res.intoArray(output, 512 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * SPECIES_WIDTH);
            res.intoArray(output, 544 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * SPECIES_WIDTH);
            res.intoArray(output, 576 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * SPECIES_WIDTH);
            res.intoArray(output, 608 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * SPECIES_WIDTH);
            res.intoArray(output, 640 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * SPECIES_WIDTH);
            res.intoArray(output, 672 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * SPECIES_WIDTH);
            res.intoArray(output, 704 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * SPECIES_WIDTH);
            res.intoArray(output, 736 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * SPECIES_WIDTH);
            res.intoArray(output, 768 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * SPECIES_WIDTH);
            res.intoArray(output, 800 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * SPECIES_WIDTH);
            res.intoArray(output, 832 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * SPECIES_WIDTH);
            res.intoArray(output, 864 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * SPECIES_WIDTH);
            res.intoArray(output, 896 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * SPECIES_WIDTH);
            res.intoArray(output, 928 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * SPECIES_WIDTH);
            res.intoArray(output, 960 + i * SPECIES_WIDTH);
            res = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * SPECIES_WIDTH);
            res.intoArray(output, 992 + i * SPECIES_WIDTH);
        }
    }

    /**
     * Dispatcher method of the pack family of functions.
     */
    public static void pack(int[] input, int bitWidth, int[] output) {
        // bitWidth must be 0 to 32; any other value throws before output is touched. On the unpack
        // side, width b reads 32 * b packed ints, e.g. 96 for width 3.
        switch (bitWidth) {
            case 0:
                pack0(input, output);
                break;
            case 1:
                pack1(input, output);
                break;
            case 2:
                pack2(input, output);
                break;
            case 3:
                pack3(input, output);
                break;
            case 4:
                pack4(input, output);
                break;
            case 5:
                pack5(input, output);
                break;
            case 6:
                pack6(input, output);
                break;
            case 7:
                pack7(input, output);
                break;
            case 8:
                pack8(input, output);
                break;
            case 9:
                pack9(input, output);
                break;
            case 10:
                pack10(input, output);
                break;
            case 11:
                pack11(input, output);
                break;
            case 12:
                pack12(input, output);
                break;
            case 13:
                pack13(input, output);
                break;
            case 14:
                pack14(input, output);
                break;
            case 15:
                pack15(input, output);
                break;
            case 16:
                pack16(input, output);
                break;
            case 17:
                pack17(input, output);
                break;
            case 18:
                pack18(input, output);
                break;
            case 19:
                pack19(input, output);
                break;
            case 20:
                pack20(input, output);
                break;
            case 21:
                pack21(input, output);
                break;
            case 22:
                pack22(input, output);
                break;
            case 23:
                pack23(input, output);
                break;
            case 24:
                pack24(input, output);
                break;
            case 25:
                pack25(input, output);
                break;
            case 26:
                pack26(input, output);
                break;
            case 27:
                pack27(input, output);
                break;
            case 28:
                pack28(input, output);
                break;
            case 29:
                pack29(input, output);
                break;
            case 30:
                pack30(input, output);
                break;
            case 31:
                pack31(input, output);
                break;
            case 32:
                pack32(input, output);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Unpack methods
     * input is the packed buffer.
     * output is the unpacked buffer, it is expected to have 1024 elements.
     */

    public static void unpack0(int[] input, int[] output) {
        // Width 0 stores no bits, so input is never read, and every element of output, whatever
        // its length, is set to 0. Repeating the fill on each pass leaves the same result.
        int SPECIES_WIDTH = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / SPECIES_WIDTH; ++i) {
            Arrays.fill(output, 0);
        }
    }

    /**
     * All 32 one-bit fields of a column sit in the single word input[c], so input needs at least
     * 32 ints and output 1024.
     */
    public static void unpack1(int[] input, int[] output) {
        int SPECIES_WIDTH = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / SPECIES_WIDTH; ++i) {
            // Lanes never interact. Lane l of this pass handles column c = i * SPECIES_WIDTH + l,
            // and every value it produces is written back into the same column of some 32-int
            // output row.
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * SPECIES_WIDTH);
            // Bit k of input[c] becomes output[rowOffset(k) + c]. The row offset is 128 * (k % 8)
            // + 32 * g, with g = 0, 2, 1, 3 for k / 8 = 0, 1, 2, 3. For example, k = 9 gives 128 +
            // 64 = 192 and k = 16 gives 32.
            IntVector res = src.lanewise(VectorOperators.LSHR, 0).and(1);
            res.intoArray(output, 0 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 1).and(1);
            res.intoArray(output, 128 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 2).and(1);
            res.intoArray(output, 256 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 3).and(1);
            res.intoArray(output, 384 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 4).and(1);
            res.intoArray(output, 512 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 5).and(1);
            res.intoArray(output, 640 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 6).and(1);
            res.intoArray(output, 768 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 7).and(1);
            res.intoArray(output, 896 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 8).and(1);
            res.intoArray(output, 64 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 9).and(1);
            res.intoArray(output, 192 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 10).and(1);
            res.intoArray(output, 320 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 11).and(1);
            res.intoArray(output, 448 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 12).and(1);
            res.intoArray(output, 576 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 13).and(1);
            res.intoArray(output, 704 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 14).and(1);
            res.intoArray(output, 832 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 15).and(1);
            res.intoArray(output, 960 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 16).and(1);
            res.intoArray(output, 32 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 17).and(1);
            res.intoArray(output, 160 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 18).and(1);
            res.intoArray(output, 288 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 19).and(1);
            res.intoArray(output, 416 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 20).and(1);
            res.intoArray(output, 544 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 21).and(1);
            res.intoArray(output, 672 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 22).and(1);
            res.intoArray(output, 800 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 23).and(1);
            res.intoArray(output, 928 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 24).and(1);
            res.intoArray(output, 96 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 25).and(1);
            res.intoArray(output, 224 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 26).and(1);
            res.intoArray(output, 352 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 27).and(1);
            res.intoArray(output, 480 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 28).and(1);
            res.intoArray(output, 608 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 29).and(1);
            res.intoArray(output, 736 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 30).and(1);
            res.intoArray(output, 864 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 31).and(1);
            res.intoArray(output, 992 + i * SPECIES_WIDTH);
        }
    }

    /**
     * A 32-bit word holds 16 two-bit fields, so each column's 32 values come from input[c] and
     * input[32 + c]. Input must hold at least 64 ints and output 1024.
     */
    public static void unpack2(int[] input, int[] output) {
        int SPECIES_WIDTH = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / SPECIES_WIDTH; ++i) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * SPECIES_WIDTH);
            IntVector res = src.lanewise(VectorOperators.LSHR, 0).and(3);
            res.intoArray(output, 0 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 2).and(3);
            res.intoArray(output, 128 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 4).and(3);
            res.intoArray(output, 256 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 6).and(3);
            res.intoArray(output, 384 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 8).and(3);
            res.intoArray(output, 512 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 10).and(3);
            res.intoArray(output, 640 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 12).and(3);
            res.intoArray(output, 768 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 14).and(3);
            res.intoArray(output, 896 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 16).and(3);
            res.intoArray(output, 64 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 18).and(3);
            res.intoArray(output, 192 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 20).and(3);
            res.intoArray(output, 320 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 22).and(3);
            res.intoArray(output, 448 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 24).and(3);
            res.intoArray(output, 576 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 26).and(3);
            res.intoArray(output, 704 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 28).and(3);
            res.intoArray(output, 832 + i * SPECIES_WIDTH);
            // With 2-bit fields the 16th field ends exactly at bit 31, so or-ing in and(0) adds no
            // bits and row 960 comes from the first word alone. The reload only switches src to
            // input[32 + c] for the remaining 16 fields.
            res = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * SPECIES_WIDTH);
            res = res.or(src.and(0).lanewise(VectorOperators.LSHL, 2));
            res.intoArray(output, 960 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 0).and(3);
            res.intoArray(output, 32 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 2).and(3);
            res.intoArray(output, 160 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 4).and(3);
            res.intoArray(output, 288 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 6).and(3);
            res.intoArray(output, 416 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 8).and(3);
            res.intoArray(output, 544 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 10).and(3);
            res.intoArray(output, 672 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 12).and(3);
            res.intoArray(output, 800 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 14).and(3);
            res.intoArray(output, 928 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 16).and(3);
            res.intoArray(output, 96 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 18).and(3);
            res.intoArray(output, 224 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 20).and(3);
            res.intoArray(output, 352 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 22).and(3);
            res.intoArray(output, 480 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 24).and(3);
            res.intoArray(output, 608 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 26).and(3);
            res.intoArray(output, 736 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 28).and(3);
            res.intoArray(output, 864 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 30).and(3);
            res.intoArray(output, 992 + i * SPECIES_WIDTH);
        }
    }

    /**
     * 32 fields of 3 bits need 96 bits per column, spread over input[c], input[32 + c] and
     * input[64 + c], so input must hold at least 96 ints. Each word holds 10 whole fields, and two
     * fields cross a word boundary.
     */
    public static void unpack3(int[] input, int[] output) {
        int SPECIES_WIDTH = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 32 / SPECIES_WIDTH; ++i) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * SPECIES_WIDTH);
            IntVector res = src.lanewise(VectorOperators.LSHR, 0).and(7);
            res.intoArray(output, 0 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 3).and(7);
            res.intoArray(output, 128 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 6).and(7);
            res.intoArray(output, 256 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 9).and(7);
            res.intoArray(output, 384 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 12).and(7);
            res.intoArray(output, 512 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 15).and(7);
            res.intoArray(output, 640 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 18).and(7);
            res.intoArray(output, 768 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 21).and(7);
            res.intoArray(output, 896 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 24).and(7);
            res.intoArray(output, 64 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 27).and(7);
            res.intoArray(output, 192 + i * SPECIES_WIDTH);
            // Field 10 straddles the word boundary. Bits 30-31 hold its low two bits (mask 3), and
            // bit 0 of the next word holds its top bit, shifted left by 2. Example: a value of 5
            // (binary 101) is stored as 01 in bits 30-31 and as 1 in bit 0 of input[32 + c],
            // giving 1 | (1 << 2) = 5.
            res = src.lanewise(VectorOperators.LSHR, 30).and(3);
            // The next packed word for the same lanes is 32 ints further on. src is replaced
            // before the straddling field is stored, so this field and every later shift in the
            // block read input[32 + c].
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * SPECIES_WIDTH);
            res = res.or(src.and(1).lanewise(VectorOperators.LSHL, 2));
            res.intoArray(output, 320 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 1).and(7);
            res.intoArray(output, 448 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 4).and(7);
            res.intoArray(output, 576 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 7).and(7);
            res.intoArray(output, 704 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 10).and(7);
            res.intoArray(output, 832 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 13).and(7);
            res.intoArray(output, 960 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 16).and(7);
            res.intoArray(output, 32 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 19).and(7);
            res.intoArray(output, 160 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 22).and(7);
            res.intoArray(output, 288 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 25).and(7);
            res.intoArray(output, 416 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 28).and(7);
            res.intoArray(output, 544 + i * SPECIES_WIDTH);
            // This is the second straddling field. Only bit 31 is left in this word (mask 1), and
            // the two low bits of input[64 + c] supply bits 1-2 of the value, hence the left shift
            // by 1. The third word's fields therefore start at bit 2.
            res = src.lanewise(VectorOperators.LSHR, 31).and(1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * SPECIES_WIDTH);
            res = res.or(src.and(3).lanewise(VectorOperators.LSHL, 1));
            res.intoArray(output, 672 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 2).and(7);
            res.intoArray(output, 800 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 5).and(7);
            res.intoArray(output, 928 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 8).and(7);
            res.intoArray(output, 96 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 11).and(7);
            res.intoArray(output, 224 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 14).and(7);
            res.intoArray(output, 352 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 17).and(7);
            res.intoArray(output, 480 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 20).and(7);
            res.intoArray(output, 608 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 23).and(7);
            res.intoArray(output, 736 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 26).and(7);
            res.intoArray(output, 864 + i * SPECIES_WIDTH);
            res = src.lanewise(VectorOperators.LSHR, 29).and(7);
            res.intoArray(output, 992 + i * SPECIES_WIDTH);
        }
    }

}
