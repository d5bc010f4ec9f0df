package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-packing kernels over blocks of 1024 longs, seen as 64 rows of 16 lanes: input[16 * r + lane]
 * is row r of that lane, and each packed word w of a lane lives at output[16 * w + lane].
 */
public class VectorLongPacker {

    // Packs 1024 values of 11 bits each (lower 11 bits of each input long) into 176 output longs,
    // processing the 16 interleaved lanes in chunks of the preferred vector width.
    public static void pack11(long[] input, long[] output) {
        // This is the long lane count of the preferred species, e.g. a 32-byte vector gives 4
        // lanes and the loop below runs 4 times. If the count ever exceeds 16, the loop body never
        // runs and output is left untouched.
        final int stride = 8 * LongVector.SPECIES_PREFERRED.vectorByteSize() / 64;
        // Each pass covers lanes i * stride .. i * stride + stride - 1 of every row, so the 16
        // lanes are split evenly only while stride divides 16. Input must hold at least 1024 longs
        // and output at least 176, or fromArray / intoArray throw IndexOutOfBoundsException.
        for (int i = 0; i < 16 / stride; i++) {
            LongVector src;
            // Masking to 11 bits stops stray high bits of one value from being ORed into its
            // neighbours' fields, and makes the later logical right shifts carry only real value
            // bits.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride).and((1L << 11) - 1);
            LongVector tmp = src;
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 33));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride).and((1L << 11) - 1);
            // 55 + 11 = 66, so only the low 9 bits of row 40 fit in word 0. E.g. input[640] puts
            // its bits 0..8 at bits 55..63 of output[0].
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 55));

            // Each word is stored as soon as it holds 64 bits. The 11 stores per lane give 64 * 11
            // = 704 bits = 11 longs, hence 176 = 11 * 16 outputs.
            tmp.intoArray(output, 0 + i * stride);
            // Carries the 2 bits that did not fit, so they become bits 0..1 of the next word. This
            // must read src before it is reloaded. The shift amount must equal 64 minus the left
            // shift just used.
            tmp = src.lanewise(VectorOperators.LSHR, 9);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            // Rows are not taken in index order. They go 0, 8, ..., 56, then 4, ..., 60, 2, ...,
            // 58, 6, ..., 62, 1, ..., 57, 5, ..., 61, 3, ..., 59, 7, ..., 63. Any unpacker must
            // read fields back in this same sequence, and an added or reordered load shifts every
            // later field.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 35));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 57));

            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 37));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 59));

            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 39));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 61));

            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 41));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride).and((1L << 11) - 1);
            // Only bit 0 of row 46's value fits at bit 63, and the next word starts with its
            // remaining 10 bits.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 63));

            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 43));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride).and((1L << 11) - 1);
            // 54 + 11 = 65, so 10 bits of row 17 fit here and 1 bit spills into word 6. This is
            // the largest carry in the pattern.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));

            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 45));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));

            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 47));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));

            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 49));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));

            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 51));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));

            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride).and((1L << 11) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride).and((1L << 11) - 1);
            // 53 + 11 = 64, so row 63 ends exactly at the top of word 10 and the block ends on a
            // word boundary with no bits left over.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 53));

            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11);
        }
    }
}
