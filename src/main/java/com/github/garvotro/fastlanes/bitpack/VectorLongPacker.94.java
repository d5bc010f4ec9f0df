package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Vector API unpacker for blocks of 1024 longs stored as 16 interleaved lanes. It needs the
 * jdk.incubator.vector module at compile and run time.
 */
public class VectorLongPacker {

    // Unpacks 1024 values of 46 bits each; every pass of the loop handles one vector's worth of the 16 interleaved lanes
    public static void unpack46(long[] input, long[] output) {
        // Long lanes per vector of the preferred species. At 256 bits that is 4, so the loop makes
        // 16 / 4 = 4 passes; at 512 bits it is 8, giving 2 passes. The lane count must divide 16.
        // At 32 lanes (2048-bit vectors) 16 / times is 0, and nothing is written.
        int times = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Input must hold at least 736 longs (46 words × 16 lanes) and output at least 1024, or
        // fromArray and intoArray throw IndexOutOfBoundsException. Lanes never mix, so each pass
        // touches its own slots and pass order does not matter.
        for (int i = 0; i < 16 / times; i++) {
            // Word w of lane j sits at input[16*w + j]. This pass covers lanes times*i through
            // times*i + times - 1, so each later load steps 16 longs to the next packed word of
            // the same lanes.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + times * i);


            // Value 0 fills bits 0..45 of word 0. 70368744177663 is 2^46 - 1.
            LongVector tmp0 = src.lanewise(VectorOperators.LSHR, 0L).and(70368744177663L); // 46-bit

            // Value k of lane j lands at output[16*r + j], with rows taken in the order 0, 8, 16,
            // ..., 56, then 4, 12, ..., 60, then 2, ..., 58, then 6, ..., 62. The second half
            // fills the odd rows the same way, starting at 1. The offsets below are 16*r in that
            // order, not sequential value order.
            tmp0.intoArray(output, 0 + i * times);

            // Bits 46..63 of word 0 supply the low 18 bits of value 1; the rest comes from word 1.
            LongVector tmp1 = src.lanewise(VectorOperators.LSHR, 46L).and(262143L); // 18-bit left
            LongVector src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + times * i);


            // The low 28 bits of word 1 become bits 18..45, since 18 + 28 = 46. Every straddling
            // value below splits the same way: the "left" count plus the bits taken from the next
            // word always sums to 46.
            tmp1 = tmp1.or(src1.and(268435455L).lanewise(VectorOperators.LSHL, 18L)); // 46-bit

            tmp1.intoArray(output, 128 + i * times);

            LongVector tmp2 = src1.lanewise(VectorOperators.LSHR, 28L).and(68719476735L); // 36-bit left
            LongVector src2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + times * i);


            tmp2 = tmp2.or(src2.and(1023L).lanewise(VectorOperators.LSHL, 36L)); // 46-bit

            tmp2.intoArray(output, 256 + i * times);

            // Word 2 already gave its low 10 bits to value 2, so value 3 fits whole in bits 10..55
            // without crossing a word.
            LongVector tmp3 = src2.lanewise(VectorOperators.LSHR, 10L).and(70368744177663L); // 46-bit

            tmp3.intoArray(output, 384 + i * times);

            LongVector tmp4 = src2.lanewise(VectorOperators.LSHR, 56L).and(255L); // 8-bit left
            LongVector src3 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + times * i);


            tmp4 = tmp4.or(src3.and(274877906943L).lanewise(VectorOperators.LSHL, 8L)); // 46-bit

            tmp4.intoArray(output, 512 + i * times);

            LongVector tmp5 = src3.lanewise(VectorOperators.LSHR, 38L).and(67108863L); // 26-bit left
            LongVector src4 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + times * i);


            tmp5 = tmp5.or(src4.and(1048575L).lanewise(VectorOperators.LSHL, 26L)); // 46-bit

            tmp5.intoArray(output, 640 + i * times);

            LongVector tmp6 = src4.lanewise(VectorOperators.LSHR, 20L).and(17592186044415L); // 44-bit left
            LongVector src5 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + times * i);


            // Only 2 bits spill into word 5 (44 + 2), which is why value 7 then starts at bit 2 of
            // that word.
            tmp6 = tmp6.or(src5.and(3L).lanewise(VectorOperators.LSHL, 44L)); // 46-bit

            tmp6.intoArray(output, 768 + i * times);

            LongVector tmp7 = src5.lanewise(VectorOperators.LSHR, 2L).and(70368744177663L); // 46-bit

            tmp7.intoArray(output, 896 + i * times);

            LongVector tmp8 = src5.lanewise(VectorOperators.LSHR, 48L).and(65535L); // 16-bit left
            LongVector src6 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + times * i);


            tmp8 = tmp8.or(src6.and(1073741823L).lanewise(VectorOperators.LSHL, 16L)); // 46-bit

            // Value 8 goes to row 4 (offset 64), opening the second group of even rows.
            tmp8.intoArray(output, 64 + i * times);

            LongVector tmp9 = src6.lanewise(VectorOperators.LSHR, 30L).and(17179869183L); // 34-bit left
            LongVector src7 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + times * i);


            tmp9 = tmp9.or(src7.and(4095L).lanewise(VectorOperators.LSHL, 34L)); // 46-bit

            tmp9.intoArray(output, 192 + i * times);

            LongVector tmp10 = src7.lanewise(VectorOperators.LSHR, 12L).and(70368744177663L); // 46-bit

            tmp10.intoArray(output, 320 + i * times);

            LongVector tmp11 = src7.lanewise(VectorOperators.LSHR, 58L).and(63L); // 6-bit left
            LongVector src8 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + times * i);


            tmp11 = tmp11.or(src8.and(1099511627775L).lanewise(VectorOperators.LSHL, 6L)); // 46-bit

            tmp11.intoArray(output, 448 + i * times);

            LongVector tmp12 = src8.lanewise(VectorOperators.LSHR, 40L).and(16777215L); // 24-bit left
            LongVector src9 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + times * i);


            tmp12 = tmp12.or(src9.and(4194303L).lanewise(VectorOperators.LSHL, 24L)); // 46-bit

            tmp12.intoArray(output, 576 + i * times);

            LongVector tmp13 = src9.lanewise(VectorOperators.LSHR, 22L).and(4398046511103L); // 42-bit left
            LongVector src10 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + times * i);


            tmp13 = tmp13.or(src10.and(15L).lanewise(VectorOperators.LSHL, 42L)); // 46-bit

            tmp13.intoArray(output, 704 + i * times);

            LongVector tmp14 = src10.lanewise(VectorOperators.LSHR, 4L).and(70368744177663L); // 46-bit

            tmp14.intoArray(output, 832 + i * times);

            LongVector tmp15 = src10.lanewise(VectorOperators.LSHR, 50L).and(16383L); // 14-bit left
            LongVector src11 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + times * i);


            tmp15 = tmp15.or(src11.and(4294967295L).lanewise(VectorOperators.LSHL, 14L)); // 46-bit

            tmp15.intoArray(output, 960 + i * times);

            // Word 11 has 32 bits left; the low 14 of word 12 complete value 16, which goes to row
            // 2.
            LongVector tmp16 = src11.lanewise(VectorOperators.LSHR, 32L).and(4294967295L); // 32-bit left
            LongVector src12 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + times * i);


            tmp16 = tmp16.or(src12.and(16383L).lanewise(VectorOperators.LSHL, 32L)); // 46-bit

            tmp16.intoArray(output, 32 + i * times);

            LongVector tmp17 = src12.lanewise(VectorOperators.LSHR, 14L).and(70368744177663L); // 46-bit

            tmp17.intoArray(output, 160 + i * times);

            LongVector tmp18 = src12.lanewise(VectorOperators.LSHR, 60L).and(15L); // 4-bit left
            LongVector src13 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + times * i);


            tmp18 = tmp18.or(src13.and(4398046511103L).lanewise(VectorOperators.LSHL, 4L)); // 46-bit

            tmp18.intoArray(output, 288 + i * times);

            LongVector tmp19 = src13.lanewise(VectorOperators.LSHR, 42L).and(4194303L); // 22-bit left
            LongVector src14 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + times * i);


            tmp19 = tmp19.or(src14.and(16777215L).lanewise(VectorOperators.LSHL, 22L)); // 46-bit

            tmp19.intoArray(output, 416 + i * times);

            LongVector tmp20 = src14.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L); // 40-bit left
            LongVector src15 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + times * i);


            tmp20 = tmp20.or(src15.and(63L).lanewise(VectorOperators.LSHL, 40L)); // 46-bit

            tmp20.intoArray(output, 544 + i * times);

            LongVector tmp21 = src15.lanewise(VectorOperators.LSHR, 6L).and(70368744177663L); // 46-bit

            tmp21.intoArray(output, 672 + i * times);

            LongVector tmp22 = src15.lanewise(VectorOperators.LSHR, 52L).and(4095L); // 12-bit left
            LongVector src16 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + times * i);


            tmp22 = tmp22.or(src16.and(17179869183L).lanewise(VectorOperators.LSHL, 12L)); // 46-bit

            tmp22.intoArray(output, 800 + i * times);

            LongVector tmp23 = src16.lanewise(VectorOperators.LSHR, 34L).and(1073741823L); // 30-bit left
            LongVector src17 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + times * i);


            tmp23 = tmp23.or(src17.and(65535L).lanewise(VectorOperators.LSHL, 30L)); // 46-bit

            tmp23.intoArray(output, 928 + i * times);

            LongVector tmp24 = src17.lanewise(VectorOperators.LSHR, 16L).and(70368744177663L); // 46-bit

            tmp24.intoArray(output, 96 + i * times);

            // Only the top 2 bits of word 17 remain; the other 44 come from word 18.
            LongVector tmp25 = src17.lanewise(VectorOperators.LSHR, 62L).and(3L); // 2-bit left
            LongVector src18 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + times * i);


            tmp25 = tmp25.or(src18.and(17592186044415L).lanewise(VectorOperators.LSHL, 2L)); // 46-bit

            tmp25.intoArray(output, 224 + i * times);

            LongVector tmp26 = src18.lanewise(VectorOperators.LSHR, 44L).and(1048575L); // 20-bit left
            LongVector src19 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + times * i);


            tmp26 = tmp26.or(src19.and(67108863L).lanewise(VectorOperators.LSHL, 20L)); // 46-bit

            tmp26.intoArray(output, 352 + i * times);

            LongVector tmp27 = src19.lanewise(VectorOperators.LSHR, 26L).and(274877906943L); // 38-bit left
            LongVector src20 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + times * i);


            tmp27 = tmp27.or(src20.and(255L).lanewise(VectorOperators.LSHL, 38L)); // 46-bit

            tmp27.intoArray(output, 480 + i * times);

            LongVector tmp28 = src20.lanewise(VectorOperators.LSHR, 8L).and(70368744177663L); // 46-bit

            tmp28.intoArray(output, 608 + i * times);

            LongVector tmp29 = src20.lanewise(VectorOperators.LSHR, 54L).and(1023L); // 10-bit left
            LongVector src21 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + times * i);




            tmp29 = tmp29.or(src21.and(68719476735L).lanewise(VectorOperators.LSHL, 10L)); // 46-bit

            tmp29.intoArray(output, 736 + i * times);

            LongVector tmp30 = src21.lanewise(VectorOperators.LSHR, 36L).and(268435455L); // 28-bit left
            LongVector src22 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + times * i);


            tmp30 = tmp30.or(src22.and(262143L).lanewise(VectorOperators.LSHL, 28L)); // 46-bit

            tmp30.intoArray(output, 864 + i * times);

            // Bits 18..63 of word 22 hold value 31 whole and end exactly at bit 64 (18 + 46). Word
            // 23 therefore adds no bits to it.
            LongVector tmp31 = src22.lanewise(VectorOperators.LSHR, 18L).and(70368744177663L); // 46-bit

            LongVector src23 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + times * i);


            tmp31 = tmp31.or(src23.and(0L).lanewise(VectorOperators.LSHL, 46L)); // 46-bit

            tmp31.intoArray(output, 992 + i * times);

            // 23 words hold exactly 32 values (23 × 64 = 32 × 46 = 1472 bits). From word 23 on,
            // the shifts and masks repeat those from word 0, and only the output rows move to the
            // odd ones, 16 longs further along.
            LongVector tmp32 = src23.lanewise(VectorOperators.LSHR, 0L).and(70368744177663L); // 46-bit

            // Value 32 goes to row 1, the first odd row.
            tmp32.intoArray(output, 16 + i * times);

            LongVector tmp33 = src23.lanewise(VectorOperators.LSHR, 46L).and(262143L); // 18-bit left
            LongVector src24 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + times * i);


            tmp33 = tmp33.or(src24.and(268435455L).lanewise(VectorOperators.LSHL, 18L)); // 46-bit

            tmp33.intoArray(output, 144 + i * times);

            LongVector tmp34 = src24.lanewise(VectorOperators.LSHR, 28L).and(68719476735L); // 36-bit left
            LongVector src25 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + times * i);


            tmp34 = tmp34.or(src25.and(1023L).lanewise(VectorOperators.LSHL, 36L)); // 46-bit

            tmp34.intoArray(output, 272 + i * times);

            LongVector tmp35 = src25.lanewise(VectorOperators.LSHR, 10L).and(70368744177663L); // 46-bit

            tmp35.intoArray(output, 400 + i * times);

            LongVector tmp36 = src25.lanewise(VectorOperators.LSHR, 56L).and(255L); // 8-bit left
            LongVector src26 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + times * i);


            tmp36 = tmp36.or(src26.and(274877906943L).lanewise(VectorOperators.LSHL, 8L)); // 46-bit

            tmp36.intoArray(output, 528 + i * times);

            LongVector tmp37 = src26.lanewise(VectorOperators.LSHR, 38L).and(67108863L); // 26-bit left
            LongVector src27 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + times * i);


            tmp37 = tmp37.or(src27.and(1048575L).lanewise(VectorOperators.LSHL, 26L)); // 46-bit

            tmp37.intoArray(output, 656 + i * times);

            LongVector tmp38 = src27.lanewise(VectorOperators.LSHR, 20L).and(17592186044415L); // 44-bit left
            LongVector src28 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + times * i);


            tmp38 = tmp38.or(src28.and(3L).lanewise(VectorOperators.LSHL, 44L)); // 46-bit

            tmp38.intoArray(output, 784 + i * times);

            LongVector tmp39 = src28.lanewise(VectorOperators.LSHR, 2L).and(70368744177663L); // 46-bit

            tmp39.intoArray(output, 912 + i * times);

            LongVector tmp40 = src28.lanewise(VectorOperators.LSHR, 48L).and(65535L); // 16-bit left
            LongVector src29 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + times * i);


            tmp40 = tmp40.or(src29.and(1073741823L).lanewise(VectorOperators.LSHL, 16L)); // 46-bit

            tmp40.intoArray(output, 80 + i * times);

            LongVector tmp41 = src29.lanewise(VectorOperators.LSHR, 30L).and(17179869183L); // 34-bit left
            LongVector src30 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + times * i);


            tmp41 = tmp41.or(src30.and(4095L).lanewise(VectorOperators.LSHL, 34L)); // 46-bit

            tmp41.intoArray(output, 208 + i * times);

            LongVector tmp42 = src30.lanewise(VectorOperators.LSHR, 12L).and(70368744177663L); // 46-bit

            tmp42.intoArray(output, 336 + i * times);

            LongVector tmp43 = src30.lanewise(VectorOperators.LSHR, 58L).and(63L); // 6-bit left
            LongVector src31 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + times * i);


            tmp43 = tmp43.or(src31.and(1099511627775L).lanewise(VectorOperators.LSHL, 6L)); // 46-bit

            tmp43.intoArray(output, 464 + i * times);

            LongVector tmp44 = src31.lanewise(VectorOperators.LSHR, 40L).and(16777215L); // 24-bit left
            LongVector src32 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + times * i);


            tmp44 = tmp44.or(src32.and(4194303L).lanewise(VectorOperators.LSHL, 24L)); // 46-bit

            tmp44.intoArray(output, 592 + i * times);

            LongVector tmp45 = src32.lanewise(VectorOperators.LSHR, 22L).and(4398046511103L); // 42-bit left
            LongVector src33 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + times * i);


            tmp45 = tmp45.or(src33.and(15L).lanewise(VectorOperators.LSHL, 42L)); // 46-bit

            tmp45.intoArray(output, 720 + i * times);

            LongVector tmp46 = src33.lanewise(VectorOperators.LSHR, 4L).and(70368744177663L); // 46-bit

            tmp46.intoArray(output, 848 + i * times);

            LongVector tmp47 = src33.lanewise(VectorOperators.LSHR, 50L).and(16383L); // 14-bit left
            LongVector src34 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + times * i);


            tmp47 = tmp47.or(src34.and(4294967295L).lanewise(VectorOperators.LSHL, 14L)); // 46-bit

            tmp47.intoArray(output, 976 + i * times);

            LongVector tmp48 = src34.lanewise(VectorOperators.LSHR, 32L).and(4294967295L); // 32-bit left
            LongVector src35 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + times * i);


            tmp48 = tmp48.or(src35.and(16383L).lanewise(VectorOperators.LSHL, 32L)); // 46-bit

            tmp48.intoArray(output, 48 + i * times);

            LongVector tmp49 = src35.lanewise(VectorOperators.LSHR, 14L).and(70368744177663L); // 46-bit

            tmp49.intoArray(output, 176 + i * times);

            LongVector tmp50 = src35.lanewise(VectorOperators.LSHR, 60L).and(15L); // 4-bit left
            LongVector src36 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + times * i);


            tmp50 = tmp50.or(src36.and(4398046511103L).lanewise(VectorOperators.LSHL, 4L)); // 46-bit

            tmp50.intoArray(output, 304 + i * times);

            LongVector tmp51 = src36.lanewise(VectorOperators.LSHR, 42L).and(4194303L); // 22-bit left
            LongVector src37 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + times * i);


            tmp51 = tmp51.or(src37.and(16777215L).lanewise(VectorOperators.LSHL, 22L)); // 46-bit

            tmp51.intoArray(output, 432 + i * times);

            LongVector tmp52 = src37.lanewise(VectorOperators.LSHR, 24L).and(1099511627775L); // 40-bit left
            LongVector src38 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + times * i);


            tmp52 = tmp52.or(src38.and(63L).lanewise(VectorOperators.LSHL, 40L)); // 46-bit

            tmp52.intoArray(output, 560 + i * times);

            LongVector tmp53 = src38.lanewise(VectorOperators.LSHR, 6L).and(70368744177663L); // 46-bit

            tmp53.intoArray(output, 688 + i * times);

            LongVector tmp54 = src38.lanewise(VectorOperators.LSHR, 52L).and(4095L); // 12-bit left
            LongVector src39 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + times * i);


            tmp54 = tmp54.or(src39.and(17179869183L).lanewise(VectorOperators.LSHL, 12L)); // 46-bit

            tmp54.intoArray(output, 816 + i * times);

            LongVector tmp55 = src39.lanewise(VectorOperators.LSHR, 34L).and(1073741823L); // 30-bit left
            LongVector src40 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + times * i);


            tmp55 = tmp55.or(src40.and(65535L).lanewise(VectorOperators.LSHL, 30L)); // 46-bit

            tmp55.intoArray(output, 944 + i * times);

            LongVector tmp56 = src40.lanewise(VectorOperators.LSHR, 16L).and(70368744177663L); // 46-bit

            tmp56.intoArray(output, 112 + i * times);

            LongVector tmp57 = src40.lanewise(VectorOperators.LSHR, 62L).and(3L); // 2-bit left
            LongVector src41 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + times * i);


            tmp57 = tmp57.or(src41.and(17592186044415L).lanewise(VectorOperators.LSHL, 2L)); // 46-bit

            tmp57.intoArray(output, 240 + i * times);

            LongVector tmp58 = src41.lanewise(VectorOperators.LSHR, 44L).and(1048575L); // 20-bit left
            LongVector src42 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + times * i);


            tmp58 = tmp58.or(src42.and(67108863L).lanewise(VectorOperators.LSHL, 20L)); // 46-bit

            tmp58.intoArray(output, 368 + i * times);

            LongVector tmp59 = src42.lanewise(VectorOperators.LSHR, 26L).and(274877906943L); // 38-bit left
            LongVector src43 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + times * i);


            tmp59 = tmp59.or(src43.and(255L).lanewise(VectorOperators.LSHL, 38L)); // 46-bit

            tmp59.intoArray(output, 496 + i * times);

            LongVector tmp60 = src43.lanewise(VectorOperators.LSHR, 8L).and(70368744177663L); // 46-bit

            tmp60.intoArray(output, 624 + i * times);

            LongVector tmp61 = src43.lanewise(VectorOperators.LSHR, 54L).and(1023L); // 10-bit left
            LongVector src44 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + times * i);


            tmp61 = tmp61.or(src44.and(68719476735L).lanewise(VectorOperators.LSHL, 10L)); // 46-bit

            tmp61.intoArray(output, 752 + i * times);

            LongVector tmp62 = src44.lanewise(VectorOperators.LSHR, 36L).and(268435455L); // 28-bit left
            LongVector src45 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + times * i);


            tmp62 = tmp62.or(src45.and(262143L).lanewise(VectorOperators.LSHL, 28L)); // 46-bit

            tmp62.intoArray(output, 880 + i * times);

            LongVector tmp63 = src45.lanewise(VectorOperators.LSHR, 18L).and(70368744177663L); // 46-bit

            // Value 63 ends at bit 64 of word 45, the last word. Its load at 720 + times*i is the
            // highest input read, which is where the 736-long minimum comes from.
            tmp63.intoArray(output, 1008 + i * times);

        }

    }

}
