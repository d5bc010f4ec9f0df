package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

// Vectorized bit-packing routines for 18-bit and 19-bit integer widths.
public class VectorIntegerPacker {

    /**
     * Packs 1024 ints at 18 bits each into 576 ints. Input is read as 32 rows of 32 ints (value at
     * row*32 + lane), and each of the 32 lanes is packed on its own into a column, so packed word
     * j of a lane lands at output[j*32 + lane]. Needs input.length >= 1024 and output.length >=
     * 576; otherwise fromArray or intoArray throws IndexOutOfBoundsException, possibly after some
     * words were already stored.
     */
    public static void pack18(int[] input, int[] output) {
        // Ints per vector, equal to the species length. For example, a 256-bit vector gives
        // 32*8/32 = 8, so the loop runs 32/8 = 4 times over lanes 0-7, 8-15, 16-23 and 24-31. If a
        // vector held more than 32 ints, the loop would run zero times and leave output unchanged.
        final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 32;
        for (int i = 0; i < 32 / stride; i++) {
            // Rows are taken in a fixed order: 0,4,...,28 (offsets 0..896), then 2,6,...,30
            // (64..960), then 1,5,...,29 (32..928), then 3,7,...,31 (96..992). This order is part
            // of the packed format, so an unpacker must walk rows the same way.
            IntVector src0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 0 * 128);
            // Keeps only the low 18 bits. Negative or too-wide inputs are truncated rather than
            // corrupting the neighbouring field.
            src0 = src0.and(0x3ffff);
            IntVector tmp = src0;
            IntVector src1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 1 * 128);
            src1 = src1.and(0x3ffff);
            // Word 0 holds value 0 in bits 0-17 and the low 14 bits of value 1 in bits 18-31. The
            // left shift drops value 1's top 4 bits.
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, i * stride + 0 * 32);

            // Carries the 4 bits of value 1 that did not fit (18 - 14 = 4), so the next value
            // starts at bit 4. Each carry shift equals 32 minus the previous left shift, and each
            // new offset is (old offset + 18) mod 32.
            tmp = src1.lanewise(VectorOperators.LSHR, 14);
            IntVector src2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 2 * 128);
            src2 = src2.and(0x3ffff);
            tmp = tmp.or(src2.lanewise(VectorOperators.LSHL, 4));
            IntVector src3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 3 * 128);
            src3 = src3.and(0x3ffff);
            tmp = tmp.or(src3.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, i * stride + 1 * 32);

            tmp = src3.lanewise(VectorOperators.LSHR, 10);
            IntVector src4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 4 * 128);
            src4 = src4.and(0x3ffff);
            tmp = tmp.or(src4.lanewise(VectorOperators.LSHL, 8));
            IntVector src5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 5 * 128);
            src5 = src5.and(0x3ffff);
            tmp = tmp.or(src5.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, i * stride + 2 * 32);

            tmp = src5.lanewise(VectorOperators.LSHR, 6);
            IntVector src6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 6 * 128);
            src6 = src6.and(0x3ffff);
            tmp = tmp.or(src6.lanewise(VectorOperators.LSHL, 12));
            IntVector src7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 7 * 128);
            src7 = src7.and(0x3ffff);
            tmp = tmp.or(src7.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, i * stride + 3 * 32);

            tmp = src7.lanewise(VectorOperators.LSHR, 2);
            // From here on the second group of rows (2,6,...,30) is packed, continuing the same
            // bit stream.
            IntVector src8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 64);
            src8 = src8.and(0x3ffff);
            tmp = tmp.or(src8.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, i * stride + 4 * 32);

            tmp = src8.lanewise(VectorOperators.LSHR, 16);
            IntVector src9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 192);
            src9 = src9.and(0x3ffff);
            tmp = tmp.or(src9.lanewise(VectorOperators.LSHL, 2));
            IntVector src10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 320);
            src10 = src10.and(0x3ffff);
            tmp = tmp.or(src10.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, i * stride + 5 * 32);

            tmp = src10.lanewise(VectorOperators.LSHR, 12);
            IntVector src11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 448);
            src11 = src11.and(0x3ffff);
            tmp = tmp.or(src11.lanewise(VectorOperators.LSHL, 6));
            IntVector src12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 576);
            src12 = src12.and(0x3ffff);
            tmp = tmp.or(src12.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, i * stride + 6 * 32);

            tmp = src12.lanewise(VectorOperators.LSHR, 8);
            IntVector src13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 704);
            src13 = src13.and(0x3ffff);
            tmp = tmp.or(src13.lanewise(VectorOperators.LSHL, 10));
            IntVector src14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 832);
            src14 = src14.and(0x3ffff);
            tmp = tmp.or(src14.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, i * stride + 7 * 32);

            tmp = src14.lanewise(VectorOperators.LSHR, 4);
            IntVector src15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 960);
            src15 = src15.and(0x3ffff);
            tmp = tmp.or(src15.lanewise(VectorOperators.LSHL, 14));
            // Value 14 supplies 14 bits and value 15 fills bits 14-31 exactly. 16 values * 18 bits
            // = 288 bits = 9 words, so word 8 ends on a value boundary.
            tmp.intoArray(output, i * stride + 8 * 32);

            // Because value 15 ended at bit 31, this carry is always zero. Word 9 therefore starts
            // fresh at bit 0 with the third row group, hence the shift by 0 below.
            tmp = src15.lanewise(VectorOperators.LSHR, 18);
            // src1..src15 are reused for rows 1,5,...,29 and 3,7,...,31. Their earlier contents
            // are no longer needed once word 8 is stored.
            src1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 32);
            src1 = src1.and(0x3ffff);
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 0));
            src2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 160);
            src2 = src2.and(0x3ffff);
            tmp = tmp.or(src2.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, i * stride + 9 * 32);

            tmp = src2.lanewise(VectorOperators.LSHR, 14);
            src3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 288);
            src3 = src3.and(0x3ffff);
            tmp = tmp.or(src3.lanewise(VectorOperators.LSHL, 4));
            src4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 416);
            src4 = src4.and(0x3ffff);
            tmp = tmp.or(src4.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, i * stride + 10 * 32);

            tmp = src4.lanewise(VectorOperators.LSHR, 10);
            src5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 544);
            src5 = src5.and(0x3ffff);
            tmp = tmp.or(src5.lanewise(VectorOperators.LSHL, 8));
            src6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 672);
            src6 = src6.and(0x3ffff);
            tmp = tmp.or(src6.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, i * stride + 11 * 32);

            tmp = src6.lanewise(VectorOperators.LSHR, 6);
            src7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 800);
            src7 = src7.and(0x3ffff);
            tmp = tmp.or(src7.lanewise(VectorOperators.LSHL, 12));
            src8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 928);
            src8 = src8.and(0x3ffff);
            tmp = tmp.or(src8.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, i * stride + 12 * 32);

            tmp = src8.lanewise(VectorOperators.LSHR, 2);
            src9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 96);
            src9 = src9.and(0x3ffff);
            tmp = tmp.or(src9.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, i * stride + 13 * 32);

            tmp = src9.lanewise(VectorOperators.LSHR, 16);
            src10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 224);
            src10 = src10.and(0x3ffff);
            tmp = tmp.or(src10.lanewise(VectorOperators.LSHL, 2));
            src11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 352);
            src11 = src11.and(0x3ffff);
            tmp = tmp.or(src11.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, i * stride + 14 * 32);

            tmp = src11.lanewise(VectorOperators.LSHR, 12);
            src12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 480);
            src12 = src12.and(0x3ffff);
            tmp = tmp.or(src12.lanewise(VectorOperators.LSHL, 6));
            src13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 608);
            src13 = src13.and(0x3ffff);
            tmp = tmp.or(src13.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, i * stride + 15 * 32);

            tmp = src13.lanewise(VectorOperators.LSHR, 8);
            src14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 736);
            src14 = src14.and(0x3ffff);
            tmp = tmp.or(src14.lanewise(VectorOperators.LSHL, 10));
            src15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 864);
            src15 = src15.and(0x3ffff);
            tmp = tmp.or(src15.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, i * stride + 16 * 32);

            tmp = src15.lanewise(VectorOperators.LSHR, 4);
            src1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 992);
            src1 = src1.and(0x3ffff);
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 14));
            // Word 17 ends exactly at bit 31 as well: 32 values * 18 bits = 576 bits = 18 words
            // per lane.
            tmp.intoArray(output, i * stride + 17 * 32);

            tmp = src1.lanewise(VectorOperators.LSHR, 18);
        }
    }

    /**
     * Packs 1024 ints at 19 bits each into 608 ints (19 words per lane). Input order, column
     * layout and length rules are the same as in pack18, with output.length >= 608.
     */
    public static void pack19(int[] input, int[] output) {
        final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 32;
        for (int i = 0; i < 32 / stride; i++) {
            IntVector src0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 0 * 128);
            // Keeps only the low 19 bits, truncating negative or too-wide inputs.
            src0 = src0.and(0x7ffff);
            IntVector tmp = src0;
            IntVector src1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 1 * 128);
            src1 = src1.and(0x7ffff);
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, i * stride + 0 * 32);

            tmp = src1.lanewise(VectorOperators.LSHR, 13);
            IntVector src2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 2 * 128);
            src2 = src2.and(0x7ffff);
            tmp = tmp.or(src2.lanewise(VectorOperators.LSHL, 6));
            IntVector src3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 3 * 128);
            src3 = src3.and(0x7ffff);
            tmp = tmp.or(src3.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, i * stride + 1 * 32);

            tmp = src3.lanewise(VectorOperators.LSHR, 7);
            IntVector src4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 4 * 128);
            src4 = src4.and(0x7ffff);
            tmp = tmp.or(src4.lanewise(VectorOperators.LSHL, 12));
            IntVector src5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 5 * 128);
            src5 = src5.and(0x7ffff);
            // Value 4 ends at bit 30 (12 + 19 = 31 bits used), so only the lowest bit of value 5
            // fits, at bit 31. The shift by 1 below carries its other 18 bits into word 3.
            tmp = tmp.or(src5.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, i * stride + 2 * 32);

            tmp = src5.lanewise(VectorOperators.LSHR, 1);
            IntVector src6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 6 * 128);
            src6 = src6.and(0x7ffff);
            tmp = tmp.or(src6.lanewise(VectorOperators.LSHL, 18));
            // Word 3 takes 18 bits of value 5 and the low 14 bits of value 6. Since 19 does not
            // divide 32, word boundaries keep falling inside values, and every carry must match
            // the preceding left shift.
            tmp.intoArray(output, i * stride + 3 * 32);

            tmp = src6.lanewise(VectorOperators.LSHR, 14);
            IntVector src7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 7 * 128);
            src7 = src7.and(0x7ffff);
            tmp = tmp.or(src7.lanewise(VectorOperators.LSHL, 5));
            IntVector src8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 64);
            src8 = src8.and(0x7ffff);
            tmp = tmp.or(src8.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, i * stride + 4 * 32);

            tmp = src8.lanewise(VectorOperators.LSHR, 8);
            IntVector src9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 192);
            src9 = src9.and(0x7ffff);
            tmp = tmp.or(src9.lanewise(VectorOperators.LSHL, 11));
            IntVector src10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 320);
            src10 = src10.and(0x7ffff);
            tmp = tmp.or(src10.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, i * stride + 5 * 32);

            tmp = src10.lanewise(VectorOperators.LSHR, 2);
            IntVector src11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 448);
            src11 = src11.and(0x7ffff);
            tmp = tmp.or(src11.lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, i * stride + 6 * 32);

            tmp = src11.lanewise(VectorOperators.LSHR, 15);
            IntVector src12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 576);
            src12 = src12.and(0x7ffff);
            tmp = tmp.or(src12.lanewise(VectorOperators.LSHL, 4));
            IntVector src13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 704);
            src13 = src13.and(0x7ffff);
            tmp = tmp.or(src13.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, i * stride + 7 * 32);

            tmp = src13.lanewise(VectorOperators.LSHR, 9);
            IntVector src14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 832);
            src14 = src14.and(0x7ffff);
            tmp = tmp.or(src14.lanewise(VectorOperators.LSHL, 10));
            IntVector src15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 960);
            src15 = src15.and(0x7ffff);
            tmp = tmp.or(src15.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, i * stride + 8 * 32);

            // Unlike pack18, 16 * 19 = 304 bits ends mid-word. The last 16 bits of value 15 share
            // word 9 with the first value of the third row group, which therefore starts at bit 16
            // instead of bit 0.
            tmp = src15.lanewise(VectorOperators.LSHR, 3);
            src1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 32);
            src1 = src1.and(0x7ffff);
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, i * stride + 9 * 32);

            tmp = src1.lanewise(VectorOperators.LSHR, 16);
            src2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 160);
            src2 = src2.and(0x7ffff);
            tmp = tmp.or(src2.lanewise(VectorOperators.LSHL, 3));
            src3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 288);
            src3 = src3.and(0x7ffff);
            tmp = tmp.or(src3.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, i * stride + 10 * 32);

            tmp = src3.lanewise(VectorOperators.LSHR, 10);
            src4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 416);
            src4 = src4.and(0x7ffff);
            tmp = tmp.or(src4.lanewise(VectorOperators.LSHL, 9));
            src5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 544);
            src5 = src5.and(0x7ffff);
            tmp = tmp.or(src5.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, i * stride + 11 * 32);

            tmp = src5.lanewise(VectorOperators.LSHR, 4);
            src6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 672);
            src6 = src6.and(0x7ffff);
            tmp = tmp.or(src6.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, i * stride + 12 * 32);

            tmp = src6.lanewise(VectorOperators.LSHR, 17);
            src7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 800);
            src7 = src7.and(0x7ffff);
            tmp = tmp.or(src7.lanewise(VectorOperators.LSHL, 2));
            src8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 928);
            src8 = src8.and(0x7ffff);
            tmp = tmp.or(src8.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, i * stride + 13 * 32);

            tmp = src8.lanewise(VectorOperators.LSHR, 11);
            src9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 96);
            src9 = src9.and(0x7ffff);
            tmp = tmp.or(src9.lanewise(VectorOperators.LSHL, 8));
            src10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 224);
            src10 = src10.and(0x7ffff);
            tmp = tmp.or(src10.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, i * stride + 14 * 32);

            tmp = src10.lanewise(VectorOperators.LSHR, 5);
            src11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 352);
            src11 = src11.and(0x7ffff);
            tmp = tmp.or(src11.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, i * stride + 15 * 32);

            tmp = src11.lanewise(VectorOperators.LSHR, 18);
            src12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 480);
            src12 = src12.and(0x7ffff);
            tmp = tmp.or(src12.lanewise(VectorOperators.LSHL, 1));
            src13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 608);
            src13 = src13.and(0x7ffff);
            tmp = tmp.or(src13.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, i * stride + 16 * 32);

            tmp = src13.lanewise(VectorOperators.LSHR, 12);
            src14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 736);
            src14 = src14.and(0x7ffff);
            tmp = tmp.or(src14.lanewise(VectorOperators.LSHL, 7));
            src15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 864);
            src15 = src15.and(0x7ffff);
            tmp = tmp.or(src15.lanewise(VectorOperators.LSHL, 26));
            // Word 17 holds 7 bits of value 13, all of value 14 and the low 6 bits of value 15.
            // Value 15 is the first row of the last group (offset 864 is row 27 of the 1,5,...,29
            // set), so the 3,7,...,31 group continues at bit 13 of word 18.
            tmp.intoArray(output, i * stride + 17 * 32);

            tmp = src15.lanewise(VectorOperators.LSHR, 6);
            src1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride + 992);
            src1 = src1.and(0x7ffff);
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 13));
            // Value 31 fills bits 13-31 of word 18. 32 values * 19 bits = 608 bits = 19 words, so
            // the stream ends exactly on a word boundary.
            tmp.intoArray(output, i * stride + 18 * 32);

            tmp = src1.lanewise(VectorOperators.LSHR, 19);
        }
    }
}
