package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Each call handles one fixed block: 1024 values stored as 16 interleaved lanes of 64 values, each
 * lane a run of 50 consecutive words, with lane j's words at input[16*w + j].
 */
public class VectorLongPacker {

  // Unpacks 1024 values of 50 bits each from the packed input into output,
  // using vector shifts, masks and ORs.
  public static void unpack50(long[] input, long[] output) {
    // This is the number of long lanes per vector, so 256-bit vectors give 4 lanes and the loop
    // runs 16 / 4 = 4 times. Only when the lane count divides 16 does the loop cover all 16 lanes;
    // a 2048-bit vector would give 32 lanes, zero iterations and no output.
    final int iStride = (LongVector.SPECIES_PREFERRED.vectorByteSize() << 3) / 64;
    // Each iteration unpacks lanes i*iStride .. i*iStride+iStride-1 together. Input must hold at
    // least 800 longs (50 words x 16) and output at least 1024, or fromArray and intoArray throw
    // IndexOutOfBoundsException.
    for (int i = 0; i < 16 / iStride; ++i) {
      LongVector vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * iStride);
      // Value k of a lane occupies bits 50k .. 50k+49 of that lane's 50-word run, so value 0
      // starts at bit 0 of word 0.
      LongVector vOut = vIn.lanewise(VectorOperators.LSHR, 0L).and(0x3ffffffffffffL);
      vOut.intoArray(output, i * iStride);

      // The high part must be taken from the current word before vIn is overwritten by the next
      // load; every later step keeps this order. Here bits 50..63 give 14 bits, and the next
      // word's low 36 bits are shifted up 14 to make 14 + 36 = 50.
      vOut = vIn.lanewise(VectorOperators.LSHR, 50L).and(0x3fffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * iStride);
      vOut = vOut.or(vIn.and(0xfffffffffL).lanewise(VectorOperators.LSHL, 14L));
      // Output rows are not written in packing order. The k-th value of a lane goes to 128*(k % 8)
      // + 16*p + lane, where p follows 0, 4, 2, 6, 1, 5, 3, 7 for k/8 = 0..7. For example, k = 1
      // lands at 128 and k = 8 at 64.
      vOut.intoArray(output, 128 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 36L).and(0xfffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * iStride);
      vOut = vOut.or(vIn.and(0x3fffffL).lanewise(VectorOperators.LSHL, 28L));
      vOut.intoArray(output, 256 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 22L).and(0x3ffffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * iStride);
      vOut = vOut.or(vIn.and(0xffL).lanewise(VectorOperators.LSHL, 42L));
      vOut.intoArray(output, 384 + i * iStride);

      // This value lies wholly inside one word (bits 8..57). The mask is needed because bits
      // 58..63 already belong to the next value.
      vOut = vIn.lanewise(VectorOperators.LSHR, 8L).and(0x3ffffffffffffL);
      vOut.intoArray(output, 512 + i * iStride);

      // Only 6 bits (58..63) remain in this word. The other 44 come from the next word's low bits,
      // shifted left 6.
      vOut = vIn.lanewise(VectorOperators.LSHR, 58L).and(0x3fL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * iStride);
      vOut = vOut.or(vIn.and(0xfffffffffffL).lanewise(VectorOperators.LSHL, 6L));
      vOut.intoArray(output, 640 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 44L).and(0xfffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * iStride);
      vOut = vOut.or(vIn.and(0x3fffffffL).lanewise(VectorOperators.LSHL, 20L));
      vOut.intoArray(output, 768 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 30L).and(0x3ffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * iStride);
      vOut = vOut.or(vIn.and(0xffffL).lanewise(VectorOperators.LSHL, 34L));
      vOut.intoArray(output, 896 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 16L).and(0xffffffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * iStride);
      vOut = vOut.or(vIn.and(0x3L).lanewise(VectorOperators.LSHL, 48L));
      // After the first 8 values the row jumps back to 64, the second slot in the 0, 4, 2, 6 ...
      // order.
      vOut.intoArray(output, 64 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 2L).and(0x3ffffffffffffL);
      vOut.intoArray(output, 192 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 52L).and(0xfffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * iStride);
      vOut = vOut.or(vIn.and(0x3fffffffffL).lanewise(VectorOperators.LSHL, 12L));
      vOut.intoArray(output, 320 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 38L).and(0x3ffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * iStride);
      vOut = vOut.or(vIn.and(0xffffffL).lanewise(VectorOperators.LSHL, 26L));
      vOut.intoArray(output, 448 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 24L).and(0xffffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * iStride);
      vOut = vOut.or(vIn.and(0x3ffL).lanewise(VectorOperators.LSHL, 40L));
      vOut.intoArray(output, 576 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 10L).and(0x3ffffffffffffL);
      vOut.intoArray(output, 704 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 60L).and(0xfL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * iStride);
      vOut = vOut.or(vIn.and(0x3fffffffffffL).lanewise(VectorOperators.LSHL, 4L));
      vOut.intoArray(output, 832 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 46L).and(0x3ffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * iStride);
      vOut = vOut.or(vIn.and(0xffffffffL).lanewise(VectorOperators.LSHL, 18L));
      vOut.intoArray(output, 960 + i * iStride);

      // This is an even split: 32 bits from this word and 18 from the next, shifted left 32.
      vOut = vIn.lanewise(VectorOperators.LSHR, 32L).and(0xffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * iStride);
      vOut = vOut.or(vIn.and(0x3ffffL).lanewise(VectorOperators.LSHL, 32L));
      vOut.intoArray(output, 32 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 18L).and(0x3fffffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * iStride);
      vOut = vOut.or(vIn.and(0xfL).lanewise(VectorOperators.LSHL, 46L));
      vOut.intoArray(output, 160 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 4L).and(0x3ffffffffffffL);
      vOut.intoArray(output, 288 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 54L).and(0x3ffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * iStride);
      vOut = vOut.or(vIn.and(0xffffffffffL).lanewise(VectorOperators.LSHL, 10L));
      vOut.intoArray(output, 416 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 40L).and(0xffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * iStride);
      vOut = vOut.or(vIn.and(0x3ffffffL).lanewise(VectorOperators.LSHL, 24L));
      vOut.intoArray(output, 544 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 26L).and(0x3fffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * iStride);
      vOut = vOut.or(vIn.and(0xfffL).lanewise(VectorOperators.LSHL, 38L));
      vOut.intoArray(output, 672 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 12L).and(0x3ffffffffffffL);
      vOut.intoArray(output, 800 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 62L).and(0x3L);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * iStride);
      vOut = vOut.or(vIn.and(0xffffffffffffL).lanewise(VectorOperators.LSHL, 2L));
      vOut.intoArray(output, 928 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 48L).and(0xffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * iStride);
      vOut = vOut.or(vIn.and(0x3ffffffffL).lanewise(VectorOperators.LSHL, 16L));
      vOut.intoArray(output, 96 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 34L).and(0x3fffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * iStride);
      vOut = vOut.or(vIn.and(0xfffffL).lanewise(VectorOperators.LSHL, 30L));
      vOut.intoArray(output, 224 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 20L).and(0xfffffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * iStride);
      vOut = vOut.or(vIn.and(0x3fL).lanewise(VectorOperators.LSHL, 44L));
      vOut.intoArray(output, 352 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 6L).and(0x3ffffffffffffL);
      vOut.intoArray(output, 480 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 56L).and(0xffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * iStride);
      vOut = vOut.or(vIn.and(0x3ffffffffffL).lanewise(VectorOperators.LSHL, 8L));
      vOut.intoArray(output, 608 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 42L).and(0x3fffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * iStride);
      vOut = vOut.or(vIn.and(0xfffffffL).lanewise(VectorOperators.LSHL, 22L));
      vOut.intoArray(output, 736 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 28L).and(0xfffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * iStride);
      vOut = vOut.or(vIn.and(0x3fffL).lanewise(VectorOperators.LSHL, 36L));
      vOut.intoArray(output, 864 + i * iStride);

      // Value 31 takes bits 14..63, ending exactly at a word boundary, so its OR with the freshly
      // loaded word masks to zero and adds nothing. The load itself is still required, because
      // value 32 starts at bit 0 of that word.
      vOut = vIn.lanewise(VectorOperators.LSHR, 14L).and(0x3ffffffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * iStride);
      vOut = vOut.or(vIn.and(0x0L).lanewise(VectorOperators.LSHL, 50L));
      vOut.intoArray(output, 992 + i * iStride);

      // 32 values x 50 bits = 1600 bits = 25 words, so the bit phase resets here. The shifts and
      // masks from this point repeat the first half's sequence, only with input offsets 400 higher
      // and output rows 16 further on.
      vOut = vIn.lanewise(VectorOperators.LSHR, 0L).and(0x3ffffffffffffL);
      vOut.intoArray(output, 16 + i * iStride);

      // Same split as the second value: 14 high bits plus 36 low bits of the next word.
      vOut = vIn.lanewise(VectorOperators.LSHR, 50L).and(0x3fffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * iStride);
      vOut = vOut.or(vIn.and(0xfffffffffL).lanewise(VectorOperators.LSHL, 14L));
      vOut.intoArray(output, 144 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 36L).and(0xfffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * iStride);
      vOut = vOut.or(vIn.and(0x3fffffL).lanewise(VectorOperators.LSHL, 28L));
      vOut.intoArray(output, 272 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 22L).and(0x3ffffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * iStride);
      vOut = vOut.or(vIn.and(0xffL).lanewise(VectorOperators.LSHL, 42L));
      vOut.intoArray(output, 400 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 8L).and(0x3ffffffffffffL);
      vOut.intoArray(output, 528 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 58L).and(0x3fL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * iStride);
      vOut = vOut.or(vIn.and(0xfffffffffffL).lanewise(VectorOperators.LSHL, 6L));
      vOut.intoArray(output, 656 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 44L).and(0xfffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * iStride);
      vOut = vOut.or(vIn.and(0x3fffffffL).lanewise(VectorOperators.LSHL, 20L));
      vOut.intoArray(output, 784 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 30L).and(0x3ffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * iStride);
      vOut = vOut.or(vIn.and(0xffffL).lanewise(VectorOperators.LSHL, 34L));
      vOut.intoArray(output, 912 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 16L).and(0xffffffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * iStride);
      vOut = vOut.or(vIn.and(0x3L).lanewise(VectorOperators.LSHL, 48L));
      // This is value 40 of the lane, so k/8 = 5 selects slot 5 and row 80.
      vOut.intoArray(output, 80 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 2L).and(0x3ffffffffffffL);
      vOut.intoArray(output, 208 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 52L).and(0xfffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * iStride);
      vOut = vOut.or(vIn.and(0x3fffffffffL).lanewise(VectorOperators.LSHL, 12L));
      vOut.intoArray(output, 336 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 38L).and(0x3ffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * iStride);
      vOut = vOut.or(vIn.and(0xffffffL).lanewise(VectorOperators.LSHL, 26L));
      vOut.intoArray(output, 464 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 24L).and(0xffffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * iStride);
      vOut = vOut.or(vIn.and(0x3ffL).lanewise(VectorOperators.LSHL, 40L));
      vOut.intoArray(output, 592 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 10L).and(0x3ffffffffffffL);
      vOut.intoArray(output, 720 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 60L).and(0xfL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * iStride);
      vOut = vOut.or(vIn.and(0x3fffffffffffL).lanewise(VectorOperators.LSHL, 4L));
      vOut.intoArray(output, 848 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 46L).and(0x3ffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * iStride);
      vOut = vOut.or(vIn.and(0xffffffffL).lanewise(VectorOperators.LSHL, 18L));
      vOut.intoArray(output, 976 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 32L).and(0xffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * iStride);
      vOut = vOut.or(vIn.and(0x3ffffL).lanewise(VectorOperators.LSHL, 32L));
      vOut.intoArray(output, 48 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 18L).and(0x3fffffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * iStride);
      vOut = vOut.or(vIn.and(0xfL).lanewise(VectorOperators.LSHL, 46L));
      vOut.intoArray(output, 176 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 4L).and(0x3ffffffffffffL);
      vOut.intoArray(output, 304 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 54L).and(0x3ffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * iStride);
      vOut = vOut.or(vIn.and(0xffffffffffL).lanewise(VectorOperators.LSHL, 10L));
      vOut.intoArray(output, 432 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 40L).and(0xffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * iStride);
      vOut = vOut.or(vIn.and(0x3ffffffL).lanewise(VectorOperators.LSHL, 24L));
      vOut.intoArray(output, 560 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 26L).and(0x3fffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * iStride);
      vOut = vOut.or(vIn.and(0xfffL).lanewise(VectorOperators.LSHL, 38L));
      vOut.intoArray(output, 688 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 12L).and(0x3ffffffffffffL);
      vOut.intoArray(output, 816 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 62L).and(0x3L);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * iStride);
      vOut = vOut.or(vIn.and(0xffffffffffffL).lanewise(VectorOperators.LSHL, 2L));
      vOut.intoArray(output, 944 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 48L).and(0xffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * iStride);
      vOut = vOut.or(vIn.and(0x3ffffffffL).lanewise(VectorOperators.LSHL, 16L));
      vOut.intoArray(output, 112 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 34L).and(0x3fffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * iStride);
      vOut = vOut.or(vIn.and(0xfffffL).lanewise(VectorOperators.LSHL, 30L));
      vOut.intoArray(output, 240 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 20L).and(0xfffffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * iStride);
      vOut = vOut.or(vIn.and(0x3fL).lanewise(VectorOperators.LSHL, 44L));
      vOut.intoArray(output, 368 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 6L).and(0x3ffffffffffffL);
      vOut.intoArray(output, 496 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 56L).and(0xffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * iStride);
      vOut = vOut.or(vIn.and(0x3ffffffffffL).lanewise(VectorOperators.LSHL, 8L));
      vOut.intoArray(output, 624 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 42L).and(0x3fffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * iStride);
      vOut = vOut.or(vIn.and(0xfffffffL).lanewise(VectorOperators.LSHL, 22L));
      vOut.intoArray(output, 752 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 28L).and(0xfffffffffL);
      vIn = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * iStride);
      vOut = vOut.or(vIn.and(0x3fffL).lanewise(VectorOperators.LSHL, 36L));
      vOut.intoArray(output, 880 + i * iStride);

      vOut = vIn.lanewise(VectorOperators.LSHR, 14L).and(0x3ffffffffffffL);
      // This is the last value, bits 14..63 of word 49. No further word is read, so the block ends
      // exactly at input offset 784 + 15.
      vOut.intoArray(output, 1008 + i * iStride);
    }
  }
}
