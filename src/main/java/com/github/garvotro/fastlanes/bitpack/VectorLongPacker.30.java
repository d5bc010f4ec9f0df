package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Stateless bit packer: all state lives in the caller's arrays, so calls on separate arrays do not
 * interact.
 */
public class VectorLongPacker {

  // Packs 1024 values, keeping the low 34 bits of each, into 544 longs.
  public static void pack34(final long[] input, final long[] output) {
    // Number of long lanes in the preferred vector shape. For a 256-bit shape this is 32 * 8 / 64
    // = 4, so the loop below runs 16 / 4 = 4 times. Input must hold at least 1024 longs and output
    // at least 544, or the vector loads and stores throw IndexOutOfBoundsException.
    int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

    // The data is 16 independent lanes, and each pass packs lanes i*stride up to (i+1)*stride - 1
    // side by side. The 16 lanes are covered exactly only when stride divides 16. A stride above
    // 16 gives zero passes and writes nothing.
    for (int i = 0; i < 16 / stride; ++i) {
      // Value r of lane l is read from input[r * 16 + l]. Rows are taken in the order 0, 8, ...,
      // 56, then 4, 12, ..., 60, then 2, ..., 58, then 6, ..., 62, then the same four groups
      // shifted by one row. Unpacking has to walk the rows in this same order.
      LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // Keeps only the low 34 bits so higher bits cannot spill into a neighbouring field. For
      // example, -1 becomes 0x3FFFFFFFF, so the sign is not preserved.
      src = src.and((1L << 34) - 1);
      LongVector tmp = src;
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
      src = src.and((1L << 34) - 1);
      // The second value starts at bit 34 of word 0. Only its low 30 bits fit there; the LSHL
      // drops the upper 4.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
      // Packed word w of lane l is stored at output[w * 16 + l]. This is word 0.
      tmp.intoArray(output, 0 + i * stride);
      // LSHR is a logical shift, so the 4 carried bits arrive with zero fill and no sign copies.
      // The carry has to be taken from src before src is loaded again.
      tmp = src.lanewise(VectorOperators.LSHR, 30);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
      src = src.and((1L << 34) - 1);
      // The value sits at bits 4..37, just above the 4 carried bits. Each following word starts 4
      // bits further in: carries of 8, 12, ... 32 bits.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(output, 16 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 26);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(output, 48 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 18);
      // From here the rows come from the group starting at row 4 (input offset 64).
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 14);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(output, 80 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 10);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * stride);
      src = src.and((1L << 34) - 1);
      // Only the low 2 bits of this value fit at bit 62. Its remaining 32 bits carry into word 8.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
      tmp.intoArray(output, 112 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
      src = src.and((1L << 34) - 1);
      // Word 8 is the 32 carried bits plus the low 32 bits of the next value at bit 32. The next
      // line carries the value's top 2 bits.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(output, 144 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 176 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 208 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 240 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * stride);
      src = src.and((1L << 34) - 1);
      // This value fills bits 30..63 exactly. 32 values times 34 bits is 1088 bits, which is
      // exactly 17 words, so word 16 ends on a field boundary.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      tmp.intoArray(output, 256 + i * stride);
      // The value is masked to 34 bits, so this carry is always zero. Word 17 therefore starts
      // clean.
      tmp = src.lanewise(VectorOperators.LSHR, 34);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
      src = src.and((1L << 34) - 1);
      // Shift 0 restarts the cycle. Words 17..33 repeat the shift pattern of words 0..16, taking
      // rows that sit one row after those used by the first half.
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
      tmp.intoArray(output, 272 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 30);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
      tmp.intoArray(output, 288 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 26);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
      tmp.intoArray(output, 304 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 22);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
      tmp.intoArray(output, 320 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 18);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
      tmp.intoArray(output, 336 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 14);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 10);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
      tmp.intoArray(output, 368 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 6);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
      tmp.intoArray(output, 384 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 2);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
      tmp.intoArray(output, 400 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
      tmp.intoArray(output, 432 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
      tmp.intoArray(output, 464 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
      tmp.intoArray(output, 496 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
      tmp.intoArray(output, 512 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * stride);
      src = src.and((1L << 34) - 1);
      tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
      // Word 33 is the last one, at offset 33 * 16 = 528. Together with the stride lanes it needs
      // output indices up to 543. Every index from 0 to 543 is written exactly once over all
      // passes.
      tmp.intoArray(output, 528 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 34);
    }
  }

}
