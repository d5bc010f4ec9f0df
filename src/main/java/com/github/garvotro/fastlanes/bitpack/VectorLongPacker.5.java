package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;

import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

/**
 * Packs 8-bit values from 1024 longs into 128 longs with the Vector API. Callers must pass input
 * of at least 1024 and output of at least 128 elements. The highest load is input[1008 + 15] =
 * input[1023] and the highest store is output[112 + 15] = output[127]. Shorter arrays make
 * fromArray or intoArray throw IndexOutOfBoundsException, possibly after part of output has been
 * written.
 */
public class VectorLongPacker
{

    /**
     * Packs the low 8 bits of each of the 1024 input values into 128 output longs,
     * using preferred-species vector operations.
     */
    public static void pack8(long[] input, long[] output)
    {
        // vlen is the preferred vector size in bits, so offsetIncr is the lane count. With 256-bit
        // vectors: vlen = 256 and offsetIncr = 4, so offset runs 0, 4, 8, 12. With 512-bit
        // vectors: offsetIncr = 8, so offset runs 0 and 8. Either way all 16 columns of every
        // block are covered.
        final int vlen = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE;
        final int offsetIncr = vlen / Long.SIZE, required = 16;
        // only whole vectors that fit within the first 16 lanes are processed
        for (int offset = 0; offset + offsetIncr <= required; offset+=offsetIncr)
        {
            // Each pass handles columns offset .. offset+lanes-1 of all eight 16-long output
            // blocks. For one column, output block 0 gathers input[offset], input[128+offset], up
            // to input[896+offset], one byte each.
            LongVector tmp = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + offset);
            // Masking keeps only the low 8 bits, so high or sign bits of a value cannot spill into
            // the neighbouring byte slot. For example, 0x1AB becomes 0xAB and -1 becomes 0xFF;
            // those upper bits are lost, not packed.
            tmp = tmp.and(0xFF);
            LongVector left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + offset);
            left = left.and(0xFF);
            // Value j of the column goes to bits 8*j .. 8*j+7. Example: input[0] = 0x1AB and
            // input[128] = 0x05 give output[0] low bits 0x05AB.
            tmp = tmp.or(left.lanewise(LSHL, 8));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 16));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 24));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 32));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 40));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 48));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 56));
            // Each long now holds exactly eight full bytes, one from each 128-value row. Nothing
            // carries into the next output long, so the block is written whole.
            tmp.intoArray(output, 0 + offset);
            // left holds at most 0xFF here, so shifting right by 8 yields zero. Each following
            // block therefore starts from an empty accumulator.
            tmp = left.lanewise(LSHR, 8);
            // Output blocks take their row starts in the order 0, 64, 32, 96, 16, 80, 48, 112
            // rather than ascending. Block k is stored at output[16*k + offset]. An unpacker must
            // use the same order and the same 128-value stride between bytes to get the values
            // back in place.
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 0));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 8));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 16));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 24));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 32));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 40));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 48));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 56));
            // Block 1 is output[16..31]. Its long at column c holds input[64+c], input[192+c], up
            // to input[960+c], from the low byte to the high byte.
            tmp.intoArray(output, 16 + offset);
            tmp = left.lanewise(LSHR, 8);
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 0));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 8));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 16));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 24));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 32));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 40));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 48));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 56));
            tmp.intoArray(output, 32 + offset);
            tmp = left.lanewise(LSHR, 8);
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 0));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 8));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 16));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 24));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 32));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 40));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 48));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 56));
            // Block 3 (output[48..63]) holds rows starting at 96; its top byte comes from
            // input[992 + column].
            tmp.intoArray(output, 48 + offset);
            tmp = left.lanewise(LSHR, 8);
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 0));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 8));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 16));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 24));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 32));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 40));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 48));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 56));
            tmp.intoArray(output, 64 + offset);
            tmp = left.lanewise(LSHR, 8);
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 0));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 8));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 16));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 24));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 32));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 40));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 48));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 56));
            tmp.intoArray(output, 80 + offset);
            tmp = left.lanewise(LSHR, 8);
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 0));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 8));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 16));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 24));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 32));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 40));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 48));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 56));
            tmp.intoArray(output, 96 + offset);
            tmp = left.lanewise(LSHR, 8);
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 0));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 8));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 16));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 24));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 32));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 40));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 48));
            left = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + offset);
            left = left.and(0xFF);
            tmp = tmp.or(left.lanewise(LSHL, 56));
            // Last block, output[112..127]. Its top byte comes from input[1008 + column], which
            // reaches the final input element at column 15.
            tmp.intoArray(output, 112 + offset);
            tmp = left.lanewise(LSHR, 8);
        }
    }
}
