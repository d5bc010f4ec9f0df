package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-packs blocks of 1024 ints viewed as 32 rows of 32 lanes. Lane j of every output word draws
 * only on lane j of the input rows, so the lanes can be split into any vector-sized chunks. Input
 * must hold at least 1024 ints and output at least 32 times the bit width. Otherwise fromArray or
 * intoArray throws IndexOutOfBoundsException.
 */
public class VectorIntegerPacker {

  // Packs 1024 values, keeping the low 28 bits of each, into 896 ints.
  public static void pack28(int[] input, int[] output) {
    // stride is the int lane count of the preferred vector. For example, 256-bit vectors give 8
    // lanes and 4 passes. When stride divides 32, the passes together cover all 32 lanes.
    final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Integer.SIZE;
    // The same i * stride offset is added to input and output because input lane j feeds only
    // output lane j.
    for (int i = 0; i < 32 / stride; i++) {
      // Input rows are taken in the order 0, 4, 8 .. 28, then 2, 6 .. 30, then 1, 5 .. 29, then 3,
      // 7 .. 31 (offset divided by 32). Reading the data back depends on this order. Output rows
      // are written in plain order at offsets 32 apart.
      IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // The mask 2^28 - 1 clears bits above the width. Without it, those bits would spill into a
      // neighbouring field when ORed in, or be carried into the next word by LSHR.
      src = src.and(268435455);
      IntVector tmp = src;
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
      src = src.and(268435455);
      // Output word 0 holds the first value in bits 0-27 and the low 4 bits of the next value in
      // bits 28-31. LSHL drops the other 24 bits, which the next line carries forward.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 0 + i * stride);
      // LSHR is a logical shift, so the carried 24 bits arrive with zeros above them. The next
      // value can then be ORed in at bit 24 without clearing anything.
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
      src = src.and(268435455);
      // Each later word shifts 4 bits less than the one before (24, 20, 16 .. 4). This is because
      // each carry is 4 bits longer: 24, then 20 remain free.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 192 + i * stride);
      // After 8 values the fields end on a word boundary (8 * 28 = 224 = 7 * 32 bits). Since the
      // value was masked, this carry is always zero and word 7 starts over with a value at shift
      // 0. The 8-value, 7-word pattern repeats four times to make 28 words.
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 288 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 320 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 384 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 512 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 544 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 576 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 608 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 640 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 672 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 704 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 736 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 768 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 800 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 832 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * stride);
      src = src.and(268435455);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 864 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
    }
  }

  // Packs 1024 values, keeping the low 29 bits of each, into 928 ints.
  public static void pack29(int[] input, int[] output) {
    // The lane layout and input row order match pack28. Because 29 is odd, the fields realign only
    // after all 32 values (32 * 29 = 928 = 29 * 32 bits), so the carries form one unbroken chain
    // across all 29 words.
    final int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Integer.SIZE;
    for (int i = 0; i < 32 / stride; i++) {
      IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // The mask 2^29 - 1 keeps bits above the width out of neighbouring fields and out of the
      // carried high part.
      src = src.and(536870911);
      IntVector tmp = src;
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
      src = src.and(536870911);
      // Word 0 holds the first value in bits 0-28 and the low 3 bits of the next value in bits
      // 29-31. Each later shift is 3 less: 26, 23, 20 and so on.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
      tmp.intoArray(output, 0 + i * stride);
      // The logical shift brings down the remaining 26 bits with zeros above them, so the next OR
      // needs no clearing.
      tmp = src.lanewise(VectorOperators.LSHR, 3);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 9);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 15);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 18);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 21);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 27);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
      src = src.and(536870911);
      // The carry here is only 2 bits (29 - 27), so this whole value fits in bits 2-30. The next
      // value adds just its lowest bit at bit 31, making this word span three inputs.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
      tmp.intoArray(output, 288 + i * stride);
      // The value just placed at bit 31 contributed only 1 bit, so 28 bits are carried.
      tmp = src.lanewise(VectorOperators.LSHR, 1);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 320 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 7);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 384 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 10);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 13);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 19);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(output, 512 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
      tmp.intoArray(output, 544 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 25);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 576 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and(536870911);
      // The same three-input case: a 1-bit carry, this value in bits 1-29, and the low 2 bits of
      // the next value in bits 30-31.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(output, 608 + i * stride);
      // 27 bits are carried because the previous word took only 2 bits of this value.
      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
      tmp.intoArray(output, 640 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 5);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 672 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
      tmp.intoArray(output, 704 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 11);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 736 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 14);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
      tmp.intoArray(output, 768 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 17);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 800 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
      tmp.intoArray(output, 832 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 23);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 864 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 26);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * stride);
      src = src.and(536870911);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
      tmp.intoArray(output, 896 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 29);
    }
  }
}
