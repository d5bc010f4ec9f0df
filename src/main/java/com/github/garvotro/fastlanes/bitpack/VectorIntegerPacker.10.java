package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Packs 1024-int blocks into fixed-width bit fields with the incubating Vector API. The block is
 * treated as 32 rows of 32 lanes. Lane j of each input row only ever lands in lane j of an output
 * row, so packing needs only per-lane shifts and ORs and never a shuffle.
 */
public class VectorIntegerPacker {
    /**
     * Packs the low 20 bits of input[0..1023] into 20 rows of 32 ints, output[0..639]. input needs
     * at least 1024 ints and output at least 640, or fromArray/intoArray throw
     * IndexOutOfBoundsException. Bits above bit 19 are dropped without a check, so a negative
     * value keeps only its low 20 bits.
     */
    public static void pack20(int[] input, int[] output) {
        // Number of int lanes in the preferred vector: 256-bit vectors give 256 / 32 = 8 lanes,
        // 512-bit vectors give 16.
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        // Each pass covers stride of the 32 columns, so 32 / stride passes cover them all; with 8
        // lanes that is 4 passes. The bound relies on the lane count dividing 32.
        for (int i = 0; i < 1024 / 32 / stride; i++) {
            IntVector src, tmp;

            // Rows are consumed in the order 0,4,8,...,28, then 2,6,...,30, then 1,5,...,29, then
            // 3,7,...,31 (input offsets 0,128,...,896, then 64,..., then 32,..., then 96,...). The
            // bit positions in the output follow this order, not plain row order.
            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // The mask comes before any shift. Without it a value's upper bits, or a negative
            // sign, would spill into the neighbouring field.
            src = src.and((1 << 20) - 1);
            tmp = src;

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and((1 << 20) - 1);
            // The second value starts at bit 20. Only its low 12 bits fit here, and the shift
            // drops the rest.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            // Output row k is stored at output[32k + lane], the same 32-wide row shape as the
            // input.
            tmp.intoArray(output, 0 + i * stride);
            // LSHR is the unsigned shift, so the 8 leftover high bits (20 - 12) arrive
            // zero-extended at the bottom of the next word.
            tmp = src.lanewise(VectorOperators.LSHR, 12);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and((1 << 20) - 1);
            // Only 4 bits of this value fit at shift 28. The shift by 4 below carries the other 16
            // into the next word.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and((1 << 20) - 1);
            // 16 carried bits plus this value's 20 make 36, so the word fills at 32 and 4 bits
            // carry over.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 128 + i * stride);
            // Eight 20-bit values take 160 bits, exactly 5 words, so this shift always yields zero
            // because the masked value has no bit 20. The next row therefore starts a fresh word
            // at shift 0.
            tmp = src.lanewise(VectorOperators.LSHR, 20);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and((1 << 20) - 1);
            // The shift by 0 leaves the value as is. From here the shift sequence
            // 0,20,8,28,16,4,24,12 repeats for every group of 8 rows.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and((1 << 20) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20);

        }
    }

    /**
     * Same layout as pack20 with 21-bit fields: the low 21 bits of input[0..1023] go into 21 rows,
     * output[0..671], so output needs at least 672 ints. 21 and 32 share no factor, so field edges
     * meet a word edge only after all 32 rows and the shift pattern never restarts inside the
     * block.
     */
    public static void pack21(int[] input, int[] output) {
        int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int i = 0; i < 1024 / 32 / stride; i++) {
            IntVector src, tmp;

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // Keeps bits 0..20; the mask is 2^21 - 1 = 2097151.
            src = src.and((1 << 21) - 1);
            tmp = src;

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src = src.and((1 << 21) - 1);
            // Each field starts 21 bits after the previous one, modulo 32: 0,21,10,31,20,9,... and
            // ending at 11.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src = src.and((1 << 21) - 1);
            // At shift 31 only bit 0 of this value fits in the word. The shift by 1 below carries
            // its remaining 20 bits.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src = src.and((1 << 21) - 1);
            // 20 carried bits plus 21 new bits make 41. This word takes 12 bits of the value and
            // the other 9 carry over through the shift by 12.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src = src.and((1 << 21) - 1);
            // A value at shift 9 fits whole (9 + 21 = 30), so no word is stored at this step.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 17);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 19);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10);

            src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src = src.and((1 << 21) - 1);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 640 + i * stride);
            // 32 values of 21 bits are 672 bits, exactly 21 words, so this shift always yields
            // zero and no bits are left over.
            tmp = src.lanewise(VectorOperators.LSHR, 21);

        }
    }
}
