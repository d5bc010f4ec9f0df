package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

// Vectorized routine that packs the low 31 bits of 1024 values into 496 output words.
public class VectorLongPacker {
    /**
     * Packs 1024 longs into 31 output rows of 16 words each (496 words), keeping only the low 31
     * bits of each value. Input is read as 64 rows of 16 lanes. Each of the 16 lanes is packed on
     * its own: its 64 values of 31 bits fill exactly 31 words (64 * 31 = 1984 = 31 * 64 bits),
     * which land at output[16 * j + lane] for j = 0..30. input must have at least 1024 elements
     * and output at least 496, or fromArray/intoArray throws IndexOutOfBoundsException.
     */
    public static void pack31(long[] input, long[] output) {
        // Masking every loaded value is what keeps the fields apart. Bits above 31 would otherwise
        // be ORed over the next field, and after a right shift they would also leak into the
        // following word. Those input bits are discarded.
        final long mask = 0x7FFFFFFFL;
        // Lanes per preferred vector. For example, a 256-bit vector gives 256 / 64 = 4 lanes, and
        // a 512-bit vector gives 8.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Each iteration covers stride of the 16 lanes in every row. For example, 4 lanes give 4
        // iterations, covering lanes 0-3, 4-7, 8-11 and 12-15.
        var numStrides = 16 / stride;

        // The loop body is the same fixed sequence for every group of lanes. Only the s * stride
        // offset changes, so each iteration writes a disjoint set of output columns.
        for (int s = 0; s < numStrides; s++) {
            // Rows are consumed in the order 0, 8, 16 … 56, then 4, 12 … 60, then 2, 10 … 58, and
            // so on. The row offset steps by 128 words (8 rows) and then restarts from a new base
            // row. Any unpacker must walk the rows in this same order, or values come back
            // permuted.
            var stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + s * stride)
                    .and(mask);
            var packed = stripe;
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + s * stride)
                    .and(mask);
            // The second value occupies bits 31-61 of the first word.
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 31));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + s * stride)
                    .and(mask);
            // Only the low 2 bits of the third value fit, in bits 62-63. The left shift drops the
            // other 29 bits, and the following right shift by 2 carries them into the next word.
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 62));

            // Word j of a lane goes to output offset 16 * j, so the 31 words of the lane are 16
            // apart.
            packed.intoArray(output, 0 + s * stride);
            // carry the bits of the last value that did not fit into the next word
            packed = stripe.lanewise(VectorOperators.LSHR, 2);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 29));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 60));

            packed.intoArray(output, 16 + s * stride);
            // The value at 512 put 4 bits at 60-63, so its upper 27 bits start the next word. This
            // is why the next value goes in at shift 27. In general, the carry shift plus the next
            // left shift always equals 31.
            packed = stripe.lanewise(VectorOperators.LSHR, 4);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 27));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 58));

            packed.intoArray(output, 32 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 6);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 25));
            // After the base-0 rows run out, the sequence continues at base row 4 (offset 64),
            // with the same 128-word step.
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 56));

            packed.intoArray(output, 48 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 8);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 23));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 54));

            packed.intoArray(output, 64 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 10);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 21));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 52));

            packed.intoArray(output, 80 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 12);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 19));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 50));

            packed.intoArray(output, 96 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 14);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 17));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 48));

            packed.intoArray(output, 112 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 16);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 15));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 46));

            packed.intoArray(output, 128 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 18);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 13));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 44));

            packed.intoArray(output, 144 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 20);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 11));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 42));

            packed.intoArray(output, 160 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 22);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 9));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 40));

            packed.intoArray(output, 176 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 24);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 7));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 38));

            packed.intoArray(output, 192 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 26);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 5));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 36));

            packed.intoArray(output, 208 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 28);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 3));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 34));

            packed.intoArray(output, 224 + s * stride);
            // The value at 864 put 30 bits at 34-63, so only its top bit carries over into bit 0
            // of the next word.
            packed = stripe.lanewise(VectorOperators.LSHR, 30);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 1));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + s * stride)
                    .and(mask);
            // Word 15 is the only word that holds parts of four values. It has 1 carried bit, a
            // full value at 1-31, a full value at 32-62, and 1 bit of the value at 144 at bit 63.
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 32));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + s * stride)
                    .and(mask);
            // Shifting left by 63 keeps only bit 0 of this value.
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 63));

            packed.intoArray(output, 240 + s * stride);
            // The remaining 30 bits of the value at 144 start the next word, so the next value
            // goes in at shift 30.
            packed = stripe.lanewise(VectorOperators.LSHR, 1);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 30));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 61));

            packed.intoArray(output, 256 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 3);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 28));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 59));

            packed.intoArray(output, 272 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 5);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 26));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 57));

            packed.intoArray(output, 288 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 7);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 24));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 55));

            packed.intoArray(output, 304 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 9);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 22));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 53));

            packed.intoArray(output, 320 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 11);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 20));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 51));

            packed.intoArray(output, 336 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 13);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 18));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 49));

            packed.intoArray(output, 352 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 15);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 16));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 47));

            packed.intoArray(output, 368 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 17);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 14));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 45));

            packed.intoArray(output, 384 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 19);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 12));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 43));

            packed.intoArray(output, 400 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 21);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 10));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 41));

            packed.intoArray(output, 416 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 23);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 8));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 39));

            packed.intoArray(output, 432 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 25);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 6));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 37));

            packed.intoArray(output, 448 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 27);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 4));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 35));

            packed.intoArray(output, 464 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 29);
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 2));
            stripe = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + s * stride)
                    .and(mask);
            packed = packed.or(stripe.lanewise(VectorOperators.LSHL, 33));

            // The last word ends exactly on a value boundary. The value at 1008 fills bits 33-63
            // completely, so no bits are left over for a 32nd word.
            packed.intoArray(output, 480 + s * stride);
            packed = stripe.lanewise(VectorOperators.LSHR, 31);
        }
    }

}
