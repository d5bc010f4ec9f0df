package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.IntVector;

/**
 * Decodes blocks of 1024 values packed W bits each across 32 independent lanes. Input row r is
 * input[32*r .. 32*r+31], and lane j reads only column j of every row, so 32 lanes times 32 values
 * fill 1024 outputs. Each method needs at least 32*W input ints and 1024 output ints;
 * IntVector.fromArray and intoArray throw IndexOutOfBoundsException otherwise. Only
 * output[0..1023] is written.
 */
public class VectorIntegerPacker {

    // Unpacks 1024 11-bit values from 352 packed ints.
    public static void unpack11(int[] input, int[] output) {
        // stride is the number of int lanes in the preferred vector. For example, 256-bit vectors
        // give 8 lanes and 4 loop passes, and 512-bit vectors give 16 lanes and 2 passes. Each
        // pass decodes columns i*stride up to i*stride+stride-1, so stride must divide 32 for
        // every column to be decoded exactly once.
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Integer.SIZE;
        for (int i = 0; i < 32 / stride; i++) {
            // This is row 0 of the current column group. Later rows sit at offsets 32, 64, and so
            // on, because each row is 32 ints wide.
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride);
            IntVector tmp;
            // LSHR is a logical shift, so bits above a field come in as zero, but the mask is
            // still needed to drop the fields stored above it. A shift of 0 leaves the vector
            // unchanged.
            tmp = src.lanewise(LSHR, 0).and(2047);
            // Output positions are a multiple of 32 plus the column. They are visited in a fixed
            // order: 0, 128, ..., 896, then 64, 192, ..., 960, then 32, 160, ..., 928, then 96,
            // 224, ..., 992. Changing any offset moves that value and can overwrite another one.
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(LSHR, 11).and(2047);
            tmp.intoArray(output, 128 + i * stride);
            // This value straddles two rows. Its low 32 - 22 = 10 bits come from the top of the
            // current row (mask 1023). The remaining 11 - 10 = 1 bit comes from the bottom of the
            // next row (mask 1, shifted left by 10).
            tmp = src.lanewise(LSHR, 22).and(1023);
            // The next row may be loaded only after the high bits of the current row are already
            // in tmp, because src is overwritten here.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(1).lanewise(LSHL, 10));
            tmp.intoArray(output, 256 + i * stride);
            // Each row starts where the straddling value ended. Row 1 starts at bit 1, row 2 at
            // bit 2, up to row 10 at bit 10.
            tmp = src.lanewise(LSHR, 1).and(2047);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(LSHR, 12).and(2047);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(LSHR, 23).and(511);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(3).lanewise(LSHL, 9));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(LSHR, 2).and(2047);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(LSHR, 13).and(2047);
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(7).lanewise(LSHL, 8));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(LSHR, 3).and(2047);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(LSHR, 14).and(2047);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(LSHR, 25).and(127);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(LSHL, 7));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(LSHR, 4).and(2047);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(LSHR, 15).and(2047);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(31).lanewise(LSHL, 6));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(LSHR, 5).and(2047);
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(LSHR, 16).and(2047);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(LSHR, 27).and(31);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(63).lanewise(LSHL, 5));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(LSHR, 6).and(2047);
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(LSHR, 17).and(2047);
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(127).lanewise(LSHL, 4));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(LSHR, 7).and(2047);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(LSHR, 18).and(2047);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(LSHR, 29).and(7);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(LSHL, 3));
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(LSHR, 8).and(2047);
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(LSHR, 19).and(2047);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(511).lanewise(LSHL, 2));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(LSHR, 9).and(2047);
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(LSHR, 20).and(2047);
            tmp.intoArray(output, 608 + i * stride);
            // Only bit 31 is left in row 9, so this value takes 1 bit here and 10 bits (mask 1023)
            // from row 10. Row 10 then ends exactly at bit 10 + 11 + 11 = 32.
            tmp = src.lanewise(LSHR, 31).and(1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 1));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(LSHR, 10).and(2047);
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(LSHR, 21).and(2047);
            tmp.intoArray(output, 992 + i * stride);
        }
    }

    // Unpacks 1024 12-bit values from 384 packed ints.
    public static void unpack12(int[] input, int[] output) {
        // With 12 bits, 8 values fill 3 rows exactly (96 bits). The same shift pattern therefore
        // repeats for rows 3-5, 6-8 and 9-11.
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Integer.SIZE;
        for (int i = 0; i < 32 / stride; i++) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride);
            IntVector tmp;
            tmp = src.lanewise(LSHR, 0).and(4095);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(LSHR, 12).and(4095);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(LSHL, 8));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(LSHR, 4).and(4095);
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(LSHR, 16).and(4095);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(LSHL, 4));
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(LSHR, 8).and(4095);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(LSHR, 20).and(4095);
            // Bits 20..31 hold a whole value, so nothing spills into the next row, and src.and(0)
            // below adds zero. The load is still needed because the following extractions read the
            // new row.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(LSHL, 12));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(LSHR, 0).and(4095);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(LSHR, 12).and(4095);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(LSHL, 8));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(LSHR, 4).and(4095);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(LSHR, 16).and(4095);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(LSHL, 4));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(LSHR, 8).and(4095);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(LSHL, 12));
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(LSHR, 0).and(4095);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(LSHR, 12).and(4095);
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(LSHL, 8));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(LSHR, 4).and(4095);
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(LSHR, 16).and(4095);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(LSHL, 4));
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(LSHR, 8).and(4095);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(0).lanewise(LSHL, 12));
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(LSHR, 0).and(4095);
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(LSHR, 12).and(4095);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(LSHL, 8));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(LSHR, 4).and(4095);
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(LSHR, 16).and(4095);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(LSHL, 4));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(LSHR, 8).and(4095);
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(LSHR, 20).and(4095);
            tmp.intoArray(output, 992 + i * stride);
        }
    }

    // Unpacks 1024 13-bit values from 416 packed ints.
    public static void unpack13(int[] input, int[] output) {
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Integer.SIZE;
        for (int i = 0; i < 32 / stride; i++) {
            IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride);
            IntVector tmp;
            tmp = src.lanewise(LSHR, 0).and(8191);
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(LSHR, 13).and(8191);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(LSHR, 26).and(63);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(127).lanewise(LSHL, 6));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(LSHR, 7).and(8191);
            tmp.intoArray(output, 384 + i * stride);
            // Bits 20..31 give 12 of the 13 bits (mask 4095). The last bit comes from bit 0 of the
            // next row, shifted left by 12.
            tmp = src.lanewise(LSHR, 20).and(4095);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(1).lanewise(LSHL, 12));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(LSHR, 1).and(8191);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(LSHR, 14).and(8191);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(LSHR, 27).and(31);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(255).lanewise(LSHL, 5));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(LSHR, 8).and(8191);
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(LSHR, 21).and(2047);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(3).lanewise(LSHL, 11));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(LSHR, 2).and(8191);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(LSHR, 15).and(8191);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(LSHR, 28).and(15);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(511).lanewise(LSHL, 4));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(LSHR, 9).and(8191);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(LSHR, 22).and(1023);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(7).lanewise(LSHL, 10));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(LSHR, 3).and(8191);
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(LSHR, 16).and(8191);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(LSHR, 29).and(7);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(1023).lanewise(LSHL, 3));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(LSHR, 10).and(8191);
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(LSHR, 23).and(511);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(15).lanewise(LSHL, 9));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(LSHR, 4).and(8191);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(LSHR, 17).and(8191);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(LSHR, 30).and(3);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(2047).lanewise(LSHL, 2));
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(LSHR, 11).and(8191);
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(LSHR, 24).and(255);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(31).lanewise(LSHL, 8));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(LSHR, 5).and(8191);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(LSHR, 18).and(8191);
            tmp.intoArray(output, 352 + i * stride);
            // Only bit 31 remains in this row, so this value takes 1 bit here and 12 bits (mask
            // 4095) from row 11.
            tmp = src.lanewise(LSHR, 31).and(1);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and(4095).lanewise(LSHL, 1));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(LSHR, 12).and(8191);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(LSHR, 25).and(127);
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(63).lanewise(LSHL, 7));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(LSHR, 6).and(8191);
            tmp.intoArray(output, 864 + i * stride);
            // Row 12 ends at bit 19 + 13 = 32, so all 13 * 32 = 416 input ints are consumed
            // exactly.
            tmp = src.lanewise(LSHR, 19).and(8191);
            tmp.intoArray(output, 992 + i * stride);
        }
    }
}
