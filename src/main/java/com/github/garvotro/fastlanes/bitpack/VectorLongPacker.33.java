package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

// Packing routine for 37-bit values, which combines 64 inputs into 37 output
// words per lane using vector shifts and masks.
public class VectorLongPacker {

    /**
     * Packs 1024 values, 64 per lane across 16 lanes, keeping the low 37 bits of each and writing
     * them to 592 words (37 words for each of the 16 lanes). The input needs at least 1024
     * elements and the output at least 592. Shorter arrays make fromArray or intoArray throw
     * IndexOutOfBoundsException, possibly after some output words have already been stored. Bits
     * above 37 are dropped without any check, so negative or oversized values come back as their
     * low 37 bits only.
     */
    public static void pack37(long[] input, long[] output) {
        // Number of long lanes per vector: a 256-bit vector gives 256 * 8 / 64 / 8 = 4 lanes, and
        // a 512-bit vector gives 8. It also sets how far apart vector starts sit within each
        // 16-wide row.
        final int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

        // Every input is ANDed with this low-37-bit mask, so stray high bits cannot overwrite the
        // next field in the same output word.
        final long c1 = (1L << 37) - 1;

        // Each pass handles stride of the 16 lanes, so a stride of 4 takes 4 passes. Lanes never
        // mix: lane l only reads input[16m + l] and only writes output[16j + l].
        for (int i = 0; i < 16 / stride; i++) {
            // Value k of a lane is read at base(k) + lane. The bases are multiples of 16 taken in
            // a fixed interleaved order: steps of 128 within each group of eight, with group
            // offsets 0, 64, 32, 96, 16, 80, 48, 112. The packed bits follow k, not the input
            // index, so an unpacker must walk the same order.
            LongVector in0 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride)
                .and(c1);
            // Value 0 sits at bits 0 to 36 of word 0 and needs no shift. In general, value k
            // starts at bit 37k, which is word 37k / 64 at shift 37k % 64.
            LongVector out0 = in0;
            LongVector in1 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride)
                .and(c1);
            // Only the low 27 bits of in1 fit here (37 + 27 = 64). The shift drops the other 10
            // bits.
            out0 = out0.or(in1.lanewise(VectorOperators.LSHL, 37L));
            out0.intoArray(output, 0 + i * stride);
            // Picks up the 10 bits that the left shift by 37 dropped. Every field that crosses a
            // word boundary follows this pattern: a left shift by s keeps 64 - s bits, and LSHR by
            // 64 - s brings the remaining s - 27 bits to the bottom of the next word. LSHR is a
            // logical shift, so the upper bits of the new word start at zero before the next OR.
            out0 = in1.lanewise(VectorOperators.LSHR, 27L);
            LongVector in2 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride)
                .and(c1);
            // Goes directly above the 10 carried bits, filling bits 10 to 46.
            out0 = out0.or(in2.lanewise(VectorOperators.LSHL, 10L));
            LongVector in3 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride)
                .and(c1);
            // 47 + 37 = 84, so 20 bits... only the low 17 bits fit below bit 64; the remaining 20
            // bits start the next word.
            out0 = out0.or(in3.lanewise(VectorOperators.LSHL, 47L));
            out0.intoArray(output, 16 + i * stride);
            out0 = in3.lanewise(VectorOperators.LSHR, 17L);
            LongVector in4 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride)
                .and(c1);
            out0 = out0.or(in4.lanewise(VectorOperators.LSHL, 20L));
            LongVector in5 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride)
                .and(c1);
            out0 = out0.or(in5.lanewise(VectorOperators.LSHL, 57L));
            out0.intoArray(output, 32 + i * stride);
            out0 = in5.lanewise(VectorOperators.LSHR, 7L);
            LongVector in6 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride)
                .and(c1);
            out0 = out0.or(in6.lanewise(VectorOperators.LSHL, 30L));
            // This word holds only two fields: the 30 carried bits of in5 and the low 34 bits of
            // in6.
            out0.intoArray(output, 48 + i * stride);
            out0 = in6.lanewise(VectorOperators.LSHR, 34L);
            LongVector in7 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride)
                .and(c1);
            out0 = out0.or(in7.lanewise(VectorOperators.LSHL, 3L));
            LongVector in8 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride)
                .and(c1);
            out0 = out0.or(in8.lanewise(VectorOperators.LSHL, 40L));
            // Value 8 starts at bit 296 = 4 * 64 + 40, which is word 4 at shift 40. It is stored
            // at 64 + lane.
            out0.intoArray(output, 64 + i * stride);
            out0 = in8.lanewise(VectorOperators.LSHR, 24L);
            LongVector in9 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride)
                .and(c1);
            out0 = out0.or(in9.lanewise(VectorOperators.LSHL, 13L));
            LongVector in10 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride)
                .and(c1);
            out0 = out0.or(in10.lanewise(VectorOperators.LSHL, 50L));
            out0.intoArray(output, 80 + i * stride);
            out0 = in10.lanewise(VectorOperators.LSHR, 14L);
            LongVector in11 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride)
                .and(c1);
            out0 = out0.or(in11.lanewise(VectorOperators.LSHL, 23L));
            LongVector in12 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride)
                .and(c1);
            out0 = out0.or(in12.lanewise(VectorOperators.LSHL, 60L));
            out0.intoArray(output, 96 + i * stride);
            out0 = in12.lanewise(VectorOperators.LSHR, 4L);
            LongVector in13 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride)
                .and(c1);
            out0 = out0.or(in13.lanewise(VectorOperators.LSHL, 33L));
            out0.intoArray(output, 112 + i * stride);
            out0 = in13.lanewise(VectorOperators.LSHR, 31L);
            LongVector in14 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride)
                .and(c1);
            out0 = out0.or(in14.lanewise(VectorOperators.LSHL, 6L));
            LongVector in15 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride)
                .and(c1);
            out0 = out0.or(in15.lanewise(VectorOperators.LSHL, 43L));
            out0.intoArray(output, 128 + i * stride);
            out0 = in15.lanewise(VectorOperators.LSHR, 21L);
            LongVector in16 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride)
                .and(c1);
            out0 = out0.or(in16.lanewise(VectorOperators.LSHL, 16L));
            LongVector in17 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride)
                .and(c1);
            out0 = out0.or(in17.lanewise(VectorOperators.LSHL, 53L));
            out0.intoArray(output, 144 + i * stride);
            out0 = in17.lanewise(VectorOperators.LSHR, 11L);
            LongVector in18 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride)
                .and(c1);
            out0 = out0.or(in18.lanewise(VectorOperators.LSHL, 26L));
            LongVector in19 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride)
                .and(c1);
            // Worked example of the formula: 37 * 19 = 703 = 10 * 64 + 63, which gives word 10
            // (index 160) at shift 63. Only one bit of in19 fits here, and the next LSHR by 1
            // carries the other 36.
            out0 = out0.or(in19.lanewise(VectorOperators.LSHL, 63L));
            out0.intoArray(output, 160 + i * stride);
            out0 = in19.lanewise(VectorOperators.LSHR, 1L);
            LongVector in20 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride)
                .and(c1);
            out0 = out0.or(in20.lanewise(VectorOperators.LSHL, 36L));
            out0.intoArray(output, 176 + i * stride);
            out0 = in20.lanewise(VectorOperators.LSHR, 28L);
            LongVector in21 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride)
                .and(c1);
            out0 = out0.or(in21.lanewise(VectorOperators.LSHL, 9L));
            LongVector in22 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride)
                .and(c1);
            out0 = out0.or(in22.lanewise(VectorOperators.LSHL, 46L));
            out0.intoArray(output, 192 + i * stride);
            out0 = in22.lanewise(VectorOperators.LSHR, 18L);
            LongVector in23 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride)
                .and(c1);
            out0 = out0.or(in23.lanewise(VectorOperators.LSHL, 19L));
            LongVector in24 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride)
                .and(c1);
            out0 = out0.or(in24.lanewise(VectorOperators.LSHL, 56L));
            out0.intoArray(output, 208 + i * stride);
            out0 = in24.lanewise(VectorOperators.LSHR, 8L);
            LongVector in25 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride)
                .and(c1);
            out0 = out0.or(in25.lanewise(VectorOperators.LSHL, 29L));
            out0.intoArray(output, 224 + i * stride);
            out0 = in25.lanewise(VectorOperators.LSHR, 35L);
            LongVector in26 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride)
                .and(c1);
            out0 = out0.or(in26.lanewise(VectorOperators.LSHL, 2L));
            LongVector in27 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride)
                .and(c1);
            out0 = out0.or(in27.lanewise(VectorOperators.LSHL, 39L));
            out0.intoArray(output, 240 + i * stride);
            out0 = in27.lanewise(VectorOperators.LSHR, 25L);
            LongVector in28 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride)
                .and(c1);
            out0 = out0.or(in28.lanewise(VectorOperators.LSHL, 12L));
            LongVector in29 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride)
                .and(c1);
            out0 = out0.or(in29.lanewise(VectorOperators.LSHL, 49L));
            out0.intoArray(output, 256 + i * stride);
            out0 = in29.lanewise(VectorOperators.LSHR, 15L);
            LongVector in30 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride)
                .and(c1);
            out0 = out0.or(in30.lanewise(VectorOperators.LSHL, 22L));
            LongVector in31 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride)
                .and(c1);
            out0 = out0.or(in31.lanewise(VectorOperators.LSHL, 59L));
            out0.intoArray(output, 272 + i * stride);
            out0 = in31.lanewise(VectorOperators.LSHR, 5L);
            LongVector in32 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride)
                .and(c1);
            // 37 * 32 = 1184 = 18 * 64 + 32, so in32 splits exactly in half: 32 bits go in word 18
            // and 32 bits go in word 19.
            out0 = out0.or(in32.lanewise(VectorOperators.LSHL, 32L));
            out0.intoArray(output, 288 + i * stride);
            out0 = in32.lanewise(VectorOperators.LSHR, 32L);
            LongVector in33 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride)
                .and(c1);
            out0 = out0.or(in33.lanewise(VectorOperators.LSHL, 5L));
            LongVector in34 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride)
                .and(c1);
            out0 = out0.or(in34.lanewise(VectorOperators.LSHL, 42L));
            out0.intoArray(output, 304 + i * stride);
            out0 = in34.lanewise(VectorOperators.LSHR, 22L);
            LongVector in35 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride)
                .and(c1);
            out0 = out0.or(in35.lanewise(VectorOperators.LSHL, 15L));
            LongVector in36 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride)
                .and(c1);
            out0 = out0.or(in36.lanewise(VectorOperators.LSHL, 52L));
            out0.intoArray(output, 320 + i * stride);
            out0 = in36.lanewise(VectorOperators.LSHR, 12L);
            LongVector in37 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride)
                .and(c1);
            out0 = out0.or(in37.lanewise(VectorOperators.LSHL, 25L));
            LongVector in38 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride)
                .and(c1);
            // A shift of 62 leaves room for just 2 bits of in38. The remaining 35 bits fill word
            // 22 up to bit 35, where in39 begins.
            out0 = out0.or(in38.lanewise(VectorOperators.LSHL, 62L));
            out0.intoArray(output, 336 + i * stride);
            out0 = in38.lanewise(VectorOperators.LSHR, 2L);
            LongVector in39 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride)
                .and(c1);
            out0 = out0.or(in39.lanewise(VectorOperators.LSHL, 35L));
            out0.intoArray(output, 352 + i * stride);
            out0 = in39.lanewise(VectorOperators.LSHR, 29L);
            LongVector in40 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride)
                .and(c1);
            out0 = out0.or(in40.lanewise(VectorOperators.LSHL, 8L));
            LongVector in41 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride)
                .and(c1);
            out0 = out0.or(in41.lanewise(VectorOperators.LSHL, 45L));
            out0.intoArray(output, 368 + i * stride);
            out0 = in41.lanewise(VectorOperators.LSHR, 19L);
            LongVector in42 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride)
                .and(c1);
            out0 = out0.or(in42.lanewise(VectorOperators.LSHL, 18L));
            LongVector in43 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride)
                .and(c1);
            out0 = out0.or(in43.lanewise(VectorOperators.LSHL, 55L));
            out0.intoArray(output, 384 + i * stride);
            out0 = in43.lanewise(VectorOperators.LSHR, 9L);
            LongVector in44 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride)
                .and(c1);
            out0 = out0.or(in44.lanewise(VectorOperators.LSHL, 28L));
            out0.intoArray(output, 400 + i * stride);
            out0 = in44.lanewise(VectorOperators.LSHR, 36L);
            LongVector in45 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride)
                .and(c1);
            // Only 1 bit of in44 is left over (37 - 36), so in45 starts at bit 1.
            out0 = out0.or(in45.lanewise(VectorOperators.LSHL, 1L));
            LongVector in46 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride)
                .and(c1);
            out0 = out0.or(in46.lanewise(VectorOperators.LSHL, 38L));
            out0.intoArray(output, 416 + i * stride);
            out0 = in46.lanewise(VectorOperators.LSHR, 26L);
            LongVector in47 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride)
                .and(c1);
            out0 = out0.or(in47.lanewise(VectorOperators.LSHL, 11L));
            LongVector in48 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride)
                .and(c1);
            out0 = out0.or(in48.lanewise(VectorOperators.LSHL, 48L));
            out0.intoArray(output, 432 + i * stride);
            out0 = in48.lanewise(VectorOperators.LSHR, 16L);
            LongVector in49 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride)
                .and(c1);
            out0 = out0.or(in49.lanewise(VectorOperators.LSHL, 21L));
            LongVector in50 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride)
                .and(c1);
            out0 = out0.or(in50.lanewise(VectorOperators.LSHL, 58L));
            out0.intoArray(output, 448 + i * stride);
            out0 = in50.lanewise(VectorOperators.LSHR, 6L);
            LongVector in51 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride)
                .and(c1);
            out0 = out0.or(in51.lanewise(VectorOperators.LSHL, 31L));
            out0.intoArray(output, 464 + i * stride);
            out0 = in51.lanewise(VectorOperators.LSHR, 33L);
            LongVector in52 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride)
                .and(c1);
            out0 = out0.or(in52.lanewise(VectorOperators.LSHL, 4L));
            LongVector in53 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride)
                .and(c1);
            out0 = out0.or(in53.lanewise(VectorOperators.LSHL, 41L));
            out0.intoArray(output, 480 + i * stride);
            out0 = in53.lanewise(VectorOperators.LSHR, 23L);
            LongVector in54 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride)
                .and(c1);
            out0 = out0.or(in54.lanewise(VectorOperators.LSHL, 14L));
            LongVector in55 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride)
                .and(c1);
            out0 = out0.or(in55.lanewise(VectorOperators.LSHL, 51L));
            out0.intoArray(output, 496 + i * stride);
            out0 = in55.lanewise(VectorOperators.LSHR, 13L);
            LongVector in56 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride)
                .and(c1);
            out0 = out0.or(in56.lanewise(VectorOperators.LSHL, 24L));
            LongVector in57 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride)
                .and(c1);
            out0 = out0.or(in57.lanewise(VectorOperators.LSHL, 61L));
            out0.intoArray(output, 512 + i * stride);
            out0 = in57.lanewise(VectorOperators.LSHR, 3L);
            LongVector in58 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride)
                .and(c1);
            out0 = out0.or(in58.lanewise(VectorOperators.LSHL, 34L));
            out0.intoArray(output, 528 + i * stride);
            out0 = in58.lanewise(VectorOperators.LSHR, 30L);
            LongVector in59 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride)
                .and(c1);
            out0 = out0.or(in59.lanewise(VectorOperators.LSHL, 7L));
            LongVector in60 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride)
                .and(c1);
            out0 = out0.or(in60.lanewise(VectorOperators.LSHL, 44L));
            out0.intoArray(output, 544 + i * stride);
            out0 = in60.lanewise(VectorOperators.LSHR, 20L);
            LongVector in61 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride)
                .and(c1);
            out0 = out0.or(in61.lanewise(VectorOperators.LSHL, 17L));
            LongVector in62 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride)
                .and(c1);
            out0 = out0.or(in62.lanewise(VectorOperators.LSHL, 54L));
            out0.intoArray(output, 560 + i * stride);
            out0 = in62.lanewise(VectorOperators.LSHR, 10L);
            LongVector in63 = LongVector
                .fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride)
                .and(c1);
            // 37 * 63 = 2331 = 36 * 64 + 27, so the last field fills bits 27 to 63 of word 36 and
            // ends exactly at bit 2368 = 37 * 64. This means 64 values fill 37 words with no
            // padding, and this store at index 576 + lane is the last one.
            out0 = out0.or(in63.lanewise(VectorOperators.LSHL, 27L));
            out0.intoArray(output, 576 + i * stride);
            out0 = in63.lanewise(VectorOperators.LSHR, 37L);
        }
    }

}
