package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Static helpers that unpack blocks of 1024 fixed-width values stored as 32 interleaved 32-bit
 * columns. Lane j of every 32-int input row belongs to column j, and each column holds 32
 * consecutive values packed low bit first.
 */
public class VectorIntegerPacker {

    // Unpacks 1024 values of 21 bits each from 672 packed ints in input into output.
    public static void unpack21(int[] input, int[] output) {
        IntVector tmp;
        IntVector src;
        // Number of int lanes in the preferred vector, for example 8 for 256-bit vectors. The loop
        // walks 32 / stride vector-wide slices, so every column is covered only when the lane
        // count divides 32.
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        // Iteration i handles columns i*stride to i*stride+stride-1. Every load and store below
        // adds the same i*stride offset, so a lane never mixes bits from two columns.
        for (int i = 0;i < 32 / stride; i++) {
            // Row 0 is input[0..31]. Each later load reads the next row at offset 32*r. The
            // highest row read here is 640, so input needs at least 672 ints and output at least
            // 1024, or fromArray/intoArray throws IndexOutOfBoundsException.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(2097151);
            tmp.intoArray(output, 0 + i * stride);
            // Value 1 straddles two rows: its 11 low bits are bits 21..31 of row 0, and its 10
            // high bits are bits 0..9 of row 1. It is rebuilt as (row0 >>> 21) | ((row1 & 1023) <<
            // 11), and 11 + 10 = 21 bits.
            tmp = src.lanewise(VectorOperators.LSHR, 21).and(2047);
            // src must be reloaded only after the high bits of the old row are taken. Every
            // straddling value below follows the same take-then-reload order.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 11));
            // Values are not stored in column order. The value with index k goes to output row
            // perm(k)*32 in the order 0, 128, 256, ..., 896, then 64, 192, ..., 960, then 32, ...,
            // then 96, ..., 992. Any packer feeding this method must use the same permutation.
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10).and(2097151);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 31).and(1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(511).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9).and(2097151);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(524287).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 19).and(8191);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(2097151);
            // The eighth value ends the first pass over rows 0, 4, 8, ..., 28. From here on, the
            // store offsets restart at 64 and step by 128.
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 29).and(7);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(262143).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(127).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7).and(2097151);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(131071).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 17).and(32767);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6).and(2097151);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 27).and(31);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and(31).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5).and(2097151);
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(32767).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15).and(131071);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(2097151);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 25).and(127);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14).and(262143);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
            tmp = tmp.or(src.and(7).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3).and(2097151);
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(8191).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13).and(524287);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(2097151);
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 23).and(511);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
            tmp = tmp.or(src.and(1).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1).and(2097151);
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and(2047).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 864 + i * stride);
            // The last value takes exactly the top 11 bits of row 20. Thirty-two values of 21 bits
            // fill 21 rows (672 bits) with nothing left over.
            tmp = src.lanewise(VectorOperators.LSHR, 11).and(2097151);
            tmp.intoArray(output, 992 + i * stride);
        }
    }

    // Unpacks 1024 values of 22 bits each from 704 packed ints in input into output.
    public static void unpack22(int[] input, int[] output) {
        // Same layout as unpack21, with 22-bit values: 32 values per column fill 22 rows, so input
        // needs at least 704 ints.
        IntVector tmp;
        IntVector src;
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        // Sixteen values of 22 bits are 352 bits, exactly 11 rows. The steps for rows 11..21
        // therefore mirror those for rows 0..10, with output offsets moved up by 32.
        for (int i = 0;i < 32 / stride; i++) {
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(4194303);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            // Value 2 takes the top 20 bits of row 1 and the low 2 bits of row 2. For example, a
            // row-1 lane of 0xFFF00000 with a row-2 low pair of 01 gives 0xFFFFF | (1 << 20) =
            // 0x1FFFFF.
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(4194303);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14).and(262143);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(4194303);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6).and(4194303);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(262143).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(4194303);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 832 + i * stride);
            // Bits 10..31 of row 10 hold all 22 bits of this value. The mask 0 on the next line
            // makes the OR add nothing.
            tmp = src.lanewise(VectorOperators.LSHR, 10).and(4194303);
            // This load does not feed the current value, but it is still required. It moves src to
            // row 11, where the second half starts reading at bit 0.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 960 + i * stride);
            // Start of the second half. Each value here is placed 32 output slots after its twin
            // in the first half, for example 32 instead of 0 and 160 instead of 128.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(4194303);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(4194303);
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14).and(262143);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(4194303);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6).and(4194303);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(262143).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(4194303);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 864 + i * stride);
            // The final value fills bits 10..31 of row 21, so all 704 bits per column have been
            // read.
            tmp = src.lanewise(VectorOperators.LSHR, 10).and(4194303);
            tmp.intoArray(output, 992 + i * stride);
        }
    }

}
