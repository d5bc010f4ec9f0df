package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Decodes blocks of 1024 values that were bit-packed into 32 interleaved columns. Column c is
 * input[c], input[32 + c], input[64 + c] and so on, with its 32 values packed from the low bits
 * up. Lanes never interact, so each vector step decodes the same value position for several
 * columns at once.
 */
public class VectorIntegerPacker {

  // vectorizable
  public static void unpack27(int[] input, int[] output) {
    // Unpacks 27-bit values. It reads 27 rows of 32 ints, so input needs at least 864 ints and
    // output at least 1024. fromArray and intoArray throw IndexOutOfBoundsException otherwise.
    // stride is the int lane count of the preferred vector. For example, a 256-bit vector gives 32
    // bytes * 8 / 32 = 8 lanes.
    int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Integer.SIZE;
    // Each iteration handles columns i*stride to i*stride+stride-1. With 8 lanes that is 32 / 8 =
    // 4 iterations. The columns are fully covered only when stride divides 32. A stride above 32
    // gives 0 iterations and writes nothing.
    int iters = 32 / stride;
    for (int i = 0; i < iters; i++) {
      IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // Value 0 occupies bits 0 to 26. The mask 134217727 is 2^27 - 1. LSHR is an unsigned shift,
      // so a set sign bit in the packed word never leaks into the result. Every decoded value is
      // in 0 to 2^27 - 1.
      IntVector tmp = src.lanewise(VectorOperators.LSHR, 0).and(134217727);
      tmp.intoArray(output, 0 + i * stride);
      // Value k starts at bit 27k of its column. Value 1 starts at bit 27, so it straddles words.
      // Its low 5 bits are bits 27 to 31 of word 0, and the low 22 bits of word 1, shifted up by
      // 5, supply the rest (5 + 22 = 27). The shift amount must equal the bit count taken from the
      // previous word.
      tmp = src.lanewise(VectorOperators.LSHR, 27).and(31);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
      tmp = tmp.or(src.and(4194303).lanewise(VectorOperators.LSHL, 5));
      // Value 1 goes to row 4, not row 1. Values 0 to 31 fill rows 0,4,...,28, then 2,6,...,30,
      // then 1,5,...,29, then 3,7,...,31. Changing any output offset breaks that mapping.
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
      tmp = tmp.or(src.and(131071).lanewise(VectorOperators.LSHL, 10));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 17).and(32767);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 15));
      tmp.intoArray(output, 384 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmp = tmp.or(src.and(127).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 512 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 7).and(33554431);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 25));
      tmp.intoArray(output, 640 + i * stride);
      // Value 6 starts at bit 162, which is word 5 bit 2. It ends at bit 28 of the same word, so
      // no new row is loaded.
      tmp = src.lanewise(VectorOperators.LSHR, 2).and(134217727);
      tmp.intoArray(output, 768 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 29).and(7);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 3));
      tmp.intoArray(output, 896 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
      tmp = tmp.or(src.and(524287).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 19).and(8191);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 13));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 14).and(262143);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
      tmp = tmp.or(src.and(511).lanewise(VectorOperators.LSHL, 18));
      tmp.intoArray(output, 320 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 9).and(8388607);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
      tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 23));
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(134217727);
      tmp.intoArray(output, 576 + i * stride);
      // Value 13 starts at bit 351, which is word 10 bit 31. It takes a single bit from word 10
      // and 26 bits from word 11.
      tmp = src.lanewise(VectorOperators.LSHR, 31).and(1);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
      tmp = tmp.or(src.and(67108863).lanewise(VectorOperators.LSHL, 1));
      tmp.intoArray(output, 704 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
      tmp = tmp.or(src.and(2097151).lanewise(VectorOperators.LSHL, 6));
      tmp.intoArray(output, 832 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 21).and(2047);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
      tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 11));
      tmp.intoArray(output, 960 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
      tmp = tmp.or(src.and(2047).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 11).and(2097151);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
      tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 21));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 6).and(67108863);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
      tmp = tmp.or(src.and(1).lanewise(VectorOperators.LSHL, 26));
      tmp.intoArray(output, 288 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 1).and(134217727);
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
      tmp = tmp.or(src.and(8388607).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 544 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 23).and(511);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
      tmp = tmp.or(src.and(262143).lanewise(VectorOperators.LSHL, 9));
      tmp.intoArray(output, 672 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
      tmp = tmp.or(src.and(8191).lanewise(VectorOperators.LSHL, 14));
      tmp.intoArray(output, 800 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 13).and(524287);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
      tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 19));
      tmp.intoArray(output, 928 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
      tmp = tmp.or(src.and(7).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 3).and(134217727);
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
      tmp = tmp.or(src.and(33554431).lanewise(VectorOperators.LSHL, 2));
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 25).and(127);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
      tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 7));
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
      tmp = tmp.or(src.and(32767).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 608 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 15).and(131071);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
      tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 17));
      tmp.intoArray(output, 736 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 10).and(4194303);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
      tmp = tmp.or(src.and(31).lanewise(VectorOperators.LSHL, 22));
      tmp.intoArray(output, 864 + i * stride);
      // Value 31 starts at bit 837, which is word 26 bit 5, and ends exactly at the word's top
      // bit. 32 values * 27 bits = 864 bits, exactly 27 rows.
      tmp = src.lanewise(VectorOperators.LSHR, 5).and(134217727);
      tmp.intoArray(output, 992 + i * stride);
    }
  }

  // vectorizable
  public static void unpack28(int[] input, int[] output) {
    // Unpacks 28-bit values. 8 values fill exactly 7 words (8 * 28 = 224 = 7 * 32), so the same
    // shift pattern repeats four times. It reads 28 rows, so input needs at least 896 ints and
    // output at least 1024. The stride and iteration count follow the same rules as the 27-bit
    // method.
    int stride = IntVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Integer.SIZE;
    int iters = 32 / stride;
    for (int i = 0; i < iters; i++) {
      IntVector src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + i * stride);
      // The mask 268435455 is 2^28 - 1.
      IntVector tmp = src.lanewise(VectorOperators.LSHR, 0).and(268435455);
      tmp.intoArray(output, 0 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + i * stride);
      tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 128 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + i * stride);
      tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 256 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + i * stride);
      tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 384 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + i * stride);
      tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 512 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + i * stride);
      tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 640 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + i * stride);
      tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 768 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(268435455);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + i * stride);
      // Value 7 starts at bit 196, which is word 6 bit 4, and ends at that word's top bit. The
      // and(0) term therefore adds nothing. The load on the line above is still required, because
      // the next step reads from the new row.
      tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 896 + i * stride);
      // Value 8 starts at bit 224, which is word 7 bit 0. This opens the second 7-word group.
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(268435455);
      // The rows follow the same order as in the 27-bit method: value 8 lands in row 2.
      tmp.intoArray(output, 64 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + i * stride);
      tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 192 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + i * stride);
      tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 320 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + i * stride);
      tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + i * stride);
      tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 576 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + i * stride);
      tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 704 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + i * stride);
      tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 832 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(268435455);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + i * stride);
      tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 960 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(268435455);
      tmp.intoArray(output, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + i * stride);
      tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + i * stride);
      tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 288 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + i * stride);
      tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 416 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + i * stride);
      tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 544 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + i * stride);
      tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 672 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + i * stride);
      tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 800 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(268435455);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + i * stride);
      tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 28));
      tmp.intoArray(output, 928 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 0).and(268435455);
      tmp.intoArray(output, 96 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + i * stride);
      tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 4));
      tmp.intoArray(output, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + i * stride);
      tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 8));
      tmp.intoArray(output, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + i * stride);
      tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 12));
      tmp.intoArray(output, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + i * stride);
      tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 16));
      tmp.intoArray(output, 608 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + i * stride);
      tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 20));
      tmp.intoArray(output, 736 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
      src = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + i * stride);
      tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 24));
      tmp.intoArray(output, 864 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4).and(268435455);
      // Value 31 covers bits 4 to 31 of word 27, which is the last row read, at offset 864.
      tmp.intoArray(output, 992 + i * stride);
    }
  }

}
