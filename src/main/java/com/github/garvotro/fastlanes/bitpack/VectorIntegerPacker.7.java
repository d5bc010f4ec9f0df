package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Vectorised bit packers for blocks of 1024 ints seen as 32 rows of 32 columns. For each column,
 * every 32 packed bits become one output row.
 */
public class VectorIntegerPacker {

  // Packs 1024 values, read in interleaved row order, into 14-bit fields (448 output ints).
  public static void pack14(int[] in, int[] out) {
    // This is the number of int lanes per vector. For example, 256-bit vectors give 256 / 32 = 8
    // lanes, so the loop runs 32 / 8 = 4 times.
    final int L = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    // Each pass covers L of the 32 columns. Every lane packs only its own column, so output column
    // c depends only on input column c. L must divide 32, and with more than 32 lanes the loop
    // body never runs.
    for (int i = 0; i < 32 / L; i++) {
      IntVector v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 0 + i * L);
      // Masking to 14 bits (16383 = 2^14 - 1) keeps a wider input from spilling into its
      // neighbour's field. Any higher bits of the input are dropped without notice.
      IntVector tmp00 = v0.and(16383);
      IntVector v1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 128 + i * L);
      tmp00 = tmp00.or(v1.and(16383).lanewise(VectorOperators.LSHL, 14));
      IntVector v2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 256 + i * L);
      // Only the low 4 bits of this value fit above bit 28. The shift discards its top 10 bits,
      // and the next word picks them up.
      tmp00 = tmp00.or(v2.and(16383).lanewise(VectorOperators.LSHL, 28));
      // Packed word k of a column is stored at out[k * 32 + column]. fromArray and intoArray throw
      // IndexOutOfBoundsException if in has fewer than 1024 entries or out fewer than 448.
      tmp00.intoArray(out, 0 + i * L);
      // A logical right shift by 4 carries over the 10 bits dropped from word 0, so this value
      // straddles two output words. The mask already makes the value non-negative, so no sign bits
      // are shifted in.
      IntVector tmp01 = v2.and(16383).lanewise(VectorOperators.LSHR, 4);
      IntVector v3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 384 + i * L);
      tmp01 = tmp01.or(v3.and(16383).lanewise(VectorOperators.LSHL, 10));
      IntVector v4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 512 + i * L);
      tmp01 = tmp01.or(v4.and(16383).lanewise(VectorOperators.LSHL, 24));
      tmp01.intoArray(out, 32 + i * L);
      IntVector tmp02 = v4.and(16383).lanewise(VectorOperators.LSHR, 8);
      IntVector v5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 640 + i * L);
      tmp02 = tmp02.or(v5.and(16383).lanewise(VectorOperators.LSHL, 6));
      IntVector v6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 768 + i * L);
      tmp02 = tmp02.or(v6.and(16383).lanewise(VectorOperators.LSHL, 20));
      tmp02.intoArray(out, 64 + i * L);
      IntVector tmp03 = v6.and(16383).lanewise(VectorOperators.LSHR, 12);
      IntVector v7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 896 + i * L);
      tmp03 = tmp03.or(v7.and(16383).lanewise(VectorOperators.LSHL, 2));
      // Input rows are read in the order 0, 4, 8, ..., 28, then 2, 6, ..., 30, then 1, 5, ..., 29,
      // then 3, 7, ..., 31 (the row is offset / 32). An unpacker must read the fields back in this
      // same order, not in plain row order.
      IntVector v8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 64 + i * L);
      tmp03 = tmp03.or(v8.and(16383).lanewise(VectorOperators.LSHL, 16));
      IntVector v9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 192 + i * L);
      tmp03 = tmp03.or(v9.and(16383).lanewise(VectorOperators.LSHL, 30));
      tmp03.intoArray(out, 96 + i * L);
      IntVector tmp04 = v9.and(16383).lanewise(VectorOperators.LSHR, 2);
      IntVector v10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 320 + i * L);
      tmp04 = tmp04.or(v10.and(16383).lanewise(VectorOperators.LSHL, 12));
      IntVector v11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 448 + i * L);
      tmp04 = tmp04.or(v11.and(16383).lanewise(VectorOperators.LSHL, 26));
      tmp04.intoArray(out, 128 + i * L);
      IntVector tmp05 = v11.and(16383).lanewise(VectorOperators.LSHR, 6);
      IntVector v12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 576 + i * L);
      tmp05 = tmp05.or(v12.and(16383).lanewise(VectorOperators.LSHL, 8));
      IntVector v13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 704 + i * L);
      tmp05 = tmp05.or(v13.and(16383).lanewise(VectorOperators.LSHL, 22));
      tmp05.intoArray(out, 160 + i * L);
      IntVector tmp06 = v13.and(16383).lanewise(VectorOperators.LSHR, 10);
      IntVector v14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 832 + i * L);
      tmp06 = tmp06.or(v14.and(16383).lanewise(VectorOperators.LSHL, 4));
      IntVector v15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 960 + i * L);
      tmp06 = tmp06.or(v15.and(16383).lanewise(VectorOperators.LSHL, 18));
      tmp06.intoArray(out, 192 + i * L);
      // v15 ended at bit 18 + 14 = 32, so this shift yields zero. 16 values fill exactly 7 words
      // (16 * 14 = 224 bits), and the next value starts again at bit 0.
      IntVector tmp07 = v15.and(16383).lanewise(VectorOperators.LSHR, 14);
      IntVector v16 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 32 + i * L);
      tmp07 = tmp07.or(v16.and(16383).lanewise(VectorOperators.LSHL, 0));
      IntVector v17 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 160 + i * L);
      tmp07 = tmp07.or(v17.and(16383).lanewise(VectorOperators.LSHL, 14));
      IntVector v18 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 288 + i * L);
      tmp07 = tmp07.or(v18.and(16383).lanewise(VectorOperators.LSHL, 28));
      tmp07.intoArray(out, 224 + i * L);
      IntVector tmp08 = v18.and(16383).lanewise(VectorOperators.LSHR, 4);
      IntVector v19 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 416 + i * L);
      tmp08 = tmp08.or(v19.and(16383).lanewise(VectorOperators.LSHL, 10));
      IntVector v20 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 544 + i * L);
      tmp08 = tmp08.or(v20.and(16383).lanewise(VectorOperators.LSHL, 24));
      tmp08.intoArray(out, 256 + i * L);
      IntVector tmp09 = v20.and(16383).lanewise(VectorOperators.LSHR, 8);
      IntVector v21 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 672 + i * L);
      tmp09 = tmp09.or(v21.and(16383).lanewise(VectorOperators.LSHL, 6));
      IntVector v22 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 800 + i * L);
      tmp09 = tmp09.or(v22.and(16383).lanewise(VectorOperators.LSHL, 20));
      tmp09.intoArray(out, 288 + i * L);
      IntVector tmp10 = v22.and(16383).lanewise(VectorOperators.LSHR, 12);
      IntVector v23 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 928 + i * L);
      tmp10 = tmp10.or(v23.and(16383).lanewise(VectorOperators.LSHL, 2));
      IntVector v24 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 96 + i * L);
      tmp10 = tmp10.or(v24.and(16383).lanewise(VectorOperators.LSHL, 16));
      IntVector v25 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 224 + i * L);
      tmp10 = tmp10.or(v25.and(16383).lanewise(VectorOperators.LSHL, 30));
      tmp10.intoArray(out, 320 + i * L);
      IntVector tmp11 = v25.and(16383).lanewise(VectorOperators.LSHR, 2);
      IntVector v26 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 352 + i * L);
      tmp11 = tmp11.or(v26.and(16383).lanewise(VectorOperators.LSHL, 12));
      IntVector v27 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 480 + i * L);
      tmp11 = tmp11.or(v27.and(16383).lanewise(VectorOperators.LSHL, 26));
      tmp11.intoArray(out, 352 + i * L);
      IntVector tmp12 = v27.and(16383).lanewise(VectorOperators.LSHR, 6);
      IntVector v28 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 608 + i * L);
      tmp12 = tmp12.or(v28.and(16383).lanewise(VectorOperators.LSHL, 8));
      IntVector v29 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 736 + i * L);
      tmp12 = tmp12.or(v29.and(16383).lanewise(VectorOperators.LSHL, 22));
      tmp12.intoArray(out, 384 + i * L);
      IntVector tmp13 = v29.and(16383).lanewise(VectorOperators.LSHR, 10);
      IntVector v30 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 864 + i * L);
      tmp13 = tmp13.or(v30.and(16383).lanewise(VectorOperators.LSHL, 4));
      IntVector v31 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 992 + i * L);
      tmp13 = tmp13.or(v31.and(16383).lanewise(VectorOperators.LSHL, 18));
      tmp13.intoArray(out, 416 + i * L);
      IntVector tmp14 = v31.and(16383).lanewise(VectorOperators.LSHR, 14);
    }
  }

  // Packs 1024 values, read in interleaved row order, into 15-bit fields (480 output ints).
  public static void pack15(int[] in, int[] out) {
    final int L = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int i = 0; i < 32 / L; i++) {
      IntVector v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 0 + i * L);
      // The layout matches pack14 but with 15-bit fields (32767 = 2^15 - 1), so out needs at least
      // 480 entries.
      IntVector tmp00 = v0.and(32767);
      IntVector v1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 128 + i * L);
      tmp00 = tmp00.or(v1.and(32767).lanewise(VectorOperators.LSHL, 15));
      IntVector v2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 256 + i * L);
      tmp00 = tmp00.or(v2.and(32767).lanewise(VectorOperators.LSHL, 30));
      tmp00.intoArray(out, 0 + i * L);
      IntVector tmp01 = v2.and(32767).lanewise(VectorOperators.LSHR, 2);
      IntVector v3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 384 + i * L);
      tmp01 = tmp01.or(v3.and(32767).lanewise(VectorOperators.LSHL, 13));
      IntVector v4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 512 + i * L);
      tmp01 = tmp01.or(v4.and(32767).lanewise(VectorOperators.LSHL, 28));
      tmp01.intoArray(out, 32 + i * L);
      IntVector tmp02 = v4.and(32767).lanewise(VectorOperators.LSHR, 4);
      IntVector v5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 640 + i * L);
      tmp02 = tmp02.or(v5.and(32767).lanewise(VectorOperators.LSHL, 11));
      IntVector v6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 768 + i * L);
      tmp02 = tmp02.or(v6.and(32767).lanewise(VectorOperators.LSHL, 26));
      tmp02.intoArray(out, 64 + i * L);
      IntVector tmp03 = v6.and(32767).lanewise(VectorOperators.LSHR, 6);
      IntVector v7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 896 + i * L);
      tmp03 = tmp03.or(v7.and(32767).lanewise(VectorOperators.LSHL, 9));
      IntVector v8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 64 + i * L);
      tmp03 = tmp03.or(v8.and(32767).lanewise(VectorOperators.LSHL, 24));
      tmp03.intoArray(out, 96 + i * L);
      IntVector tmp04 = v8.and(32767).lanewise(VectorOperators.LSHR, 8);
      IntVector v9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 192 + i * L);
      tmp04 = tmp04.or(v9.and(32767).lanewise(VectorOperators.LSHL, 7));
      IntVector v10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 320 + i * L);
      tmp04 = tmp04.or(v10.and(32767).lanewise(VectorOperators.LSHL, 22));
      tmp04.intoArray(out, 128 + i * L);
      IntVector tmp05 = v10.and(32767).lanewise(VectorOperators.LSHR, 10);
      IntVector v11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 448 + i * L);
      tmp05 = tmp05.or(v11.and(32767).lanewise(VectorOperators.LSHL, 5));
      IntVector v12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 576 + i * L);
      tmp05 = tmp05.or(v12.and(32767).lanewise(VectorOperators.LSHL, 20));
      tmp05.intoArray(out, 160 + i * L);
      IntVector tmp06 = v12.and(32767).lanewise(VectorOperators.LSHR, 12);
      IntVector v13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 704 + i * L);
      tmp06 = tmp06.or(v13.and(32767).lanewise(VectorOperators.LSHL, 3));
      IntVector v14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 832 + i * L);
      tmp06 = tmp06.or(v14.and(32767).lanewise(VectorOperators.LSHL, 18));
      tmp06.intoArray(out, 192 + i * L);
      IntVector tmp07 = v14.and(32767).lanewise(VectorOperators.LSHR, 14);
      IntVector v15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 960 + i * L);
      tmp07 = tmp07.or(v15.and(32767).lanewise(VectorOperators.LSHL, 1));
      IntVector v16 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 32 + i * L);
      tmp07 = tmp07.or(v16.and(32767).lanewise(VectorOperators.LSHL, 16));
      IntVector v17 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 160 + i * L);
      // Only bit 0 of v17 fits at bit 31. Its remaining 14 bits move to the next word through the
      // right shift by 1 below.
      tmp07 = tmp07.or(v17.and(32767).lanewise(VectorOperators.LSHL, 31));
      tmp07.intoArray(out, 224 + i * L);
      // This carries the 14 high bits of v17 that did not fit in word 7 into the bottom of word 8.
      IntVector tmp08 = v17.and(32767).lanewise(VectorOperators.LSHR, 1);
      IntVector v18 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 288 + i * L);
      tmp08 = tmp08.or(v18.and(32767).lanewise(VectorOperators.LSHL, 14));
      IntVector v19 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 416 + i * L);
      tmp08 = tmp08.or(v19.and(32767).lanewise(VectorOperators.LSHL, 29));
      tmp08.intoArray(out, 256 + i * L);
      IntVector tmp09 = v19.and(32767).lanewise(VectorOperators.LSHR, 3);
      IntVector v20 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 544 + i * L);
      tmp09 = tmp09.or(v20.and(32767).lanewise(VectorOperators.LSHL, 12));
      IntVector v21 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 672 + i * L);
      tmp09 = tmp09.or(v21.and(32767).lanewise(VectorOperators.LSHL, 27));
      tmp09.intoArray(out, 288 + i * L);
      IntVector tmp10 = v21.and(32767).lanewise(VectorOperators.LSHR, 5);
      IntVector v22 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 800 + i * L);
      tmp10 = tmp10.or(v22.and(32767).lanewise(VectorOperators.LSHL, 10));
      IntVector v23 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 928 + i * L);
      tmp10 = tmp10.or(v23.and(32767).lanewise(VectorOperators.LSHL, 25));
      tmp10.intoArray(out, 320 + i * L);
      IntVector tmp11 = v23.and(32767).lanewise(VectorOperators.LSHR, 7);
      IntVector v24 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 96 + i * L);
      tmp11 = tmp11.or(v24.and(32767).lanewise(VectorOperators.LSHL, 8));
      IntVector v25 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 224 + i * L);
      tmp11 = tmp11.or(v25.and(32767).lanewise(VectorOperators.LSHL, 23));
      tmp11.intoArray(out, 352 + i * L);
      IntVector tmp12 = v25.and(32767).lanewise(VectorOperators.LSHR, 9);
      IntVector v26 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 352 + i * L);
      tmp12 = tmp12.or(v26.and(32767).lanewise(VectorOperators.LSHL, 6));
      IntVector v27 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 480 + i * L);
      tmp12 = tmp12.or(v27.and(32767).lanewise(VectorOperators.LSHL, 21));
      tmp12.intoArray(out, 384 + i * L);
      IntVector tmp13 = v27.and(32767).lanewise(VectorOperators.LSHR, 11);
      IntVector v28 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 608 + i * L);
      tmp13 = tmp13.or(v28.and(32767).lanewise(VectorOperators.LSHL, 4));
      IntVector v29 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 736 + i * L);
      tmp13 = tmp13.or(v29.and(32767).lanewise(VectorOperators.LSHL, 19));
      tmp13.intoArray(out, 416 + i * L);
      IntVector tmp14 = v29.and(32767).lanewise(VectorOperators.LSHR, 13);
      IntVector v30 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 864 + i * L);
      tmp14 = tmp14.or(v30.and(32767).lanewise(VectorOperators.LSHL, 2));
      IntVector v31 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, in, 992 + i * L);
      // v31 ends at bit 17 + 15 = 32, so 32 values fill exactly 15 words (480 bits) with no spare
      // bits.
      tmp14 = tmp14.or(v31.and(32767).lanewise(VectorOperators.LSHL, 17));
      tmp14.intoArray(out, 448 + i * L);
      IntVector tmp15 = v31.and(32767).lanewise(VectorOperators.LSHR, 15);
    }
  }
}
