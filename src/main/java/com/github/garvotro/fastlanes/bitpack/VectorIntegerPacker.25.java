package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;
import jdk.incubator.vector.VectorSpecies;

/**
 * Both methods treat `in` as rows of 32 words, one word per column, and unpack each column on its
 * own. A vector lane is one column, so bits never cross lanes. `out` must hold at least 1024 ints,
 * or the vector store throws an index exception.
 */
public class VectorIntegerPacker {

    // Unpacks 1024 values of 29 bits each from 29 rows of 32 packed words, writing them in the interleaved output order.
    public static void unpack29(int[] in, int[] out) {
        final VectorSpecies<Integer> species = IntVector.SPECIES_PREFERRED;
        // This is the lane count of the preferred shape. For example, 256-bit vectors give 8 lanes
        // and 4 passes, and 512-bit vectors give 16 lanes and 2 passes.
        final int LOOP = species.vectorByteSize() * 8 / Integer.SIZE;

        // Each pass handles LOOP adjacent columns, at offset i*LOOP in every input row and every
        // output block. All 32 columns are covered exactly when LOOP divides 32.
        for (int i = 0; i < 32 / LOOP; i++) {
            IntVector tmp;
            IntVector src;

            // `in` must hold at least 29*32 = 928 ints, because the last row read starts at 896.
            src = IntVector.fromArray(species, in, 0 + i * LOOP);
            // Masking to 29 bits keeps every result between 0 and 2^29-1, so no output is negative
            // even when a row's sign bit is set.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(536870911);
            tmp.intoArray(out, 0 + i * LOOP);

            // Value k of a column starts at bit 29*k of that column's bit stream, which is row
            // 29k/32, bit 29k%32. Value 1 starts at bit 29, so its low 3 bits are the top of row
            // 0. Its other 26 bits come from row 1, shifted left by 3 (67108863 is 2^26-1).
            tmp = src.lanewise(VectorOperators.LSHR, 29).and(7);
            // `src` may be replaced only after the previous row's leftover high bits were taken
            // from it on the line above. Swapping these two lines would lose those bits.
            src = IntVector.fromArray(species, in, 32 + i * LOOP);
            tmp = tmp.or(src.and(67108863).lanewise(VectorOperators.LSHL, 3));
            // Value k of a column is stored at out[128*(k%8) + 32*p + column], where p is 0, 2, 1,
            // 3 for k in 0-7, 8-15, 16-23 and 24-31. For example, value 8 lands at offset 64 and
            // value 16 at offset 32.
            tmp.intoArray(out, 128 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(species, in, 64 + i * LOOP);
            tmp = tmp.or(src.and(8388607).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(out, 256 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 23).and(511);
            src = IntVector.fromArray(species, in, 96 + i * LOOP);
            tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(out, 384 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(species, in, 128 + i * LOOP);
            tmp = tmp.or(src.and(131071).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(out, 512 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 17).and(32767);
            src = IntVector.fromArray(species, in, 160 + i * LOOP);
            tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(out, 640 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(262143);
            src = IntVector.fromArray(species, in, 192 + i * LOOP);
            tmp = tmp.or(src.and(2047).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(out, 768 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 11).and(2097151);
            src = IntVector.fromArray(species, in, 224 + i * LOOP);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(out, 896 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
            src = IntVector.fromArray(species, in, 256 + i * LOOP);
            tmp = tmp.or(src.and(31).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(out, 64 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 5).and(134217727);
            src = IntVector.fromArray(species, in, 288 + i * LOOP);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(out, 192 + i * LOOP);

            // Value 10 starts at bit 290 (row 9, bit 2) and ends at bit 31 of that row, so no new
            // row is loaded.
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(536870911);
            tmp.intoArray(out, 320 + i * LOOP);

            // Value 11 starts at bit 319, which leaves one bit in row 9. Its other 28 bits come
            // from row 10.
            tmp = src.lanewise(VectorOperators.LSHR, 31).and(1);
            src = IntVector.fromArray(species, in, 320 + i * LOOP);
            tmp = tmp.or(src.and(268435455).lanewise(VectorOperators.LSHL, 1));
            tmp.intoArray(out, 448 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(species, in, 352 + i * LOOP);
            tmp = tmp.or(src.and(33554431).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(out, 576 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 25).and(127);
            src = IntVector.fromArray(species, in, 384 + i * LOOP);
            tmp = tmp.or(src.and(4194303).lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(out, 704 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(species, in, 416 + i * LOOP);
            tmp = tmp.or(src.and(524287).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(out, 832 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 19).and(8191);
            src = IntVector.fromArray(species, in, 448 + i * LOOP);
            tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(out, 960 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(species, in, 480 + i * LOOP);
            tmp = tmp.or(src.and(8191).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(out, 32 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 13).and(524287);
            src = IntVector.fromArray(species, in, 512 + i * LOOP);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(out, 160 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(4194303);
            src = IntVector.fromArray(species, in, 544 + i * LOOP);
            tmp = tmp.or(src.and(127).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(out, 288 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 7).and(33554431);
            src = IntVector.fromArray(species, in, 576 + i * LOOP);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(out, 416 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(268435455);
            src = IntVector.fromArray(species, in, 608 + i * LOOP);
            tmp = tmp.or(src.and(1).lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(out, 544 + i * LOOP);

            // Value 21 starts at bit 609 (row 19, bit 1) and fits wholly in that row.
            tmp = src.lanewise(VectorOperators.LSHR, 1).and(536870911);
            tmp.intoArray(out, 672 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(species, in, 640 + i * LOOP);
            tmp = tmp.or(src.and(134217727).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(out, 800 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 27).and(31);
            src = IntVector.fromArray(species, in, 672 + i * LOOP);
            tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(out, 928 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(species, in, 704 + i * LOOP);
            tmp = tmp.or(src.and(2097151).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(out, 96 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 21).and(2047);
            src = IntVector.fromArray(species, in, 736 + i * LOOP);
            tmp = tmp.or(src.and(262143).lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(out, 224 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(species, in, 768 + i * LOOP);
            tmp = tmp.or(src.and(32767).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(out, 352 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 15).and(131071);
            src = IntVector.fromArray(species, in, 800 + i * LOOP);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(out, 480 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
            src = IntVector.fromArray(species, in, 832 + i * LOOP);
            tmp = tmp.or(src.and(511).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(out, 608 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 9).and(8388607);
            src = IntVector.fromArray(species, in, 864 + i * LOOP);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(out, 736 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(67108863);
            src = IntVector.fromArray(species, in, 896 + i * LOOP);
            tmp = tmp.or(src.and(7).lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(out, 864 + i * LOOP);

            // Value 31 starts at bit 899 (row 28, bit 3) and ends on the row's last bit, so all 29
            // rows are used up exactly.
            tmp = src.lanewise(VectorOperators.LSHR, 3).and(536870911);
            tmp.intoArray(out, 992 + i * LOOP);

        }
    }

    // Unpacks 1024 values of 30 bits each from 30 rows of 32 packed words, writing them in the interleaved output order.
    public static void unpack30(int[] in, int[] out) {
        final VectorSpecies<Integer> species = IntVector.SPECIES_PREFERRED;
        final int LOOP = species.vectorByteSize() * 8 / Integer.SIZE;

        for (int i = 0; i < 32 / LOOP; i++) {
            IntVector tmp;
            IntVector src;

            // `in` must hold at least 30*32 = 960 ints, because the last row read starts at 928.
            src = IntVector.fromArray(species, in, 0 + i * LOOP);
            // Masking to 30 bits keeps every result between 0 and 2^30-1, so no output is
            // negative.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(1073741823);
            tmp.intoArray(out, 0 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(species, in, 32 + i * LOOP);
            tmp = tmp.or(src.and(268435455).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(out, 128 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(species, in, 64 + i * LOOP);
            tmp = tmp.or(src.and(67108863).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(out, 256 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(species, in, 96 + i * LOOP);
            tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(out, 384 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(species, in, 128 + i * LOOP);
            tmp = tmp.or(src.and(4194303).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(out, 512 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(species, in, 160 + i * LOOP);
            tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(out, 640 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(species, in, 192 + i * LOOP);
            tmp = tmp.or(src.and(262143).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(out, 768 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(species, in, 224 + i * LOOP);
            tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(out, 896 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(species, in, 256 + i * LOOP);
            tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(out, 64 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(262143);
            src = IntVector.fromArray(species, in, 288 + i * LOOP);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(out, 192 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
            src = IntVector.fromArray(species, in, 320 + i * LOOP);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(out, 320 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(4194303);
            src = IntVector.fromArray(species, in, 352 + i * LOOP);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(out, 448 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
            src = IntVector.fromArray(species, in, 384 + i * LOOP);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(out, 576 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(67108863);
            src = IntVector.fromArray(species, in, 416 + i * LOOP);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(out, 704 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(268435455);
            src = IntVector.fromArray(species, in, 448 + i * LOOP);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(out, 832 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 2).and(1073741823);
            // Value 15 starts at bit 450 (row 14, bit 2) and ends exactly at the top of that row,
            // so row 15 adds no bits to it. The load is still needed because the next value reads
            // from `src`.
            src = IntVector.fromArray(species, in, 480 + i * LOOP);
            tmp = tmp.or(src.and(0).lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(out, 960 + i * LOOP);

            // Sixteen 30-bit values fill exactly 15 rows (480 bits), so value 16 starts at row 15,
            // bit 0. From here on, the shifts and masks repeat those used for values 0 to 15.
            tmp = src.lanewise(VectorOperators.LSHR, 0).and(1073741823);
            tmp.intoArray(out, 32 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 30).and(3);
            src = IntVector.fromArray(species, in, 512 + i * LOOP);
            tmp = tmp.or(src.and(268435455).lanewise(VectorOperators.LSHL, 2));
            tmp.intoArray(out, 160 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 28).and(15);
            src = IntVector.fromArray(species, in, 544 + i * LOOP);
            tmp = tmp.or(src.and(67108863).lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(out, 288 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 26).and(63);
            src = IntVector.fromArray(species, in, 576 + i * LOOP);
            tmp = tmp.or(src.and(16777215).lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(out, 416 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 24).and(255);
            src = IntVector.fromArray(species, in, 608 + i * LOOP);
            tmp = tmp.or(src.and(4194303).lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(out, 544 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 22).and(1023);
            src = IntVector.fromArray(species, in, 640 + i * LOOP);
            tmp = tmp.or(src.and(1048575).lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(out, 672 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 20).and(4095);
            src = IntVector.fromArray(species, in, 672 + i * LOOP);
            tmp = tmp.or(src.and(262143).lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(out, 800 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 18).and(16383);
            src = IntVector.fromArray(species, in, 704 + i * LOOP);
            tmp = tmp.or(src.and(65535).lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(out, 928 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 16).and(65535);
            src = IntVector.fromArray(species, in, 736 + i * LOOP);
            tmp = tmp.or(src.and(16383).lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(out, 96 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 14).and(262143);
            src = IntVector.fromArray(species, in, 768 + i * LOOP);
            tmp = tmp.or(src.and(4095).lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(out, 224 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 12).and(1048575);
            src = IntVector.fromArray(species, in, 800 + i * LOOP);
            tmp = tmp.or(src.and(1023).lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(out, 352 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 10).and(4194303);
            src = IntVector.fromArray(species, in, 832 + i * LOOP);
            tmp = tmp.or(src.and(255).lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(out, 480 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 8).and(16777215);
            src = IntVector.fromArray(species, in, 864 + i * LOOP);
            tmp = tmp.or(src.and(63).lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(out, 608 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 6).and(67108863);
            src = IntVector.fromArray(species, in, 896 + i * LOOP);
            tmp = tmp.or(src.and(15).lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(out, 736 + i * LOOP);

            tmp = src.lanewise(VectorOperators.LSHR, 4).and(268435455);
            src = IntVector.fromArray(species, in, 928 + i * LOOP);
            tmp = tmp.or(src.and(3).lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(out, 864 + i * LOOP);

            // Value 31 occupies bits 2 to 31 of row 29, the last row, so all 30 rows are used up
            // exactly.
            tmp = src.lanewise(VectorOperators.LSHR, 2).and(1073741823);
            tmp.intoArray(out, 992 + i * LOOP);

        }
    }

}
