package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.LongVector;

/**
 * Unpacks a block of 1024 values stored at 56 bits each in an interleaved layout, where 16
 * independent columns share each run of 16 input words. Column c owns input words c, 16 + c, 32 +
 * c, ... up to 880 + c, which is 56 words per column. Its 64 values go to results[row * 16 + c].
 * The input must hold at least 896 longs and results at least 1024, or the vector loads or stores
 * throw IndexOutOfBoundsException. Input and results must be different arrays, because results
 * from offset 0 are written before input words up to 895 are read. The jdk.incubator.vector module
 * must be added at compile and run time.
 */
public class VectorLongPacker {

  // unpacks 56-bit values from input into output
  public static void unpack56(long[] input, long[] results) {
    // N is the lane count of the preferred long vector. For example, 256-bit vectors give 256 / 64
    // = 4 lanes and 512-bit vectors give 8. Each lane carries one column, so one vector step
    // decodes N columns at once.
    final int N = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;
    // Each iteration handles columns vi * N to vi * N + N - 1, so 16 / N iterations cover all 16
    // columns: 4 iterations with 4 lanes, 2 with 8 lanes. This assumes N divides 16. With more
    // than 16 lanes, 16 / N is 0, the body never runs and results is left unchanged.
    for (int vi = 0; vi < 16 / N; vi++) {
      LongVector curInputVector = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, vi * N);
      // Value 0 of each column sits in bits 0 to 55 of its first word. The mask 2^56 - 1 drops the
      // top 8 bits, which belong to the next value.
      LongVector curResultVector = curInputVector.lanewise(LSHR, (long) 0);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      curResultVector.intoArray(results, 0 + vi * N);
      // A value that straddles two words joins the high bits of the current word with the low bits
      // of the next. Here value 1 takes bits 56 to 63 of word 0 (8 bits) and the low 48 bits of
      // word 1 shifted left by 8, giving 8 + 48 = 56 bits. Each later straddle moves the split by
      // 8 bits: 16 + 40, 24 + 32, 32 + 24, 40 + 16, 48 + 8.
      curResultVector = curInputVector.lanewise(LSHR, (long) 56);
      curResultVector = curResultVector.and((long) 255);
      // The high part of the current word must be taken before this reload overwrites
      // curInputVector. Moving the load earlier would combine bits from the wrong word.
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 281474976710655L).lanewise(LSHL, (long) 8));
      // Each store writes one row of 16 values. The first pass writes rows 0, 8, 16, ... 56, at
      // offsets 0, 128, ... 896. The eight passes start at offsets 0, 64, 32, 96, 16, 80, 48, 112,
      // so rows come out in the order 0, 4, 2, 6, 1, 5, 3, 7 within each group of eight. The
      // packing side must use the same row order, or values land in the wrong slots.
      curResultVector.intoArray(results, 128 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 48);
      curResultVector = curResultVector.and((long) 65535);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 1099511627775L).lanewise(LSHL, (long) 16));
      curResultVector.intoArray(results, 256 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 40);
      curResultVector = curResultVector.and((long) 16777215);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 4294967295L).lanewise(LSHL, (long) 24));
      curResultVector.intoArray(results, 384 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 32);
      curResultVector = curResultVector.and((long) 4294967295L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 16777215).lanewise(LSHL, (long) 32));
      curResultVector.intoArray(results, 512 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 24);
      curResultVector = curResultVector.and((long) 1099511627775L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 65535).lanewise(LSHL, (long) 40));
      curResultVector.intoArray(results, 640 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 16);
      curResultVector = curResultVector.and((long) 281474976710655L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 255).lanewise(LSHL, (long) 48));
      curResultVector.intoArray(results, 768 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 8);
      // The mask 2^56 - 1 keeps value 7 to its 56 bits. The right shift by 8 leaves it in bits 0
      // to 55.
      curResultVector = curResultVector.and((long) 72057594037927935L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + vi * N);
      // After eight values a column has used 8 * 56 = 448 = 7 * 64 bits. So value 7, bits 392 to
      // 447, ends exactly at the top of word 6, and the mask 0 takes no bits from the word just
      // loaded.
      curResultVector =
          curResultVector.or(curInputVector.and((long) 0).lanewise(LSHL, (long) 56));
      curResultVector.intoArray(results, 896 + vi * N);
      // The word loaded above begins a new cycle of eight values in 7 words, so its first value
      // again starts at bit 0. Eight such cycles give the 64 values and 56 words of each column.
      curResultVector = curInputVector.lanewise(LSHR, (long) 0);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      // This cycle's first row goes to offset 64 rather than 128, following the 0, 4, 2, 6, 1, 5,
      // 3, 7 row order, not sequential order.
      curResultVector.intoArray(results, 64 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 56);
      curResultVector = curResultVector.and((long) 255);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 281474976710655L).lanewise(LSHL, (long) 8));
      curResultVector.intoArray(results, 192 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 48);
      curResultVector = curResultVector.and((long) 65535);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 1099511627775L).lanewise(LSHL, (long) 16));
      curResultVector.intoArray(results, 320 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 40);
      curResultVector = curResultVector.and((long) 16777215);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 4294967295L).lanewise(LSHL, (long) 24));
      curResultVector.intoArray(results, 448 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 32);
      curResultVector = curResultVector.and((long) 4294967295L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 16777215).lanewise(LSHL, (long) 32));
      curResultVector.intoArray(results, 576 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 24);
      curResultVector = curResultVector.and((long) 1099511627775L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 65535).lanewise(LSHL, (long) 40));
      curResultVector.intoArray(results, 704 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 16);
      curResultVector = curResultVector.and((long) 281474976710655L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 255).lanewise(LSHL, (long) 48));
      curResultVector.intoArray(results, 832 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 8);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 0).lanewise(LSHL, (long) 56));
      curResultVector.intoArray(results, 960 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 0);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      curResultVector.intoArray(results, 32 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 56);
      curResultVector = curResultVector.and((long) 255);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 281474976710655L).lanewise(LSHL, (long) 8));
      curResultVector.intoArray(results, 160 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 48);
      curResultVector = curResultVector.and((long) 65535);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 1099511627775L).lanewise(LSHL, (long) 16));
      curResultVector.intoArray(results, 288 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 40);
      curResultVector = curResultVector.and((long) 16777215);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 4294967295L).lanewise(LSHL, (long) 24));
      curResultVector.intoArray(results, 416 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 32);
      curResultVector = curResultVector.and((long) 4294967295L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 16777215).lanewise(LSHL, (long) 32));
      curResultVector.intoArray(results, 544 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 24);
      curResultVector = curResultVector.and((long) 1099511627775L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 65535).lanewise(LSHL, (long) 40));
      curResultVector.intoArray(results, 672 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 16);
      curResultVector = curResultVector.and((long) 281474976710655L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 255).lanewise(LSHL, (long) 48));
      curResultVector.intoArray(results, 800 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 8);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 0).lanewise(LSHL, (long) 56));
      curResultVector.intoArray(results, 928 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 0);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      curResultVector.intoArray(results, 96 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 56);
      curResultVector = curResultVector.and((long) 255);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 281474976710655L).lanewise(LSHL, (long) 8));
      curResultVector.intoArray(results, 224 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 48);
      curResultVector = curResultVector.and((long) 65535);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 1099511627775L).lanewise(LSHL, (long) 16));
      curResultVector.intoArray(results, 352 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 40);
      curResultVector = curResultVector.and((long) 16777215);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 4294967295L).lanewise(LSHL, (long) 24));
      curResultVector.intoArray(results, 480 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 32);
      curResultVector = curResultVector.and((long) 4294967295L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 16777215).lanewise(LSHL, (long) 32));
      curResultVector.intoArray(results, 608 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 24);
      curResultVector = curResultVector.and((long) 1099511627775L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 65535).lanewise(LSHL, (long) 40));
      curResultVector.intoArray(results, 736 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 16);
      curResultVector = curResultVector.and((long) 281474976710655L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 255).lanewise(LSHL, (long) 48));
      curResultVector.intoArray(results, 864 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 8);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 0).lanewise(LSHL, (long) 56));
      curResultVector.intoArray(results, 992 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 0);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      curResultVector.intoArray(results, 16 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 56);
      curResultVector = curResultVector.and((long) 255);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 281474976710655L).lanewise(LSHL, (long) 8));
      curResultVector.intoArray(results, 144 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 48);
      curResultVector = curResultVector.and((long) 65535);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 1099511627775L).lanewise(LSHL, (long) 16));
      curResultVector.intoArray(results, 272 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 40);
      curResultVector = curResultVector.and((long) 16777215);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 4294967295L).lanewise(LSHL, (long) 24));
      curResultVector.intoArray(results, 400 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 32);
      curResultVector = curResultVector.and((long) 4294967295L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 16777215).lanewise(LSHL, (long) 32));
      curResultVector.intoArray(results, 528 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 24);
      curResultVector = curResultVector.and((long) 1099511627775L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 65535).lanewise(LSHL, (long) 40));
      curResultVector.intoArray(results, 656 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 16);
      curResultVector = curResultVector.and((long) 281474976710655L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 255).lanewise(LSHL, (long) 48));
      curResultVector.intoArray(results, 784 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 8);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 0).lanewise(LSHL, (long) 56));
      curResultVector.intoArray(results, 912 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 0);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      curResultVector.intoArray(results, 80 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 56);
      curResultVector = curResultVector.and((long) 255);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 281474976710655L).lanewise(LSHL, (long) 8));
      curResultVector.intoArray(results, 208 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 48);
      curResultVector = curResultVector.and((long) 65535);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 1099511627775L).lanewise(LSHL, (long) 16));
      curResultVector.intoArray(results, 336 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 40);
      curResultVector = curResultVector.and((long) 16777215);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 4294967295L).lanewise(LSHL, (long) 24));
      curResultVector.intoArray(results, 464 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 32);
      curResultVector = curResultVector.and((long) 4294967295L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 16777215).lanewise(LSHL, (long) 32));
      curResultVector.intoArray(results, 592 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 24);
      curResultVector = curResultVector.and((long) 1099511627775L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 65535).lanewise(LSHL, (long) 40));
      curResultVector.intoArray(results, 720 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 16);
      curResultVector = curResultVector.and((long) 281474976710655L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 255).lanewise(LSHL, (long) 48));
      curResultVector.intoArray(results, 848 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 8);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 0).lanewise(LSHL, (long) 56));
      curResultVector.intoArray(results, 976 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 0);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      curResultVector.intoArray(results, 48 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 56);
      curResultVector = curResultVector.and((long) 255);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 281474976710655L).lanewise(LSHL, (long) 8));
      curResultVector.intoArray(results, 176 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 48);
      curResultVector = curResultVector.and((long) 65535);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 1099511627775L).lanewise(LSHL, (long) 16));
      curResultVector.intoArray(results, 304 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 40);
      curResultVector = curResultVector.and((long) 16777215);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 4294967295L).lanewise(LSHL, (long) 24));
      curResultVector.intoArray(results, 432 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 32);
      curResultVector = curResultVector.and((long) 4294967295L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 16777215).lanewise(LSHL, (long) 32));
      curResultVector.intoArray(results, 560 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 24);
      curResultVector = curResultVector.and((long) 1099511627775L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 65535).lanewise(LSHL, (long) 40));
      curResultVector.intoArray(results, 688 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 16);
      curResultVector = curResultVector.and((long) 281474976710655L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 255).lanewise(LSHL, (long) 48));
      curResultVector.intoArray(results, 816 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 8);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 0).lanewise(LSHL, (long) 56));
      curResultVector.intoArray(results, 944 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 0);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      curResultVector.intoArray(results, 112 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 56);
      curResultVector = curResultVector.and((long) 255);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 281474976710655L).lanewise(LSHL, (long) 8));
      curResultVector.intoArray(results, 240 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 48);
      curResultVector = curResultVector.and((long) 65535);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 1099511627775L).lanewise(LSHL, (long) 16));
      curResultVector.intoArray(results, 368 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 40);
      curResultVector = curResultVector.and((long) 16777215);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 4294967295L).lanewise(LSHL, (long) 24));
      curResultVector.intoArray(results, 496 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 32);
      curResultVector = curResultVector.and((long) 4294967295L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 16777215).lanewise(LSHL, (long) 32));
      curResultVector.intoArray(results, 624 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 24);
      curResultVector = curResultVector.and((long) 1099511627775L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 65535).lanewise(LSHL, (long) 40));
      curResultVector.intoArray(results, 752 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 16);
      curResultVector = curResultVector.and((long) 281474976710655L);
      curInputVector =
          LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + vi * N);
      curResultVector =
          curResultVector.or(curInputVector.and((long) 255).lanewise(LSHL, (long) 48));
      curResultVector.intoArray(results, 880 + vi * N);
      curResultVector = curInputVector.lanewise(LSHR, (long) 8);
      curResultVector = curResultVector.and((long) 72057594037927935L);
      // The last word of each column, input 880 + c, holds value 63 in its top 56 bits, bits 3528
      // to 3583 of the column. No further word is loaded, so the loads never go past input index
      // 895.
      curResultVector.intoArray(results, 1008 + vi * N);
    }
  }

}
