package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/*
 * Packs 64-bit values into 56-bit fields using vector shifts and masks.
 */
public class VectorLongPacker {
  /**
   * Packs 1024 longs, read as 64 rows of 16 lanes (index row * 16 + lane), into 56 rows of 16
   * lanes in output. The sizes follow from 1024 values * 56 bits = 57344 bits = 896 longs. input
   * must hold at least 1024 elements and output at least 896. Otherwise a vector load or store
   * throws IndexOutOfBoundsException, possibly after part of output was already written. Each lane
   * is handled on its own: values from lane c land only in lane c of output. Every element of
   * output[0..895] is assigned, so output need not be cleared first.
   */
  public static void pack56(long[] input, long[] output) {
    // Number of long lanes per preferred vector: 8 bits per byte times the byte size, divided by
    // 64. A 256-bit vector is 32 bytes, so stride = 8 * 32 / 64 = 4. A 512-bit vector gives 8.
    final int stride = 8 * LongVector.SPECIES_PREFERRED.vectorByteSize() / Long.SIZE;
    // Each pass handles stride adjacent lanes of every row, so 16 / stride passes cover all 16
    // lanes. With stride 4 there are four passes, starting at lanes 0, 4, 8 and 12.
    for (int i = 0; i < 16 / stride; i += 1) {
      // 72057594037927935L is 2^56 - 1, keeping bits 0..55. Bits 56..63 of every input are
      // dropped, so a value needing more than 56 unsigned bits, including any negative value, is
      // truncated without notice. The mask is also required for correctness: without it, bits
      // 56..63 would survive the right shift that carries a value's remainder into the next word.
      // They would then be ORed over the following value's field.
      LongVector v0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + (i * stride))
          .and(72057594037927935L);
      // Output word 0 of the group: v0 fills bits 0..55, and the low 8 bits of v1 go into bits
      // 56..63.
      LongVector t0 = v0;
      // Input rows are consumed in a fixed order, in groups of eight that step by 8 rows (128
      // longs). The groups start at rows 0, 4, 2, 6, 1, 5, 3 and 7. So v0..v7 come from rows 0, 8,
      // ..., 56, and v8..v15 from rows 4, 12, ..., 60. An unpacker must read rows back in exactly
      // this order; changing any load offset changes the packed format.
      LongVector v1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + (i * stride))
          .and(72057594037927935L);
      t0 = t0.or(v1.lanewise(VectorOperators.LSHL, 56));
      t0.intoArray(output, 0 + (i * stride));
      // Carry step: bits 8..55 of v1 (48 bits) become bits 0..47 of the next word, leaving room
      // for the low 16 bits of v2. Each later step carries 8 more bits. The shift pairs (8,48),
      // (16,40), (24,32), (32,24), (40,16) and (48,8) each sum to 64, so every word is exactly
      // full. For the value at input[128 + lane], bits 0..7 go to bits 56..63 of output[lane], and
      // bits 8..55 go to bits 0..47 of output[16 + lane].
      LongVector t1 = v1.lanewise(VectorOperators.LSHR, 8);
      LongVector v2 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + (i * stride))
          .and(72057594037927935L);
      t1 = t1.or(v2.lanewise(VectorOperators.LSHL, 48));
      // Packed rows are stored consecutively: output row k starts at 16 * k, whichever input rows
      // fed it.
      t1.intoArray(output, 16 + (i * stride));
      LongVector t2 = v2.lanewise(VectorOperators.LSHR, 16);
      LongVector v3 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + (i * stride))
          .and(72057594037927935L);
      t2 = t2.or(v3.lanewise(VectorOperators.LSHL, 40));
      t2.intoArray(output, 32 + (i * stride));
      LongVector t3 = v3.lanewise(VectorOperators.LSHR, 24);
      LongVector v4 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + (i * stride))
          .and(72057594037927935L);
      t3 = t3.or(v4.lanewise(VectorOperators.LSHL, 32));
      t3.intoArray(output, 48 + (i * stride));
      LongVector t4 = v4.lanewise(VectorOperators.LSHR, 32);
      LongVector v5 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + (i * stride))
          .and(72057594037927935L);
      t4 = t4.or(v5.lanewise(VectorOperators.LSHL, 24));
      t4.intoArray(output, 64 + (i * stride));
      LongVector t5 = v5.lanewise(VectorOperators.LSHR, 40);
      LongVector v6 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + (i * stride))
          .and(72057594037927935L);
      t5 = t5.or(v6.lanewise(VectorOperators.LSHL, 16));
      t5.intoArray(output, 80 + (i * stride));
      LongVector t6 = v6.lanewise(VectorOperators.LSHR, 48);
      LongVector v7 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + (i * stride))
          .and(72057594037927935L);
      t6 = t6.or(v7.lanewise(VectorOperators.LSHL, 8));
      t6.intoArray(output, 96 + (i * stride));
      // Eight values take 8 * 56 = 448 bits, exactly 7 words. After masking, v7 >>> 56 is
      // therefore always zero, and t7 starts the next 7-word group with v8 at bit 0. This 8-value
      // cycle repeats eight times, giving 8 * 7 = 56 output rows.
      LongVector t7 = v7.lanewise(VectorOperators.LSHR, 56);
      // Second group: rows 4, 12, ..., 60 fill output rows 7..13.
      LongVector v8 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + (i * stride))
          .and(72057594037927935L);
      t7 = t7.or(v8.lanewise(VectorOperators.LSHL, 0));
      LongVector v9 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + (i * stride))
          .and(72057594037927935L);
      t7 = t7.or(v9.lanewise(VectorOperators.LSHL, 56));
      t7.intoArray(output, 112 + (i * stride));
      LongVector t8 = v9.lanewise(VectorOperators.LSHR, 8);
      LongVector v10 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + (i * stride))
          .and(72057594037927935L);
      t8 = t8.or(v10.lanewise(VectorOperators.LSHL, 48));
      t8.intoArray(output, 128 + (i * stride));
      LongVector t9 = v10.lanewise(VectorOperators.LSHR, 16);
      LongVector v11 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + (i * stride))
          .and(72057594037927935L);
      t9 = t9.or(v11.lanewise(VectorOperators.LSHL, 40));
      t9.intoArray(output, 144 + (i * stride));
      LongVector t10 = v11.lanewise(VectorOperators.LSHR, 24);
      LongVector v12 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + (i * stride))
          .and(72057594037927935L);
      t10 = t10.or(v12.lanewise(VectorOperators.LSHL, 32));
      t10.intoArray(output, 160 + (i * stride));
      LongVector t11 = v12.lanewise(VectorOperators.LSHR, 32);
      LongVector v13 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + (i * stride))
          .and(72057594037927935L);
      t11 = t11.or(v13.lanewise(VectorOperators.LSHL, 24));
      t11.intoArray(output, 176 + (i * stride));
      LongVector t12 = v13.lanewise(VectorOperators.LSHR, 40);
      LongVector v14 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + (i * stride))
          .and(72057594037927935L);
      t12 = t12.or(v14.lanewise(VectorOperators.LSHL, 16));
      t12.intoArray(output, 192 + (i * stride));
      LongVector t13 = v14.lanewise(VectorOperators.LSHR, 48);
      LongVector v15 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + (i * stride))
          .and(72057594037927935L);
      t13 = t13.or(v15.lanewise(VectorOperators.LSHL, 8));
      t13.intoArray(output, 208 + (i * stride));
      LongVector t14 = v15.lanewise(VectorOperators.LSHR, 56);
      // Third group: rows 2, 10, ..., 58 fill output rows 14..20.
      LongVector v16 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + (i * stride))
          .and(72057594037927935L);
      t14 = t14.or(v16.lanewise(VectorOperators.LSHL, 0));
      LongVector v17 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + (i * stride))
          .and(72057594037927935L);
      t14 = t14.or(v17.lanewise(VectorOperators.LSHL, 56));
      t14.intoArray(output, 224 + (i * stride));
      LongVector t15 = v17.lanewise(VectorOperators.LSHR, 8);
      LongVector v18 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + (i * stride))
          .and(72057594037927935L);
      t15 = t15.or(v18.lanewise(VectorOperators.LSHL, 48));
      t15.intoArray(output, 240 + (i * stride));
      LongVector t16 = v18.lanewise(VectorOperators.LSHR, 16);
      LongVector v19 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + (i * stride))
          .and(72057594037927935L);
      t16 = t16.or(v19.lanewise(VectorOperators.LSHL, 40));
      t16.intoArray(output, 256 + (i * stride));
      LongVector t17 = v19.lanewise(VectorOperators.LSHR, 24);
      LongVector v20 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + (i * stride))
          .and(72057594037927935L);
      t17 = t17.or(v20.lanewise(VectorOperators.LSHL, 32));
      t17.intoArray(output, 272 + (i * stride));
      LongVector t18 = v20.lanewise(VectorOperators.LSHR, 32);
      LongVector v21 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + (i * stride))
          .and(72057594037927935L);
      t18 = t18.or(v21.lanewise(VectorOperators.LSHL, 24));
      t18.intoArray(output, 288 + (i * stride));
      LongVector t19 = v21.lanewise(VectorOperators.LSHR, 40);
      LongVector v22 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + (i * stride))
          .and(72057594037927935L);
      t19 = t19.or(v22.lanewise(VectorOperators.LSHL, 16));
      t19.intoArray(output, 304 + (i * stride));
      LongVector t20 = v22.lanewise(VectorOperators.LSHR, 48);
      LongVector v23 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + (i * stride))
          .and(72057594037927935L);
      t20 = t20.or(v23.lanewise(VectorOperators.LSHL, 8));
      t20.intoArray(output, 320 + (i * stride));
      LongVector t21 = v23.lanewise(VectorOperators.LSHR, 56);
      // Fourth group: rows 6, 14, ..., 62 fill output rows 21..27.
      LongVector v24 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + (i * stride))
          .and(72057594037927935L);
      t21 = t21.or(v24.lanewise(VectorOperators.LSHL, 0));
      LongVector v25 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + (i * stride))
          .and(72057594037927935L);
      t21 = t21.or(v25.lanewise(VectorOperators.LSHL, 56));
      t21.intoArray(output, 336 + (i * stride));
      LongVector t22 = v25.lanewise(VectorOperators.LSHR, 8);
      LongVector v26 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + (i * stride))
          .and(72057594037927935L);
      t22 = t22.or(v26.lanewise(VectorOperators.LSHL, 48));
      t22.intoArray(output, 352 + (i * stride));
      LongVector t23 = v26.lanewise(VectorOperators.LSHR, 16);
      LongVector v27 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + (i * stride))
          .and(72057594037927935L);
      t23 = t23.or(v27.lanewise(VectorOperators.LSHL, 40));
      t23.intoArray(output, 368 + (i * stride));
      LongVector t24 = v27.lanewise(VectorOperators.LSHR, 24);
      LongVector v28 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + (i * stride))
          .and(72057594037927935L);
      t24 = t24.or(v28.lanewise(VectorOperators.LSHL, 32));
      t24.intoArray(output, 384 + (i * stride));
      LongVector t25 = v28.lanewise(VectorOperators.LSHR, 32);
      LongVector v29 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + (i * stride))
          .and(72057594037927935L);
      t25 = t25.or(v29.lanewise(VectorOperators.LSHL, 24));
      t25.intoArray(output, 400 + (i * stride));
      LongVector t26 = v29.lanewise(VectorOperators.LSHR, 40);
      LongVector v30 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + (i * stride))
          .and(72057594037927935L);
      t26 = t26.or(v30.lanewise(VectorOperators.LSHL, 16));
      t26.intoArray(output, 416 + (i * stride));
      LongVector t27 = v30.lanewise(VectorOperators.LSHR, 48);
      LongVector v31 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + (i * stride))
          .and(72057594037927935L);
      t27 = t27.or(v31.lanewise(VectorOperators.LSHL, 8));
      t27.intoArray(output, 432 + (i * stride));
      LongVector t28 = v31.lanewise(VectorOperators.LSHR, 56);
      // Fifth group: rows 1, 9, ..., 57 fill output rows 28..34.
      LongVector v32 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + (i * stride))
          .and(72057594037927935L);
      t28 = t28.or(v32.lanewise(VectorOperators.LSHL, 0));
      LongVector v33 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + (i * stride))
          .and(72057594037927935L);
      t28 = t28.or(v33.lanewise(VectorOperators.LSHL, 56));
      t28.intoArray(output, 448 + (i * stride));
      LongVector t29 = v33.lanewise(VectorOperators.LSHR, 8);
      LongVector v34 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + (i * stride))
          .and(72057594037927935L);
      t29 = t29.or(v34.lanewise(VectorOperators.LSHL, 48));
      t29.intoArray(output, 464 + (i * stride));
      LongVector t30 = v34.lanewise(VectorOperators.LSHR, 16);
      LongVector v35 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + (i * stride))
          .and(72057594037927935L);
      t30 = t30.or(v35.lanewise(VectorOperators.LSHL, 40));
      t30.intoArray(output, 480 + (i * stride));
      LongVector t31 = v35.lanewise(VectorOperators.LSHR, 24);
      LongVector v36 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + (i * stride))
          .and(72057594037927935L);
      t31 = t31.or(v36.lanewise(VectorOperators.LSHL, 32));
      t31.intoArray(output, 496 + (i * stride));
      LongVector t32 = v36.lanewise(VectorOperators.LSHR, 32);
      LongVector v37 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + (i * stride))
          .and(72057594037927935L);
      t32 = t32.or(v37.lanewise(VectorOperators.LSHL, 24));
      t32.intoArray(output, 512 + (i * stride));
      LongVector t33 = v37.lanewise(VectorOperators.LSHR, 40);
      LongVector v38 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + (i * stride))
          .and(72057594037927935L);
      t33 = t33.or(v38.lanewise(VectorOperators.LSHL, 16));
      t33.intoArray(output, 528 + (i * stride));
      LongVector t34 = v38.lanewise(VectorOperators.LSHR, 48);
      LongVector v39 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + (i * stride))
          .and(72057594037927935L);
      t34 = t34.or(v39.lanewise(VectorOperators.LSHL, 8));
      t34.intoArray(output, 544 + (i * stride));
      LongVector t35 = v39.lanewise(VectorOperators.LSHR, 56);
      // Sixth group: rows 5, 13, ..., 61 fill output rows 35..41.
      LongVector v40 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + (i * stride))
          .and(72057594037927935L);
      t35 = t35.or(v40.lanewise(VectorOperators.LSHL, 0));
      LongVector v41 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + (i * stride))
          .and(72057594037927935L);
      t35 = t35.or(v41.lanewise(VectorOperators.LSHL, 56));
      t35.intoArray(output, 560 + (i * stride));
      LongVector t36 = v41.lanewise(VectorOperators.LSHR, 8);
      LongVector v42 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + (i * stride))
          .and(72057594037927935L);
      t36 = t36.or(v42.lanewise(VectorOperators.LSHL, 48));
      t36.intoArray(output, 576 + (i * stride));
      LongVector t37 = v42.lanewise(VectorOperators.LSHR, 16);
      LongVector v43 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + (i * stride))
          .and(72057594037927935L);
      t37 = t37.or(v43.lanewise(VectorOperators.LSHL, 40));
      t37.intoArray(output, 592 + (i * stride));
      LongVector t38 = v43.lanewise(VectorOperators.LSHR, 24);
      LongVector v44 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + (i * stride))
          .and(72057594037927935L);
      t38 = t38.or(v44.lanewise(VectorOperators.LSHL, 32));
      t38.intoArray(output, 608 + (i * stride));
      LongVector t39 = v44.lanewise(VectorOperators.LSHR, 32);
      LongVector v45 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + (i * stride))
          .and(72057594037927935L);
      t39 = t39.or(v45.lanewise(VectorOperators.LSHL, 24));
      t39.intoArray(output, 624 + (i * stride));
      LongVector t40 = v45.lanewise(VectorOperators.LSHR, 40);
      LongVector v46 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + (i * stride))
          .and(72057594037927935L);
      t40 = t40.or(v46.lanewise(VectorOperators.LSHL, 16));
      t40.intoArray(output, 640 + (i * stride));
      LongVector t41 = v46.lanewise(VectorOperators.LSHR, 48);
      LongVector v47 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + (i * stride))
          .and(72057594037927935L);
      t41 = t41.or(v47.lanewise(VectorOperators.LSHL, 8));
      t41.intoArray(output, 656 + (i * stride));
      LongVector t42 = v47.lanewise(VectorOperators.LSHR, 56);
      // Seventh group: rows 3, 11, ..., 59 fill output rows 42..48.
      LongVector v48 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + (i * stride))
          .and(72057594037927935L);
      t42 = t42.or(v48.lanewise(VectorOperators.LSHL, 0));
      LongVector v49 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + (i * stride))
          .and(72057594037927935L);
      t42 = t42.or(v49.lanewise(VectorOperators.LSHL, 56));
      t42.intoArray(output, 672 + (i * stride));
      LongVector t43 = v49.lanewise(VectorOperators.LSHR, 8);
      LongVector v50 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + (i * stride))
          .and(72057594037927935L);
      t43 = t43.or(v50.lanewise(VectorOperators.LSHL, 48));
      t43.intoArray(output, 688 + (i * stride));
      LongVector t44 = v50.lanewise(VectorOperators.LSHR, 16);
      LongVector v51 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + (i * stride))
          .and(72057594037927935L);
      t44 = t44.or(v51.lanewise(VectorOperators.LSHL, 40));
      t44.intoArray(output, 704 + (i * stride));
      LongVector t45 = v51.lanewise(VectorOperators.LSHR, 24);
      LongVector v52 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + (i * stride))
          .and(72057594037927935L);
      t45 = t45.or(v52.lanewise(VectorOperators.LSHL, 32));
      t45.intoArray(output, 720 + (i * stride));
      LongVector t46 = v52.lanewise(VectorOperators.LSHR, 32);
      LongVector v53 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + (i * stride))
          .and(72057594037927935L);
      t46 = t46.or(v53.lanewise(VectorOperators.LSHL, 24));
      t46.intoArray(output, 736 + (i * stride));
      LongVector t47 = v53.lanewise(VectorOperators.LSHR, 40);
      LongVector v54 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + (i * stride))
          .and(72057594037927935L);
      t47 = t47.or(v54.lanewise(VectorOperators.LSHL, 16));
      t47.intoArray(output, 752 + (i * stride));
      LongVector t48 = v54.lanewise(VectorOperators.LSHR, 48);
      LongVector v55 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + (i * stride))
          .and(72057594037927935L);
      t48 = t48.or(v55.lanewise(VectorOperators.LSHL, 8));
      t48.intoArray(output, 768 + (i * stride));
      LongVector t49 = v55.lanewise(VectorOperators.LSHR, 56);
      // Last group: rows 7, 15, ..., 63 fill output rows 49..55, ending at output[880 + 15] =
      // output[895].
      LongVector v56 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + (i * stride))
          .and(72057594037927935L);
      t49 = t49.or(v56.lanewise(VectorOperators.LSHL, 0));
      LongVector v57 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + (i * stride))
          .and(72057594037927935L);
      t49 = t49.or(v57.lanewise(VectorOperators.LSHL, 56));
      t49.intoArray(output, 784 + (i * stride));
      LongVector t50 = v57.lanewise(VectorOperators.LSHR, 8);
      LongVector v58 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + (i * stride))
          .and(72057594037927935L);
      t50 = t50.or(v58.lanewise(VectorOperators.LSHL, 48));
      t50.intoArray(output, 800 + (i * stride));
      LongVector t51 = v58.lanewise(VectorOperators.LSHR, 16);
      LongVector v59 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + (i * stride))
          .and(72057594037927935L);
      t51 = t51.or(v59.lanewise(VectorOperators.LSHL, 40));
      t51.intoArray(output, 816 + (i * stride));
      LongVector t52 = v59.lanewise(VectorOperators.LSHR, 24);
      LongVector v60 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + (i * stride))
          .and(72057594037927935L);
      t52 = t52.or(v60.lanewise(VectorOperators.LSHL, 32));
      t52.intoArray(output, 832 + (i * stride));
      LongVector t53 = v60.lanewise(VectorOperators.LSHR, 32);
      LongVector v61 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + (i * stride))
          .and(72057594037927935L);
      t53 = t53.or(v61.lanewise(VectorOperators.LSHL, 24));
      t53.intoArray(output, 848 + (i * stride));
      LongVector t54 = v61.lanewise(VectorOperators.LSHR, 40);
      LongVector v62 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + (i * stride))
          .and(72057594037927935L);
      t54 = t54.or(v62.lanewise(VectorOperators.LSHL, 16));
      t54.intoArray(output, 864 + (i * stride));
      LongVector t55 = v62.lanewise(VectorOperators.LSHR, 48);
      LongVector v63 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + (i * stride))
          .and(72057594037927935L);
      t55 = t55.or(v63.lanewise(VectorOperators.LSHL, 8));
      t55.intoArray(output, 880 + (i * stride));
      LongVector t56 = v63.lanewise(VectorOperators.LSHR, 56);
    }

  }
}
