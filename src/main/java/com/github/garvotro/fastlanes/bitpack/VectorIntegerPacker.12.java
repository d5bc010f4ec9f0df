package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.IntVector.SPECIES_PREFERRED;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

// Vectorized bit-packing of 1024-int blocks into fixed-width fields, using the interleaved
// lane layout of 32-int columns.
public class VectorIntegerPacker {

    // Packs the low 24 bits of 1024 ints into 768 output ints.
    public static void pack24(final int[] input, final int[] output) {
        // Number of int lanes in the preferred vector. For a 256-bit species, vectorByteSize is
        // 32, so 32 * 8 / 32 = 8 lanes, and the loop below makes 4 passes.
        int stride = SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        // Each pass handles stride adjacent columns of the 32-int rows, and lanes never interact,
        // so column c is packed on its own. The passes cover all 32 columns when the lane count
        // divides 32, as 4, 8 and 16 lanes do.
        for (int row = 0; row < 32 / stride; row++) {
        IntVector tmp, src;
            // The mask 16777215 is 2^24 - 1. It keeps only the low 24 bits, so wider or negative
            // inputs are truncated rather than rejected. Without it, high bits would be ORed into
            // the neighbouring field. input needs at least 1024 ints and output at least 768, or
            // the vector load or store throws.
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 0 + row * stride).and(16777215);
            tmp = src;
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 128 + row * stride).and(16777215);
            // Only the low 8 bits of this value fit above the first 24-bit field, since 24 + 8 =
            // 32. The left shift drops the rest, and the next word picks them up.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            // Packed word k of column c is stored at output[k * 32 + c], so each output row of 32
            // ints holds one word for every column.
            tmp.intoArray(output, 0 + row * stride);
    
            // The logical right shift brings down the 16 bits of the previous value that did not
            // fit. It must run before src is reloaded, because src still holds that value.
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 256 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 32 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 384 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 64 + row * stride);
    
            // The value loaded at 384 was fully stored in the previous word, so this shift leaves
            // zero. This word starts with a new value at bit 0 and ends with 8 bits of the one
            // after it.
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 512 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 640 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 96 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 768 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 128 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 896 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 160 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            // Input rows are consumed in the order 0, 4, ..., 28, then 2, 6, ..., 30, then 1, 5,
            // ..., 29, then 3, 7, ..., 31. Unpacking has to walk the rows in this same order to
            // recover each value.
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 64 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 192 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            // Every 3 words hold exactly 4 values (96 bits), so after 24 words the 32 values of a
            // column end on a word boundary.
            tmp.intoArray(output, 192 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 320 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 224 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 448 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 256 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 576 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 704 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 288 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 832 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 320 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 960 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 352 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 32 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 160 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 384 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 288 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 416 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 416 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 448 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 544 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 672 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 480 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 800 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 512 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 928 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 544 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 96 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 224 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 576 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 352 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 608 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 480 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 640 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 608 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 736 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 672 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 864 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 704 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 992 + row * stride).and(16777215);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            // The last word takes the final 8 bits of the value from row 29 and all 24 bits of row
            // 31, which fills it exactly.
            tmp.intoArray(output, 736 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
        }
    }

    // Packs the low 25 bits of 1024 ints into 800 output ints.
    public static void pack25(final int[] input, final int[] output) {
        // The lane count and pass structure are the same as in pack24; only the field width and
        // shifts differ.
        int stride = SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int row = 0; row < 32 / stride; row++) {
        IntVector tmp, src;
            // The mask 33554431 is 2^25 - 1, so only the low 25 bits of each input are kept. input
            // needs 1024 ints and output 800 ints.
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 0 + row * stride).and(33554431);
            tmp = src;
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 128 + row * stride).and(33554431);
            // Only 7 bits of this value fit above bit 25. The other 18 bits start the next word.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 0 + row * stride);
    
            // Each shift pair sums to 25 across a word boundary. Here 7 bits were already written,
            // so shifting right by 7 leaves the upper 18 bits, and the next value goes in at bit
            // 18.
            tmp = src.lanewise(VectorOperators.LSHR, 7);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 256 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 32 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 14);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 384 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 64 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 21);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 512 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 640 + row * stride).and(33554431);
            // Three values share this word: 4 leftover bits, a full 25-bit value at bit 4, and the
            // low 3 bits of the next value at bit 29.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 96 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 3);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 768 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 128 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 10);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 896 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 160 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 17);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 64 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 192 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 192 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 320 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 224 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 6);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 448 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 256 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 13);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 576 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 288 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 20);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 704 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 832 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 320 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 2);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 960 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 352 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 9);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 32 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 384 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 160 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 416 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 23);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 288 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 416 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 448 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 5);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 544 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 480 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 12);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 672 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 512 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 19);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 800 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 928 + row * stride).and(33554431);
            // A shift of 31 keeps only bit 0 of this value in the top bit. The shift right by 1
            // that follows carries the remaining 24 bits into the next word.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 544 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 1);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 96 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 576 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 224 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 608 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 15);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 352 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 640 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 22);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 480 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 608 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 672 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 736 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 704 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 11);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 864 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 736 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 18);
            src = IntVector.fromArray(SPECIES_PREFERRED, input, 992 + row * stride).and(33554431);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
            // 32 values of 25 bits make 800 bits, which is exactly 25 words per column. This last
            // word holds 7 leftover bits plus a full value shifted by 7, filling all 32 bits.
            tmp.intoArray(output, 768 + row * stride);
    
            tmp = src.lanewise(VectorOperators.LSHR, 25);
        }
    }
}
