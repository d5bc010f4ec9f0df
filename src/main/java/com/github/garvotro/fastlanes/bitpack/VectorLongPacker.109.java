package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Unpacks FastLanes-style bit-packed blocks of 1024 longs using the incubating Vector API. The
 * program must be run with the jdk.incubator.vector module added. Each lane works on its own
 * column of words, and no data moves between lanes.
 */
public class VectorLongPacker
{
    // Unpacks 1024 values of 62 bits each from the packed input into output.
    public static void unpack62(long[] input, long[] output)
    {
        // Number of long lanes in the preferred vector shape, for example 4 for 256-bit vectors.
        // Input needs at least 992 longs (1024 * 62 / 64) and output at least 1024. Otherwise
        // fromArray or intoArray throws IndexOutOfBoundsException, possibly after part of output
        // is written. Input and output must be different arrays, because output rows are written
        // before later input rows are read.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // The loop covers 16 lanes in total, stride at a time. This assumes stride divides 16. A
        // species with more than 16 long lanes would make the count 0, and nothing would be
        // unpacked.
        for (int i = 0; i < 1024 / 64 / stride; i++) {
            LongVector src;
            LongVector dst;

            // Input is laid out as rows of 16 longs. Row k of a lane is input[16 * k + lane], so
            // each step below advances the input offset by 16.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, stride * i);
            // The first value sits entirely in bits 0 to 61 of the first word. The unsigned shift
            // (LSHR) never drags in sign bits, so every result is non-negative and below 2^62.
            dst = src.lanewise(VectorOperators.LSHR, 0).and(0x3fffffffffffffffL);
            dst.intoArray(output, 0 + stride * i);
            // The top 2 bits of this word are the low 2 bits of the next value. They are carried
            // in dst until the next word is loaded.
            dst = src.lanewise(VectorOperators.LSHR, 62).and(0x3L);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + stride * i);
            // The next value is the 2 carried bits plus the low 60 bits of this word shifted up by
            // 2. For example, 60 + 2 = 62. In each later step the carried part grows by 2 bits and
            // the fresh part shrinks by 2.
            dst = dst.or(src.and(0xfffffffffffffffL).lanewise(VectorOperators.LSHL, 2));
            // Output rows are not written in sequence. The order 0, 128, 256, ... 896, then 64,
            // 192, ..., then 32, 160, ... is part of the format, so the packer must use the same
            // row order.
            dst.intoArray(output, 128 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 60).and(0xfL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + stride * i);
            dst = dst.or(src.and(0x3ffffffffffffffL).lanewise(VectorOperators.LSHL, 4));
            dst.intoArray(output, 256 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 58).and(0x3fL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + stride * i);
            dst = dst.or(src.and(0xffffffffffffffL).lanewise(VectorOperators.LSHL, 6));
            dst.intoArray(output, 384 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 56).and(0xffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + stride * i);
            dst = dst.or(src.and(0x3fffffffffffffL).lanewise(VectorOperators.LSHL, 8));
            dst.intoArray(output, 512 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 54).and(0x3ffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + stride * i);
            dst = dst.or(src.and(0xfffffffffffffL).lanewise(VectorOperators.LSHL, 10));
            dst.intoArray(output, 640 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 52).and(0xfffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + stride * i);
            dst = dst.or(src.and(0x3ffffffffffffL).lanewise(VectorOperators.LSHL, 12));
            dst.intoArray(output, 768 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 50).and(0x3fffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + stride * i);
            dst = dst.or(src.and(0xffffffffffffL).lanewise(VectorOperators.LSHL, 14));
            dst.intoArray(output, 896 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + stride * i);
            dst = dst.or(src.and(0x3fffffffffffL).lanewise(VectorOperators.LSHL, 16));
            // After row 896 the order wraps back to row 64. The rows are interleaved and do not
            // run in sequence.
            dst.intoArray(output, 64 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 46).and(0x3ffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + stride * i);
            dst = dst.or(src.and(0xfffffffffffL).lanewise(VectorOperators.LSHL, 18));
            dst.intoArray(output, 192 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 44).and(0xfffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + stride * i);
            dst = dst.or(src.and(0x3ffffffffffL).lanewise(VectorOperators.LSHL, 20));
            dst.intoArray(output, 320 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 42).and(0x3fffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + stride * i);
            dst = dst.or(src.and(0xffffffffffL).lanewise(VectorOperators.LSHL, 22));
            dst.intoArray(output, 448 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 40).and(0xffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + stride * i);
            dst = dst.or(src.and(0x3fffffffffL).lanewise(VectorOperators.LSHL, 24));
            dst.intoArray(output, 576 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 38).and(0x3ffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + stride * i);
            dst = dst.or(src.and(0xfffffffffL).lanewise(VectorOperators.LSHL, 26));
            dst.intoArray(output, 704 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 36).and(0xfffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + stride * i);
            dst = dst.or(src.and(0x3ffffffffL).lanewise(VectorOperators.LSHL, 28));
            dst.intoArray(output, 832 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 34).and(0x3fffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + stride * i);
            dst = dst.or(src.and(0xffffffffL).lanewise(VectorOperators.LSHL, 30));
            dst.intoArray(output, 960 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 32).and(0xffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + stride * i);
            // At this point the carry and the fresh bits are 32 and 30, which is still 62 in
            // total. The carried width keeps growing until it fills a whole value.
            dst = dst.or(src.and(0x3fffffffL).lanewise(VectorOperators.LSHL, 32));
            dst.intoArray(output, 32 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 30).and(0x3ffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + stride * i);
            dst = dst.or(src.and(0xfffffffL).lanewise(VectorOperators.LSHL, 34));
            dst.intoArray(output, 160 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 28).and(0xfffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + stride * i);
            dst = dst.or(src.and(0x3ffffffL).lanewise(VectorOperators.LSHL, 36));
            dst.intoArray(output, 288 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 26).and(0x3fffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + stride * i);
            dst = dst.or(src.and(0xffffffL).lanewise(VectorOperators.LSHL, 38));
            dst.intoArray(output, 416 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 24).and(0xffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + stride * i);
            dst = dst.or(src.and(0x3fffffL).lanewise(VectorOperators.LSHL, 40));
            dst.intoArray(output, 544 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 22).and(0x3ffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + stride * i);
            dst = dst.or(src.and(0xfffffL).lanewise(VectorOperators.LSHL, 42));
            dst.intoArray(output, 672 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 20).and(0xfffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + stride * i);
            dst = dst.or(src.and(0x3ffffL).lanewise(VectorOperators.LSHL, 44));
            dst.intoArray(output, 800 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 18).and(0x3fffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + stride * i);
            dst = dst.or(src.and(0xffffL).lanewise(VectorOperators.LSHL, 46));
            dst.intoArray(output, 928 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 16).and(0xffffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + stride * i);
            dst = dst.or(src.and(0x3fffL).lanewise(VectorOperators.LSHL, 48));
            dst.intoArray(output, 96 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 14).and(0x3ffffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + stride * i);
            dst = dst.or(src.and(0xfffL).lanewise(VectorOperators.LSHL, 50));
            dst.intoArray(output, 224 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 12).and(0xfffffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + stride * i);
            dst = dst.or(src.and(0x3ffL).lanewise(VectorOperators.LSHL, 52));
            dst.intoArray(output, 352 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 10).and(0x3fffffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + stride * i);
            dst = dst.or(src.and(0xffL).lanewise(VectorOperators.LSHL, 54));
            dst.intoArray(output, 480 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 8).and(0xffffffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + stride * i);
            dst = dst.or(src.and(0x3fL).lanewise(VectorOperators.LSHL, 56));
            dst.intoArray(output, 608 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 6).and(0x3ffffffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + stride * i);
            dst = dst.or(src.and(0xfL).lanewise(VectorOperators.LSHL, 58));
            dst.intoArray(output, 736 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 4).and(0xfffffffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + stride * i);
            dst = dst.or(src.and(0x3L).lanewise(VectorOperators.LSHL, 60));
            dst.intoArray(output, 864 + stride * i);
            // After 31 words (32 values * 62 bits = 1984 bits = 31 * 64), the leftover of this
            // word is a complete 62-bit value and needs no bits from the next word.
            dst = src.lanewise(VectorOperators.LSHR, 2).and(0x3fffffffffffffffL);

            // Input row 496 (31 * 16) starts the second 31-word cycle, with the same mask and
            // shift sequence as the first.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + stride * i);
            // The mask is zero, so the new word contributes nothing here. The stored value is just
            // the 62-bit leftover from the previous word.
            dst = dst.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 62));
            dst.intoArray(output, 992 + stride * i);
            // As at the start, the first value of the second cycle lies wholly in the low 62 bits.
            // It goes to output row 16, the offset-by-16 counterpart of row 0.
            dst = src.lanewise(VectorOperators.LSHR, 0).and(0x3fffffffffffffffL);
            dst.intoArray(output, 16 + stride * i);
            // From here the carry pattern repeats the first cycle exactly. Each output row is 16
            // higher than its first-cycle counterpart, for example 144 instead of 128.
            dst = src.lanewise(VectorOperators.LSHR, 62).and(0x3L);
            // The load must come after dst has taken its carry from the previous src, because src
            // is reused.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + stride * i);
            dst = dst.or(src.and(0xfffffffffffffffL).lanewise(VectorOperators.LSHL, 2));
            dst.intoArray(output, 144 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 60).and(0xfL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + stride * i);
            dst = dst.or(src.and(0x3ffffffffffffffL).lanewise(VectorOperators.LSHL, 4));
            dst.intoArray(output, 272 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 58).and(0x3fL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + stride * i);
            dst = dst.or(src.and(0xffffffffffffffL).lanewise(VectorOperators.LSHL, 6));
            dst.intoArray(output, 400 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 56).and(0xffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + stride * i);
            dst = dst.or(src.and(0x3fffffffffffffL).lanewise(VectorOperators.LSHL, 8));
            dst.intoArray(output, 528 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 54).and(0x3ffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + stride * i);
            dst = dst.or(src.and(0xfffffffffffffL).lanewise(VectorOperators.LSHL, 10));
            dst.intoArray(output, 656 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 52).and(0xfffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + stride * i);
            dst = dst.or(src.and(0x3ffffffffffffL).lanewise(VectorOperators.LSHL, 12));
            dst.intoArray(output, 784 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 50).and(0x3fffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + stride * i);
            dst = dst.or(src.and(0xffffffffffffL).lanewise(VectorOperators.LSHL, 14));
            dst.intoArray(output, 912 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + stride * i);
            dst = dst.or(src.and(0x3fffffffffffL).lanewise(VectorOperators.LSHL, 16));
            dst.intoArray(output, 80 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 46).and(0x3ffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + stride * i);
            dst = dst.or(src.and(0xfffffffffffL).lanewise(VectorOperators.LSHL, 18));
            dst.intoArray(output, 208 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 44).and(0xfffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + stride * i);
            dst = dst.or(src.and(0x3ffffffffffL).lanewise(VectorOperators.LSHL, 20));
            dst.intoArray(output, 336 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 42).and(0x3fffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + stride * i);
            dst = dst.or(src.and(0xffffffffffL).lanewise(VectorOperators.LSHL, 22));
            dst.intoArray(output, 464 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 40).and(0xffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + stride * i);
            dst = dst.or(src.and(0x3fffffffffL).lanewise(VectorOperators.LSHL, 24));
            dst.intoArray(output, 592 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 38).and(0x3ffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + stride * i);
            dst = dst.or(src.and(0xfffffffffL).lanewise(VectorOperators.LSHL, 26));
            dst.intoArray(output, 720 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 36).and(0xfffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + stride * i);
            dst = dst.or(src.and(0x3ffffffffL).lanewise(VectorOperators.LSHL, 28));
            dst.intoArray(output, 848 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 34).and(0x3fffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + stride * i);
            dst = dst.or(src.and(0xffffffffL).lanewise(VectorOperators.LSHL, 30));
            dst.intoArray(output, 976 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 32).and(0xffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + stride * i);
            dst = dst.or(src.and(0x3fffffffL).lanewise(VectorOperators.LSHL, 32));
            // Second-cycle counterpart of output row 32. Every second-cycle target equals its
            // first-cycle row plus 16.
            dst.intoArray(output, 48 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 30).and(0x3ffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + stride * i);
            dst = dst.or(src.and(0xfffffffL).lanewise(VectorOperators.LSHL, 34));
            dst.intoArray(output, 176 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 28).and(0xfffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + stride * i);
            dst = dst.or(src.and(0x3ffffffL).lanewise(VectorOperators.LSHL, 36));
            dst.intoArray(output, 304 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 26).and(0x3fffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + stride * i);
            dst = dst.or(src.and(0xffffffL).lanewise(VectorOperators.LSHL, 38));
            dst.intoArray(output, 432 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 24).and(0xffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + stride * i);
            dst = dst.or(src.and(0x3fffffL).lanewise(VectorOperators.LSHL, 40));
            dst.intoArray(output, 560 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 22).and(0x3ffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + stride * i);
            dst = dst.or(src.and(0xfffffL).lanewise(VectorOperators.LSHL, 42));
            dst.intoArray(output, 688 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 20).and(0xfffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + stride * i);
            dst = dst.or(src.and(0x3ffffL).lanewise(VectorOperators.LSHL, 44));
            dst.intoArray(output, 816 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 18).and(0x3fffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + stride * i);
            dst = dst.or(src.and(0xffffL).lanewise(VectorOperators.LSHL, 46));
            dst.intoArray(output, 944 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 16).and(0xffffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + stride * i);
            dst = dst.or(src.and(0x3fffL).lanewise(VectorOperators.LSHL, 48));
            dst.intoArray(output, 112 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 14).and(0x3ffffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + stride * i);
            dst = dst.or(src.and(0xfffL).lanewise(VectorOperators.LSHL, 50));
            dst.intoArray(output, 240 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 12).and(0xfffffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + stride * i);
            dst = dst.or(src.and(0x3ffL).lanewise(VectorOperators.LSHL, 52));
            dst.intoArray(output, 368 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 10).and(0x3fffffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + stride * i);
            dst = dst.or(src.and(0xffL).lanewise(VectorOperators.LSHL, 54));
            dst.intoArray(output, 496 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 8).and(0xffffffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + stride * i);
            dst = dst.or(src.and(0x3fL).lanewise(VectorOperators.LSHL, 56));
            dst.intoArray(output, 624 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 6).and(0x3ffffffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + stride * i);
            dst = dst.or(src.and(0xfL).lanewise(VectorOperators.LSHL, 58));
            dst.intoArray(output, 752 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 4).and(0xfffffffffffffffL);

            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + stride * i);
            dst = dst.or(src.and(0x3L).lanewise(VectorOperators.LSHL, 60));
            dst.intoArray(output, 880 + stride * i);
            dst = src.lanewise(VectorOperators.LSHR, 2).and(0x3fffffffffffffffL);
            // The last word's top 62 bits form one whole value, so the final store needs no carry.
            // It writes output row 1008, whose highest index 1023 ends the block. Per lane, 62
            // input words yield 64 values.
            dst.intoArray(output, 1008 + stride * i);
        }
    }
}
