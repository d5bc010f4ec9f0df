package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

public class VectorLongPacker {  
  
  // Unpacks 1024 values of 36 bits each from 576 packed longs; the values are spread over 16 lanes,
  // so each loop step handles one vector's worth of lanes.
  public static void unpack36(long[] from, long[] to) {
    var species = LongVector.SPECIES_PREFERRED;
    // Number of 64-bit lanes in the preferred vector. For example, 256-bit vectors give 4, so the
    // loop runs 16 / 4 = 4 times. All 16 lanes are covered only when this count divides 16.
    var stride = species.vectorByteSize() * Byte.SIZE / 64;

    // Step i handles lanes i*stride up to (i+1)*stride - 1 at once. Each lane is independent, so
    // the lanes in one step never read or write another step's slots.
    for (int i = 0; i < 16 / stride; ++i) {
      // Word k of lane l is at from[16*k + l], so each lane owns 36 words (36 * 64 = 64 * 36
      // bits). The last word read is 560 + 15 = 575, so `from` needs at least 576 entries and `to`
      // at least 1024. A shorter array makes the vector load or store throw
      // IndexOutOfBoundsException.
      var src = LongVector.fromArray(species, from, i * stride);
      // 68719476735 is 2^36 - 1, which keeps one whole value. LSHR is a logical shift, so every
      // output is in [0, 2^36) whatever the sign bit of the packed word.
      var tmp = src.lanewise(VectorOperators.LSHR, 0L).and(68719476735L);
      // Value j of a lane goes to to[128*(j % 8) + 16*r + lane], where r runs 0,4,2,6,1,5,3,7 for
      // j/8 = 0..7. The sequence of output offsets below follows that rule and must not be
      // reordered independently of the bit offsets.
      tmp.intoArray(to, 0 + i * stride);
      // Value 1 straddles words 0 and 1. Its low 28 bits (mask 2^28 - 1) are taken here, before
      // src is overwritten with the next word. Swapping these two lines would lose them.
      tmp = src.lanewise(VectorOperators.LSHR, 36L).and(268435455L);
      src = LongVector.fromArray(species, from, 16 + i * stride);
      // The high 8 bits come from the bottom of word 1 and are shifted up past the 28 already
      // held: 28 + 8 = 36. Each straddling value below uses the same split, with the two widths
      // always summing to 36.
      tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 28L));
      tmp.intoArray(to, 128 + i * stride);
      // After a straddle, the next value starts at bit 8 of this word, because 8 bits were used
      // for the previous value's top part.
      tmp = src.lanewise(VectorOperators.LSHR, 8L).and(68719476735L);
      tmp.intoArray(to, 256 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 44L).and(1048575L);
      src = LongVector.fromArray(species, from, 32 + i * stride);
      tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 20L));
      tmp.intoArray(to, 384 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16L).and(68719476735L);
      tmp.intoArray(to, 512 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 52L).and(4095L);
      src = LongVector.fromArray(species, from, 48 + i * stride);
      tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 12L));
      tmp.intoArray(to, 640 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24L).and(68719476735L);
      tmp.intoArray(to, 768 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 60L).and(15L);
      src = LongVector.fromArray(species, from, 64 + i * stride);
      tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 4L));
      tmp.intoArray(to, 896 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
      src = LongVector.fromArray(species, from, 80 + i * stride);
      tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 32L));
      // Nine words hold exactly sixteen values (9 * 64 = 16 * 36), so the bit pattern repeats
      // every nine words. Here it is part way through. Value 8 takes 32 bits from word 4 and 4
      // from word 5.
      tmp.intoArray(to, 64 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4L).and(68719476735L);
      tmp.intoArray(to, 192 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
      src = LongVector.fromArray(species, from, 96 + i * stride);
      tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 24L));
      tmp.intoArray(to, 320 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12L).and(68719476735L);
      tmp.intoArray(to, 448 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
      src = LongVector.fromArray(species, from, 112 + i * stride);
      tmp = tmp.or(src.and(1048575L).lanewise(VectorOperators.LSHL, 16L));
      tmp.intoArray(to, 576 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20L).and(68719476735L);
      tmp.intoArray(to, 704 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
      src = LongVector.fromArray(species, from, 128 + i * stride);
      tmp = tmp.or(src.and(268435455L).lanewise(VectorOperators.LSHL, 8L));
      tmp.intoArray(to, 832 + i * stride);
      // Value 15 sits wholly in bits 28..63 of word 8 and ends exactly on a word boundary.
      tmp = src.lanewise(VectorOperators.LSHR, 28L).and(68719476735L);
      src = LongVector.fromArray(species, from, 144 + i * stride);
      // The 0 mask adds nothing, so the OR leaves value 15 unchanged. The load is still required,
      // because the next value starts at bit 0 of the word loaded here.
      tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 36L));
      tmp.intoArray(to, 960 + i * stride);
      // Start of the second nine-word block (words 9..17). Masks and shifts repeat from the top,
      // while the output rows move to the next r in the order 0,4,2,6,...
      tmp = src.lanewise(VectorOperators.LSHR, 0L).and(68719476735L);
      tmp.intoArray(to, 32 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 36L).and(268435455L);
      src = LongVector.fromArray(species, from, 160 + i * stride);
      tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 28L));
      tmp.intoArray(to, 160 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8L).and(68719476735L);
      tmp.intoArray(to, 288 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 44L).and(1048575L);
      src = LongVector.fromArray(species, from, 176 + i * stride);
      tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 20L));
      tmp.intoArray(to, 416 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16L).and(68719476735L);
      tmp.intoArray(to, 544 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 52L).and(4095L);
      src = LongVector.fromArray(species, from, 192 + i * stride);
      tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 12L));
      tmp.intoArray(to, 672 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24L).and(68719476735L);
      tmp.intoArray(to, 800 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 60L).and(15L);
      src = LongVector.fromArray(species, from, 208 + i * stride);
      tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 4L));
      tmp.intoArray(to, 928 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
      src = LongVector.fromArray(species, from, 224 + i * stride);
      tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(to, 96 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4L).and(68719476735L);
      tmp.intoArray(to, 224 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
      src = LongVector.fromArray(species, from, 240 + i * stride);
      tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 24L));
      tmp.intoArray(to, 352 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12L).and(68719476735L);
      tmp.intoArray(to, 480 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
      src = LongVector.fromArray(species, from, 256 + i * stride);
      tmp = tmp.or(src.and(1048575L).lanewise(VectorOperators.LSHL, 16L));
      tmp.intoArray(to, 608 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20L).and(68719476735L);
      tmp.intoArray(to, 736 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
      src = LongVector.fromArray(species, from, 272 + i * stride);
      tmp = tmp.or(src.and(268435455L).lanewise(VectorOperators.LSHL, 8L));
      tmp.intoArray(to, 864 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28L).and(68719476735L);
      src = LongVector.fromArray(species, from, 288 + i * stride);
      tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 36L));
      tmp.intoArray(to, 992 + i * stride);
      // Third nine-word block (words 18..26). Its values land in rows with r = 1 and r = 5.
      tmp = src.lanewise(VectorOperators.LSHR, 0L).and(68719476735L);
      tmp.intoArray(to, 16 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 36L).and(268435455L);
      src = LongVector.fromArray(species, from, 304 + i * stride);
      tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 28L));
      tmp.intoArray(to, 144 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8L).and(68719476735L);
      tmp.intoArray(to, 272 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 44L).and(1048575L);
      src = LongVector.fromArray(species, from, 320 + i * stride);
      tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 20L));
      tmp.intoArray(to, 400 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16L).and(68719476735L);
      tmp.intoArray(to, 528 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 52L).and(4095L);
      src = LongVector.fromArray(species, from, 336 + i * stride);
      tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 12L));
      tmp.intoArray(to, 656 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24L).and(68719476735L);
      tmp.intoArray(to, 784 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 60L).and(15L);
      src = LongVector.fromArray(species, from, 352 + i * stride);
      tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 4L));
      tmp.intoArray(to, 912 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
      src = LongVector.fromArray(species, from, 368 + i * stride);
      tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(to, 80 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4L).and(68719476735L);
      tmp.intoArray(to, 208 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
      src = LongVector.fromArray(species, from, 384 + i * stride);
      tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 24L));
      tmp.intoArray(to, 336 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12L).and(68719476735L);
      tmp.intoArray(to, 464 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
      src = LongVector.fromArray(species, from, 400 + i * stride);
      tmp = tmp.or(src.and(1048575L).lanewise(VectorOperators.LSHL, 16L));
      tmp.intoArray(to, 592 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20L).and(68719476735L);
      tmp.intoArray(to, 720 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
      src = LongVector.fromArray(species, from, 416 + i * stride);
      tmp = tmp.or(src.and(268435455L).lanewise(VectorOperators.LSHL, 8L));
      tmp.intoArray(to, 848 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 28L).and(68719476735L);
      src = LongVector.fromArray(species, from, 432 + i * stride);
      tmp = tmp.or(src.and(0L).lanewise(VectorOperators.LSHL, 36L));
      tmp.intoArray(to, 976 + i * stride);
      // Fourth and last block (words 27..35). It ends with value 63 at offset 1008 + lane.
      tmp = src.lanewise(VectorOperators.LSHR, 0L).and(68719476735L);
      tmp.intoArray(to, 48 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 36L).and(268435455L);
      src = LongVector.fromArray(species, from, 448 + i * stride);
      tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 28L));
      tmp.intoArray(to, 176 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 8L).and(68719476735L);
      tmp.intoArray(to, 304 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 44L).and(1048575L);
      src = LongVector.fromArray(species, from, 464 + i * stride);
      tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 20L));
      tmp.intoArray(to, 432 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 16L).and(68719476735L);
      tmp.intoArray(to, 560 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 52L).and(4095L);
      src = LongVector.fromArray(species, from, 480 + i * stride);
      tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 12L));
      tmp.intoArray(to, 688 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 24L).and(68719476735L);
      tmp.intoArray(to, 816 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 60L).and(15L);
      src = LongVector.fromArray(species, from, 496 + i * stride);
      tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 4L));
      tmp.intoArray(to, 944 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 32L).and(4294967295L);
      src = LongVector.fromArray(species, from, 512 + i * stride);
      tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 32L));
      tmp.intoArray(to, 112 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 4L).and(68719476735L);
      tmp.intoArray(to, 240 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 40L).and(16777215L);
      src = LongVector.fromArray(species, from, 528 + i * stride);
      tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 24L));
      tmp.intoArray(to, 368 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 12L).and(68719476735L);
      tmp.intoArray(to, 496 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 48L).and(65535L);
      src = LongVector.fromArray(species, from, 544 + i * stride);
      tmp = tmp.or(src.and(1048575L).lanewise(VectorOperators.LSHL, 16L));
      tmp.intoArray(to, 624 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 20L).and(68719476735L);
      tmp.intoArray(to, 752 + i * stride);
      tmp = src.lanewise(VectorOperators.LSHR, 56L).and(255L);
      src = LongVector.fromArray(species, from, 560 + i * stride);
      tmp = tmp.or(src.and(268435455L).lanewise(VectorOperators.LSHL, 8L));
      tmp.intoArray(to, 880 + i * stride);
      // Value 63 ends at bit 63 of word 35, so no further word is read and nothing is ORed in.
      tmp = src.lanewise(VectorOperators.LSHR, 28L).and(68719476735L);
      tmp.intoArray(to, 1008 + i * stride);
    }
  }
}
