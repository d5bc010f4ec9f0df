package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Packs blocks of 1024 longs into a smaller fixed bit width using the incubating Vector API, so
 * the jdk.incubator.vector module must be added at compile time and at run time.
 */
public class VectorLongPacker {

    // Packs 1024 values, keeping the low 57 bits of each, into 912 longs in the
    // interleaved lane layout; 144115188075855871L is the 57-bit mask.
    public static void pack57(long[] input, long[] output) {
        // This is the number of long lanes in the preferred species. For example, 256-bit vectors
        // give 32 * 8 / 64 = 4 lanes and 4 loop passes, 512-bit vectors give 8 lanes and 2 passes,
        // and 128-bit vectors give 2 lanes and 8 passes.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

        // Each pass packs stride of the 16 columns, so together the passes cover columns 0 to 15.
        // Input must hold at least 1024 longs and output at least 912, or fromArray and intoArray
        // throw IndexOutOfBoundsException. Only output[0] to output[911] are written, and input is
        // only read.
        for (int i = 0; i < 16 / stride; ++i) {
            // The reads walk 16-value blocks in the order 0, 8, 16 … 56, then 4 … 60, 2 … 58, 6 …
            // 62, 1 … 57, 5 … 61, 3 … 59 and 7 … 63. That order, not input index order, decides
            // which value lands in which bits, so an unpacker has to read values back in the same
            // sequence.
            var in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // The mask keeps bits 57 to 63 of a value out of the output. Here they would collide
            // with the 7 bits of t2 ORed in at bit 57. Later they would be carried by the right
            // shift into the next word. Wider values are truncated to 57 bits rather than spilling
            // into their neighbours.
            var t0 = in.and(144115188075855871L);
            var t2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 2 * 64 + i * stride);
            t2 = t2.and(144115188075855871L);
            // Value n of a column's sequence starts at stream bit 57 * n, which is word floor(57n
            // / 64) at bit 57n mod 64. For example, the third value (n = 2) starts at bit 114,
            // which is word 1, bit 50, matching the shift of 50 below. LSHL drops bits beyond 63,
            // so only the low 7 bits of t2 land in this word.
            var out = t0.or(t2.lanewise(VectorOperators.LSHL, 57));
            // Word w of column j is stored at output[16 * w + j]. Each column holds 64 values of
            // 57 bits, which is 3648 bits or exactly 57 words, so the output bases run from 0 to
            // 896 in steps of 16.
            out.intoArray(output, 0 + i * stride);
            // LSHR is a logical shift, so the 50 remaining high bits of t2 move down to bits 0 to
            // 49 with zeros above, leaving room for the next value. The carried part shrinks by 7
            // bits (64 - 57) from word to word until it fits with a whole value after it.
            out = t2.lanewise(VectorOperators.LSHR, 7);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 4 * 64 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 50));
            out.intoArray(output, 16 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 14);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 6 * 64 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 43));
            out.intoArray(output, 32 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 21);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 8 * 64 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 36));
            out.intoArray(output, 48 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 28);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 10 * 64 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 29));
            out.intoArray(output, 64 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 35);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 12 * 64 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 22));
            out.intoArray(output, 80 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 42);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 14 * 64 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 15));
            out.intoArray(output, 96 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 49);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1 * 64 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 8));
            out.intoArray(output, 112 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 56);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 3 * 64 + i * stride);
            in = in.and(144115188075855871L);
            // Here a whole value fits inside one word. Bit 0 holds the single leftover bit of
            // input[64 + j]. Bits 1 to 57 hold all of input[192 + j]. Bits 58 to 63 hold the low 6
            // bits of input[320 + j]. So word 128 + j mixes three values, and the same three-way
            // split recurs further down at shifts 2, 3, 4, 5 and 6.
            out = out.or(in.lanewise(VectorOperators.LSHL, 1));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 5 * 64 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 58));
            out.intoArray(output, 128 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 6);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 7 * 64 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 51));
            out.intoArray(output, 144 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 13);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 9 * 64 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 44));
            out.intoArray(output, 160 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 20);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 11 * 64 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 37));
            out.intoArray(output, 176 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 27);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 13 * 64 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 30));
            out.intoArray(output, 192 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 34);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 15 * 64 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 23));
            out.intoArray(output, 208 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 41);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 16));
            out.intoArray(output, 224 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 48);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 9));
            out.intoArray(output, 240 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 55);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 2));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 59));
            out.intoArray(output, 256 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 5);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 52));
            out.intoArray(output, 272 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 12);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 45));
            out.intoArray(output, 288 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 19);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 38));
            out.intoArray(output, 304 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 26);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 31));
            out.intoArray(output, 320 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 33);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 24));
            out.intoArray(output, 336 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 40);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 17));
            out.intoArray(output, 352 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 47);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 10));
            out.intoArray(output, 368 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 54);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 3));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 60));
            out.intoArray(output, 384 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 4);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 53));
            out.intoArray(output, 400 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 11);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 46));
            out.intoArray(output, 416 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 18);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 39));
            out.intoArray(output, 432 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 25);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 32));
            out.intoArray(output, 448 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 32);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 25));
            out.intoArray(output, 464 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 39);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 18));
            out.intoArray(output, 480 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 46);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 11));
            out.intoArray(output, 496 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 53);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 4));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 61));
            out.intoArray(output, 512 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 3);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 54));
            out.intoArray(output, 528 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 10);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 47));
            out.intoArray(output, 544 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 17);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 40));
            out.intoArray(output, 560 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 24);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 33));
            out.intoArray(output, 576 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 31);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 26));
            out.intoArray(output, 592 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 38);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 19));
            out.intoArray(output, 608 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 45);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 12));
            out.intoArray(output, 624 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 52);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 5));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 62));
            out.intoArray(output, 640 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 2);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 55));
            out.intoArray(output, 656 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 9);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 48));
            out.intoArray(output, 672 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 16);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 41));
            out.intoArray(output, 688 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 23);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 34));
            out.intoArray(output, 704 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 30);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 27));
            out.intoArray(output, 720 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 37);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 20));
            out.intoArray(output, 736 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 44);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 13));
            out.intoArray(output, 752 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 51);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 6));
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 63));
            out.intoArray(output, 768 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 1);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 56));
            out.intoArray(output, 784 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 8);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 49));
            out.intoArray(output, 800 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 15);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 42));
            out.intoArray(output, 816 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 22);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 35));
            out.intoArray(output, 832 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 29);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 28));
            out.intoArray(output, 848 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 36);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 21));
            out.intoArray(output, 864 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 43);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
            in = in.and(144115188075855871L);
            out = out.or(in.lanewise(VectorOperators.LSHL, 14));
            out.intoArray(output, 880 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 50);
            in = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
            in = in.and(144115188075855871L);
            // The stream ends exactly on a word boundary. The last value (n = 63) starts at bit 57
            // * 63 = 3591 = 56 * 64 + 7, so it fills bits 7 to 63 of word 56 and nothing is left
            // to store.
            out = out.or(in.lanewise(VectorOperators.LSHL, 7));
            out.intoArray(output, 896 + i * stride);
            out = in.lanewise(VectorOperators.LSHR, 57);
        }
    }

}
