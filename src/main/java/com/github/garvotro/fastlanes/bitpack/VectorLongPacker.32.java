package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Uses the incubating jdk.incubator.vector API, so that module must be added at compile and run
 * time. The packed layout does not depend on vector width as long as the lane count divides 16;
 * only the number of passes changes.
 */
public class VectorLongPacker {

    // Packs 1024 values of 36 bits each (FastLanes interleaved order) into 576 longs.
    public static void pack36(long[] in, long[] out) {
        // The lane count is vector bits / 64, for example 4 for 256-bit vectors, which gives 4
        // passes of 4 columns each. The 16 columns must split evenly into lanes. A species with
        // more than 16 long lanes makes this 0, and then nothing is written.
        final int numLoop = 16 / (LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64);
        // Requires in.length >= 1024 and out.length >= 576. Otherwise fromArray or intoArray
        // throws IndexOutOfBoundsException, possibly after earlier words have already been stored.
        // The input array is only read.
        for (int i = 0; i < numLoop; i++) {
            // Each pass covers columns curOffset to curOffset + lanes - 1. The input index is
            // row*16 + column and the output index is word*16 + column, so the same offset applies
            // to both arrays.
            int curOffset = i * (LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64);
            LongVector t0, t1;
            // Rows are read in the order 0,8,...,56, then 4,12,...,60, then bases 2, 6, 1, 5, 3,
            // 7, each stepped by 8. Row r of a column is at in[r*16 + column]. Each column packs
            // its 64 values in this order, so unpacking must walk the same sequence.
            t0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 0 + curOffset);
            // 68719476735 is 2^36 - 1 and keeps only the low 36 bits. Higher bits, including the
            // sign bits of a negative value, would otherwise overlap the next value in the same
            // word and come back through the right-shift carry. They are dropped without any
            // error.
            t0 = t0.and(68719476735L);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 128 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 36)).intoArray(out, 0 + curOffset);
            // The shift left by 36 pushed out the top 8 bits of the second value. Shifting the
            // masked value right by 28 carries those 8 bits into bits 0-7 of the next word. Each
            // LSHR amount below is 64 minus the LSHL amount just before it, so no bit is lost or
            // repeated.
            t0 = t1.lanewise(VectorOperators.LSHR, 28);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 256 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 8));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 384 + curOffset).and(68719476735L);
            // Word 1 of every column lands in out[16..31]. Consecutive words of one column are 16
            // longs apart.
            t0.or(t1.lanewise(VectorOperators.LSHL, 44)).intoArray(out, 16 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 20);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 512 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 16));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 640 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 52)).intoArray(out, 32 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 12);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 768 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 24));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 896 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 60)).intoArray(out, 48 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 4);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 64 + curOffset).and(68719476735L);
            // Value 8 splits at the 32-bit midpoint. Its low 32 bits fill bits 32-63 here, and its
            // high 4 bits become bits 0-3 of the next word.
            t0.or(t1.lanewise(VectorOperators.LSHL, 32)).intoArray(out, 64 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 32);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 192 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 4));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 320 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 40)).intoArray(out, 80 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 24);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 448 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 12));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 576 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 48)).intoArray(out, 96 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 16);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 704 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 20));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 832 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 56)).intoArray(out, 112 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 8);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 960 + curOffset).and(68719476735L);
            // Value 15 fills bits 28-63 exactly, so this word ends on a value boundary.
            t0.or(t1.lanewise(VectorOperators.LSHL, 28)).intoArray(out, 128 + curOffset);
            // The first 16 values fill exactly 9 words (16 * 36 = 576 bits), so shifting a masked
            // 36-bit value right by 36 always gives zero. Value 16 therefore starts word 9 at bit
            // 0 with no carry. This 9-word, 16-value cycle repeats four times per column, giving
            // 36 words per column.
            t0 = t1.lanewise(VectorOperators.LSHR, 36);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 32 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 0));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 160 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 36)).intoArray(out, 144 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 28);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 288 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 8));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 416 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 44)).intoArray(out, 160 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 20);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 544 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 16));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 672 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 52)).intoArray(out, 176 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 12);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 800 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 24));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 928 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 60)).intoArray(out, 192 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 4);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 96 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 32)).intoArray(out, 208 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 32);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 224 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 4));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 352 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 40)).intoArray(out, 224 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 24);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 480 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 12));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 608 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 48)).intoArray(out, 240 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 16);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 736 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 20));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 864 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 56)).intoArray(out, 256 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 8);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 992 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 28)).intoArray(out, 272 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 36);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 16 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 0));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 144 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 36)).intoArray(out, 288 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 28);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 272 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 8));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 400 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 44)).intoArray(out, 304 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 20);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 528 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 16));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 656 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 52)).intoArray(out, 320 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 12);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 784 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 24));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 912 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 60)).intoArray(out, 336 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 4);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 80 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 32)).intoArray(out, 352 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 32);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 208 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 4));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 336 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 40)).intoArray(out, 368 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 24);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 464 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 12));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 592 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 48)).intoArray(out, 384 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 16);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 720 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 20));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 848 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 56)).intoArray(out, 400 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 8);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 976 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 28)).intoArray(out, 416 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 36);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 48 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 0));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 176 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 36)).intoArray(out, 432 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 28);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 304 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 8));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 432 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 44)).intoArray(out, 448 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 20);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 560 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 16));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 688 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 52)).intoArray(out, 464 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 12);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 816 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 24));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 944 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 60)).intoArray(out, 480 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 4);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 112 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 32)).intoArray(out, 496 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 32);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 240 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 4));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 368 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 40)).intoArray(out, 512 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 24);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 496 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 12));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 624 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 48)).intoArray(out, 528 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 16);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 752 + curOffset).and(68719476735L);
            t0 = t0.or(t1.lanewise(VectorOperators.LSHL, 20));
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 880 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 56)).intoArray(out, 544 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 8);
            t1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, in, 1008 + curOffset).and(68719476735L);
            t0.or(t1.lanewise(VectorOperators.LSHL, 28)).intoArray(out, 560 + curOffset);
            t0 = t1.lanewise(VectorOperators.LSHR, 36);
        }

    }
}
