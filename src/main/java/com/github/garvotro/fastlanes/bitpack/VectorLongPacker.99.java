package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Each of the 16 lane positions j holds its own run of 64 values of 52 bits. Word w of that run
 * sits at input[16 * w + j], and value row k lands at output[16 * k + j], so every vector load or
 * store touches one word or one row across adjacent lanes.
 */
public class VectorLongPacker {

    // Unpacks 1024 values of 52 bits each from the interleaved lanes of input into output.
    public static void unpack52(long[] input, long[] output) {
        // Lane count of the preferred long species, e.g. 32 bytes * 8 / 64 = 4 lanes on 256-bit
        // vectors. Input must hold at least 832 longs (1024 * 52 / 64) and output at least 1024. A
        // shorter array makes fromArray or intoArray throw IndexOutOfBoundsException, possibly
        // after part of output has already been written.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Iteration i handles lanes i * stride through i * stride + stride - 1, so with 4 lanes
        // the loop runs 4 times. All work below is lane-wise, and lanes never exchange bits.
        for (int i = 0; i < 16 / stride; i++) {
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
            // Bits 0..51 of word 0 are row 0. After a logical right shift by s only 64 - s bits
            // remain, and each carried mask plus the mask on the next word always adds up to 52
            // bits.
            LongVector tmp = src.lanewise(VectorOperators.LSHR, 0).and((1L << 52) - 1);
            tmp.intoArray(output, 0 + i * stride);
            // The top 12 bits of word 0 start the next value and become its low bits.
            tmp = src.lanewise(VectorOperators.LSHR, 52).and((1L << 12) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            // Worked example: the 12 carried bits plus the low 40 bits of word 16 shifted up by 12
            // give 12 + 40 = 52 bits for row 8 (output offset 128).
            tmp = tmp.or(src.and((1L << 40) - 1).lanewise(VectorOperators.LSHL, 12L));
            // Rows are written out of order. Within each 13-word group the first eight values go
            // to rows 0, 8, ..., 56 and the next eight to rows 4, 12, ..., 60, so each output
            // offset must stay paired with the bit position it is decoded from.
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and((1L << 24) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and((1L << 28) - 1).lanewise(VectorOperators.LSHL, 24L));
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and((1L << 36) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            tmp = tmp.or(src.and((1L << 16) - 1).lanewise(VectorOperators.LSHL, 36L));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and((1L << 48) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and((1L << 4) - 1).lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 512 + i * stride);
            // Word 64 holds a whole value in bits 4..55 (4 + 52 = 56), so it is stored with no
            // carry, and the remaining 8 bits start the next value. Words 128 and 192 do the same
            // at bit offsets 8 and 12.
            tmp = src.lanewise(VectorOperators.LSHR, 4).and((1L << 52) - 1);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and((1L << 8) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            tmp = tmp.or(src.and((1L << 44) - 1).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44).and((1L << 20) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and((1L << 32) - 1).lanewise(VectorOperators.LSHL, 20L));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and((1L << 32) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            tmp = tmp.or(src.and((1L << 20) - 1).lanewise(VectorOperators.LSHL, 32L));
            // The ninth value of the group goes to row 4 (offset 64). From here the rows step by 8
            // again, up to row 60.
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and((1L << 44) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and((1L << 8) - 1).lanewise(VectorOperators.LSHL, 44L));
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and((1L << 52) - 1);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60).and((1L << 4) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            tmp = tmp.or(src.and((1L << 48) - 1).lanewise(VectorOperators.LSHL, 4L));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and((1L << 16) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and((1L << 36) - 1).lanewise(VectorOperators.LSHL, 16L));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36).and((1L << 28) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            tmp = tmp.or(src.and((1L << 24) - 1).lanewise(VectorOperators.LSHL, 28L));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and((1L << 40) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and((1L << 12) - 1).lanewise(VectorOperators.LSHL, 40L));
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and((1L << 52) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            // Sixteen values of 52 bits fill exactly 13 words (832 bits), so word 192 ends on a
            // value boundary. The mask (1L << 0) - 1 is zero, and the value stored at row 60 is
            // only the 52 bits carried from word 192.
            tmp = tmp.or(src.and((1L << 0) - 1).lanewise(VectorOperators.LSHL, 52L));
            tmp.intoArray(output, 960 + i * stride);


            // A new 13-word group starts at bit 0 of word 208, which src already holds from the
            // load above, so there is no reload. This group fills rows 2, 10, ..., 58 and then 6,
            // 14, ..., 62.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and((1L << 52) - 1);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52).and((1L << 12) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and((1L << 40) - 1).lanewise(VectorOperators.LSHL, 12L));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and((1L << 24) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            tmp = tmp.or(src.and((1L << 28) - 1).lanewise(VectorOperators.LSHL, 24L));
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and((1L << 36) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and((1L << 16) - 1).lanewise(VectorOperators.LSHL, 36L));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and((1L << 48) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            tmp = tmp.or(src.and((1L << 4) - 1).lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and((1L << 52) - 1);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and((1L << 8) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and((1L << 44) - 1).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44).and((1L << 20) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            tmp = tmp.or(src.and((1L << 32) - 1).lanewise(VectorOperators.LSHL, 20L));
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and((1L << 32) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and((1L << 20) - 1).lanewise(VectorOperators.LSHL, 32L));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and((1L << 44) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            tmp = tmp.or(src.and((1L << 8) - 1).lanewise(VectorOperators.LSHL, 44L));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and((1L << 52) - 1);
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60).and((1L << 4) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and((1L << 48) - 1).lanewise(VectorOperators.LSHL, 4L));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and((1L << 16) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            tmp = tmp.or(src.and((1L << 36) - 1).lanewise(VectorOperators.LSHL, 16L));
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36).and((1L << 28) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and((1L << 24) - 1).lanewise(VectorOperators.LSHL, 28L));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and((1L << 40) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            tmp = tmp.or(src.and((1L << 12) - 1).lanewise(VectorOperators.LSHL, 40L));
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and((1L << 52) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            tmp = tmp.or(src.and((1L << 0) - 1).lanewise(VectorOperators.LSHL, 52L));
            tmp.intoArray(output, 992 + i * stride);


            // The third group begins at bit 0 of word 416, already loaded, and fills rows 1, 9,
            // ..., 57 and then 5, 13, ..., 61.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and((1L << 52) - 1);
            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52).and((1L << 12) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            tmp = tmp.or(src.and((1L << 40) - 1).lanewise(VectorOperators.LSHL, 12L));
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and((1L << 24) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and((1L << 28) - 1).lanewise(VectorOperators.LSHL, 24L));
            tmp.intoArray(output, 272 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and((1L << 36) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            tmp = tmp.or(src.and((1L << 16) - 1).lanewise(VectorOperators.LSHL, 36L));
            tmp.intoArray(output, 400 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and((1L << 48) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            tmp = tmp.or(src.and((1L << 4) - 1).lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 528 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and((1L << 52) - 1);
            tmp.intoArray(output, 656 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and((1L << 8) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            tmp = tmp.or(src.and((1L << 44) - 1).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(output, 784 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44).and((1L << 20) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and((1L << 32) - 1).lanewise(VectorOperators.LSHL, 20L));
            tmp.intoArray(output, 912 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and((1L << 32) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            tmp = tmp.or(src.and((1L << 20) - 1).lanewise(VectorOperators.LSHL, 32L));
            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and((1L << 44) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            tmp = tmp.or(src.and((1L << 8) - 1).lanewise(VectorOperators.LSHL, 44L));
            tmp.intoArray(output, 208 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and((1L << 52) - 1);
            tmp.intoArray(output, 336 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60).and((1L << 4) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            tmp = tmp.or(src.and((1L << 48) - 1).lanewise(VectorOperators.LSHL, 4L));
            tmp.intoArray(output, 464 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and((1L << 16) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and((1L << 36) - 1).lanewise(VectorOperators.LSHL, 16L));
            tmp.intoArray(output, 592 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36).and((1L << 28) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            tmp = tmp.or(src.and((1L << 24) - 1).lanewise(VectorOperators.LSHL, 28L));
            tmp.intoArray(output, 720 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and((1L << 40) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            tmp = tmp.or(src.and((1L << 12) - 1).lanewise(VectorOperators.LSHL, 40L));
            tmp.intoArray(output, 848 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and((1L << 52) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            tmp = tmp.or(src.and((1L << 0) - 1).lanewise(VectorOperators.LSHL, 52L));
            tmp.intoArray(output, 976 + i * stride);


            // The last group begins at bit 0 of word 624 and fills rows 3, 11, ..., 59 and then 7,
            // 15, ..., 63. Together the four groups write every row 0..63 once per lane, so all
            // 1024 output slots are set.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and((1L << 52) - 1);
            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52).and((1L << 12) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            tmp = tmp.or(src.and((1L << 40) - 1).lanewise(VectorOperators.LSHL, 12L));
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and((1L << 24) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            tmp = tmp.or(src.and((1L << 28) - 1).lanewise(VectorOperators.LSHL, 24L));
            tmp.intoArray(output, 304 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and((1L << 36) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            tmp = tmp.or(src.and((1L << 16) - 1).lanewise(VectorOperators.LSHL, 36L));
            tmp.intoArray(output, 432 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and((1L << 48) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            tmp = tmp.or(src.and((1L << 4) - 1).lanewise(VectorOperators.LSHL, 48L));
            tmp.intoArray(output, 560 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and((1L << 52) - 1);
            tmp.intoArray(output, 688 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and((1L << 8) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
            tmp = tmp.or(src.and((1L << 44) - 1).lanewise(VectorOperators.LSHL, 8L));
            tmp.intoArray(output, 816 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44).and((1L << 20) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            tmp = tmp.or(src.and((1L << 32) - 1).lanewise(VectorOperators.LSHL, 20L));
            tmp.intoArray(output, 944 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and((1L << 32) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            tmp = tmp.or(src.and((1L << 20) - 1).lanewise(VectorOperators.LSHL, 32L));
            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and((1L << 44) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
            tmp = tmp.or(src.and((1L << 8) - 1).lanewise(VectorOperators.LSHL, 44L));
            tmp.intoArray(output, 240 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and((1L << 52) - 1);
            tmp.intoArray(output, 368 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60).and((1L << 4) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
            tmp = tmp.or(src.and((1L << 48) - 1).lanewise(VectorOperators.LSHL, 4L));
            tmp.intoArray(output, 496 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and((1L << 16) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
            tmp = tmp.or(src.and((1L << 36) - 1).lanewise(VectorOperators.LSHL, 16L));
            tmp.intoArray(output, 624 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36).and((1L << 28) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
            tmp = tmp.or(src.and((1L << 24) - 1).lanewise(VectorOperators.LSHL, 28L));
            tmp.intoArray(output, 752 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and((1L << 40) - 1);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
            tmp = tmp.or(src.and((1L << 12) - 1).lanewise(VectorOperators.LSHL, 40L));
            tmp.intoArray(output, 880 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and((1L << 52) - 1);
            // Word 816 is the 52nd and last word of each lane (52 * 16 = 832 longs read). Its top
            // 52 bits form row 63, and nothing is carried further.
            tmp.intoArray(output, 1008 + i * stride);
        }
    }
}
