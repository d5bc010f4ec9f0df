package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit-packs blocks of 1024 longs at 7 bits per value. It uses the Java Vector API, so the
 * jdk.incubator.vector module must be added at compile time and at run time.
 */
public class VectorLongPacker {

    /**
     * Packs the low 7 bits of 1024 input values into 112 output longs, in blocks of 16
     * lanes, using the preferred vector species.
     */
    public static void pack7(long[] _in, long[] _out) {
        // The lane count of the preferred long species: a 256-bit vector gives 32 * 8 / 64 = 4
        // lanes, and a 512-bit vector gives 8 lanes.
        final int STRIDE = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / Long.SIZE;
        // Each pass handles lanes l*STRIDE up to l*STRIDE+STRIDE-1 of every 16-wide row. With 4
        // lanes this loop runs 4 times. It relies on STRIDE dividing 16, which holds for 1, 2, 4
        // and 8 lanes.
        for (int l = 0; l < (16 / STRIDE); l++) {
            LongVector tmp, src1;
            // The highest load reads _in[1008 + 15] and the highest store writes _out[96 + 15]. So
            // _in needs at least 1024 entries and _out at least 112, or fromArray and intoArray
            // throw IndexOutOfBoundsException. Entries past those indices are never read or
            // written.
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 0 + l * STRIDE);
            // Only the low 7 bits survive, so values of 128 or more and negative values lose their
            // high bits. The mask also keeps stray high bits from overwriting the neighbouring
            // fields in the same word.
            src1 = src1.and(127);
            tmp = src1;
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 128 + l * STRIDE);
            src1 = src1.and(127);
            // Each value takes the next 7-bit slot: shifts 0, 7, 14, ... 56 hold nine values in
            // bits 0 to 62.
            src1 = src1.lanewise(VectorOperators.LSHL, 7);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 256 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 14);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 384 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 21);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 512 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 28);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 640 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 35);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 768 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 42);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 896 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 49);
            tmp = tmp.or(src1);
            // Input rows are not taken in index order: after 896 comes 64, then 192, and so on.
            // Whatever reads the packed data back must walk the rows in exactly this sequence.
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 64 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 56);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 192 + l * STRIDE);
            src1 = src1.and(127);
            // The tenth value straddles two words: only its lowest bit fits at bit 63. src1 is
            // deliberately left unshifted here so the carry below still has the full 7 bits.
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 63));
            // Output words for one lane are 16 longs apart, one 16-wide row per packed word.
            tmp.intoArray(_out, 0 + l * STRIDE);
            // carry the bits of the last value that did not fit
            src1 = src1.lanewise(VectorOperators.LSHR, 1);
            // The 6 carried bits occupy bits 0 to 5 of the next word, which is why the next value
            // starts at shift 6 rather than 0.
            tmp = src1;
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 320 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 6);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 448 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 13);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 576 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 20);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 704 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 27);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 832 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 34);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 960 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 41);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 32 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 48);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 160 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 55);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 288 + l * STRIDE);
            src1 = src1.and(127);
            // Each word's split point moves down by one bit: two bits fit at shift 62 here, and
            // LSHR 2 carries the other 5. The same pattern follows with 3+4, 4+3, 5+2 and 6+1.
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 62));
            tmp.intoArray(_out, 16 + l * STRIDE);
            // LSHR is a logical shift. Because the value was masked to be non-negative, no sign
            // bits can enter the carried part.
            src1 = src1.lanewise(VectorOperators.LSHR, 2);
            tmp = src1;
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 416 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 5);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 544 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 12);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 672 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 19);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 800 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 26);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 928 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 33);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 96 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 40);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 224 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 47);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 352 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 54);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 480 + l * STRIDE);
            src1 = src1.and(127);
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 61));
            tmp.intoArray(_out, 32 + l * STRIDE);
            // Carry of 4 bits, so the next value starts at shift 4 (3 + 4 = 7).
            src1 = src1.lanewise(VectorOperators.LSHR, 3);
            tmp = src1;
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 608 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 4);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 736 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 11);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 864 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 18);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 992 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 25);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 16 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 32);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 144 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 39);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 272 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 46);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 400 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 53);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 528 + l * STRIDE);
            src1 = src1.and(127);
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 60));
            tmp.intoArray(_out, 48 + l * STRIDE);
            // Carry of 3 bits, so the next value starts at shift 3.
            src1 = src1.lanewise(VectorOperators.LSHR, 4);
            tmp = src1;
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 656 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 3);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 784 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 10);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 912 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 17);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 80 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 24);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 208 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 31);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 336 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 38);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 464 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 45);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 592 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 52);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 720 + l * STRIDE);
            src1 = src1.and(127);
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 59));
            tmp.intoArray(_out, 64 + l * STRIDE);
            // Carry of 2 bits, so the next value starts at shift 2.
            src1 = src1.lanewise(VectorOperators.LSHR, 5);
            tmp = src1;
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 848 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 2);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 976 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 9);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 48 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 16);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 176 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 23);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 304 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 30);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 432 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 37);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 560 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 44);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 688 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 51);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 816 + l * STRIDE);
            src1 = src1.and(127);
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 58));
            tmp.intoArray(_out, 80 + l * STRIDE);
            // Carry of 1 bit, so the next value starts at shift 1.
            src1 = src1.lanewise(VectorOperators.LSHR, 6);
            tmp = src1;
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 944 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 1);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 112 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 8);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 240 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 15);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 368 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 22);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 496 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 29);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 624 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 36);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 752 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 43);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 880 + l * STRIDE);
            src1 = src1.and(127);
            src1 = src1.lanewise(VectorOperators.LSHL, 50);
            tmp = tmp.or(src1);
            src1 = LongVector.fromArray(LongVector.SPECIES_PREFERRED, _in, 1008 + l * STRIDE);
            src1 = src1.and(127);
            // The 64th value of this lane fills bits 57 to 63 exactly: 64 values * 7 bits = 448
            // bits = 7 words, so nothing is left over. Across 16 lanes this gives the 112 output
            // longs.
            tmp = tmp.or(src1.lanewise(VectorOperators.LSHL, 57));
            // The seventh and last output row, covering _out indices 96 to 111.
            tmp.intoArray(_out, 96 + l * STRIDE);
            tmp = src1.lanewise(VectorOperators.LSHR, 7);
        }
    }

}
