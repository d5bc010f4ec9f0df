package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-packing routines built on the incubating Vector API. The jdk.incubator.vector module must be
 * added at compile and run time.
 */
public class VectorLongPacker {

    // Packs the low 19 bits of each of 1024 input values into 304 output longs using vector operations.
    public static void pack19(long[] input, long[] output) {
        // stride is the lane count of the preferred long vector; for example, 256-bit vectors give
        // 4 lanes and 4 loop passes. The loop assumes stride divides 16. With more than 16 lanes,
        // 16 / stride is 0 and nothing is written.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
		LongVector src;
		LongVector tmp;
		// Each pass handles stride adjacent lane positions j out of 16. Position j gathers the 64
		// inputs j, j+16, ..., j+1008 and packs them into a chain of 19 words at output[j],
		// output[j+16], ..., output[j+288]; 64 × 19 = 1216 bits = 19 × 64. input must hold at
		// least 1024 elements and output at least 304, or an array access throws, possibly after
		// some words were already stored.
		for (int i = 0; i < 16 / stride; i++) {
            // The load order fixes the packed layout. The chain visits offset 0 of each of the
            // eight 128-element blocks, then offsets 64, 32, 96, 16, 80, 48 and 112 the same way.
            // Reordering loads or shifts changes the stored format.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // The mask keeps only the low 19 bits, so larger or negative inputs are truncated
            // silently rather than rejected. It also stops a high bit from spilling into a
            // neighbouring field.
            tmp = src.and(0x7ffff);

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 19));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 38));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
			// Field k of a chain starts at bit 19k mod 64. Here k = 3 starts at bit 57, so only
			// its low 7 bits fit in this word.
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 57));

			tmp.intoArray(output, 0 + i * stride);

            // The 12 bits of the straddling field that did not fit are shifted down by 64 − 57 = 7
            // to open the next word, so the next field starts at bit 12. Every later LSHR n
            // carries the field that was just shifted left by 64 − n. The value is masked and
            // non-negative, so no sign bits come in.
            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 7);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 12));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 31));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 50));

			tmp.intoArray(output, 16 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 14);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 5));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 24));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 43));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 62));

			tmp.intoArray(output, 32 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 2);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 17));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 36));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 55));

			tmp.intoArray(output, 48 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 9);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 10));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 29));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 48));

			tmp.intoArray(output, 64 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 16);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 3));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 22));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 41));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 60));

			tmp.intoArray(output, 80 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 4);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 15));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 34));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 53));

			tmp.intoArray(output, 96 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 11);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 8));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 27));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 46));

			tmp.intoArray(output, 112 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 18);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 1));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 20));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 39));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 58));

			tmp.intoArray(output, 128 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 6);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 13));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 32));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 51));

			tmp.intoArray(output, 144 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 13);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 6));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 25));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 44));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
			// A shift of 63 leaves room for one bit; the other 18 carry into the next word through
			// the shift right by 1.
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 63));

			tmp.intoArray(output, 160 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 1);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 18));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 37));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 56));

			tmp.intoArray(output, 176 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 8);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 11));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 30));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 49));

			tmp.intoArray(output, 192 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 15);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 4));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 23));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 42));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 61));

			tmp.intoArray(output, 208 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 3);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 16));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 35));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 54));

			tmp.intoArray(output, 224 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 10);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 9));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 28));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 47));

			tmp.intoArray(output, 240 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 17);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 2));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 21));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 40));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 59));

			tmp.intoArray(output, 256 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 5);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 14));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 33));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 52));

			tmp.intoArray(output, 272 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 12);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 7));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 26));

			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
			// This field occupies bits 45 to 63, since 45 + 19 = 64. It ends the word exactly, so
			// the last of the 19 words is full with no carry left over.
			tmp = tmp.or(src.and(0x7ffff).lanewise(VectorOperators.LSHL, 45));

			tmp.intoArray(output, 288 + i * stride);

            tmp = src.and(0x7ffff).lanewise(VectorOperators.LSHR, 19);
		}
    }

}
