package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

// pack41 packs 41-bit values from the input array into the output array using vector operations.
public class VectorLongPacker {

  /**
   * Packs 1024 values, read as 64 rows of 16 lanes, into 41 rows of 16 lanes: 64 values * 41 bits
   * = 2624 bits = 41 longs per lane. input needs at least 1024 elements and output at least 656,
   * since the last store starts at 640 and spans 16 lanes. Shorter arrays make fromArray or
   * intoArray throw IndexOutOfBoundsException, and output rows stored before that point stay
   * written. Lane l of every input row lands only in lane l of the output, so the 16 lanes are
   * packed independently of each other.
   */
  public static void pack41(long[] input, long[] output) {
    // Number of long lanes in the preferred vector shape. For example, 256-bit vectors give 256 /
    // 64 = 4 lanes, so each load or store below covers 4 of the 16 lanes of a row.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // 16 / stride passes cover all 16 lanes of every row, e.g. 4 passes of 4 lanes or 2 passes of
    // 8 lanes. This relies on stride dividing 16; a shape with more than 16 long lanes makes the
    // quotient 0, and then nothing is written.
    for (int i = 0; i < 16 / stride; i++) {
      // 2199023255551 is 2^41 - 1. The mask keeps only the low 41 bits, so a wider or negative
      // input cannot spill into the bits of the neighbouring value. Every load below applies the
      // same mask.
      LongVector src0 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride)
              .and(2199023255551L);
      LongVector tmp0 = src0;
      LongVector src1 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride)
              .and(2199023255551L);
      // The value from input row 128 starts at bit 41 of the first output word. Only its low 23
      // bits fit, and the left shift discards the rest.
      tmp0 = tmp0.or(src1.lanewise(VectorOperators.LSHL, 41));
      // Output rows are filled strictly in order 0, 16, 32, ... 640. A row is stored as soon as
      // its 64 bits are complete, and the carried part of any split value stays in the next tmp.
      tmp0.intoArray(output, 0 + i * stride);
      // The 18 high bits of that value (41 - 23) move to the bottom of the next output word, which
      // is why the following value is placed at bit 18. Throughout the method, each right-shift
      // amount is 64 minus the left shift that began the split, e.g. 41 -> 23 here and 59 -> 5
      // below.
      LongVector tmp1 = src1.lanewise(VectorOperators.LSHR, 23);
      LongVector src2 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride)
              .and(2199023255551L);
      tmp1 = tmp1.or(src2.lanewise(VectorOperators.LSHL, 18));
      LongVector src3 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride)
              .and(2199023255551L);
      // This value starts at bit 59, so 59 + 41 > 64 and it is split: 5 bits stay in this word,
      // and the right shift by 5 on the next line carries the other 36 bits.
      tmp1 = tmp1.or(src3.lanewise(VectorOperators.LSHL, 59));
      tmp1.intoArray(output, 16 + i * stride);
      LongVector tmp2 = src3.lanewise(VectorOperators.LSHR, 5);
      LongVector src4 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride)
              .and(2199023255551L);
      tmp2 = tmp2.or(src4.lanewise(VectorOperators.LSHL, 36));
      tmp2.intoArray(output, 32 + i * stride);
      LongVector tmp3 = src4.lanewise(VectorOperators.LSHR, 28);
      LongVector src5 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride)
              .and(2199023255551L);
      tmp3 = tmp3.or(src5.lanewise(VectorOperators.LSHL, 13));
      LongVector src6 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride)
              .and(2199023255551L);
      tmp3 = tmp3.or(src6.lanewise(VectorOperators.LSHL, 54));
      tmp3.intoArray(output, 48 + i * stride);
      LongVector tmp4 = src6.lanewise(VectorOperators.LSHR, 10);
      LongVector src7 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride)
              .and(2199023255551L);
      tmp4 = tmp4.or(src7.lanewise(VectorOperators.LSHL, 31));
      tmp4.intoArray(output, 64 + i * stride);
      LongVector tmp5 = src7.lanewise(VectorOperators.LSHR, 33);
      // Input rows are not read in index order. The 64 rows are taken in eight groups with base
      // offsets 0, 64, 32, 96, 16, 80, 48, 112, and each group steps by 128 (every eighth row).
      // The packed bit position follows this read order, so reordering these loads changes the
      // output layout.
      LongVector src8 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride)
              .and(2199023255551L);
      tmp5 = tmp5.or(src8.lanewise(VectorOperators.LSHL, 8));
      LongVector src9 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride)
              .and(2199023255551L);
      tmp5 = tmp5.or(src9.lanewise(VectorOperators.LSHL, 49));
      tmp5.intoArray(output, 80 + i * stride);
      LongVector tmp6 = src9.lanewise(VectorOperators.LSHR, 15);
      LongVector src10 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride)
              .and(2199023255551L);
      tmp6 = tmp6.or(src10.lanewise(VectorOperators.LSHL, 26));
      tmp6.intoArray(output, 96 + i * stride);
      LongVector tmp7 = src10.lanewise(VectorOperators.LSHR, 38);
      LongVector src11 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride)
              .and(2199023255551L);
      tmp7 = tmp7.or(src11.lanewise(VectorOperators.LSHL, 3));
      LongVector src12 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride)
              .and(2199023255551L);
      tmp7 = tmp7.or(src12.lanewise(VectorOperators.LSHL, 44));
      tmp7.intoArray(output, 112 + i * stride);
      LongVector tmp8 = src12.lanewise(VectorOperators.LSHR, 20);
      LongVector src13 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride)
              .and(2199023255551L);
      tmp8 = tmp8.or(src13.lanewise(VectorOperators.LSHL, 21));
      LongVector src14 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride)
              .and(2199023255551L);
      tmp8 = tmp8.or(src14.lanewise(VectorOperators.LSHL, 62));
      tmp8.intoArray(output, 128 + i * stride);
      LongVector tmp9 = src14.lanewise(VectorOperators.LSHR, 2);
      LongVector src15 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride)
              .and(2199023255551L);
      tmp9 = tmp9.or(src15.lanewise(VectorOperators.LSHL, 39));
      tmp9.intoArray(output, 144 + i * stride);
      LongVector tmp10 = src15.lanewise(VectorOperators.LSHR, 25);
      LongVector src16 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride)
              .and(2199023255551L);
      tmp10 = tmp10.or(src16.lanewise(VectorOperators.LSHL, 16));
      LongVector src17 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride)
              .and(2199023255551L);
      tmp10 = tmp10.or(src17.lanewise(VectorOperators.LSHL, 57));
      tmp10.intoArray(output, 160 + i * stride);
      LongVector tmp11 = src17.lanewise(VectorOperators.LSHR, 7);
      LongVector src18 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride)
              .and(2199023255551L);
      tmp11 = tmp11.or(src18.lanewise(VectorOperators.LSHL, 34));
      tmp11.intoArray(output, 176 + i * stride);
      LongVector tmp12 = src18.lanewise(VectorOperators.LSHR, 30);
      LongVector src19 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride)
              .and(2199023255551L);
      tmp12 = tmp12.or(src19.lanewise(VectorOperators.LSHL, 11));
      LongVector src20 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride)
              .and(2199023255551L);
      tmp12 = tmp12.or(src20.lanewise(VectorOperators.LSHL, 52));
      tmp12.intoArray(output, 192 + i * stride);
      LongVector tmp13 = src20.lanewise(VectorOperators.LSHR, 12);
      LongVector src21 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride)
              .and(2199023255551L);
      tmp13 = tmp13.or(src21.lanewise(VectorOperators.LSHL, 29));
      tmp13.intoArray(output, 208 + i * stride);
      LongVector tmp14 = src21.lanewise(VectorOperators.LSHR, 35);
      LongVector src22 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride)
              .and(2199023255551L);
      tmp14 = tmp14.or(src22.lanewise(VectorOperators.LSHL, 6));
      LongVector src23 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride)
              .and(2199023255551L);
      tmp14 = tmp14.or(src23.lanewise(VectorOperators.LSHL, 47));
      tmp14.intoArray(output, 224 + i * stride);
      LongVector tmp15 = src23.lanewise(VectorOperators.LSHR, 17);
      LongVector src24 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride)
              .and(2199023255551L);
      tmp15 = tmp15.or(src24.lanewise(VectorOperators.LSHL, 24));
      tmp15.intoArray(output, 240 + i * stride);
      LongVector tmp16 = src24.lanewise(VectorOperators.LSHR, 40);
      LongVector src25 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride)
              .and(2199023255551L);
      tmp16 = tmp16.or(src25.lanewise(VectorOperators.LSHL, 1));
      LongVector src26 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride)
              .and(2199023255551L);
      tmp16 = tmp16.or(src26.lanewise(VectorOperators.LSHL, 42));
      tmp16.intoArray(output, 256 + i * stride);
      LongVector tmp17 = src26.lanewise(VectorOperators.LSHR, 22);
      LongVector src27 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride)
              .and(2199023255551L);
      tmp17 = tmp17.or(src27.lanewise(VectorOperators.LSHL, 19));
      LongVector src28 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride)
              .and(2199023255551L);
      tmp17 = tmp17.or(src28.lanewise(VectorOperators.LSHL, 60));
      tmp17.intoArray(output, 272 + i * stride);
      LongVector tmp18 = src28.lanewise(VectorOperators.LSHR, 4);
      LongVector src29 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride)
              .and(2199023255551L);
      tmp18 = tmp18.or(src29.lanewise(VectorOperators.LSHL, 37));
      tmp18.intoArray(output, 288 + i * stride);
      LongVector tmp19 = src29.lanewise(VectorOperators.LSHR, 27);
      LongVector src30 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride)
              .and(2199023255551L);
      tmp19 = tmp19.or(src30.lanewise(VectorOperators.LSHL, 14));
      LongVector src31 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride)
              .and(2199023255551L);
      tmp19 = tmp19.or(src31.lanewise(VectorOperators.LSHL, 55));
      tmp19.intoArray(output, 304 + i * stride);
      LongVector tmp20 = src31.lanewise(VectorOperators.LSHR, 9);
      LongVector src32 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride)
              .and(2199023255551L);
      // This value starts at bit 32, so it splits evenly: 32 bits go in this word and 32 in the
      // next.
      tmp20 = tmp20.or(src32.lanewise(VectorOperators.LSHL, 32));
      tmp20.intoArray(output, 320 + i * stride);
      LongVector tmp21 = src32.lanewise(VectorOperators.LSHR, 32);
      LongVector src33 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride)
              .and(2199023255551L);
      tmp21 = tmp21.or(src33.lanewise(VectorOperators.LSHL, 9));
      LongVector src34 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride)
              .and(2199023255551L);
      tmp21 = tmp21.or(src34.lanewise(VectorOperators.LSHL, 50));
      tmp21.intoArray(output, 336 + i * stride);
      LongVector tmp22 = src34.lanewise(VectorOperators.LSHR, 14);
      LongVector src35 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride)
              .and(2199023255551L);
      tmp22 = tmp22.or(src35.lanewise(VectorOperators.LSHL, 27));
      tmp22.intoArray(output, 352 + i * stride);
      LongVector tmp23 = src35.lanewise(VectorOperators.LSHR, 37);
      LongVector src36 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride)
              .and(2199023255551L);
      tmp23 = tmp23.or(src36.lanewise(VectorOperators.LSHL, 4));
      LongVector src37 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride)
              .and(2199023255551L);
      tmp23 = tmp23.or(src37.lanewise(VectorOperators.LSHL, 45));
      tmp23.intoArray(output, 368 + i * stride);
      LongVector tmp24 = src37.lanewise(VectorOperators.LSHR, 19);
      LongVector src38 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride)
              .and(2199023255551L);
      tmp24 = tmp24.or(src38.lanewise(VectorOperators.LSHL, 22));
      LongVector src39 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride)
              .and(2199023255551L);
      // The left shift by 63 keeps a single bit of this value in the current word. The right shift
      // by 1 on the next line carries the remaining 40 bits.
      tmp24 = tmp24.or(src39.lanewise(VectorOperators.LSHL, 63));
      tmp24.intoArray(output, 384 + i * stride);
      LongVector tmp25 = src39.lanewise(VectorOperators.LSHR, 1);
      LongVector src40 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride)
              .and(2199023255551L);
      tmp25 = tmp25.or(src40.lanewise(VectorOperators.LSHL, 40));
      tmp25.intoArray(output, 400 + i * stride);
      LongVector tmp26 = src40.lanewise(VectorOperators.LSHR, 24);
      LongVector src41 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride)
              .and(2199023255551L);
      tmp26 = tmp26.or(src41.lanewise(VectorOperators.LSHL, 17));
      LongVector src42 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride)
              .and(2199023255551L);
      tmp26 = tmp26.or(src42.lanewise(VectorOperators.LSHL, 58));
      tmp26.intoArray(output, 416 + i * stride);
      LongVector tmp27 = src42.lanewise(VectorOperators.LSHR, 6);
      LongVector src43 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride)
              .and(2199023255551L);
      tmp27 = tmp27.or(src43.lanewise(VectorOperators.LSHL, 35));
      tmp27.intoArray(output, 432 + i * stride);
      LongVector tmp28 = src43.lanewise(VectorOperators.LSHR, 29);
      LongVector src44 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride)
              .and(2199023255551L);
      tmp28 = tmp28.or(src44.lanewise(VectorOperators.LSHL, 12));
      LongVector src45 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride)
              .and(2199023255551L);
      tmp28 = tmp28.or(src45.lanewise(VectorOperators.LSHL, 53));
      tmp28.intoArray(output, 448 + i * stride);
      LongVector tmp29 = src45.lanewise(VectorOperators.LSHR, 11);
      LongVector src46 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride)
              .and(2199023255551L);
      tmp29 = tmp29.or(src46.lanewise(VectorOperators.LSHL, 30));
      tmp29.intoArray(output, 464 + i * stride);
      LongVector tmp30 = src46.lanewise(VectorOperators.LSHR, 34);
      LongVector src47 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride)
              .and(2199023255551L);
      tmp30 = tmp30.or(src47.lanewise(VectorOperators.LSHL, 7));
      LongVector src48 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride)
              .and(2199023255551L);
      tmp30 = tmp30.or(src48.lanewise(VectorOperators.LSHL, 48));
      tmp30.intoArray(output, 480 + i * stride);
      LongVector tmp31 = src48.lanewise(VectorOperators.LSHR, 16);
      LongVector src49 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride)
              .and(2199023255551L);
      tmp31 = tmp31.or(src49.lanewise(VectorOperators.LSHL, 25));
      tmp31.intoArray(output, 496 + i * stride);
      LongVector tmp32 = src49.lanewise(VectorOperators.LSHR, 39);
      LongVector src50 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride)
              .and(2199023255551L);
      tmp32 = tmp32.or(src50.lanewise(VectorOperators.LSHL, 2));
      LongVector src51 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride)
              .and(2199023255551L);
      tmp32 = tmp32.or(src51.lanewise(VectorOperators.LSHL, 43));
      tmp32.intoArray(output, 512 + i * stride);
      LongVector tmp33 = src51.lanewise(VectorOperators.LSHR, 21);
      LongVector src52 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride)
              .and(2199023255551L);
      tmp33 = tmp33.or(src52.lanewise(VectorOperators.LSHL, 20));
      LongVector src53 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride)
              .and(2199023255551L);
      tmp33 = tmp33.or(src53.lanewise(VectorOperators.LSHL, 61));
      tmp33.intoArray(output, 528 + i * stride);
      LongVector tmp34 = src53.lanewise(VectorOperators.LSHR, 3);
      LongVector src54 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride)
              .and(2199023255551L);
      tmp34 = tmp34.or(src54.lanewise(VectorOperators.LSHL, 38));
      tmp34.intoArray(output, 544 + i * stride);
      LongVector tmp35 = src54.lanewise(VectorOperators.LSHR, 26);
      LongVector src55 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride)
              .and(2199023255551L);
      tmp35 = tmp35.or(src55.lanewise(VectorOperators.LSHL, 15));
      LongVector src56 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride)
              .and(2199023255551L);
      tmp35 = tmp35.or(src56.lanewise(VectorOperators.LSHL, 56));
      tmp35.intoArray(output, 560 + i * stride);
      LongVector tmp36 = src56.lanewise(VectorOperators.LSHR, 8);
      LongVector src57 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride)
              .and(2199023255551L);
      tmp36 = tmp36.or(src57.lanewise(VectorOperators.LSHL, 33));
      tmp36.intoArray(output, 576 + i * stride);
      LongVector tmp37 = src57.lanewise(VectorOperators.LSHR, 31);
      LongVector src58 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride)
              .and(2199023255551L);
      tmp37 = tmp37.or(src58.lanewise(VectorOperators.LSHL, 10));
      LongVector src59 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride)
              .and(2199023255551L);
      tmp37 = tmp37.or(src59.lanewise(VectorOperators.LSHL, 51));
      tmp37.intoArray(output, 592 + i * stride);
      LongVector tmp38 = src59.lanewise(VectorOperators.LSHR, 13);
      LongVector src60 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride)
              .and(2199023255551L);
      tmp38 = tmp38.or(src60.lanewise(VectorOperators.LSHL, 28));
      tmp38.intoArray(output, 608 + i * stride);
      LongVector tmp39 = src60.lanewise(VectorOperators.LSHR, 36);
      LongVector src61 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride)
              .and(2199023255551L);
      tmp39 = tmp39.or(src61.lanewise(VectorOperators.LSHL, 5));
      LongVector src62 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride)
              .and(2199023255551L);
      tmp39 = tmp39.or(src62.lanewise(VectorOperators.LSHL, 46));
      tmp39.intoArray(output, 624 + i * stride);
      LongVector tmp40 = src62.lanewise(VectorOperators.LSHR, 18);
      LongVector src63 =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride)
              .and(2199023255551L);
      // The 64th value starts at bit 23 and ends exactly at bit 63 (23 + 41 = 64). The packed
      // block therefore ends on a word boundary, and no bits carry past output row 640.
      tmp40 = tmp40.or(src63.lanewise(VectorOperators.LSHL, 23));
      tmp40.intoArray(output, 640 + i * stride);
      LongVector tmp41 = src63.lanewise(VectorOperators.LSHR, 41);
    }
  }
}
