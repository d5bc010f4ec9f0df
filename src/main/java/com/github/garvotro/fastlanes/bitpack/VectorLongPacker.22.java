package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-packs blocks of 1024 longs with the incubator Vector API, so the jdk.incubator.vector module
 * must be added at compile and run time.
 */
public class VectorLongPacker {
	// Packs the low 25 bits of each of the 1024 input values into 400 output longs,
	// processing the 16 interleaved lanes one vector width at a time.
	public static void pack25(long[] input, long[] output) {  
		// This is the number of long lanes per preferred vector. With 256-bit vectors it is 256/64
		// = 4, so the loop runs 16/4 = 4 times. It assumes 16 is a multiple of the lane count.
		// With more than 16 lanes (vectors wider than 1024 bits), 16/stride is 0 and output is
		// left untouched.
		int stride = LongVector.SPECIES_PREFERRED.vectorByteSize()*8/64;
		// Iteration i covers lanes i*stride .. i*stride+stride-1 of all 64 input rows of 16. Lanes
		// never mix, so iterations are independent. Input must hold at least 1024 longs and output
		// at least 400. Otherwise fromArray/intoArray throw IndexOutOfBoundsException, possibly
		// after earlier words were already written.
		for (int i = 0; i < 16/stride; i++) {
			// Input rows (offset / 16) are consumed in the fixed order 0, 8, ..., 56, 4, ..., 60,
			// 2, ..., 58, 6, ..., 62, 1, ..., 57, 5, ..., 61, 3, ..., 59, 7, ..., 63, not
			// sequentially. Anything unpacking this output must follow the same order, so loads
			// cannot be reordered.
			LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i*stride);
			// Masking to 25 bits (0x1FFFFFF = 2^25 - 1) keeps higher bits from overwriting
			// neighbouring fields. Wider values are silently truncated. Every OR below depends on
			// this mask.
			src = src.and(0x1FFFFFF);
			LongVector tmp = src;
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i*stride);
			src = src.and(0x1FFFFFF);
			// The second value occupies bits 25..49 and the third occupies bits 50..74.
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
			// Packed row k is stored at offset k*16. The 25 rows therefore fill output[0..399] in
			// the same 16-lane layout as the input.
			tmp.intoArray(output, 0 + + i*stride);
			// The third value ran 75 - 64 = 11 bits past the word. LSHR 14 (64 - 50) moves those
			// bits down to 0..10, and the next value starts at bit 11. LSHR is a logical shift, so
			// no sign bits are pulled in. The same rule holds below: after a value at shift s
			// overflows, the carry is src >>> (64 - s) and the next shift is s + 25 - 64.
			tmp = src.lanewise(VectorOperators.LSHR, 14);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i*stride);
			src = src.and(0x1FFFFFF);
			// 61 + 25 = 86, so 22 bits of this value carry into the next word through LSHR 3.
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 61));
			tmp.intoArray(output, 16 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 3);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 47));
			tmp.intoArray(output, 32 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 17);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 33));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
			tmp.intoArray(output, 48 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 6);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
			tmp.intoArray(output, 64 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 20);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 55));
			tmp.intoArray(output, 80 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 9);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 41));
			tmp.intoArray(output, 96 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 23);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
			tmp.intoArray(output, 112 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 12);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i*stride);
			src = src.and(0x1FFFFFF);
			// Only bit 0 of this value fits, at bit 63. The other 24 bits carry through LSHR 1, so
			// the next value starts at bit 24.
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 63));
			tmp.intoArray(output, 128 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 1);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 49));
			tmp.intoArray(output, 144 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 15);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 35));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
			tmp.intoArray(output, 160 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 4);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
			tmp.intoArray(output, 176 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 18);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 57));
			tmp.intoArray(output, 192 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 7);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 43));
			tmp.intoArray(output, 208 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 21);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
			tmp.intoArray(output, 224 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 10);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
			tmp.intoArray(output, 240 + + i*stride);
			// 40 + 25 = 65, so a single bit carries and the next value starts at bit 1.
			tmp = src.lanewise(VectorOperators.LSHR, 24);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 51));
			tmp.intoArray(output, 256 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 13);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 37));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
			tmp.intoArray(output, 272 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 2);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
			tmp.intoArray(output, 288 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 16);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 59));
			tmp.intoArray(output, 304 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 5);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 45));
			tmp.intoArray(output, 320 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 19);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
			tmp.intoArray(output, 336 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 8);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
			tmp.intoArray(output, 352 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 22);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 53));
			tmp.intoArray(output, 368 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 11);
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
			// 39 + 25 = 64 exactly, so the 25th word ends on a word boundary and nothing is
			// carried out of the block: 1024 * 25 = 25600 bits = 400 longs.
			src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i*stride);
			src = src.and(0x1FFFFFF);
			tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 39));
			tmp.intoArray(output, 384 + + i*stride);
			tmp = src.lanewise(VectorOperators.LSHR, 25);
		}
	}

}
