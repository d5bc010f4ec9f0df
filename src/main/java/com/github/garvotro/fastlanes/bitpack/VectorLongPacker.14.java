package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;

import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

/**
 * Bit-packing routines built on the incubating Vector API, so callers need the
 * jdk.incubator.vector module enabled at compile time and at run time.
 */
public class VectorLongPacker {

    // Packs the low 17 bits of each of the 1024 input longs into 272 output longs,
    // one preferred-species vector of lanes at a time.
    public static void pack17(long[] input, long[] output) {
        // Number of long lanes in the preferred species. For example, 256-bit vectors give 32
        // bytes * 8 / 64 = 4 lanes.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

        // Each pass handles stride of the 16 lanes in every output row. With 4 lanes the loop runs
        // 4 times and covers lanes 0-3, 4-7, 8-11 and 12-15. Lanes never exchange bits, so output
        // lane j depends only on inputs whose index is j modulo 16.
        for (int i = 0; i < 16 / stride; i++) {
            // Reads need input.length >= 1024, because the last read ends at 1008 + 15. Writes
            // need output.length >= 272, because the last write ends at 256 + 15. Otherwise
            // fromArray or intoArray throws IndexOutOfBoundsException, possibly after earlier rows
            // of output were already written.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,0 + i * stride);
            // 131071 is 2^17 - 1. The mask keeps negative or oversized inputs from leaking into
            // the neighbouring fields of the same word.
            src = src.and(131071L);
            LongVector tmp = src;
            // Inputs are taken in a fixed interleaved order of bases 128 apart: 0, 128, ..., 896,
            // then 64, 192, ..., 960, then 32, 160, ..., then 96, 16, 80, 48 and 112 series. An
            // unpacker must walk the same sequence to get the values back in place.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,128 + i * stride);
            src = src.and(131071L);
            // Fields never overlap, so OR acts as insertion. This depends on every value being
            // masked first.
            tmp = tmp.or(src.lanewise(LSHL, 17));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,256 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 34));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,384 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 51));
            // Output row r occupies output[16r .. 16r + 15]. 17 rows of 16 give the 272 longs.
            tmp.intoArray(output,0 + i * stride);
            // Only 13 bits of the value at shift 51 fit, since 51 + 17 = 68 exceeds 64 by 4. Its
            // top 4 bits start the next word, which is why the next value goes in at shift 4.
            // Every carry below follows the same rule: shift right by 64 minus the last shift,
            // then place the next value at the carried width. Because src is already masked, the
            // logical shift brings in only zeros.
            tmp = src.lanewise(LSHR, 13);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,512 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 4));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,640 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 21));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,768 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 38));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,896 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 55));
            // The value at shift 55 leaves 55 + 17 - 64 = 8 bits for the next word, so that word
            // continues at shift 8.
            tmp.intoArray(output,16 + i * stride);
            tmp = src.lanewise(LSHR, 9);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,64 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 8));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,192 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 25));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,320 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 42));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,448 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 59));
            tmp.intoArray(output,32 + i * stride);
            tmp = src.lanewise(LSHR, 5);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,576 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 12));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,704 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 29));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,832 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 46));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,960 + i * stride);
            src = src.and(131071L);
            // Shift 63 leaves room for just bit 0 of this value. The next line carries its other
            // 16 bits, and the following value goes in at shift 16.
            tmp = tmp.or(src.lanewise(LSHL, 63));
            tmp.intoArray(output,48 + i * stride);
            tmp = src.lanewise(LSHR, 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,32 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 16));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,160 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 33));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,288 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 50));
            // 50 + 17 = 67, so 3 bits overflow. They are carried by shifting right by 14, and the
            // next value starts at shift 3.
            tmp.intoArray(output,64 + i * stride);
            tmp = src.lanewise(LSHR, 14);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,416 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 3));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,544 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 20));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,672 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 37));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,800 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 54));
            tmp.intoArray(output,80 + i * stride);
            tmp = src.lanewise(LSHR, 10);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,928 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 7));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,96 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 24));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,224 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 41));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,352 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 58));
            tmp.intoArray(output,96 + i * stride);
            tmp = src.lanewise(LSHR, 6);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,480 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 11));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,608 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 28));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,736 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 45));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,864 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 62));
            tmp.intoArray(output,112 + i * stride);
            tmp = src.lanewise(LSHR, 2);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,992 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 15));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,16 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 32));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,144 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 49));
            tmp.intoArray(output,128 + i * stride);
            tmp = src.lanewise(LSHR, 15);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,272 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 2));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,400 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 19));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,528 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 36));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,656 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 53));
            tmp.intoArray(output,144 + i * stride);
            tmp = src.lanewise(LSHR, 11);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,784 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 6));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,912 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 23));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,80 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 40));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,208 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 57));
            tmp.intoArray(output,160 + i * stride);
            tmp = src.lanewise(LSHR, 7);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,336 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 10));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,464 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 27));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,592 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 44));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,720 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 61));
            tmp.intoArray(output,176 + i * stride);
            tmp = src.lanewise(LSHR, 3);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,848 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 14));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,976 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 31));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,48 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 48));
            tmp.intoArray(output,192 + i * stride);
            tmp = src.lanewise(LSHR, 16);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,176 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 1));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,304 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 18));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,432 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 35));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,560 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 52));
            tmp.intoArray(output,208 + i * stride);
            tmp = src.lanewise(LSHR, 12);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,688 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 5));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,816 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 22));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,944 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 39));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,112 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 56));
            tmp.intoArray(output,224 + i * stride);
            tmp = src.lanewise(LSHR, 8);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,240 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 9));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,368 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 26));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,496 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 43));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,624 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 60));
            tmp.intoArray(output,240 + i * stride);
            tmp = src.lanewise(LSHR, 4);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,752 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 13));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,880 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 30));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input,1008 + i * stride);
            src = src.and(131071L);
            tmp = tmp.or(src.lanewise(LSHL, 47));
            // 47 + 17 = 64, so the last value ends exactly at the top of row 16 and no bits are
            // left over.
            tmp.intoArray(output,256 + i * stride);
            tmp = src.lanewise(LSHR, 17);
        }
    }
}
