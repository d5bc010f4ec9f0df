package com.github.garvotro.fastlanes.bitpack;

import java.util.Arrays;

import jdk.incubator.vector.LongVector;

/**
 * Static routines over blocks of 1024 longs that use the platform's preferred long vector shape.
 * The layout written does not depend on that shape; only the number of loop passes does.
 */
public class VectorLongPacker {

  // At width 64 nothing is compressed: each vector is copied, only the order of rows changes.
  static public void pack64(long[] input, long[] output) {
    // Lanes per preferred long vector. For example, 256-bit vectors give 256 / 64 = 4 and 512-bit
    // vectors give 8.
    final int STRIDE = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Each pass moves STRIDE columns of all 64 rows of 16 longs, so 16 / STRIDE passes cover 1024
    // longs. With STRIDE 4 that is 4 passes of 64 vector copies. Both arrays need at least 1024
    // elements, or a vector load or store throws IndexOutOfBoundsException.
    for (int i = 0; i < 16 / STRIDE; i++) {
      LongVector src;
      // Output rows are written 0..63 in order. Output row 8*j + k reads input offset base[j] +
      // 128*k, with base = 0, 64, 32, 96, 16, 80, 48, 112. For example, output 16 reads input 128
      // and output 128 reads input 64.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * STRIDE);
      // Input and output must be different arrays. Output 16..31 is overwritten here before input
      // 16 is read further down for output 512.
      src.intoArray(output, 0 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * STRIDE);
      src.intoArray(output, 16 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * STRIDE);
      src.intoArray(output, 32 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * STRIDE);
      src.intoArray(output, 48 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * STRIDE);
      src.intoArray(output, 64 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * STRIDE);
      src.intoArray(output, 80 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * STRIDE);
      src.intoArray(output, 96 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * STRIDE);
      src.intoArray(output, 112 + i * STRIDE);
      // The second group starts at input 64, not 16, because the bases step through halves,
      // quarters and eighths of 128. Reordering these pairs changes the stored layout, and any
      // reader of it must match.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * STRIDE);
      src.intoArray(output, 128 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * STRIDE);
      src.intoArray(output, 144 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * STRIDE);
      src.intoArray(output, 160 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * STRIDE);
      src.intoArray(output, 176 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * STRIDE);
      src.intoArray(output, 192 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * STRIDE);
      src.intoArray(output, 208 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * STRIDE);
      src.intoArray(output, 224 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * STRIDE);
      src.intoArray(output, 240 + i * STRIDE);
      // Third base, 32, splits the first half again. Each source offset and its destination must
      // stay paired exactly as listed.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * STRIDE);
      src.intoArray(output, 256 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * STRIDE);
      src.intoArray(output, 272 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * STRIDE);
      src.intoArray(output, 288 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * STRIDE);
      src.intoArray(output, 304 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * STRIDE);
      src.intoArray(output, 320 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * STRIDE);
      src.intoArray(output, 336 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * STRIDE);
      src.intoArray(output, 352 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * STRIDE);
      src.intoArray(output, 368 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * STRIDE);
      src.intoArray(output, 384 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * STRIDE);
      src.intoArray(output, 400 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * STRIDE);
      src.intoArray(output, 416 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * STRIDE);
      src.intoArray(output, 432 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * STRIDE);
      src.intoArray(output, 448 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * STRIDE);
      src.intoArray(output, 464 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * STRIDE);
      src.intoArray(output, 480 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * STRIDE);
      src.intoArray(output, 496 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * STRIDE);
      src.intoArray(output, 512 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * STRIDE);
      src.intoArray(output, 528 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * STRIDE);
      src.intoArray(output, 544 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * STRIDE);
      src.intoArray(output, 560 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * STRIDE);
      src.intoArray(output, 576 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * STRIDE);
      src.intoArray(output, 592 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * STRIDE);
      src.intoArray(output, 608 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * STRIDE);
      src.intoArray(output, 624 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * STRIDE);
      src.intoArray(output, 640 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * STRIDE);
      src.intoArray(output, 656 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * STRIDE);
      src.intoArray(output, 672 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * STRIDE);
      src.intoArray(output, 688 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * STRIDE);
      src.intoArray(output, 704 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * STRIDE);
      src.intoArray(output, 720 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * STRIDE);
      src.intoArray(output, 736 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * STRIDE);
      src.intoArray(output, 752 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * STRIDE);
      src.intoArray(output, 768 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * STRIDE);
      src.intoArray(output, 784 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * STRIDE);
      src.intoArray(output, 800 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * STRIDE);
      src.intoArray(output, 816 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * STRIDE);
      src.intoArray(output, 832 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * STRIDE);
      src.intoArray(output, 848 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * STRIDE);
      src.intoArray(output, 864 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * STRIDE);
      src.intoArray(output, 880 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * STRIDE);
      src.intoArray(output, 896 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * STRIDE);
      src.intoArray(output, 912 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * STRIDE);
      src.intoArray(output, 928 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * STRIDE);
      src.intoArray(output, 944 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * STRIDE);
      src.intoArray(output, 960 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * STRIDE);
      src.intoArray(output, 976 + i * STRIDE);
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * STRIDE);
      src.intoArray(output, 992 + i * STRIDE);
      // The last row maps 1008 to 1008, like row 0, so the final vector of each pass ends at 1008
      // + 16 - 1 = 1023, the last element of the block.
      src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * STRIDE);
      src.intoArray(output, 1008 + i * STRIDE);
    }
  }

  /**
   * Selects the routine for a bit width. Only 0..64 inclusive is accepted; any other width throws
   * IllegalArgumentException with no message, before output is touched.
   */
  static public void pack(long[] input, int width, long[] output) {
    switch (width) {
    case 0: pack0(input, output); break;
    case 1: pack1(input, output); break;
    case 2: pack2(input, output); break;
    case 3: pack3(input, output); break;
    case 4: pack4(input, output); break;
    case 5: pack5(input, output); break;
    case 6: pack6(input, output); break;
    case 7: pack7(input, output); break;
    case 8: pack8(input, output); break;
    case 9: pack9(input, output); break;
    case 10: pack10(input, output); break;
    case 11: pack11(input, output); break;
    case 12: pack12(input, output); break;
    case 13: pack13(input, output); break;
    case 14: pack14(input, output); break;
    case 15: pack15(input, output); break;
    case 16: pack16(input, output); break;
    case 17: pack17(input, output); break;
    case 18: pack18(input, output); break;
    case 19: pack19(input, output); break;
    case 20: pack20(input, output); break;
    case 21: pack21(input, output); break;
    case 22: pack22(input, output); break;
    case 23: pack23(input, output); break;
    case 24: pack24(input, output); break;
    case 25: pack25(input, output); break;
    case 26: pack26(input, output); break;
    case 27: pack27(input, output); break;
    case 28: pack28(input, output); break;
    case 29: pack29(input, output); break;
    case 30: pack30(input, output); break;
    case 31: pack31(input, output); break;
    case 32: pack32(input, output); break;
    case 33: pack33(input, output); break;
    case 34: pack34(input, output); break;
    case 35: pack35(input, output); break;
    case 36: pack36(input, output); break;
    case 37: pack37(input, output); break;
    case 38: pack38(input, output); break;
    case 39: pack39(input, output); break;
    case 40: pack40(input, output); break;
    case 41: pack41(input, output); break;
    case 42: pack42(input, output); break;
    case 43: pack43(input, output); break;
    case 44: pack44(input, output); break;
    case 45: pack45(input, output); break;
    case 46: pack46(input, output); break;
    case 47: pack47(input, output); break;
    case 48: pack48(input, output); break;
    case 49: pack49(input, output); break;
    case 50: pack50(input, output); break;
    case 51: pack51(input, output); break;
    case 52: pack52(input, output); break;
    case 53: pack53(input, output); break;
    case 54: pack54(input, output); break;
    case 55: pack55(input, output); break;
    case 56: pack56(input, output); break;
    case 57: pack57(input, output); break;
    case 58: pack58(input, output); break;
    case 59: pack59(input, output); break;
    case 60: pack60(input, output); break;
    case 61: pack61(input, output); break;
    case 62: pack62(input, output); break;
    case 63: pack63(input, output); break;
    // Width 64 takes the copy-only path above, so values keep all 64 bits.
    case 64: pack64(input, output); break;
    default:
      throw new IllegalArgumentException();
    }
  }


  /**
   * The input is never read. Every element of output becomes 0, across the whole array and not
   * only the first 1024, because Arrays.fill covers its full length.
   */
  static public void unpack0(long[] input, long[] output) {
    final int STRIDE = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    for (int i = 0; i < 16 / STRIDE; i++) {
      // Each pass refills the full array, so the result is the same whatever STRIDE is.
      Arrays.fill(output, 0L);
    }
  }


}
