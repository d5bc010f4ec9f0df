package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Vectorized IntegerPacker using jdk.incubator.vector.
 */
public class VectorIntegerPacker {

  /* **************************** *
   *  Vectorized unpack methods   *
   * **************************** */

  public static void unpack31(final int[] input, final int[] output) {
    // Reads 31 rows of 32 ints, where row k sits at input[32k..32k+31] and column j of every row
    // holds the bits of one lane; the 31-bit values of that column are laid end to end across
    // those rows. Input must hold at least 992 ints (31 × 32), output at least 1024. stride is the
    // lane count of the preferred vector, e.g. 8 for a 256-bit vector.
    int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    // Each pass covers stride adjacent columns through all 32 output values, so 32 / stride passes
    // cover every column once; stride has to divide 32 (4, 8 or 16 for 128-, 256- and 512-bit
    // vectors).
    for (int i = 0; i < 32 / stride; ++i) {
      // Word 0 of a column carries value 0 in bits 0..30 and the lowest bit of value 1 in bit 31.
      IntVector srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, i * stride);
      // o0
      IntVector tmpVec = srcVec.lanewise(VectorOperators.LSHR, 0).and(0x7fffffff);
      // Output rows are written out of order: value r of a column lands in row (r % 8) * 4 + {0,
      // 2, 1, 3}[r / 8]. For example value 1 goes to row 4 (offset 128), value 8 to row 2 (offset
      // 64), value 16 to row 1 (offset 32) and value 24 to row 3 (offset 96). Every pass writes
      // only its own stride columns of each row, and the 32 rows together fill all 1024 slots
      // exactly once.
      tmpVec.intoArray(output, 0 + i * stride);
      // o1
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 31).and(0x1);
      // srcVec is reused, so the next word may only be loaded after the previous word's leftover
      // high bits are in tmpVec; swapping these two steps would lose those bits.
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
      // Value k joins the top k bits of word k-1, already shifted down into its low bits, with the
      // low 31 - k bits of word k moved up by k. For k = 1 that is bit 31 of word 0 in bit 0, plus
      // bits 0..29 of word 1 in bits 1..30, which gives 31 bits in all.
      tmpVec = tmpVec.or(srcVec.and(0x3fffffff).lanewise(VectorOperators.LSHL, 1));
      tmpVec.intoArray(output, 128 + i * stride);
      // o2
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 30).and(0x3);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
      // LSHR is a logical shift, so bits shifted in from the top are zero whatever the sign of the
      // packed word, and the result never has bit 31 set.
      tmpVec = tmpVec.or(srcVec.and(0x1fffffff).lanewise(VectorOperators.LSHL, 2));
      tmpVec.intoArray(output, 256 + i * stride);
      // o3
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 29).and(0x7);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0xfffffff).lanewise(VectorOperators.LSHL, 3));
      tmpVec.intoArray(output, 384 + i * stride);
      // o4
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 28).and(0xf);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x7ffffff).lanewise(VectorOperators.LSHL, 4));
      tmpVec.intoArray(output, 512 + i * stride);
      // o5
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 27).and(0x1f);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x3ffffff).lanewise(VectorOperators.LSHL, 5));
      tmpVec.intoArray(output, 640 + i * stride);
      // o6
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 26).and(0x3f);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x1ffffff).lanewise(VectorOperators.LSHL, 6));
      tmpVec.intoArray(output, 768 + i * stride);
      // o7
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 25).and(0x7f);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0xffffff).lanewise(VectorOperators.LSHL, 7));
      tmpVec.intoArray(output, 896 + i * stride);
      // o8
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 24).and(0xff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x7fffff).lanewise(VectorOperators.LSHL, 8));
      tmpVec.intoArray(output, 64 + i * stride);
      // o9
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 23).and(0x1ff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x3fffff).lanewise(VectorOperators.LSHL, 9));
      tmpVec.intoArray(output, 192 + i * stride);
      // o10
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 22).and(0x3ff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x1fffff).lanewise(VectorOperators.LSHL, 10));
      tmpVec.intoArray(output, 320 + i * stride);
      // o11
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 21).and(0x7ff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0xfffff).lanewise(VectorOperators.LSHL, 11));
      tmpVec.intoArray(output, 448 + i * stride);
      // o12
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 20).and(0xfff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x7ffff).lanewise(VectorOperators.LSHL, 12));
      tmpVec.intoArray(output, 576 + i * stride);
      // o13
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 19).and(0x1fff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x3ffff).lanewise(VectorOperators.LSHL, 13));
      tmpVec.intoArray(output, 704 + i * stride);
      // o14
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 18).and(0x3fff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x1ffff).lanewise(VectorOperators.LSHL, 14));
      tmpVec.intoArray(output, 832 + i * stride);
      // o15
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 17).and(0x7fff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0xffff).lanewise(VectorOperators.LSHL, 15));
      tmpVec.intoArray(output, 960 + i * stride);
      // o16
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 16).and(0xffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x7fff).lanewise(VectorOperators.LSHL, 16));
      tmpVec.intoArray(output, 32 + i * stride);
      // o17
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 15).and(0x1ffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x3fff).lanewise(VectorOperators.LSHL, 17));
      tmpVec.intoArray(output, 160 + i * stride);
      // o18
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 14).and(0x3ffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x1fff).lanewise(VectorOperators.LSHL, 18));
      tmpVec.intoArray(output, 288 + i * stride);
      // o19
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 13).and(0x7ffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0xfff).lanewise(VectorOperators.LSHL, 19));
      tmpVec.intoArray(output, 416 + i * stride);
      // o20
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 12).and(0xfffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x7ff).lanewise(VectorOperators.LSHL, 20));
      tmpVec.intoArray(output, 544 + i * stride);
      // o21
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 11).and(0x1fffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x3ff).lanewise(VectorOperators.LSHL, 21));
      tmpVec.intoArray(output, 672 + i * stride);
      // o22
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 10).and(0x3fffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x1ff).lanewise(VectorOperators.LSHL, 22));
      tmpVec.intoArray(output, 800 + i * stride);
      // o23
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 9).and(0x7fffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0xff).lanewise(VectorOperators.LSHL, 23));
      tmpVec.intoArray(output, 928 + i * stride);
      // o24
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 8).and(0xffffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x7f).lanewise(VectorOperators.LSHL, 24));
      tmpVec.intoArray(output, 96 + i * stride);
      // o25
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 7).and(0x1ffffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x3f).lanewise(VectorOperators.LSHL, 25));
      tmpVec.intoArray(output, 224 + i * stride);
      // o26
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 6).and(0x3ffffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x1f).lanewise(VectorOperators.LSHL, 26));
      tmpVec.intoArray(output, 352 + i * stride);
      // o27
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 5).and(0x7ffffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0xf).lanewise(VectorOperators.LSHL, 27));
      tmpVec.intoArray(output, 480 + i * stride);
      // o28
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 4).and(0xfffffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x7).lanewise(VectorOperators.LSHL, 28));
      tmpVec.intoArray(output, 608 + i * stride);
      // o29
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 3).and(0x1fffffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
      tmpVec = tmpVec.or(srcVec.and(0x3).lanewise(VectorOperators.LSHL, 29));
      tmpVec.intoArray(output, 736 + i * stride);
      // o30
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 2).and(0x3fffffff);
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
      // Word 30 gives only its bit 0 to value 30; its other 31 bits are exactly value 31.
      tmpVec = tmpVec.or(srcVec.and(0x1).lanewise(VectorOperators.LSHL, 30));
      tmpVec.intoArray(output, 864 + i * stride);
      // o31
      tmpVec = srcVec.lanewise(VectorOperators.LSHR, 1).and(0x7fffffff);
      // Value 31 needs no further load because it lies whole in the top 31 bits of word 30. The
      // highest input index read is 960 + 31 = 991.
      tmpVec.intoArray(output, 992 + i * stride);
    }
  }

  /**
   * At full width no shifting or masking is needed. Each of the 32 input rows is copied whole, but
   * into the same permuted output rows as unpack31, so callers see one layout for every width.
   * Input and output must each hold at least 1024 ints, and the stride must divide 32 here as
   * well.
   */
  public static void unpack32(final int[] input, final int[] output) {
    int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
    for (int i = 0; i < 32 / stride; ++i) {
      IntVector srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // o0
      srcVec.intoArray(output, 0 + i * stride);
      // o1
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
      srcVec.intoArray(output, 128 + i * stride);
      // o2
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
      srcVec.intoArray(output, 256 + i * stride);
      // o3
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
      srcVec.intoArray(output, 384 + i * stride);
      // o4
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
      srcVec.intoArray(output, 512 + i * stride);
      // o5
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
      srcVec.intoArray(output, 640 + i * stride);
      // o6
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
      srcVec.intoArray(output, 768 + i * stride);
      // o7
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
      srcVec.intoArray(output, 896 + i * stride);
      // o8
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
      // Row 8 goes to offset 64 and row 16 to offset 32: the {0, 2, 1, 3} order of the eight-row
      // groups is the same one unpack31 uses.
      srcVec.intoArray(output, 64 + i * stride);
      // o9
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
      srcVec.intoArray(output, 192 + i * stride);
      // o10
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
      srcVec.intoArray(output, 320 + i * stride);
      // o11
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
      srcVec.intoArray(output, 448 + i * stride);
      // o12
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
      srcVec.intoArray(output, 576 + i * stride);
      // o13
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
      srcVec.intoArray(output, 704 + i * stride);
      // o14
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
      srcVec.intoArray(output, 832 + i * stride);
      // o15
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
      srcVec.intoArray(output, 960 + i * stride);
      // o16
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
      srcVec.intoArray(output, 32 + i * stride);
      // o17
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
      srcVec.intoArray(output, 160 + i * stride);
      // o18
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
      srcVec.intoArray(output, 288 + i * stride);
      // o19
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
      srcVec.intoArray(output, 416 + i * stride);
      // o20
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
      srcVec.intoArray(output, 544 + i * stride);
      // o21
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
      srcVec.intoArray(output, 672 + i * stride);
      // o22
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
      srcVec.intoArray(output, 800 + i * stride);
      // o23
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
      srcVec.intoArray(output, 928 + i * stride);
      // o24
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
      srcVec.intoArray(output, 96 + i * stride);
      // o25
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
      srcVec.intoArray(output, 224 + i * stride);
      // o26
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
      srcVec.intoArray(output, 352 + i * stride);
      // o27
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
      srcVec.intoArray(output, 480 + i * stride);
      // o28
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + i * stride);
      srcVec.intoArray(output, 608 + i * stride);
      // o29
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + i * stride);
      srcVec.intoArray(output, 736 + i * stride);
      // o30
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + i * stride);
      srcVec.intoArray(output, 864 + i * stride);
      // o31
      srcVec = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + i * stride);
      srcVec.intoArray(output, 992 + i * stride);
    }
  }

  /**
   * Picks the routine specialised for one bit width from 0 to 32. The sizes of compressedInts and
   * unpackedInts are not checked here; each routine reads and writes fixed offsets, so a short
   * array fails inside it at the first access out of range.
   */
  public static void unpack(int[] compressedInts, int bits, int[] unpackedInts) {
    switch (bits) {
      case 0: unpack0(compressedInts, unpackedInts); break;
      case 1: unpack1(compressedInts, unpackedInts); break;
      case 2: unpack2(compressedInts, unpackedInts); break;
      case 3: unpack3(compressedInts, unpackedInts); break;
      case 4: unpack4(compressedInts, unpackedInts); break;
      case 5: unpack5(compressedInts, unpackedInts); break;
      case 6: unpack6(compressedInts, unpackedInts); break;
      case 7: unpack7(compressedInts, unpackedInts); break;
      case 8: unpack8(compressedInts, unpackedInts); break;
      case 9: unpack9(compressedInts, unpackedInts); break;
      case 10: unpack10(compressedInts, unpackedInts); break;
      case 11: unpack11(compressedInts, unpackedInts); break;
      case 12: unpack12(compressedInts, unpackedInts); break;
      case 13: unpack13(compressedInts, unpackedInts); break;
      case 14: unpack14(compressedInts, unpackedInts); break;
      case 15: unpack15(compressedInts, unpackedInts); break;
      case 16: unpack16(compressedInts, unpackedInts); break;
      case 17: unpack17(compressedInts, unpackedInts); break;
      case 18: unpack18(compressedInts, unpackedInts); break;
      case 19: unpack19(compressedInts, unpackedInts); break;
      case 20: unpack20(compressedInts, unpackedInts); break;
      case 21: unpack21(compressedInts, unpackedInts); break;
      case 22: unpack22(compressedInts, unpackedInts); break;
      case 23: unpack23(compressedInts, unpackedInts); break;
      case 24: unpack24(compressedInts, unpackedInts); break;
      case 25: unpack25(compressedInts, unpackedInts); break;
      case 26: unpack26(compressedInts, unpackedInts); break;
      case 27: unpack27(compressedInts, unpackedInts); break;
      case 28: unpack28(compressedInts, unpackedInts); break;
      case 29: unpack29(compressedInts, unpackedInts); break;
      case 30: unpack30(compressedInts, unpackedInts); break;
      case 31: unpack31(compressedInts, unpackedInts); break;
      case 32: unpack32(compressedInts, unpackedInts); break;
      // Any width outside 0..32, including a negative one, is rejected with an exception that
      // carries no message, and the output is left unchanged.
      default: throw new IllegalArgumentException();
    }
  }

}
