package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Unpacks bit-packed longs that are stored as 16 independent 64-bit lanes. The long at array index
 * 16*r + l is row r of lane l, so one vector load reads the same row from several adjacent lanes.
 * Each lane is decoded without reference to any other lane.
 */
public class VectorLongPacker {

    // Unpacks 64-bit values packed at a width of 27 bits, using vector operations.
    public static void unpack27(long[] input, long[] output) {
        // Input must hold at least 432 longs (27 rows x 16 lanes) and output at least 1024 (64
        // values x 16 lanes). Shorter arrays make fromArray or intoArray throw
        // IndexOutOfBoundsException, which can happen after part of output has been written. Every
        // result is in 0..134217727 (2^27 - 1). stride is the lane count; with 256-bit vectors it
        // is 4.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Each pass decodes stride adjacent lanes, so 16/stride passes cover all 16: 4 passes at 4
        // lanes, 2 at 8. If a preferred vector held more than 16 longs, this would be zero passes
        // and output would stay untouched.
        for (int i = 0; i < 16 / stride; i++) {
            // Within a lane, value j occupies bits 27*j .. 27*j+26 of the lane's 27-row bit
            // stream. 64 values x 27 bits = 1728 bits, exactly 27 rows, with no spare bits.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
            // LSHR is a logical shift, so a set sign bit is not copied downward. The 27-bit mask
            // then drops the bits of the following values.
            LongVector tmp = (src
                    .lanewise(VectorOperators.LSHR, 0)
                    .and(134217727L));
            // Value j = 8*g + m of a lane goes to row 128*m + 16*b of output, where b is g with
            // its 3 bits reversed (0,4,2,6,1,5,3,7). Each stored row spans 16 longs, one per lane.
            // The first eight values therefore go to rows 0, 128, ..., 896.
            tmp.intoArray(output, 0 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 27)
                    .and(134217727L));
            tmp.intoArray(output, 128 + i*stride);
            // Value 2 starts at bit 54, so only 10 of its bits (54..63) are in row 0. The other 17
            // bits come from the low end of row 1.
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 54)
                    .and(1023L));
            // The carried bits must be pulled out of the old row before src is replaced. Reloading
            // first would lose them.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i*stride);
            // The low 17 bits of the new row (131071 = 2^17 - 1) are shifted left by 10 so they
            // sit above the 10 carried bits: 10 + 17 = 27.
            tmp = tmp.or((src
                    .and(131071L)
                    .lanewise(VectorOperators.LSHL, 10)));
            tmp.intoArray(output, 256 + i*stride);
            // Value 3 starts at bit 81 of the stream, which is 64 + 17, i.e. bit 17 of row 1.
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 17)
                    .and(134217727L));
            tmp.intoArray(output, 384 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 44)
                    .and(1048575L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i*stride);
            tmp = tmp.or((src
                    .and(127L)
                    .lanewise(VectorOperators.LSHL, 20)));
            tmp.intoArray(output, 512 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 7)
                    .and(134217727L));
            tmp.intoArray(output, 640 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 34)
                    .and(134217727L));
            tmp.intoArray(output, 768 + i*stride);
            // Only bits 61..63 of row 2 belong to value 7. The remaining 24 bits come from row 3,
            // which is why the mask there is 2^24 - 1 and the shift is 3.
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 61)
                    .and(7L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i*stride);
            tmp = tmp.or((src
                    .and(16777215L)
                    .lanewise(VectorOperators.LSHL, 3)));
            tmp.intoArray(output, 896 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 24)
                    .and(134217727L));
            // Value 8 opens the second group of eight (g = 1). The reversed group index 4 gives
            // 16*4 = 64, not 1024.
            tmp.intoArray(output, 64 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 51)
                    .and(8191L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i*stride);
            tmp = tmp.or((src
                    .and(16383L)
                    .lanewise(VectorOperators.LSHL, 13)));
            tmp.intoArray(output, 192 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 14)
                    .and(134217727L));
            tmp.intoArray(output, 320 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 41)
                    .and(8388607L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i*stride);
            tmp = tmp.or((src
                    .and(15L)
                    .lanewise(VectorOperators.LSHL, 23)));
            tmp.intoArray(output, 448 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 4)
                    .and(134217727L));
            tmp.intoArray(output, 576 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 31)
                    .and(134217727L));
            tmp.intoArray(output, 704 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 58)
                    .and(63L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i*stride);
            tmp = tmp.or((src
                    .and(2097151L)
                    .lanewise(VectorOperators.LSHL, 6)));
            tmp.intoArray(output, 832 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 21)
                    .and(134217727L));
            tmp.intoArray(output, 960 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 48)
                    .and(65535L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i*stride);
            tmp = tmp.or((src
                    .and(2047L)
                    .lanewise(VectorOperators.LSHL, 16)));
            tmp.intoArray(output, 32 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 11)
                    .and(134217727L));
            tmp.intoArray(output, 160 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 38)
                    .and(67108863L));
            // Row 7 supplies 26 bits (38..63) and row 8 supplies only its lowest bit. That bit is
            // shifted to position 26.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i*stride);
            tmp = tmp.or((src
                    .and(1L)
                    .lanewise(VectorOperators.LSHL, 26)));
            tmp.intoArray(output, 288 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 1)
                    .and(134217727L));
            tmp.intoArray(output, 416 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 28)
                    .and(134217727L));
            tmp.intoArray(output, 544 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 55)
                    .and(511L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i*stride);
            tmp = tmp.or((src
                    .and(262143L)
                    .lanewise(VectorOperators.LSHL, 9)));
            tmp.intoArray(output, 672 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 18)
                    .and(134217727L));
            tmp.intoArray(output, 800 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 45)
                    .and(524287L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i*stride);
            tmp = tmp.or((src
                    .and(255L)
                    .lanewise(VectorOperators.LSHL, 19)));
            tmp.intoArray(output, 928 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 8)
                    .and(134217727L));
            tmp.intoArray(output, 96 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 35)
                    .and(134217727L));
            tmp.intoArray(output, 224 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 62)
                    .and(3L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i*stride);
            tmp = tmp.or((src
                    .and(33554431L)
                    .lanewise(VectorOperators.LSHL, 2)));
            tmp.intoArray(output, 352 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 25)
                    .and(134217727L));
            tmp.intoArray(output, 480 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 52)
                    .and(4095L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i*stride);
            tmp = tmp.or((src
                    .and(32767L)
                    .lanewise(VectorOperators.LSHL, 12)));
            tmp.intoArray(output, 608 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 15)
                    .and(134217727L));
            tmp.intoArray(output, 736 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 42)
                    .and(4194303L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i*stride);
            tmp = tmp.or((src
                    .and(31L)
                    .lanewise(VectorOperators.LSHL, 22)));
            tmp.intoArray(output, 864 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 5)
                    .and(134217727L));
            tmp.intoArray(output, 992 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 32)
                    .and(134217727L));
            // Value 32 opens group 4, whose reversed index is 1, so it lands at row 16.
            tmp.intoArray(output, 16 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 59)
                    .and(31L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i*stride);
            tmp = tmp.or((src
                    .and(4194303L)
                    .lanewise(VectorOperators.LSHL, 5)));
            tmp.intoArray(output, 144 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 22)
                    .and(134217727L));
            tmp.intoArray(output, 272 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 49)
                    .and(32767L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i*stride);
            tmp = tmp.or((src
                    .and(4095L)
                    .lanewise(VectorOperators.LSHL, 15)));
            tmp.intoArray(output, 400 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 12)
                    .and(134217727L));
            tmp.intoArray(output, 528 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 39)
                    .and(33554431L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i*stride);
            tmp = tmp.or((src
                    .and(3L)
                    .lanewise(VectorOperators.LSHL, 25)));
            tmp.intoArray(output, 656 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 2)
                    .and(134217727L));
            tmp.intoArray(output, 784 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 29)
                    .and(134217727L));
            tmp.intoArray(output, 912 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 56)
                    .and(255L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i*stride);
            tmp = tmp.or((src
                    .and(524287L)
                    .lanewise(VectorOperators.LSHL, 8)));
            tmp.intoArray(output, 80 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 19)
                    .and(134217727L));
            tmp.intoArray(output, 208 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 46)
                    .and(262143L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i*stride);
            tmp = tmp.or((src
                    .and(511L)
                    .lanewise(VectorOperators.LSHL, 18)));
            tmp.intoArray(output, 336 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 9)
                    .and(134217727L));
            tmp.intoArray(output, 464 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 36)
                    .and(134217727L));
            tmp.intoArray(output, 592 + i*stride);
            // Value 37 starts at bit 999 = 15*64 + 39 of the stream, so bit 63 of row 15 is its
            // only low bit. The other 26 bits come from row 16.
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 63)
                    .and(1L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i*stride);
            tmp = tmp.or((src
                    .and(67108863L)
                    .lanewise(VectorOperators.LSHL, 1)));
            tmp.intoArray(output, 720 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 26)
                    .and(134217727L));
            tmp.intoArray(output, 848 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 53)
                    .and(2047L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i*stride);
            tmp = tmp.or((src
                    .and(65535L)
                    .lanewise(VectorOperators.LSHL, 11)));
            tmp.intoArray(output, 976 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 16)
                    .and(134217727L));
            tmp.intoArray(output, 48 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 43)
                    .and(2097151L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i*stride);
            tmp = tmp.or((src
                    .and(63L)
                    .lanewise(VectorOperators.LSHL, 21)));
            tmp.intoArray(output, 176 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 6)
                    .and(134217727L));
            tmp.intoArray(output, 304 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 33)
                    .and(134217727L));
            tmp.intoArray(output, 432 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 60)
                    .and(15L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i*stride);
            tmp = tmp.or((src
                    .and(8388607L)
                    .lanewise(VectorOperators.LSHL, 4)));
            tmp.intoArray(output, 560 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 23)
                    .and(134217727L));
            tmp.intoArray(output, 688 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 50)
                    .and(16383L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i*stride);
            tmp = tmp.or((src
                    .and(8191L)
                    .lanewise(VectorOperators.LSHL, 14)));
            tmp.intoArray(output, 816 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 13)
                    .and(134217727L));
            tmp.intoArray(output, 944 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 40)
                    .and(16777215L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i*stride);
            tmp = tmp.or((src
                    .and(7L)
                    .lanewise(VectorOperators.LSHL, 24)));
            tmp.intoArray(output, 112 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 3)
                    .and(134217727L));
            tmp.intoArray(output, 240 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 30)
                    .and(134217727L));
            tmp.intoArray(output, 368 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 57)
                    .and(127L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i*stride);
            tmp = tmp.or((src
                    .and(1048575L)
                    .lanewise(VectorOperators.LSHL, 7)));
            tmp.intoArray(output, 496 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 20)
                    .and(134217727L));
            tmp.intoArray(output, 624 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 47)
                    .and(131071L));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i*stride);
            tmp = tmp.or((src
                    .and(1023L)
                    .lanewise(VectorOperators.LSHL, 17)));
            tmp.intoArray(output, 752 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 10)
                    .and(134217727L));
            tmp.intoArray(output, 880 + i*stride);
            tmp = (src
                    .lanewise(VectorOperators.LSHR, 37)
                    .and(134217727L));
            // The last value, 63, starts at bit 1701 = 26*64 + 37. Bits 37..63 of row 26 hold it
            // exactly, so no further row is read.
            tmp.intoArray(output, 1008 + i*stride);
        }
    }

}
