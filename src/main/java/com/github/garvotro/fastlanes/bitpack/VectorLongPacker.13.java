package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;
import jdk.incubator.vector.VectorSpecies;

/**
 * Bit-packs blocks of longs with the incubating Vector API, so it needs jdk.incubator.vector added
 * as a module at compile time and at run time.
 */
public class VectorLongPacker {

    // Packs the low 16 bits of each of the 1024 input longs into 256 output longs,
    // processing one vector of lanes per iteration.
    public static void pack16(long[] input, long[] output) {
        VectorSpecies<Long> species = LongVector.SPECIES_PREFERRED;
        // Number of long lanes per vector, e.g. 256-bit vectors give 256 / 64 = 4. The block is
        // handled as 16 lane columns, so 16 / stride iterations cover them all only when stride
        // divides 16.
        int stride = species.vectorByteSize() * 8 / 64;
        // Iteration i covers columns i*stride .. i*stride+stride-1 of every row. With stride 4, i
        // = 1 handles columns 4..7.
        for (int i = 0; i < 16 / stride; ++i) {
            LongVector mask = LongVector.broadcast(species, (1L << 16) - 1);
            // The mask keeps each value to 16 bits so its higher bits cannot spill into the
            // neighbouring fields when the values are ORed together. Any bits above 16 in the
            // input are dropped. input needs at least 1024 elements and output at least 256, or
            // fromArray/intoArray throw IndexOutOfBoundsException.
            LongVector src = LongVector.fromArray(species, input, 0 + i * stride).and(mask);
            // The first value of each output word takes bits 0..15. Shifting by 0 leaves it
            // unchanged, keeping the same shape as the later fields.
            LongVector tmp = src.lanewise(VectorOperators.LSHL, 0);

            // Each output word gathers four input rows spaced 128 values (8 rows of 16) apart,
            // placed at shifts 0, 16, 32 and 48.
            src = LongVector.fromArray(species, input, 128 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 256 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 384 + i * stride).and(mask);
            // The masked value shifted by 48 fills bits 48..63 exactly, so the four fields use the
            // whole long with none of the value lost.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            // Example with stride 4 and i = 1, first lane: output[20] = input[4] | input[132] <<
            // 16 | input[260] << 32 | input[388] << 48, each input taken to its low 16 bits.
            tmp.intoArray(output, 0 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            // Output rows are filled in order 0..15, but the first input row of each one follows
            // the sequence 0, 32, 4, 36, 2, 34, 6, 38, 1, 33, 5, 37, 3, 35, 7, 39 (offset / 16).
            // An unpacker has to read the rows back in this same order.
            src = LongVector.fromArray(species, input, 512 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 640 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 768 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 896 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(output, 16 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            // After each pair of output rows, the starting input offset moves to the next group in
            // the interleaved 0, 4, 2, 6, 1, 5, 3, 7 pattern of 8-row blocks: 0, 64, 32, 96, 16,
            // 80, 48, 112.
            src = LongVector.fromArray(species, input, 64 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 192 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 320 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 448 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(output, 32 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(species, input, 576 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 704 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 832 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 960 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(output, 48 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(species, input, 32 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 160 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 288 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 416 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(output, 64 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(species, input, 544 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 672 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 800 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 928 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(output, 80 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(species, input, 96 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 224 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 352 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 480 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(output, 96 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(species, input, 608 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 736 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 864 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 992 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(output, 112 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(species, input, 16 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 144 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 272 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 400 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(output, 128 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(species, input, 528 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 656 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 784 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 912 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(output, 144 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(species, input, 80 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 208 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 336 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 464 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(output, 160 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(species, input, 592 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 720 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 848 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 976 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(output, 176 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(species, input, 48 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 176 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 304 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 432 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(output, 192 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(species, input, 560 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 688 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 816 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 944 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(output, 208 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(species, input, 112 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 240 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 368 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 496 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            tmp.intoArray(output, 224 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(species, input, 624 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 0));

            src = LongVector.fromArray(species, input, 752 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));

            src = LongVector.fromArray(species, input, 880 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));

            src = LongVector.fromArray(species, input, 1008 + i * stride).and(mask);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));

            // This is the last of the 16 output rows. Across all iterations, output[0..255] is
            // fully written and each of the 1024 inputs is read once.
            tmp.intoArray(output, 240 + i * stride);

            tmp = src.lanewise(VectorOperators.LSHR, 16);
        }
    }

}
