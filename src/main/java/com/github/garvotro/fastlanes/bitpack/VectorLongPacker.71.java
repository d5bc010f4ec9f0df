package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Vectorised bit-unpacking routines over long arrays. The vector width comes from
 * LongVector.SPECIES_PREFERRED, so the number of lanes handled per step is chosen by the platform
 * at run time.
 */
public class VectorLongPacker {

/**
 * Unpacks 1024 values of 21 bits each from 336 packed longs. The data is 16 interleaved lanes:
 * packed word w of lane c sits at input[16*w + c]. Each lane holds 64 values in 21 words, since 64
 * * 21 = 1344 bits = 21 * 64. input needs at least 336 elements and output at least 1024, or
 * fromArray/intoArray throw IndexOutOfBoundsException. Every output slot 0..1023 is written
 * exactly once, and input is only read.
 */
public static void unpack21(long[] input, long[] output) {
    // Number of long in one vector.
    final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // With 256-bit vectors, stride is 4 and the loop runs 4 times, each pass covering lanes i*4 ..
    // i*4+3. With 128-bit vectors, stride is 2 over 8 passes. Vector lanes never interact, so
    // every offset below simply adds i * stride.
    for (int i = 0; i < 16 / stride; i++) {
        // Word 0 of the lanes in this pass. Word w of the same lanes is loaded later from 16*w +
        // i*stride.
        LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
        LongVector tmp;

        // [0]: shift 0 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 0L);
        // LSHR is a logical shift, so no sign bits are pulled in. The mask keeps bits 0..20 and
        // drops the start of the next value above them.
        tmp = tmp.and((1L << 21) - 1);
        // Values are not stored in packing order. The k-th value of a lane (k = 0..63) goes to
        // output row r = 8*(k % 8) + g, where g steps through 0,4,2,6,1,5,3,7 for k / 8 = 0..7,
        // and that row starts at offset 16*r. So k=0 goes to 0, k=1 to row 8 (offset 128), k=8 to
        // row 4 (offset 64) and k=63 to row 63 (offset 1008).
        tmp.intoArray(output, 0 + i * stride);

        // [0]: shift 21 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 21L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 128 + i * stride);

        // [0]: shift 42 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 42L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 256 + i * stride);

        // [0]: shift 63 and take 1 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 63L);
        // Bit 63 is the low bit of value 3, whose other 20 bits open word 1. This partial value
        // has to be taken into tmp before src is overwritten on the next load; tmp carries it
        // across the reload.
        tmp = tmp.and((1L << 1) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);

        // [1]: take 20 bits and shift it left by 1.
        LongVector v = src.and((1L << 20) - 1).lanewise(VectorOperators.LSHL, 1 - 0);

        // [1]: combine with previous vector.
        tmp = tmp.or(v);

        // Value 3 is 1 bit from word 0 plus the low 20 bits of word 1 shifted up by 1, giving 1 +
        // 20 = 21 bits. The same rule holds for every later word: word n (n = 1..20) gives its low
        // 21 - n bits, shifted left by n, to complete the value left over from word n - 1.
        tmp.intoArray(output, 384 + i * stride);

        // [1]: shift 20 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 20L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 512 + i * stride);

        // [1]: shift 41 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 41L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 640 + i * stride);

        // [1]: shift 62 and take 2 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 62L);
        // The leftover at the top of each word grows by one bit per word: 1 bit after shift 63, 2
        // after shift 62, 3 after shift 61, and so on. This continues until word 20, which ends
        // exactly on a value boundary.
        tmp = tmp.and((1L << 2) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);

        // [2]: take 19 bits and shift it left by 2.
        v = src.and((1L << 19) - 1).lanewise(VectorOperators.LSHL, 2 - 0);

        // [2]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 768 + i * stride);

        // [2]: shift 19 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 19L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 896 + i * stride);

        // [2]: shift 40 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 40L);
        tmp = tmp.and((1L << 21) - 1);
        // This is value 8, the first of the second group of eight values. Following the
        // 0,4,2,6,1,5,3,7 pattern, its group starts at row 4, so the stores wrap back to offset 64
        // instead of continuing past 896.
        tmp.intoArray(output, 64 + i * stride);

        // [2]: shift 61 and take 3 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 61L);
        tmp = tmp.and((1L << 3) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);

        // [3]: take 18 bits and shift it left by 3.
        v = src.and((1L << 18) - 1).lanewise(VectorOperators.LSHL, 3 - 0);

        // [3]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 192 + i * stride);

        // [3]: shift 18 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 18L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 320 + i * stride);

        // [3]: shift 39 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 39L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 448 + i * stride);

        // [3]: shift 60 and take 4 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 60L);
        tmp = tmp.and((1L << 4) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);

        // [4]: take 17 bits and shift it left by 4.
        v = src.and((1L << 17) - 1).lanewise(VectorOperators.LSHL, 4 - 0);

        // [4]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 576 + i * stride);

        // [4]: shift 17 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 17L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 704 + i * stride);

        // [4]: shift 38 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 38L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 832 + i * stride);

        // [4]: shift 59 and take 5 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 59L);
        tmp = tmp.and((1L << 5) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);

        // [5]: take 16 bits and shift it left by 5.
        v = src.and((1L << 16) - 1).lanewise(VectorOperators.LSHL, 5 - 0);

        // [5]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 960 + i * stride);

        // [5]: shift 16 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 16L);
        tmp = tmp.and((1L << 21) - 1);
        // Value 16 starts at bit 336 = 5*64 + 16, hence shift 16. It opens the group that starts
        // at row 2 (offset 32).
        tmp.intoArray(output, 32 + i * stride);

        // [5]: shift 37 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 37L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 160 + i * stride);

        // [5]: shift 58 and take 6 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 58L);
        tmp = tmp.and((1L << 6) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);

        // [6]: take 15 bits and shift it left by 6.
        v = src.and((1L << 15) - 1).lanewise(VectorOperators.LSHL, 6 - 0);

        // [6]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 288 + i * stride);

        // [6]: shift 15 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 15L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 416 + i * stride);

        // [6]: shift 36 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 36L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 544 + i * stride);

        // [6]: shift 57 and take 7 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 57L);
        tmp = tmp.and((1L << 7) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);

        // [7]: take 14 bits and shift it left by 7.
        v = src.and((1L << 14) - 1).lanewise(VectorOperators.LSHL, 7 - 0);

        // [7]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 672 + i * stride);

        // [7]: shift 14 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 14L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 800 + i * stride);

        // [7]: shift 35 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 35L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 928 + i * stride);

        // [7]: shift 56 and take 8 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 56L);
        tmp = tmp.and((1L << 8) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);

        // [8]: take 13 bits and shift it left by 8.
        v = src.and((1L << 13) - 1).lanewise(VectorOperators.LSHL, 8 - 0);

        // [8]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 96 + i * stride);

        // [8]: shift 13 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 13L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 224 + i * stride);

        // [8]: shift 34 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 34L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 352 + i * stride);

        // [8]: shift 55 and take 9 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 55L);
        tmp = tmp.and((1L << 9) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);

        // [9]: take 12 bits and shift it left by 9.
        v = src.and((1L << 12) - 1).lanewise(VectorOperators.LSHL, 9 - 0);

        // [9]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 480 + i * stride);

        // [9]: shift 12 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 12L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 608 + i * stride);

        // [9]: shift 33 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 33L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 736 + i * stride);

        // [9]: shift 54 and take 10 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 54L);
        tmp = tmp.and((1L << 10) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);

        // [10]: take 11 bits and shift it left by 10.
        v = src.and((1L << 11) - 1).lanewise(VectorOperators.LSHL, 10 - 0);

        // [10]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 864 + i * stride);

        // [10]: shift 11 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 11L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 992 + i * stride);

        // [10]: shift 32 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 32L);
        tmp = tmp.and((1L << 21) - 1);
        // Value 32 starts at bit 672 = 10*64 + 32, hence shift 32. It opens the group that starts
        // at row 1 (offset 16).
        tmp.intoArray(output, 16 + i * stride);

        // [10]: shift 53 and take 11 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 53L);
        tmp = tmp.and((1L << 11) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);

        // [11]: take 10 bits and shift it left by 11.
        v = src.and((1L << 10) - 1).lanewise(VectorOperators.LSHL, 11 - 0);

        // [11]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 144 + i * stride);

        // [11]: shift 10 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 10L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 272 + i * stride);

        // [11]: shift 31 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 31L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 400 + i * stride);

        // [11]: shift 52 and take 12 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 52L);
        tmp = tmp.and((1L << 12) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);

        // [12]: take 9 bits and shift it left by 12.
        v = src.and((1L << 9) - 1).lanewise(VectorOperators.LSHL, 12 - 0);

        // [12]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 528 + i * stride);

        // [12]: shift 9 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 9L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 656 + i * stride);

        // [12]: shift 30 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 30L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 784 + i * stride);

        // [12]: shift 51 and take 13 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 51L);
        tmp = tmp.and((1L << 13) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);

        // [13]: take 8 bits and shift it left by 13.
        v = src.and((1L << 8) - 1).lanewise(VectorOperators.LSHL, 13 - 0);

        // [13]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 912 + i * stride);

        // [13]: shift 8 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 8L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 80 + i * stride);

        // [13]: shift 29 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 29L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 208 + i * stride);

        // [13]: shift 50 and take 14 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 50L);
        tmp = tmp.and((1L << 14) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);

        // [14]: take 7 bits and shift it left by 14.
        v = src.and((1L << 7) - 1).lanewise(VectorOperators.LSHL, 14 - 0);

        // [14]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 336 + i * stride);

        // [14]: shift 7 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 7L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 464 + i * stride);

        // [14]: shift 28 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 28L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 592 + i * stride);

        // [14]: shift 49 and take 15 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 49L);
        tmp = tmp.and((1L << 15) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);

        // [15]: take 6 bits and shift it left by 15.
        v = src.and((1L << 6) - 1).lanewise(VectorOperators.LSHL, 15 - 0);

        // [15]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 720 + i * stride);

        // [15]: shift 6 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 6L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 848 + i * stride);

        // [15]: shift 27 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 27L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 976 + i * stride);

        // [15]: shift 48 and take 16 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 48L);
        tmp = tmp.and((1L << 16) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);

        // [16]: take 5 bits and shift it left by 16.
        v = src.and((1L << 5) - 1).lanewise(VectorOperators.LSHL, 16 - 0);

        // [16]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 48 + i * stride);

        // [16]: shift 5 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 5L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 176 + i * stride);

        // [16]: shift 26 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 26L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 304 + i * stride);

        // [16]: shift 47 and take 17 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 47L);
        tmp = tmp.and((1L << 17) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);

        // [17]: take 4 bits and shift it left by 17.
        v = src.and((1L << 4) - 1).lanewise(VectorOperators.LSHL, 17 - 0);

        // [17]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 432 + i * stride);

        // [17]: shift 4 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 4L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 560 + i * stride);

        // [17]: shift 25 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 25L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 688 + i * stride);

        // [17]: shift 46 and take 18 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 46L);
        tmp = tmp.and((1L << 18) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);

        // [18]: take 3 bits and shift it left by 18.
        v = src.and((1L << 3) - 1).lanewise(VectorOperators.LSHL, 18 - 0);

        // [18]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 816 + i * stride);

        // [18]: shift 3 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 3L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 944 + i * stride);

        // [18]: shift 24 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 24L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 112 + i * stride);

        // [18]: shift 45 and take 19 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 45L);
        tmp = tmp.and((1L << 19) - 1);

        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);

        // [19]: take 2 bits and shift it left by 19.
        v = src.and((1L << 2) - 1).lanewise(VectorOperators.LSHL, 19 - 0);

        // [19]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 240 + i * stride);

        // [19]: shift 2 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 2L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 368 + i * stride);

        // [19]: shift 23 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 23L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 496 + i * stride);

        // [19]: shift 44 and take 20 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 44L);
        tmp = tmp.and((1L << 20) - 1);

        // Word 20 is the last packed word of each lane (offset 320 = 20 * 16). It supplies only 1
        // bit to the pending value and then holds three whole values.
        src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);

        // [20]: take 1 bits and shift it left by 20.
        v = src.and((1L << 1) - 1).lanewise(VectorOperators.LSHL, 20 - 0);

        // [20]: combine with previous vector.
        tmp = tmp.or(v);

        tmp.intoArray(output, 624 + i * stride);

        // [20]: shift 1 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 1L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 752 + i * stride);

        // [20]: shift 22 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 22L);
        tmp = tmp.and((1L << 21) - 1);
        tmp.intoArray(output, 880 + i * stride);

        // [20]: shift 43 and take 21 bits.
        tmp = src.lanewise(VectorOperators.LSHR, 43L);
        tmp = tmp.and((1L << 21) - 1);
        // Value 63 occupies bits 43..63 of word 20 exactly (43 + 21 = 64), so no carry remains and
        // the lane's 64 values are complete. Its row is 63, the final 16 slots of output.
        tmp.intoArray(output, 1008 + i * stride);
    }
}

}
