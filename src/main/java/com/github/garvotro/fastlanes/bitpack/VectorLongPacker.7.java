package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-packs blocks of 1024 longs using the Java Vector API. The API needs the jdk.incubator.vector
 * module at both compile time and run time.
 */
public class VectorLongPacker {
    /**
     * Packs 1024 values of 10 bits each from {@code input} into 160 longs of {@code output},
     * processing {@code stride} lanes at a time.
     */
    public static void pack10(long[] input, long[] output) {
        // Number of long lanes in the preferred vector. For example, 256-bit vectors give 256 / 64
        // = 4 lanes.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Runs 16 / stride iterations, each covering stride of the 16 lanes. For example, 4 lanes
        // gives 4 iterations at lane offsets 0, 4, 8 and 12. Every lane is covered only when
        // stride divides 16. With more than 16 lanes the body never runs.
        for (int i = 0; i < 1024 / 64 / stride; i++) {
            // Rows are not read in order. This word takes rows 0, 8, 16, ..., 56 (offsets 0, 128,
            // ..., 896). Later words take rows 4, 12, ..., then 2, 10, ..., then 6, 14, .... Code
            // that unpacks this layout must walk the rows in the same order.
            LongVector src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // Masking to the low 10 bits keeps higher input bits, including the sign bits of
            // negative values, from spilling into neighbouring fields.
            src0 = src0.and(1023L);
            LongVector tmp0 = src0;
            LongVector src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            src1 = src1.and(1023L);
            tmp0 = tmp0.or(src1.lanewise(VectorOperators.LSHL, 10L));
            LongVector src2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            src2 = src2.and(1023L);
            tmp0 = tmp0.or(src2.lanewise(VectorOperators.LSHL, 20L));
            LongVector src3 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            src3 = src3.and(1023L);
            tmp0 = tmp0.or(src3.lanewise(VectorOperators.LSHL, 30L));
            LongVector src4 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            src4 = src4.and(1023L);
            tmp0 = tmp0.or(src4.lanewise(VectorOperators.LSHL, 40L));
            LongVector src5 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
            src5 = src5.and(1023L);
            tmp0 = tmp0.or(src5.lanewise(VectorOperators.LSHL, 50L));
            LongVector src6 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
            src6 = src6.and(1023L);
            // Only the low 4 bits of this value fit here: 60 + 10 = 70 exceeds 64, and the shift
            // drops bits past 63.
            tmp0 = tmp0.or(src6.lanewise(VectorOperators.LSHL, 60L));
            tmp0.intoArray(output, 0 + i * stride);

            // The remaining 6 bits go to the bottom of the next word, so the next value starts at
            // shift 6. For example, src6 = 1023 puts 0xF in bits 60..63 of word 0 and 63 in bits
            // 0..5 of word 1.
            LongVector tmp1 = src6.lanewise(VectorOperators.LSHR, 4L);
            LongVector src7 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
            src7 = src7.and(1023L);
            tmp1 = tmp1.or(src7.lanewise(VectorOperators.LSHL, 6L));
            LongVector src8 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            src8 = src8.and(1023L);
            tmp1 = tmp1.or(src8.lanewise(VectorOperators.LSHL, 16L));
            LongVector src9 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            src9 = src9.and(1023L);
            tmp1 = tmp1.or(src9.lanewise(VectorOperators.LSHL, 26L));
            LongVector src10 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            src10 = src10.and(1023L);
            tmp1 = tmp1.or(src10.lanewise(VectorOperators.LSHL, 36L));
            LongVector src11 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            src11 = src11.and(1023L);
            tmp1 = tmp1.or(src11.lanewise(VectorOperators.LSHL, 46L));
            LongVector src12 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            src12 = src12.and(1023L);
            // At shift 56 eight bits fit. The other 2 carry into word 2 through the shift right by
            // 8 below, so the next field there starts at shift 2.
            tmp1 = tmp1.or(src12.lanewise(VectorOperators.LSHL, 56L));
            tmp1.intoArray(output, 16 + i * stride);

            LongVector tmp2 = src12.lanewise(VectorOperators.LSHR, 8L);
            LongVector src13 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
            src13 = src13.and(1023L);
            tmp2 = tmp2.or(src13.lanewise(VectorOperators.LSHL, 2L));
            LongVector src14 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
            src14 = src14.and(1023L);
            tmp2 = tmp2.or(src14.lanewise(VectorOperators.LSHL, 12L));
            LongVector src15 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
            src15 = src15.and(1023L);
            tmp2 = tmp2.or(src15.lanewise(VectorOperators.LSHL, 22L));
            LongVector src16 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            src16 = src16.and(1023L);
            tmp2 = tmp2.or(src16.lanewise(VectorOperators.LSHL, 32L));
            LongVector src17 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            src17 = src17.and(1023L);
            tmp2 = tmp2.or(src17.lanewise(VectorOperators.LSHL, 42L));
            LongVector src18 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            src18 = src18.and(1023L);
            tmp2 = tmp2.or(src18.lanewise(VectorOperators.LSHL, 52L));
            LongVector src19 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            src19 = src19.and(1023L);
            // At shift 62 only 2 bits fit. The other 8 carry into word 3 through the shift right
            // by 2 below, so the next field there starts at shift 8.
            tmp2 = tmp2.or(src19.lanewise(VectorOperators.LSHL, 62L));
            tmp2.intoArray(output, 32 + i * stride);

            LongVector tmp3 = src19.lanewise(VectorOperators.LSHR, 2L);
            LongVector src20 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            src20 = src20.and(1023L);
            tmp3 = tmp3.or(src20.lanewise(VectorOperators.LSHL, 8L));
            LongVector src21 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
            src21 = src21.and(1023L);
            tmp3 = tmp3.or(src21.lanewise(VectorOperators.LSHL, 18L));
            LongVector src22 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
            src22 = src22.and(1023L);
            tmp3 = tmp3.or(src22.lanewise(VectorOperators.LSHL, 28L));
            LongVector src23 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
            src23 = src23.and(1023L);
            tmp3 = tmp3.or(src23.lanewise(VectorOperators.LSHL, 38L));
            LongVector src24 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            src24 = src24.and(1023L);
            tmp3 = tmp3.or(src24.lanewise(VectorOperators.LSHL, 48L));
            LongVector src25 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            src25 = src25.and(1023L);
            // At shift 58 six bits fit. The other 4 carry into word 4 through the shift right by 6
            // below, so the next field there starts at shift 4.
            tmp3 = tmp3.or(src25.lanewise(VectorOperators.LSHL, 58L));
            tmp3.intoArray(output, 48 + i * stride);

            LongVector tmp4 = src25.lanewise(VectorOperators.LSHR, 6L);
            LongVector src26 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            src26 = src26.and(1023L);
            tmp4 = tmp4.or(src26.lanewise(VectorOperators.LSHL, 4L));
            LongVector src27 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            src27 = src27.and(1023L);
            tmp4 = tmp4.or(src27.lanewise(VectorOperators.LSHL, 14L));
            LongVector src28 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
            src28 = src28.and(1023L);
            tmp4 = tmp4.or(src28.lanewise(VectorOperators.LSHL, 24L));
            LongVector src29 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
            src29 = src29.and(1023L);
            tmp4 = tmp4.or(src29.lanewise(VectorOperators.LSHL, 34L));
            LongVector src30 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
            src30 = src30.and(1023L);
            tmp4 = tmp4.or(src30.lanewise(VectorOperators.LSHL, 44L));
            LongVector src31 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
            src31 = src31.and(1023L);
            tmp4 = tmp4.or(src31.lanewise(VectorOperators.LSHL, 54L));
            tmp4.intoArray(output, 64 + i * stride);

            // src31 ends exactly at bit 63 (54 + 10 = 64), so shifting its masked value right by
            // 10 yields zero and word 5 starts fresh at shift 0. Words 5 to 9 repeat the carry
            // pattern of words 0 to 4, using rows 1, 9, 17, ... and then the other odd rows.
            LongVector tmp5 = src31.lanewise(VectorOperators.LSHR, 10L);
            LongVector src32 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            src32 = src32.and(1023L);
            tmp5 = tmp5.or(src32.lanewise(VectorOperators.LSHL, 0L));
            LongVector src33 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            src33 = src33.and(1023L);
            tmp5 = tmp5.or(src33.lanewise(VectorOperators.LSHL, 10L));
            LongVector src34 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            src34 = src34.and(1023L);
            tmp5 = tmp5.or(src34.lanewise(VectorOperators.LSHL, 20L));
            LongVector src35 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            src35 = src35.and(1023L);
            tmp5 = tmp5.or(src35.lanewise(VectorOperators.LSHL, 30L));
            LongVector src36 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            src36 = src36.and(1023L);
            tmp5 = tmp5.or(src36.lanewise(VectorOperators.LSHL, 40L));
            LongVector src37 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
            src37 = src37.and(1023L);
            tmp5 = tmp5.or(src37.lanewise(VectorOperators.LSHL, 50L));
            LongVector src38 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
            src38 = src38.and(1023L);
            tmp5 = tmp5.or(src38.lanewise(VectorOperators.LSHL, 60L));
            tmp5.intoArray(output, 80 + i * stride);

            LongVector tmp6 = src38.lanewise(VectorOperators.LSHR, 4L);
            LongVector src39 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
            src39 = src39.and(1023L);
            tmp6 = tmp6.or(src39.lanewise(VectorOperators.LSHL, 6L));
            LongVector src40 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            src40 = src40.and(1023L);
            tmp6 = tmp6.or(src40.lanewise(VectorOperators.LSHL, 16L));
            LongVector src41 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            src41 = src41.and(1023L);
            tmp6 = tmp6.or(src41.lanewise(VectorOperators.LSHL, 26L));
            LongVector src42 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            src42 = src42.and(1023L);
            tmp6 = tmp6.or(src42.lanewise(VectorOperators.LSHL, 36L));
            LongVector src43 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            src43 = src43.and(1023L);
            tmp6 = tmp6.or(src43.lanewise(VectorOperators.LSHL, 46L));
            LongVector src44 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
            src44 = src44.and(1023L);
            tmp6 = tmp6.or(src44.lanewise(VectorOperators.LSHL, 56L));
            tmp6.intoArray(output, 96 + i * stride);

            LongVector tmp7 = src44.lanewise(VectorOperators.LSHR, 8L);
            LongVector src45 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
            src45 = src45.and(1023L);
            tmp7 = tmp7.or(src45.lanewise(VectorOperators.LSHL, 2L));
            LongVector src46 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
            src46 = src46.and(1023L);
            tmp7 = tmp7.or(src46.lanewise(VectorOperators.LSHL, 12L));
            LongVector src47 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
            src47 = src47.and(1023L);
            tmp7 = tmp7.or(src47.lanewise(VectorOperators.LSHL, 22L));
            LongVector src48 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            src48 = src48.and(1023L);
            tmp7 = tmp7.or(src48.lanewise(VectorOperators.LSHL, 32L));
            LongVector src49 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            src49 = src49.and(1023L);
            tmp7 = tmp7.or(src49.lanewise(VectorOperators.LSHL, 42L));
            LongVector src50 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            src50 = src50.and(1023L);
            tmp7 = tmp7.or(src50.lanewise(VectorOperators.LSHL, 52L));
            LongVector src51 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            src51 = src51.and(1023L);
            tmp7 = tmp7.or(src51.lanewise(VectorOperators.LSHL, 62L));
            tmp7.intoArray(output, 112 + i * stride);

            LongVector tmp8 = src51.lanewise(VectorOperators.LSHR, 2L);
            LongVector src52 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            src52 = src52.and(1023L);
            tmp8 = tmp8.or(src52.lanewise(VectorOperators.LSHL, 8L));
            LongVector src53 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
            src53 = src53.and(1023L);
            tmp8 = tmp8.or(src53.lanewise(VectorOperators.LSHL, 18L));
            LongVector src54 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
            src54 = src54.and(1023L);
            tmp8 = tmp8.or(src54.lanewise(VectorOperators.LSHL, 28L));
            LongVector src55 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
            src55 = src55.and(1023L);
            tmp8 = tmp8.or(src55.lanewise(VectorOperators.LSHL, 38L));
            LongVector src56 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            src56 = src56.and(1023L);
            tmp8 = tmp8.or(src56.lanewise(VectorOperators.LSHL, 48L));
            LongVector src57 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            src57 = src57.and(1023L);
            tmp8 = tmp8.or(src57.lanewise(VectorOperators.LSHL, 58L));
            tmp8.intoArray(output, 128 + i * stride);

            LongVector tmp9 = src57.lanewise(VectorOperators.LSHR, 6L);
            LongVector src58 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            src58 = src58.and(1023L);
            tmp9 = tmp9.or(src58.lanewise(VectorOperators.LSHL, 4L));
            LongVector src59 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            src59 = src59.and(1023L);
            tmp9 = tmp9.or(src59.lanewise(VectorOperators.LSHL, 14L));
            LongVector src60 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
            src60 = src60.and(1023L);
            tmp9 = tmp9.or(src60.lanewise(VectorOperators.LSHL, 24L));
            LongVector src61 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
            src61 = src61.and(1023L);
            tmp9 = tmp9.or(src61.lanewise(VectorOperators.LSHL, 34L));
            LongVector src62 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
            src62 = src62.and(1023L);
            tmp9 = tmp9.or(src62.lanewise(VectorOperators.LSHL, 44L));
            LongVector src63 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
            src63 = src63.and(1023L);
            tmp9 = tmp9.or(src63.lanewise(VectorOperators.LSHL, 54L));
            tmp9.intoArray(output, 144 + i * stride);

            LongVector tmp10 = src63.lanewise(VectorOperators.LSHR, 10L);
        }
    }
}
