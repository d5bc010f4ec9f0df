package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.LongVector.SPECIES_PREFERRED;
import static jdk.incubator.vector.LongVector.fromArray;
import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.LongVector;

/**
 * Bit-unpacking kernels built on the incubating Vector API. Each vector lane works on one of 16
 * interleaved 64-bit lanes on its own, so no cross-lane shuffles are needed.
 */
public class VectorLongPacker {

  // Unpacks 1024 values of 38 bits each from the packed input into the output array of longs.
  public static void unpack38(long[] input, long[] output) {
    // Number of longs per preferred vector; for example, 256-bit vectors give 256 * 8 / 64... i.e.
    // 32 bytes * 8 / 64 = 4 lanes.
    var stride = SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;

    // 1024 values spread over 64-bit words gives 16 interleaved lanes, and each pass covers stride
    // of them, so a 4-lane vector runs 16 / 4 = 4 passes. All 16 lanes are covered only when
    // stride divides 16; with more than 16 long lanes the body never runs.
    for (var i = 0; i < 1024 / 64 / stride; i++) {
      LongVector src;
      LongVector tmp;

      // Packed word w of lane j sits at input[w * 16 + j]. The 38 words per lane fill
      // input[0..607], so input needs at least 608 longs and output 1024, or the vector loads and
      // stores throw IndexOutOfBoundsException.
      src = fromArray(SPECIES_PREFERRED, input, i * stride);

      tmp = src.lanewise(LSHR, 0).and(274877906943L);
      tmp.intoArray(output, 0 + i * stride);

      // Value 1 straddles two words: its low 26 bits are bits 38..63 of word 0 and its high 12
      // bits are bits 0..11 of word 1 (26 + 12 = 38). This part must be taken before src is
      // reloaded, since the next load overwrites src.
      tmp = src.lanewise(LSHR, 38).and(67108863L);
      src = fromArray(SPECIES_PREFERRED, input, 16 + i * stride);

      // Masking before the shift keeps exactly 12 bits, so they land at bits 26..37 and nothing
      // spills above the 38-bit value.
      tmp = tmp.or(src.and(4095L).lanewise(LSHL, 26));
      // Outputs are not written in sequence. The k-th value of a lane goes to a 16-wide row chosen
      // by a fixed transposed order: rows 0, 8, ..., 56, then 4, 12, ..., 60, then 2, 10, ...,
      // then 6, 14, ..., and later the same rows plus one. Its index is row * 16 + lane, so
      // packing must use the same order.
      tmp.intoArray(output, 128 + i * stride);

      tmp = src.lanewise(LSHR, 12).and(274877906943L);
      tmp.intoArray(output, 256 + i * stride);

      tmp = src.lanewise(LSHR, 50).and(16383L);
      src = fromArray(SPECIES_PREFERRED, input, 32 + i * stride);

      tmp = tmp.or(src.and(16777215L).lanewise(LSHL, 14));
      tmp.intoArray(output, 384 + i * stride);

      tmp = src.lanewise(LSHR, 24).and(274877906943L);
      tmp.intoArray(output, 512 + i * stride);

      tmp = src.lanewise(LSHR, 62).and(3L);
      src = fromArray(SPECIES_PREFERRED, input, 48 + i * stride);

      tmp = tmp.or(src.and(68719476735L).lanewise(LSHL, 2));
      tmp.intoArray(output, 640 + i * stride);

      tmp = src.lanewise(LSHR, 36).and(268435455L);
      src = fromArray(SPECIES_PREFERRED, input, 64 + i * stride);

      tmp = tmp.or(src.and(1023L).lanewise(LSHL, 28));
      tmp.intoArray(output, 768 + i * stride);

      tmp = src.lanewise(LSHR, 10).and(274877906943L);
      tmp.intoArray(output, 896 + i * stride);

      tmp = src.lanewise(LSHR, 48).and(65535L);
      src = fromArray(SPECIES_PREFERRED, input, 80 + i * stride);

      tmp = tmp.or(src.and(4194303L).lanewise(LSHL, 16));
      tmp.intoArray(output, 64 + i * stride);

      tmp = src.lanewise(LSHR, 22).and(274877906943L);
      tmp.intoArray(output, 192 + i * stride);

      tmp = src.lanewise(LSHR, 60).and(15L);
      src = fromArray(SPECIES_PREFERRED, input, 96 + i * stride);

      tmp = tmp.or(src.and(17179869183L).lanewise(LSHL, 4));
      tmp.intoArray(output, 320 + i * stride);

      tmp = src.lanewise(LSHR, 34).and(1073741823L);
      src = fromArray(SPECIES_PREFERRED, input, 112 + i * stride);

      tmp = tmp.or(src.and(255L).lanewise(LSHL, 30));
      tmp.intoArray(output, 448 + i * stride);

      tmp = src.lanewise(LSHR, 8).and(274877906943L);
      tmp.intoArray(output, 576 + i * stride);

      tmp = src.lanewise(LSHR, 46).and(262143L);
      src = fromArray(SPECIES_PREFERRED, input, 128 + i * stride);

      tmp = tmp.or(src.and(1048575L).lanewise(LSHL, 18));
      tmp.intoArray(output, 704 + i * stride);

      tmp = src.lanewise(LSHR, 20).and(274877906943L);
      tmp.intoArray(output, 832 + i * stride);

      tmp = src.lanewise(LSHR, 58).and(63L);
      src = fromArray(SPECIES_PREFERRED, input, 144 + i * stride);

      tmp = tmp.or(src.and(4294967295L).lanewise(LSHL, 6));
      tmp.intoArray(output, 960 + i * stride);

      // This value splits evenly: 32 bits from the top of one word and 32 bits from the bottom of
      // the next.
      tmp = src.lanewise(LSHR, 32).and(4294967295L);
      src = fromArray(SPECIES_PREFERRED, input, 160 + i * stride);

      tmp = tmp.or(src.and(63L).lanewise(LSHL, 32));
      tmp.intoArray(output, 32 + i * stride);

      tmp = src.lanewise(LSHR, 6).and(274877906943L);
      tmp.intoArray(output, 160 + i * stride);

      tmp = src.lanewise(LSHR, 44).and(1048575L);
      src = fromArray(SPECIES_PREFERRED, input, 176 + i * stride);

      tmp = tmp.or(src.and(262143L).lanewise(LSHL, 20));
      tmp.intoArray(output, 288 + i * stride);

      tmp = src.lanewise(LSHR, 18).and(274877906943L);
      tmp.intoArray(output, 416 + i * stride);

      tmp = src.lanewise(LSHR, 56).and(255L);
      src = fromArray(SPECIES_PREFERRED, input, 192 + i * stride);

      tmp = tmp.or(src.and(1073741823L).lanewise(LSHL, 8));
      tmp.intoArray(output, 544 + i * stride);

      tmp = src.lanewise(LSHR, 30).and(17179869183L);
      src = fromArray(SPECIES_PREFERRED, input, 208 + i * stride);

      tmp = tmp.or(src.and(15L).lanewise(LSHL, 34));
      tmp.intoArray(output, 672 + i * stride);

      tmp = src.lanewise(LSHR, 4).and(274877906943L);
      tmp.intoArray(output, 800 + i * stride);

      tmp = src.lanewise(LSHR, 42).and(4194303L);
      src = fromArray(SPECIES_PREFERRED, input, 224 + i * stride);

      tmp = tmp.or(src.and(65535L).lanewise(LSHL, 22));
      tmp.intoArray(output, 928 + i * stride);

      tmp = src.lanewise(LSHR, 16).and(274877906943L);
      tmp.intoArray(output, 96 + i * stride);

      tmp = src.lanewise(LSHR, 54).and(1023L);
      src = fromArray(SPECIES_PREFERRED, input, 240 + i * stride);

      tmp = tmp.or(src.and(268435455L).lanewise(LSHL, 10));
      tmp.intoArray(output, 224 + i * stride);

      tmp = src.lanewise(LSHR, 28).and(68719476735L);
      src = fromArray(SPECIES_PREFERRED, input, 256 + i * stride);

      tmp = tmp.or(src.and(3L).lanewise(LSHL, 36));
      tmp.intoArray(output, 352 + i * stride);

      tmp = src.lanewise(LSHR, 2).and(274877906943L);
      tmp.intoArray(output, 480 + i * stride);

      tmp = src.lanewise(LSHR, 40).and(16777215L);
      src = fromArray(SPECIES_PREFERRED, input, 272 + i * stride);

      tmp = tmp.or(src.and(16383L).lanewise(LSHL, 24));
      tmp.intoArray(output, 608 + i * stride);

      tmp = src.lanewise(LSHR, 14).and(274877906943L);
      tmp.intoArray(output, 736 + i * stride);

      tmp = src.lanewise(LSHR, 52).and(4095L);
      src = fromArray(SPECIES_PREFERRED, input, 288 + i * stride);

      tmp = tmp.or(src.and(67108863L).lanewise(LSHL, 12));
      tmp.intoArray(output, 864 + i * stride);

      tmp = src.lanewise(LSHR, 26).and(274877906943L);
      src = fromArray(SPECIES_PREFERRED, input, 304 + i * stride);

      // Thirty-two values take 32 * 38 = 1216 bits, exactly 19 words, so value 31 ends at bit 63
      // and the next word adds nothing. The zero mask keeps this OR a no-op.
      tmp = tmp.or(src.and(0L).lanewise(LSHL, 38));
      tmp.intoArray(output, 992 + i * stride);

      // From word 19 (input offset 304) the same shift pattern repeats for values 32..63. Each
      // result is written one row (16 outputs) after its counterpart from the first half, e.g. 0
      // becomes 16 and 128 becomes 144.
      tmp = src.lanewise(LSHR, 0).and(274877906943L);
      tmp.intoArray(output, 16 + i * stride);

      tmp = src.lanewise(LSHR, 38).and(67108863L);
      src = fromArray(SPECIES_PREFERRED, input, 320 + i * stride);

      tmp = tmp.or(src.and(4095L).lanewise(LSHL, 26));
      tmp.intoArray(output, 144 + i * stride);

      tmp = src.lanewise(LSHR, 12).and(274877906943L);
      tmp.intoArray(output, 272 + i * stride);

      tmp = src.lanewise(LSHR, 50).and(16383L);
      src = fromArray(SPECIES_PREFERRED, input, 336 + i * stride);

      tmp = tmp.or(src.and(16777215L).lanewise(LSHL, 14));
      tmp.intoArray(output, 400 + i * stride);

      tmp = src.lanewise(LSHR, 24).and(274877906943L);
      tmp.intoArray(output, 528 + i * stride);

      tmp = src.lanewise(LSHR, 62).and(3L);
      src = fromArray(SPECIES_PREFERRED, input, 352 + i * stride);

      tmp = tmp.or(src.and(68719476735L).lanewise(LSHL, 2));
      tmp.intoArray(output, 656 + i * stride);

      tmp = src.lanewise(LSHR, 36).and(268435455L);
      src = fromArray(SPECIES_PREFERRED, input, 368 + i * stride);

      tmp = tmp.or(src.and(1023L).lanewise(LSHL, 28));
      tmp.intoArray(output, 784 + i * stride);

      tmp = src.lanewise(LSHR, 10).and(274877906943L);
      tmp.intoArray(output, 912 + i * stride);

      tmp = src.lanewise(LSHR, 48).and(65535L);
      src = fromArray(SPECIES_PREFERRED, input, 384 + i * stride);

      tmp = tmp.or(src.and(4194303L).lanewise(LSHL, 16));
      tmp.intoArray(output, 80 + i * stride);

      tmp = src.lanewise(LSHR, 22).and(274877906943L);
      tmp.intoArray(output, 208 + i * stride);

      tmp = src.lanewise(LSHR, 60).and(15L);
      src = fromArray(SPECIES_PREFERRED, input, 400 + i * stride);

      tmp = tmp.or(src.and(17179869183L).lanewise(LSHL, 4));
      tmp.intoArray(output, 336 + i * stride);

      tmp = src.lanewise(LSHR, 34).and(1073741823L);
      src = fromArray(SPECIES_PREFERRED, input, 416 + i * stride);

      tmp = tmp.or(src.and(255L).lanewise(LSHL, 30));
      tmp.intoArray(output, 464 + i * stride);

      tmp = src.lanewise(LSHR, 8).and(274877906943L);
      tmp.intoArray(output, 592 + i * stride);

      tmp = src.lanewise(LSHR, 46).and(262143L);
      src = fromArray(SPECIES_PREFERRED, input, 432 + i * stride);

      tmp = tmp.or(src.and(1048575L).lanewise(LSHL, 18));
      tmp.intoArray(output, 720 + i * stride);

      tmp = src.lanewise(LSHR, 20).and(274877906943L);
      tmp.intoArray(output, 848 + i * stride);

      tmp = src.lanewise(LSHR, 58).and(63L);
      src = fromArray(SPECIES_PREFERRED, input, 448 + i * stride);

      tmp = tmp.or(src.and(4294967295L).lanewise(LSHL, 6));
      tmp.intoArray(output, 976 + i * stride);

      tmp = src.lanewise(LSHR, 32).and(4294967295L);
      src = fromArray(SPECIES_PREFERRED, input, 464 + i * stride);

      tmp = tmp.or(src.and(63L).lanewise(LSHL, 32));
      tmp.intoArray(output, 48 + i * stride);

      tmp = src.lanewise(LSHR, 6).and(274877906943L);
      tmp.intoArray(output, 176 + i * stride);

      tmp = src.lanewise(LSHR, 44).and(1048575L);
      src = fromArray(SPECIES_PREFERRED, input, 480 + i * stride);

      tmp = tmp.or(src.and(262143L).lanewise(LSHL, 20));
      tmp.intoArray(output, 304 + i * stride);

      tmp = src.lanewise(LSHR, 18).and(274877906943L);
      tmp.intoArray(output, 432 + i * stride);

      tmp = src.lanewise(LSHR, 56).and(255L);
      src = fromArray(SPECIES_PREFERRED, input, 496 + i * stride);

      tmp = tmp.or(src.and(1073741823L).lanewise(LSHL, 8));
      tmp.intoArray(output, 560 + i * stride);

      tmp = src.lanewise(LSHR, 30).and(17179869183L);
      src = fromArray(SPECIES_PREFERRED, input, 512 + i * stride);

      tmp = tmp.or(src.and(15L).lanewise(LSHL, 34));
      tmp.intoArray(output, 688 + i * stride);

      tmp = src.lanewise(LSHR, 4).and(274877906943L);
      tmp.intoArray(output, 816 + i * stride);

      tmp = src.lanewise(LSHR, 42).and(4194303L);
      src = fromArray(SPECIES_PREFERRED, input, 528 + i * stride);

      tmp = tmp.or(src.and(65535L).lanewise(LSHL, 22));
      tmp.intoArray(output, 944 + i * stride);

      tmp = src.lanewise(LSHR, 16).and(274877906943L);
      tmp.intoArray(output, 112 + i * stride);

      tmp = src.lanewise(LSHR, 54).and(1023L);
      src = fromArray(SPECIES_PREFERRED, input, 544 + i * stride);

      tmp = tmp.or(src.and(268435455L).lanewise(LSHL, 10));
      tmp.intoArray(output, 240 + i * stride);

      tmp = src.lanewise(LSHR, 28).and(68719476735L);
      src = fromArray(SPECIES_PREFERRED, input, 560 + i * stride);

      tmp = tmp.or(src.and(3L).lanewise(LSHL, 36));
      tmp.intoArray(output, 368 + i * stride);

      tmp = src.lanewise(LSHR, 2).and(274877906943L);
      tmp.intoArray(output, 496 + i * stride);

      tmp = src.lanewise(LSHR, 40).and(16777215L);
      src = fromArray(SPECIES_PREFERRED, input, 576 + i * stride);

      tmp = tmp.or(src.and(16383L).lanewise(LSHL, 24));
      tmp.intoArray(output, 624 + i * stride);

      tmp = src.lanewise(LSHR, 14).and(274877906943L);
      tmp.intoArray(output, 752 + i * stride);

      tmp = src.lanewise(LSHR, 52).and(4095L);
      src = fromArray(SPECIES_PREFERRED, input, 592 + i * stride);

      tmp = tmp.or(src.and(67108863L).lanewise(LSHL, 12));
      tmp.intoArray(output, 880 + i * stride);

      tmp = src.lanewise(LSHR, 26).and(274877906943L);
      // The last value fills bits 26..63 of word 37 with nothing after it, so no further word is
      // read.
      tmp.intoArray(output, 1008 + i * stride);
    }
  }

}
