package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

// Vectorized bit-packing of 1024-value int blocks into 6-bit and 7-bit fields,
// using the preferred vector species.
public class VectorIntegerPacker {

  /**
   * Packs 1024 ints into 192 ints of 6-bit fields, so val needs at least 1024 entries and out at
   * least 192. Each lane packs its own 32 values into 6 words. Lane l's word w lands at out[w * 32
   * + l]. The field order is fixed by the sequence of load offsets below, so reordering any step
   * changes the packed layout.
   */
  public static void pack6(int[] val, int[] out) {
    // This is the number of int lanes per vector. For example, 256-bit vectors give 8 lanes and 4
    // loop passes, and 512-bit vectors give 16 lanes and 2 passes. A power-of-two lane count
    // divides 32, so the passes cover all 32 lanes exactly.
    final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 32;

    // Each pass handles lanes i * stride up to i * stride + stride - 1. Lanes never exchange bits,
    // so passes can run in any order.
    for (int i = 0; i < 32 / stride; i++) {
      IntVector src_0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 0 + i * stride);
      // Only the low 6 bits are kept. Larger or negative inputs lose their high bits instead of
      // spilling into neighbouring fields.
      src_0 = src_0.and(63);

      IntVector tmp_0 = src_0;

      IntVector src_1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 128 + i * stride);
      src_1 = src_1.and(63);

      src_1 = src_1.lanewise(VectorOperators.LSHL, 6);
      tmp_0 = tmp_0.or(src_1);

      IntVector src_2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 256 + i * stride);
      src_2 = src_2.and(63);

      src_2 = src_2.lanewise(VectorOperators.LSHL, 12);
      tmp_0 = tmp_0.or(src_2);

      IntVector src_3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 384 + i * stride);
      src_3 = src_3.and(63);

      src_3 = src_3.lanewise(VectorOperators.LSHL, 18);
      tmp_0 = tmp_0.or(src_3);

      IntVector src_4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 512 + i * stride);
      src_4 = src_4.and(63);

      src_4 = src_4.lanewise(VectorOperators.LSHL, 24);
      tmp_0 = tmp_0.or(src_4);

      IntVector src_5 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 640 + i * stride);
      src_5 = src_5.and(63);

      // src_5 stays unshifted: its high bits carry over into the next word
      tmp_0 = tmp_0.or(src_5.lanewise(VectorOperators.LSHL, 30));

      // Word 0 is full here. It holds 5 whole fields plus the low 2 bits of src_5.
      tmp_0.intoArray(out, 0 + i * stride);

      // The shift is logical, so no sign bits are pulled in. The 4 high bits of src_5 become bits
      // 0-3 of word 1. For example, 45 (101101) leaves 01 in bits 30-31 and carries 45 >>> 2 = 11
      // (1011).
      tmp_0 = src_5.lanewise(VectorOperators.LSHR, 2);

      IntVector src_7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 768 + i * stride);
      src_7 = src_7.and(63);

      src_7 = src_7.lanewise(VectorOperators.LSHL, 4);
      tmp_0 = tmp_0.or(src_7);

      IntVector src_8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 896 + i * stride);
      src_8 = src_8.and(63);

      src_8 = src_8.lanewise(VectorOperators.LSHL, 10);
      tmp_0 = tmp_0.or(src_8);

      // Rows are visited at base 0, then 64, 32 and 96, each stepping by 128. Any reader must
      // follow this same order.
      IntVector src_9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 64 + i * stride);
      src_9 = src_9.and(63);

      src_9 = src_9.lanewise(VectorOperators.LSHL, 16);
      tmp_0 = tmp_0.or(src_9);

      IntVector src_10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 192 + i * stride);
      src_10 = src_10.and(63);

      src_10 = src_10.lanewise(VectorOperators.LSHL, 22);
      tmp_0 = tmp_0.or(src_10);

      IntVector src_11 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 320 + i * stride);
      src_11 = src_11.and(63);

      tmp_0 = tmp_0.or(src_11.lanewise(VectorOperators.LSHL, 28));

      tmp_0.intoArray(out, 32 + i * stride);

      // Only bits 0-3 of src_11 fit at 28-31. Its top 2 bits carry, so the next field starts at
      // shift 2.
      tmp_0 = src_11.lanewise(VectorOperators.LSHR, 4);

      IntVector src_13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 448 + i * stride);
      src_13 = src_13.and(63);

      src_13 = src_13.lanewise(VectorOperators.LSHL, 2);
      tmp_0 = tmp_0.or(src_13);

      IntVector src_14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 576 + i * stride);
      src_14 = src_14.and(63);

      src_14 = src_14.lanewise(VectorOperators.LSHL, 8);
      tmp_0 = tmp_0.or(src_14);

      IntVector src_15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 704 + i * stride);
      src_15 = src_15.and(63);

      src_15 = src_15.lanewise(VectorOperators.LSHL, 14);
      tmp_0 = tmp_0.or(src_15);

      IntVector src_16 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 832 + i * stride);
      src_16 = src_16.and(63);

      src_16 = src_16.lanewise(VectorOperators.LSHL, 20);
      tmp_0 = tmp_0.or(src_16);

      IntVector src_17 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 960 + i * stride);
      src_17 = src_17.and(63);

      tmp_0 = tmp_0.or(src_17.lanewise(VectorOperators.LSHL, 26));

      tmp_0.intoArray(out, 64 + i * stride);

      // src_17 exactly fills bits 26-31, so this carry is always zero. 3 words equal 16 fields (96
      // bits), so word 3 restarts the same shift pattern at bit 0.
      tmp_0 = src_17.lanewise(VectorOperators.LSHR, 6);

      IntVector src_19 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 32 + i * stride);
      src_19 = src_19.and(63);

      src_19 = src_19.lanewise(VectorOperators.LSHL, 0);
      tmp_0 = tmp_0.or(src_19);

      IntVector src_20 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 160 + i * stride);
      src_20 = src_20.and(63);

      src_20 = src_20.lanewise(VectorOperators.LSHL, 6);
      tmp_0 = tmp_0.or(src_20);

      IntVector src_21 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 288 + i * stride);
      src_21 = src_21.and(63);

      src_21 = src_21.lanewise(VectorOperators.LSHL, 12);
      tmp_0 = tmp_0.or(src_21);

      IntVector src_22 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 416 + i * stride);
      src_22 = src_22.and(63);

      src_22 = src_22.lanewise(VectorOperators.LSHL, 18);
      tmp_0 = tmp_0.or(src_22);

      IntVector src_23 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 544 + i * stride);
      src_23 = src_23.and(63);

      src_23 = src_23.lanewise(VectorOperators.LSHL, 24);
      tmp_0 = tmp_0.or(src_23);

      IntVector src_24 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 672 + i * stride);
      src_24 = src_24.and(63);

      tmp_0 = tmp_0.or(src_24.lanewise(VectorOperators.LSHL, 30));

      tmp_0.intoArray(out, 96 + i * stride);

      tmp_0 = src_24.lanewise(VectorOperators.LSHR, 2);

      IntVector src_26 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 800 + i * stride);
      src_26 = src_26.and(63);

      src_26 = src_26.lanewise(VectorOperators.LSHL, 4);
      tmp_0 = tmp_0.or(src_26);

      IntVector src_27 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 928 + i * stride);
      src_27 = src_27.and(63);

      src_27 = src_27.lanewise(VectorOperators.LSHL, 10);
      tmp_0 = tmp_0.or(src_27);

      IntVector src_28 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 96 + i * stride);
      src_28 = src_28.and(63);

      src_28 = src_28.lanewise(VectorOperators.LSHL, 16);
      tmp_0 = tmp_0.or(src_28);

      IntVector src_29 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 224 + i * stride);
      src_29 = src_29.and(63);

      src_29 = src_29.lanewise(VectorOperators.LSHL, 22);
      tmp_0 = tmp_0.or(src_29);

      IntVector src_30 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 352 + i * stride);
      src_30 = src_30.and(63);

      tmp_0 = tmp_0.or(src_30.lanewise(VectorOperators.LSHL, 28));

      tmp_0.intoArray(out, 128 + i * stride);

      tmp_0 = src_30.lanewise(VectorOperators.LSHR, 4);

      IntVector src_32 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 480 + i * stride);
      src_32 = src_32.and(63);

      src_32 = src_32.lanewise(VectorOperators.LSHL, 2);
      tmp_0 = tmp_0.or(src_32);

      IntVector src_33 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 608 + i * stride);
      src_33 = src_33.and(63);

      src_33 = src_33.lanewise(VectorOperators.LSHL, 8);
      tmp_0 = tmp_0.or(src_33);

      IntVector src_34 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 736 + i * stride);
      src_34 = src_34.and(63);

      src_34 = src_34.lanewise(VectorOperators.LSHL, 14);
      tmp_0 = tmp_0.or(src_34);

      IntVector src_35 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 864 + i * stride);
      src_35 = src_35.and(63);

      src_35 = src_35.lanewise(VectorOperators.LSHL, 20);
      tmp_0 = tmp_0.or(src_35);

      IntVector src_36 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 992 + i * stride);
      src_36 = src_36.and(63);

      tmp_0 = tmp_0.or(src_36.lanewise(VectorOperators.LSHL, 26));

      tmp_0.intoArray(out, 160 + i * stride);

      // The last field ends at bit 31, so this carry is always zero. All 6 words of every lane
      // have been stored by now.
      tmp_0 = src_36.lanewise(VectorOperators.LSHR, 6);
    }
  }

  /**
   * Packs 1024 ints into 224 ints of 7-bit fields, so val needs at least 1024 entries and out at
   * least 224. It follows the same lane layout and row order as pack6. Each lane packs 32 values
   * into 7 words, and because 32 * 7 = 224 bits is a whole number of words, no bits are left over.
   */
  public static void pack7(int[] val, int[] out) {
    final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 32;

    for (int i = 0; i < 32 / stride; i++) {
      IntVector src_0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 0 + i * stride);
      // Only the low 7 bits are kept. Larger or negative inputs lose their high bits instead of
      // spilling into neighbouring fields.
      src_0 = src_0.and(127);

      IntVector tmp_0 = src_0;

      IntVector src_1 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 128 + i * stride);
      src_1 = src_1.and(127);

      src_1 = src_1.lanewise(VectorOperators.LSHL, 7);
      tmp_0 = tmp_0.or(src_1);

      IntVector src_2 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 256 + i * stride);
      src_2 = src_2.and(127);

      src_2 = src_2.lanewise(VectorOperators.LSHL, 14);
      tmp_0 = tmp_0.or(src_2);

      IntVector src_3 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 384 + i * stride);
      src_3 = src_3.and(127);

      src_3 = src_3.lanewise(VectorOperators.LSHL, 21);
      tmp_0 = tmp_0.or(src_3);

      IntVector src_4 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 512 + i * stride);
      src_4 = src_4.and(127);

      // src_4 stays unshifted: its high bits carry over into the next word
      tmp_0 = tmp_0.or(src_4.lanewise(VectorOperators.LSHL, 28));

      tmp_0.intoArray(out, 0 + i * stride);

      // 4 bits of src_4 fit in word 0. Its 3 high bits start word 1, so the next field goes at
      // shift 3.
      tmp_0 = src_4.lanewise(VectorOperators.LSHR, 4);

      IntVector src_6 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 640 + i * stride);
      src_6 = src_6.and(127);

      src_6 = src_6.lanewise(VectorOperators.LSHL, 3);
      tmp_0 = tmp_0.or(src_6);

      IntVector src_7 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 768 + i * stride);
      src_7 = src_7.and(127);

      src_7 = src_7.lanewise(VectorOperators.LSHL, 10);
      tmp_0 = tmp_0.or(src_7);

      IntVector src_8 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 896 + i * stride);
      src_8 = src_8.and(127);

      src_8 = src_8.lanewise(VectorOperators.LSHL, 17);
      tmp_0 = tmp_0.or(src_8);

      IntVector src_9 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 64 + i * stride);
      src_9 = src_9.and(127);

      src_9 = src_9.lanewise(VectorOperators.LSHL, 24);
      tmp_0 = tmp_0.or(src_9);

      IntVector src_10 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 192 + i * stride);
      src_10 = src_10.and(127);

      // Only bit 0 of src_10 fits at bit 31.
      tmp_0 = tmp_0.or(src_10.lanewise(VectorOperators.LSHL, 31));

      tmp_0.intoArray(out, 32 + i * stride);

      // The remaining 6 bits of src_10 open word 2, so the next field starts at shift 6.
      tmp_0 = src_10.lanewise(VectorOperators.LSHR, 1);

      IntVector src_12 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 320 + i * stride);
      src_12 = src_12.and(127);

      src_12 = src_12.lanewise(VectorOperators.LSHL, 6);
      tmp_0 = tmp_0.or(src_12);

      IntVector src_13 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 448 + i * stride);
      src_13 = src_13.and(127);

      src_13 = src_13.lanewise(VectorOperators.LSHL, 13);
      tmp_0 = tmp_0.or(src_13);

      IntVector src_14 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 576 + i * stride);
      src_14 = src_14.and(127);

      src_14 = src_14.lanewise(VectorOperators.LSHL, 20);
      tmp_0 = tmp_0.or(src_14);

      IntVector src_15 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 704 + i * stride);
      src_15 = src_15.and(127);

      tmp_0 = tmp_0.or(src_15.lanewise(VectorOperators.LSHL, 27));

      tmp_0.intoArray(out, 64 + i * stride);

      // src_15 put 5 bits at 27-31. Its 2 high bits open word 3.
      tmp_0 = src_15.lanewise(VectorOperators.LSHR, 5);

      IntVector src_17 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 832 + i * stride);
      src_17 = src_17.and(127);

      src_17 = src_17.lanewise(VectorOperators.LSHL, 2);
      tmp_0 = tmp_0.or(src_17);

      IntVector src_18 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 960 + i * stride);
      src_18 = src_18.and(127);

      src_18 = src_18.lanewise(VectorOperators.LSHL, 9);
      tmp_0 = tmp_0.or(src_18);

      IntVector src_19 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 32 + i * stride);
      src_19 = src_19.and(127);

      src_19 = src_19.lanewise(VectorOperators.LSHL, 16);
      tmp_0 = tmp_0.or(src_19);

      IntVector src_20 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 160 + i * stride);
      src_20 = src_20.and(127);

      src_20 = src_20.lanewise(VectorOperators.LSHL, 23);
      tmp_0 = tmp_0.or(src_20);

      IntVector src_21 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 288 + i * stride);
      src_21 = src_21.and(127);

      tmp_0 = tmp_0.or(src_21.lanewise(VectorOperators.LSHL, 30));

      tmp_0.intoArray(out, 96 + i * stride);

      // src_21 put 2 bits at 30-31. Its 5 high bits open word 4.
      tmp_0 = src_21.lanewise(VectorOperators.LSHR, 2);

      IntVector src_23 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 416 + i * stride);
      src_23 = src_23.and(127);

      src_23 = src_23.lanewise(VectorOperators.LSHL, 5);
      tmp_0 = tmp_0.or(src_23);

      IntVector src_24 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 544 + i * stride);
      src_24 = src_24.and(127);

      src_24 = src_24.lanewise(VectorOperators.LSHL, 12);
      tmp_0 = tmp_0.or(src_24);

      IntVector src_25 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 672 + i * stride);
      src_25 = src_25.and(127);

      src_25 = src_25.lanewise(VectorOperators.LSHL, 19);
      tmp_0 = tmp_0.or(src_25);

      IntVector src_26 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 800 + i * stride);
      src_26 = src_26.and(127);

      tmp_0 = tmp_0.or(src_26.lanewise(VectorOperators.LSHL, 26));

      tmp_0.intoArray(out, 128 + i * stride);

      // src_26 put 6 bits at 26-31. Its 1 high bit opens word 5.
      tmp_0 = src_26.lanewise(VectorOperators.LSHR, 6);

      IntVector src_28 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 928 + i * stride);
      src_28 = src_28.and(127);

      src_28 = src_28.lanewise(VectorOperators.LSHL, 1);
      tmp_0 = tmp_0.or(src_28);

      IntVector src_29 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 96 + i * stride);
      src_29 = src_29.and(127);

      src_29 = src_29.lanewise(VectorOperators.LSHL, 8);
      tmp_0 = tmp_0.or(src_29);

      IntVector src_30 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 224 + i * stride);
      src_30 = src_30.and(127);

      src_30 = src_30.lanewise(VectorOperators.LSHL, 15);
      tmp_0 = tmp_0.or(src_30);

      IntVector src_31 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 352 + i * stride);
      src_31 = src_31.and(127);

      src_31 = src_31.lanewise(VectorOperators.LSHL, 22);
      tmp_0 = tmp_0.or(src_31);

      IntVector src_32 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 480 + i * stride);
      src_32 = src_32.and(127);

      tmp_0 = tmp_0.or(src_32.lanewise(VectorOperators.LSHL, 29));

      tmp_0.intoArray(out, 160 + i * stride);

      // src_32 put 3 bits at 29-31. Its 4 high bits open word 6.
      tmp_0 = src_32.lanewise(VectorOperators.LSHR, 3);

      IntVector src_34 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 608 + i * stride);
      src_34 = src_34.and(127);

      src_34 = src_34.lanewise(VectorOperators.LSHL, 4);
      tmp_0 = tmp_0.or(src_34);

      IntVector src_35 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 736 + i * stride);
      src_35 = src_35.and(127);

      src_35 = src_35.lanewise(VectorOperators.LSHL, 11);
      tmp_0 = tmp_0.or(src_35);

      IntVector src_36 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 864 + i * stride);
      src_36 = src_36.and(127);

      src_36 = src_36.lanewise(VectorOperators.LSHL, 18);
      tmp_0 = tmp_0.or(src_36);

      IntVector src_37 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, val, 992 + i * stride);
      src_37 = src_37.and(127);

      tmp_0 = tmp_0.or(src_37.lanewise(VectorOperators.LSHL, 25));

      tmp_0.intoArray(out, 192 + i * stride);

      // src_37 exactly fills bits 25-31, so this carry is always zero.
      tmp_0 = src_37.lanewise(VectorOperators.LSHR, 7);
    }
  }
}
