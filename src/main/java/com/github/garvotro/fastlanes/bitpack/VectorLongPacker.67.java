package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Unpacks bit-packed long arrays with the incubating Vector API, which the JVM resolves only when
 * the jdk.incubator.vector module is added at compile and run time.
 */
public class VectorLongPacker {

    // Vectorized routine that unpacks 16-bit packed values from a long array into a long array.
    public static void unpack16(long[] input, long[] output) {
        // Stride is the lane count of the preferred species. With 256-bit vectors that is 4 lanes,
        // so the loop runs 16 / 4 = 4 times. Input is read as 16 rows of 16 longs, with row k at
        // input[16k..16k+15]. Each pass handles the same stride-wide column of every row, so
        // passes touch disjoint lanes. Input must hold at least 256 longs and output at least
        // 1024. Otherwise fromArray or intoArray throws IndexOutOfBoundsException, possibly after
        // earlier lanes were already written.
        int stride = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
        // The 256 input longs hold 16384 bits, exactly 1024 values of 16 bits. Each long carries
        // four values, at bit offsets 0, 16, 32 and 48.
        for (int i = 0; i < 16 / stride; i++) {
            var src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * stride);
            // LSHR is an unsigned shift and the 0xffff mask keeps one field, so every output lies
            // in 0..65535 with no sign extension.
            var tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            // The output index is 512*(k%2) + 128*j + 16*r + lane. Here j is the field number
            // (shift / 16) and r is k/2 with its three bits reversed. For example, row 10 at shift
            // 48 has r = reverse(101) = 5, giving 0 + 384 + 80 = 464, which matches that store.
            tmp.intoArray(output, 0 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 128 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 256 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            // From this line on, src is the next row, and the four extractions that follow read
            // from it. That load has to stay ahead of them.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 384 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            tmp.intoArray(output, 512 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 640 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 768 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 896 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            // Row 2 has r = reverse(001) = 4, so its shift-0 field lands at 64 rather than
            // following row 1's block at 512. Each output index is written exactly once across all
            // passes.
            tmp.intoArray(output, 64 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 192 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 320 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 448 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            tmp.intoArray(output, 576 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 704 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 832 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 960 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            tmp.intoArray(output, 32 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 160 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 288 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 416 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            tmp.intoArray(output, 544 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 672 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 800 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 928 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            tmp.intoArray(output, 96 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 224 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 352 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 480 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            tmp.intoArray(output, 608 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 736 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 864 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 992 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            tmp.intoArray(output, 16 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 144 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 272 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 400 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            tmp.intoArray(output, 528 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 656 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 784 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 912 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            tmp.intoArray(output, 80 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 208 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 336 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 464 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            tmp.intoArray(output, 592 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 720 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 848 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 976 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            tmp.intoArray(output, 48 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 176 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 304 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 432 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            tmp.intoArray(output, 560 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 688 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 816 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 944 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            tmp.intoArray(output, 112 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 240 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 368 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * stride);
            tmp = tmp.or(src.and(0x0L).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 496 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(0xffffL);
            tmp.intoArray(output, 624 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 16).and(0xffffL);
            tmp.intoArray(output, 752 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 32).and(0xffffL);
            tmp.intoArray(output, 880 + i * stride);
            tmp = src.lanewise(VectorOperators.LSHR, 48).and(0xffffL);
            // The last field of row 15 lands at 512 + 384 + 112 = 1008. The highest lane written
            // is therefore 1008 + 15 = 1023.
            tmp.intoArray(output, 1008 + i * stride);
        }
    }


}
