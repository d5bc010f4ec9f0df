package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-packs blocks of 1024 ints. The 1024 values are read as 32 rows of 32 columns, and each
 * vector lane works on one column. The packed words keep that same column layout, with a width of
 * w bits taking w output rows of 32 words.
 */
public class VectorIntegerPacker {

    /**
     * Packs 1024 integers, keeping the low 12 bits of each, into 384 words using the preferred
     * vector species.
     */
    public static void pack12(int[] input, int[] output) {
        // Number of int lanes in the preferred species. For example, 256-bit vectors give 256 / 32
        // = 8 lanes.
        int step = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        // Each pass handles the columns lane*step to lane*step+step-1. With 8 lanes that is 4
        // passes, and the third pass covers columns 16..23. All 32 columns are covered only when
        // the lane count divides 32. If there are more than 32 lanes the loop never runs.
        for (int lane = 0; lane < 32 / step; lane++) {
            // The largest index read is 992 + 31 = 1023, so input needs at least 1024 elements.
            // Output needs 384 here.
            IntVector in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + lane * step);
            in = in.and((1 << 12) - 1);
            IntVector tmp = in;
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + lane * step);
            in = in.and((1 << 12) - 1);
            // Rows are taken in the order 0,128,...,896, then 64,192,...,960, then 32,160,...,992,
            // then 96,224,...,992. This is the order the unpacker must use as well.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 12));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + lane * step);
            in = in.and((1 << 12) - 1);
            // Only the low 8 bits of this value fit (24 + 8 = 32). The other 4 bits carry into the
            // next word.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 24));
            // Output rows are 32 words apart, so every store stays within this pass's columns.
            tmp.intoArray(output, 0 + lane * step);

            // A logical shift brings down the 4 bits that did not fit. The mask keeps the value
            // non-negative, so no sign bits are pulled in.
            tmp = in.lanewise(VectorOperators.LSHR, 8);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 4));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 16));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + lane * step);
            in = in.and((1 << 12) - 1);
            // 28 + 12 = 40 bits, so 4 bits land here and 8 bits carry over.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 32 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 4);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 8));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + lane * step);
            in = in.and((1 << 12) - 1);
            // 8 carried bits + 12 + 12 fill this word exactly. Three words hold 8 values (96
            // bits), and that cycle repeats four times.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 64 + lane * step);

            // The value was masked to 12 bits, so shifting by 12 leaves zero and the next word
            // starts empty.
            tmp = in.lanewise(VectorOperators.LSHR, 12);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 0));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 12));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 24));
            // From here on the 96-bit cycle repeats with the next group of rows. Only the load
            // offsets change.
            tmp.intoArray(output, 96 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 8);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 4));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 16));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 128 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 4);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 8));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 160 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 12);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 0));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 12));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 192 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 8);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 4));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 16));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 224 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 4);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 8));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 256 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 12);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 0));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 12));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 288 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 8);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 4));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 16));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 320 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 4);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 8));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + lane * step);
            in = in.and((1 << 12) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 352 + lane * step);
            // After the twelfth word, 32 rows x 12 bits = 384 words have been written for each
            // column.
            tmp = in.lanewise(VectorOperators.LSHR, 12);
        }
    }

    /**
     * Packs 1024 integers, keeping the low 13 bits of each, into 416 words using the preferred
     * vector species.
     */
    public static void pack13(int[] input, int[] output) {
        int step = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 32;
        for (int lane = 0; lane < 32 / step; lane++) {
            // Same layout as pack12 with 13-bit fields. 13 does not divide 32, so the carry size
            // differs in every word. Output needs 416 words.
            IntVector in =
                    IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 0 + lane * step);
            in = in.and((1 << 13) - 1);
            IntVector tmp = in;
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 128 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 13));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 256 + lane * step);
            in = in.and((1 << 13) - 1);
            // 26 + 13 = 39 bits, so only the low 6 bits fit. The next word gets the upper 7 bits
            // (>>> 6).
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 0 + lane * step);

            // The carried 7 bits occupy bits 0..6, which is why the next field starts at shift 7.
            tmp = in.lanewise(VectorOperators.LSHR, 6);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 384 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 7));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 512 + lane * step);
            in = in.and((1 << 13) - 1);
            // Only 12 bits fit at shift 20. Just 1 bit carries into the next word.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 32 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 12);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 640 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 1));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 768 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 14));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 896 + lane * step);
            in = in.and((1 << 13) - 1);
            // At shift 27 five bits fit, and the remaining 8 carry (>>> 5).
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 64 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 5);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 64 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 8));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 192 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 96 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 11);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 320 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 2));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 448 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 15));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 576 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 128 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 4);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 704 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 9));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 832 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 160 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 10);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 960 + lane * step);
            in = in.and((1 << 13) - 1);
            // Unlike pack12, the row order wraps from 960 to 32 inside a single word, because
            // fields do not line up with word boundaries.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 3));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 32 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 16));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 160 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 192 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 3);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 288 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 10));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 416 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 224 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 9);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 544 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 4));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 672 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 17));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 800 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 256 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 2);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 928 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 11));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 96 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 288 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 8);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 224 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 5));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 352 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 18));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 480 + lane * step);
            in = in.and((1 << 13) - 1);
            // At shift 31 only the lowest bit of this value fits. The other 12 bits carry via >>>
            // 1.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 320 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 1);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 608 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 12));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 736 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 352 + lane * step);

            tmp = in.lanewise(VectorOperators.LSHR, 7);
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 864 + lane * step);
            in = in.and((1 << 13) - 1);
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 6));
            in = IntVector.fromArray(IntVector.SPECIES_PREFERRED, input, 992 + lane * step);
            in = in.and((1 << 13) - 1);
            // 19 + 13 = 32 fills the last word exactly. 1024 x 13 = 13312 bits = 416 words, with
            // nothing left over.
            tmp = tmp.or(in.lanewise(VectorOperators.LSHL, 19));
            // The thirteenth and final word of each column is at offset 384.
            tmp.intoArray(output, 384 + lane * step);
            tmp = in.lanewise(VectorOperators.LSHR, 13);
        }
    }

}
