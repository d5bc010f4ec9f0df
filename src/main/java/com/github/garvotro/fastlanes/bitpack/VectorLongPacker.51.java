package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.LongVector.SPECIES_PREFERRED;
import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.LongVector;

// Vectorized bit-packing of long values.
public class VectorLongPacker {

  // Packs 1024 longs, each masked to its low 58 bits, into 928 longs of output.
  public static void pack58(long[] input, long[] output) {
    // Number of long lanes in one vector. A 256-bit vector gives 4 and a 512-bit vector gives 8.
    final int stride = SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Runs 16 / stride passes, for example 4 passes when stride is 4. Each pass handles lanes
    // i*stride onward in every 16-wide block, so together the passes cover all 1024 inputs.
    for (int i = 0; i < 1024 / 64 / stride; i++) {
      LongVector tmp, src;
      // Inputs are taken as 8 rows of 128 values, starting 128 apart, at column offsets 0, 64, 32,
      // 96, 16, 80, 48, 112 in that order. Anything reading this packed layout must walk the
      // values in the same order.
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (0 * 128) + i * stride);
      // The mask is 2^58 - 1 and keeps only the low 58 bits. Without it, a negative or wider value
      // would spill into the next field. Such values are silently truncated, not rejected.
      src = src.and(288230376151711743L);
      tmp = src;
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (1 * 128) + i * stride);
      src = src.and(288230376151711743L);
      // Value j lands at bit offset (58 * j) mod 64 of the current word. This second value starts
      // at bit 58, so only its low 6 bits fit here.
      tmp = tmp.or(src.lanewise(LSHL, 58));
      // Output word k for lane l goes to k * 16 + l, so the output is 58 blocks of 16 longs. The
      // highest index reached is 57 * 16 + 15 = 927, and the highest input index is 7 * 128 + 112
      // + 15 = 1023. Shorter arrays make fromArray or intoArray throw IndexOutOfBoundsException,
      // possibly after earlier passes have already written output.
      tmp.intoArray(output, (0 * 16) + i * stride);
      // LSHR is a logical shift, so the carried bits arrive with zeros above them. The right shift
      // here plus the left shift before the store is always 64. The right shift plus the next left
      // shift is always 58, for example 6 + 52.
      tmp = src.lanewise(LSHR, 6);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (2 * 128) + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 52));
      tmp.intoArray(output, (1 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 12);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (3 * 128) + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 46));
      tmp.intoArray(output, (2 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 18);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (4 * 128) + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 40));
      tmp.intoArray(output, (3 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 24);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (5 * 128) + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 34));
      tmp.intoArray(output, (4 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 30);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (6 * 128) + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 28));
      tmp.intoArray(output, (5 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 36);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (7 * 128) + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 22));
      tmp.intoArray(output, (6 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 42);
      // After the eight rows at offset 0, packing moves to the column offset 64 within the same
      // rows.
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (0 * 128) + 64 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      tmp.intoArray(output, (7 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 48);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (1 * 128) + 64 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 10));
      tmp.intoArray(output, (8 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 54);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (2 * 128) + 64 + i * stride);
      src = src.and(288230376151711743L);
      // Here 4 + 58 = 62 bits are used, so this value ends inside the word. The next value also
      // starts in this word at bit 62 before anything is stored.
      tmp = tmp.or(src.lanewise(LSHL, 4));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (3 * 128) + 64 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 62));
      tmp.intoArray(output, (9 * 16) + i * stride);
      // Only 2 bits of the value loaded on line 69 fit in word 9. The remaining 56 bits carry
      // over.
      tmp = src.lanewise(LSHR, 2);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (4 * 128) + 64 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 56));
      tmp.intoArray(output, (10 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (5 * 128) + 64 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 50));
      tmp.intoArray(output, (11 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 14);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (6 * 128) + 64 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 44));
      tmp.intoArray(output, (12 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 20);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (7 * 128) + 64 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 38));
      tmp.intoArray(output, (13 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 26);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (0 * 128) + 32 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 32));
      tmp.intoArray(output, (14 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 32);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (1 * 128) + 32 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 26));
      tmp.intoArray(output, (15 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 38);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (2 * 128) + 32 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 20));
      tmp.intoArray(output, (16 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 44);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (3 * 128) + 32 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 14));
      tmp.intoArray(output, (17 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 50);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (4 * 128) + 32 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      tmp.intoArray(output, (18 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 56);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (5 * 128) + 32 + i * stride);
      src = src.and(288230376151711743L);
      // As on line 68, 2 + 58 = 60 bits fit without crossing a word, so the next value starts at
      // bit 60 of the same word.
      tmp = tmp.or(src.lanewise(LSHL, 2));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (6 * 128) + 32 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 60));
      tmp.intoArray(output, (19 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 4);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (7 * 128) + 32 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 54));
      tmp.intoArray(output, (20 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 10);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (0 * 128) + 96 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 48));
      tmp.intoArray(output, (21 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 16);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (1 * 128) + 96 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 42));
      tmp.intoArray(output, (22 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 22);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (2 * 128) + 96 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 36));
      tmp.intoArray(output, (23 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 28);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (3 * 128) + 96 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 30));
      tmp.intoArray(output, (24 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 34);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (4 * 128) + 96 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, (25 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 40);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (5 * 128) + 96 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 18));
      tmp.intoArray(output, (26 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 46);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (6 * 128) + 96 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 12));
      tmp.intoArray(output, (27 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 52);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (7 * 128) + 96 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 6));
      tmp.intoArray(output, (28 * 16) + i * stride);
      // After 32 values the offset is 32 * 58 = 1856 = 29 * 64 bits, exactly on a word boundary.
      // Shifting a masked 58-bit value right by 58 gives zero, so nothing carries into word 29.
      tmp = src.lanewise(LSHR, 58);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (0 * 128) + 16 + i * stride);
      src = src.and(288230376151711743L);
      // A shift of 0 places this value at bit 0 of word 29. From here the shift pattern repeats
      // the one that began at line 18.
      tmp = tmp.or(src.lanewise(LSHL, 0));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (1 * 128) + 16 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 58));
      tmp.intoArray(output, (29 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 6);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (2 * 128) + 16 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 52));
      tmp.intoArray(output, (30 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 12);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (3 * 128) + 16 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 46));
      tmp.intoArray(output, (31 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 18);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (4 * 128) + 16 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 40));
      tmp.intoArray(output, (32 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 24);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (5 * 128) + 16 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 34));
      tmp.intoArray(output, (33 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 30);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (6 * 128) + 16 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 28));
      tmp.intoArray(output, (34 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 36);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (7 * 128) + 16 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 22));
      tmp.intoArray(output, (35 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 42);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (0 * 128) + 80 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      tmp.intoArray(output, (36 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 48);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (1 * 128) + 80 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 10));
      tmp.intoArray(output, (37 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 54);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (2 * 128) + 80 + i * stride);
      src = src.and(288230376151711743L);
      // The same in-word case as line 68, repeated in the second half of the block.
      tmp = tmp.or(src.lanewise(LSHL, 4));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (3 * 128) + 80 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 62));
      tmp.intoArray(output, (38 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 2);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (4 * 128) + 80 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 56));
      tmp.intoArray(output, (39 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 8);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (5 * 128) + 80 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 50));
      tmp.intoArray(output, (40 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 14);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (6 * 128) + 80 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 44));
      tmp.intoArray(output, (41 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 20);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (7 * 128) + 80 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 38));
      tmp.intoArray(output, (42 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 26);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (0 * 128) + 48 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 32));
      tmp.intoArray(output, (43 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 32);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (1 * 128) + 48 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 26));
      tmp.intoArray(output, (44 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 38);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (2 * 128) + 48 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 20));
      tmp.intoArray(output, (45 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 44);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (3 * 128) + 48 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 14));
      tmp.intoArray(output, (46 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 50);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (4 * 128) + 48 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      tmp.intoArray(output, (47 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 56);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (5 * 128) + 48 + i * stride);
      src = src.and(288230376151711743L);
      // The same in-word case as line 121, repeated in the second half of the block.
      tmp = tmp.or(src.lanewise(LSHL, 2));
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (6 * 128) + 48 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 60));
      tmp.intoArray(output, (48 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 4);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (7 * 128) + 48 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 54));
      tmp.intoArray(output, (49 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 10);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (0 * 128) + 112 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 48));
      tmp.intoArray(output, (50 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 16);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (1 * 128) + 112 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 42));
      tmp.intoArray(output, (51 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 22);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (2 * 128) + 112 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 36));
      tmp.intoArray(output, (52 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 28);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (3 * 128) + 112 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 30));
      tmp.intoArray(output, (53 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 34);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (4 * 128) + 112 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      tmp.intoArray(output, (54 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 40);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (5 * 128) + 112 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 18));
      tmp.intoArray(output, (55 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 46);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (6 * 128) + 112 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 12));
      tmp.intoArray(output, (56 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 52);
      src = LongVector.fromArray(SPECIES_PREFERRED, input, (7 * 128) + 112 + i * stride);
      src = src.and(288230376151711743L);
      tmp = tmp.or(src.lanewise(LSHL, 6));
      // Word 57 is the last one. 64 values * 58 bits = 3712 = 58 * 64 bits, so the final value
      // fills this word exactly and leaves no remainder.
      tmp.intoArray(output, (57 * 16) + i * stride);
      tmp = src.lanewise(LSHR, 58);
    }
  }
}
