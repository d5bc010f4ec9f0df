package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-unpacking kernels on the incubating Vector API. Every vector lane follows one of 16
 * interleaved 64-bit word streams, and lanes never exchange bits.
 */
public class VectorLongPacker {

    // Unpacks 1024 values of 37 bits each, laid out across 16 interleaved 64-bit lanes.
    public static void unpack37(long[] input, long[] output) {
        // stride is the lane count of the preferred long species, e.g. 4 for 256-bit vectors and 8
        // for 512-bit. input must hold at least 592 longs (1024 values × 37 bits / 64) and output
        // at least 1024. The highest indices touched are 591 and 1023; beyond that,
        // fromArray/intoArray throw IndexOutOfBoundsException.
        var stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // Each pass handles stride of the 16 lanes, so 256-bit hardware runs 4 passes of 4 lanes.
        // Passes share no state and cover disjoint columns of input and output.
        for (int i = 0; i < 16 / stride; i++) {
            // Word w of lane j is input[16*w + j]. Each lane owns 37 words: 64 values × 37 bits =
            // 2368 bits = 37 × 64.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * stride);
            // 137438953471 is 2^37 − 1, the mask for one whole value. LSHR is a logical shift, so
            // results are never sign-extended and every output lies in 0 .. 2^37 − 1.
            LongVector tmp = src.lanewise(VectorOperators.LSHR, 0).and(137438953471L);
            tmp.intoArray(output, 0 + i * stride);
            // This value straddles a word boundary, so it is built in two parts. It takes the 27
            // bits left in the current word (bits 37..63), then the low 10 bits of the next word
            // shifted left by 27; 27 + 10 = 37. tmp has to be taken from src before src is
            // reloaded, because the reload overwrites the leftover bits.
            tmp = src.lanewise(VectorOperators.LSHR, 37).and(134217727L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            tmp = tmp.or(src.and(1023L).lanewise(VectorOperators.LSHL, 27));
            // Results are stored in transposed order, not sequentially. Value k (0..63) of a lane
            // goes to 128*(k%8) + 16*p(k/8) + lane, where p is 0,4,2,6,1,5,3,7. Value 0 goes to 0
            // and value 1 to 128. Value 8 lands at 64, and value 16 at 32. Any change to the
            // packing side must keep this same mapping.
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 10).and(137438953471L);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 47).and(131071L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(1048575L).lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 20).and(137438953471L);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 57).and(127L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            tmp = tmp.or(src.and(1073741823L).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 640 + i * stride);
            // Bits 30..63 give 34 bits (mask 2^34 − 1). The next word supplies the remaining 3,
            // shifted left by 34.
            tmp = src.lanewise(VectorOperators.LSHR, 30).and(17179869183L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(7L).lanewise(VectorOperators.LSHL, 34));
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 3).and(137438953471L);
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 40).and(16777215L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            tmp = tmp.or(src.and(8191L).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 13).and(137438953471L);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 50).and(16383L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(8388607L).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 23).and(137438953471L);
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 60).and(15L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            tmp = tmp.or(src.and(8589934591L).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 33).and(2147483647L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(63L).lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 6).and(137438953471L);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 43).and(2097151L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            tmp = tmp.or(src.and(65535L).lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(137438953471L);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 53).and(2047L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(67108863L).lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 26).and(137438953471L);
            tmp.intoArray(output, 288 + i * stride);
            // Only the top bit of this word is left. The other 36 bits come from the next word,
            // shifted left by 1; LSHR by 63 already yields 0 or 1.
            tmp = src.lanewise(VectorOperators.LSHR, 63).and(1L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            tmp = tmp.or(src.and(68719476735L).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 36).and(268435455L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(511L).lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 9).and(137438953471L);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 46).and(262143L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            tmp = tmp.or(src.and(524287L).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 19).and(137438953471L);
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 56).and(255L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(536870911L).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 29).and(34359738367L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            tmp = tmp.or(src.and(3L).lanewise(VectorOperators.LSHL, 35));
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(137438953471L);
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 39).and(33554431L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * stride);
            tmp = tmp.or(src.and(4095L).lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 12).and(137438953471L);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 49).and(32767L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * stride);
            tmp = tmp.or(src.and(4194303L).lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 22).and(137438953471L);
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 59).and(31L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * stride);
            tmp = tmp.or(src.and(4294967295L).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 992 + i * stride);
            // This boundary splits at exactly 32 bits. The upper half of this word is joined with
            // 5 bits of the next word shifted left by 32.
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(4294967295L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * stride);
            tmp = tmp.or(src.and(31L).lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 5).and(137438953471L);
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 42).and(4194303L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * stride);
            tmp = tmp.or(src.and(32767L).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 272 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 15).and(137438953471L);
            tmp.intoArray(output, 400 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 52).and(4095L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * stride);
            tmp = tmp.or(src.and(33554431L).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 528 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 25).and(137438953471L);
            tmp.intoArray(output, 656 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 62).and(3L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * stride);
            tmp = tmp.or(src.and(34359738367L).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(output, 784 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 35).and(536870911L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * stride);
            tmp = tmp.or(src.and(255L).lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 912 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 8).and(137438953471L);
            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 45).and(524287L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * stride);
            tmp = tmp.or(src.and(262143L).lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 208 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 18).and(137438953471L);
            tmp.intoArray(output, 336 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 55).and(511L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * stride);
            tmp = tmp.or(src.and(268435455L).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 464 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 28).and(68719476735L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * stride);
            // Just one bit of the next word is needed here, shifted to bit 36 above the 36 bits
            // taken from bits 28..63.
            tmp = tmp.or(src.and(1L).lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(output, 592 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 1).and(137438953471L);
            tmp.intoArray(output, 720 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 38).and(67108863L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * stride);
            tmp = tmp.or(src.and(2047L).lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 848 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 11).and(137438953471L);
            tmp.intoArray(output, 976 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(65535L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * stride);
            tmp = tmp.or(src.and(2097151L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 21).and(137438953471L);
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 58).and(63L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * stride);
            tmp = tmp.or(src.and(2147483647L).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 304 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 31).and(8589934591L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * stride);
            tmp = tmp.or(src.and(15L).lanewise(VectorOperators.LSHL, 33));
            tmp.intoArray(output, 432 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 4).and(137438953471L);
            tmp.intoArray(output, 560 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 41).and(8388607L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * stride);
            tmp = tmp.or(src.and(16383L).lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 688 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 14).and(137438953471L);
            tmp.intoArray(output, 816 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 51).and(8191L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * stride);
            tmp = tmp.or(src.and(16777215L).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 944 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 24).and(137438953471L);
            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 61).and(7L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * stride);
            tmp = tmp.or(src.and(17179869183L).lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 240 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 34).and(1073741823L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * stride);
            tmp = tmp.or(src.and(127L).lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 368 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 7).and(137438953471L);
            tmp.intoArray(output, 496 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 44).and(1048575L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * stride);
            tmp = tmp.or(src.and(131071L).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 624 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 17).and(137438953471L);
            tmp.intoArray(output, 752 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 54).and(1023L);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * stride);
            tmp = tmp.or(src.and(134217727L).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 880 + i * stride);
            // The last value of the lane occupies bits 27..63 of word 36. Since 27 + 37 = 64, the
            // final word is used up exactly and nothing carries past input index 591.
            tmp = src.lanewise(VectorOperators.LSHR, 27).and(137438953471L);
            tmp.intoArray(output, 1008 + i * stride);
        }
    }

}
