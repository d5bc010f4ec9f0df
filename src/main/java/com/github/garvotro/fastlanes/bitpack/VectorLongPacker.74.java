package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Unpacks one block of 1024 values, each 24 bits wide, from 384 longs. Both arrays are read as
 * rows of 16 longs, and each row is processed as 16 independent columns. input must have at least
 * 384 elements and output at least 1024; otherwise fromArray or intoArray throws
 * IndexOutOfBoundsException. input and output must be different arrays: stores to output offsets
 * below 384 happen before later loads from the same offsets. Every result lies in [0, 2^24).
 */
public class VectorLongPacker {
    // Unpacks 1024 24-bit values from 384 packed longs in the interleaved lane order.
    public static void unpack24(long[] input, long[] output) {


        // This is the number of long lanes in the preferred species. For example, a 256-bit vector
        // gives 32 * 8 / 64 = 4.
        final int STRIDE = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

        // Runs 16 / L times, where L is the lane count. With L = 4 this is 4 iterations starting
        // at columns 0, 4, 8 and 12, which together cover all 16 columns of every row. This relies
        // on L dividing 16.
        for (int i = 0; i < 1024 / LongVector.SPECIES_PREFERRED.length() / 64; i++) {

            // Each group of three consecutive input rows (192 bits per column) holds exactly eight
            // 24-bit values. This three-row cycle repeats 8 times over the 24 input rows,
            // producing 64 output rows.
            LongVector src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE);
            // The shift by 0 keeps every extraction in the same shift-then-mask form.
            LongVector tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (0));
            tmp0 = tmp0.and(16777215);

            // Within one cycle, consecutive values are stored 128 longs (8 output rows) apart.
            tmp0.intoArray(output, i * STRIDE + 0);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (24));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 128);
            // Bits 48..63 hold only the low 16 bits of this value. Its top 8 bits are the low byte
            // of the next input row.
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (48));
            tmp0 = tmp0.and(65535);

            // src0 is replaced here, so the partial value must already be in tmp0.
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 16);
            LongVector tmp1 = src0.and(255);
            // Example: high bits 0xABCD of the first row plus low byte 0x12 of the next row give
            // 0x12ABCD.
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 16);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 256);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (8));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 384);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (32));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 512);
            // Bits 56..63 give only the low 8 bits. The remaining 16 bits come from the low half
            // of the next row, shifted up by 8.
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (56));
            tmp0 = tmp0.and(255);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 32);
            tmp1 = src0.and(65535);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 8);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 640);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (16));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 768);
            // 40 + 24 = 64, so this value ends exactly at the top bit of the current row.
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (40));
            tmp0 = tmp0.and(16777215);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 48);
            // No bits of this value come from the next row. The term masked with 0 is zero, so the
            // OR leaves tmp0 unchanged. The row loaded here is only used to start the next cycle.
            tmp1 = src0.and(0);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 24);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 896);

            // A new cycle begins at bit 0 of the row loaded just above.
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (0));
            tmp0 = tmp0.and(16777215);

            // The output row where each cycle starts (offset / 16) follows the order 0, 4, 2, 6,
            // 1, 5, 3, 7. Each later value in a cycle adds 8 rows, so the 64 stores fill every
            // output row exactly once.
            tmp0.intoArray(output, i * STRIDE + 64);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (24));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 192);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (48));
            tmp0 = tmp0.and(65535);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 64);
            tmp1 = src0.and(255);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 16);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 320);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (8));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 448);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (32));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 576);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (56));
            tmp0 = tmp0.and(255);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 80);
            tmp1 = src0.and(65535);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 8);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 704);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (16));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 832);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (40));
            tmp0 = tmp0.and(16777215);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 96);
            tmp1 = src0.and(0);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 24);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 960);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (0));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 32);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (24));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 160);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (48));
            tmp0 = tmp0.and(65535);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 112);
            tmp1 = src0.and(255);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 16);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 288);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (8));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 416);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (32));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 544);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (56));
            tmp0 = tmp0.and(255);

            // The second half of the block uses the same three-row pattern. Only the input and
            // output offsets change.
            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 128);
            tmp1 = src0.and(65535);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 8);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 672);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (16));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 800);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (40));
            tmp0 = tmp0.and(16777215);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 144);
            tmp1 = src0.and(0);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 24);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 928);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (0));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 96);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (24));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 224);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (48));
            tmp0 = tmp0.and(65535);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 160);
            tmp1 = src0.and(255);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 16);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 352);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (8));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 480);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (32));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 608);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (56));
            tmp0 = tmp0.and(255);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 176);
            tmp1 = src0.and(65535);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 8);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 736);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (16));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 864);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (40));
            tmp0 = tmp0.and(16777215);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 192);
            tmp1 = src0.and(0);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 24);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 992);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (0));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 16);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (24));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 144);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (48));
            tmp0 = tmp0.and(65535);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 208);
            tmp1 = src0.and(255);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 16);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 272);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (8));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 400);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (32));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 528);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (56));
            tmp0 = tmp0.and(255);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 224);
            tmp1 = src0.and(65535);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 8);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 656);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (16));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 784);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (40));
            tmp0 = tmp0.and(16777215);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 240);
            tmp1 = src0.and(0);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 24);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 912);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (0));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 80);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (24));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 208);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (48));
            tmp0 = tmp0.and(65535);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 256);
            tmp1 = src0.and(255);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 16);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 336);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (8));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 464);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (32));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 592);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (56));
            tmp0 = tmp0.and(255);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 272);
            tmp1 = src0.and(65535);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 8);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 720);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (16));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 848);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (40));
            tmp0 = tmp0.and(16777215);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 288);
            tmp1 = src0.and(0);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 24);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 976);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (0));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 48);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (24));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 176);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (48));
            tmp0 = tmp0.and(65535);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 304);
            tmp1 = src0.and(255);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 16);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 304);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (8));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 432);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (32));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 560);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (56));
            tmp0 = tmp0.and(255);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 320);
            tmp1 = src0.and(65535);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 8);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 688);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (16));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 816);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (40));
            tmp0 = tmp0.and(16777215);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 336);
            tmp1 = src0.and(0);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 24);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 944);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (0));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 112);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (24));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 240);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (48));
            tmp0 = tmp0.and(65535);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 352);
            tmp1 = src0.and(255);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 16);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 368);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (8));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 496);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (32));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 624);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (56));
            tmp0 = tmp0.and(255);

            src0 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, i * STRIDE + 368);
            tmp1 = src0.and(65535);
            tmp1 = tmp1.lanewise(VectorOperators.LSHL, 8);
            tmp0 = tmp0.or(tmp1);


            tmp0.intoArray(output, i * STRIDE + 752);

            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (16));
            tmp0 = tmp0.and(16777215);

            tmp0.intoArray(output, i * STRIDE + 880);
            tmp0 = src0.lanewise(VectorOperators.LSHR, (long) (40));
            tmp0 = tmp0.and(16777215);

            // This last store fills output row 63. The final load was input row 23 at offset 368,
            // so reading never goes past input index 383 in any column.
            tmp0.intoArray(output, i * STRIDE + 1008);

        }

    }
}
