package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Bit packer built on the incubating vector API. Values are laid out as 16 interleaved columns.
 * Column c of packed word row r sits at output index 16 * r + c. Each column holds 64 values of 61
 * bits in 61 words, so 1024 values take 16 * 61 = 976 longs. Input needs at least 1024 elements
 * and output at least 976. A shorter array makes a vector load or store throw
 * IndexOutOfBoundsException, possibly after earlier rows have already been written.
 */
public class VectorLongPacker {

    // Packs 1024 values of 61 bits each from input into 976 longs of output,
    // using vector operations over the preferred species.
    public static void pack61(long[] input, long[] output) {
        // keeps the low 61 bits of each value
        final long MASK = -1L >>> (64 - 61);
        // Number of long lanes in one preferred vector, for example 256 / 64 = 4 for a 256-bit
        // vector. It depends on the hardware, so nothing below may assume a fixed lane count.
        final int STRIDE = LongVector.SPECIES_PREFERRED.vectorByteSize() * Byte.SIZE / 64;
        // Each pass handles STRIDE adjacent columns, so the passes cover all 16 columns only when
        // STRIDE divides 16. With STRIDE 4 there are 4 passes, with STRIDE 8 there are 2.
        for (int i = 0; i < 16 / STRIDE; i++) {
            // Every load reads from input index base + i * STRIDE, so lane l works on column i *
            // STRIDE + l. Each base is 16 times the value's row, and rows are visited as 0, 8,
            // ..., 56, then 4, ..., 60, then the groups starting at 2, 6, 1, 5, 3 and 7. Decoding
            // must walk the rows in this same order to put values back where they came from.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * STRIDE);
            // Masking before any shift keeps bits 61 to 63 of an input value from being ORed into
            // the bits of the neighbouring value.
            src = src.and(MASK);
            LongVector tmp = src;
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * STRIDE);
            src = src.and(MASK);
            // Word row 0 gets the whole first value in bits 0 to 60 and the low 3 bits of the
            // second value in bits 61 to 63. Each word is stored as soon as it is full, so output
            // rows are written in increasing order 0, 16, ..., 960.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 61));
            tmp.intoArray(output, 0 + i * STRIDE);
            // A logical right shift by 64 minus the previous left shift carries the 58 bits of the
            // second value that did not fit. The left shift drops by 3 per word (61, 58, 55, ...)
            // because each word holds 64 bits while each value adds only 61.
            tmp = src.lanewise(VectorOperators.LSHR, 3);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * STRIDE);
            src = src.and(MASK);
            // The 58 carried bits fill bits 0 to 57, leaving 6 bits for the low part of the third
            // value. Its remaining 55 bits are carried into the next word.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 58));
            tmp.intoArray(output, 16 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 6);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 55));
            tmp.intoArray(output, 32 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 9);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 52));
            tmp.intoArray(output, 48 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 12);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 49));
            tmp.intoArray(output, 64 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 15);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 46));
            tmp.intoArray(output, 80 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 18);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 43));
            tmp.intoArray(output, 96 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 21);
            // From here the rows come as 4, 12, ..., 60. The shift sequence continues unbroken
            // because it depends only on a value's position in the packing order, not on its row
            // number.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 40));
            tmp.intoArray(output, 112 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 24);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 37));
            tmp.intoArray(output, 128 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 27);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 34));
            tmp.intoArray(output, 144 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 30);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 31));
            tmp.intoArray(output, 160 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 33);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 28));
            tmp.intoArray(output, 176 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 36);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 25));
            tmp.intoArray(output, 192 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 39);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 22));
            tmp.intoArray(output, 208 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 42);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 19));
            tmp.intoArray(output, 224 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 45);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 16));
            tmp.intoArray(output, 240 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 48);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 13));
            tmp.intoArray(output, 256 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 51);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 10));
            tmp.intoArray(output, 272 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 54);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 7));
            tmp.intoArray(output, 288 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 57);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 4));
            tmp.intoArray(output, 304 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 60);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * STRIDE);
            src = src.and(MASK);
            // Only 1 carried bit is left at this point, so this value fits whole in bits 1 to 61
            // and no word is stored yet. The next value supplies the top 2 bits before word row 20
            // is written.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 1));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 62));
            tmp.intoArray(output, 320 + i * STRIDE);
            // Carries 59 bits: the 61-bit value minus the 2 bits placed at the top of word row 20.
            tmp = src.lanewise(VectorOperators.LSHR, 2);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 59));
            tmp.intoArray(output, 336 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 5);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 56));
            tmp.intoArray(output, 352 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 8);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 53));
            tmp.intoArray(output, 368 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 11);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 50));
            tmp.intoArray(output, 384 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 14);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 47));
            tmp.intoArray(output, 400 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 17);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 44));
            tmp.intoArray(output, 416 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 20);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 41));
            tmp.intoArray(output, 432 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 23);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 38));
            tmp.intoArray(output, 448 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 26);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 35));
            tmp.intoArray(output, 464 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 29);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 32));
            tmp.intoArray(output, 480 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 32);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 29));
            tmp.intoArray(output, 496 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 35);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 26));
            tmp.intoArray(output, 512 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 38);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 23));
            tmp.intoArray(output, 528 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 41);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 20));
            tmp.intoArray(output, 544 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 44);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 17));
            tmp.intoArray(output, 560 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 47);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 14));
            tmp.intoArray(output, 576 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 50);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 11));
            tmp.intoArray(output, 592 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 53);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 8));
            tmp.intoArray(output, 608 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 56);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 5));
            tmp.intoArray(output, 624 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 59);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * STRIDE);
            src = src.and(MASK);
            // Same case as above with 2 carried bits. This value takes bits 2 to 62, and the next
            // one fills only bit 63 of word row 40.
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 2));
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 63));
            tmp.intoArray(output, 640 + i * STRIDE);
            // Carries 60 bits: the next value minus the single bit placed in bit 63.
            tmp = src.lanewise(VectorOperators.LSHR, 1);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 60));
            tmp.intoArray(output, 656 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 4);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 57));
            tmp.intoArray(output, 672 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 7);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 54));
            tmp.intoArray(output, 688 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 10);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 51));
            tmp.intoArray(output, 704 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 13);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 48));
            tmp.intoArray(output, 720 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 16);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 45));
            tmp.intoArray(output, 736 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 19);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 42));
            tmp.intoArray(output, 752 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 22);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 39));
            tmp.intoArray(output, 768 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 25);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 36));
            tmp.intoArray(output, 784 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 28);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 33));
            tmp.intoArray(output, 800 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 31);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 30));
            tmp.intoArray(output, 816 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 34);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 27));
            tmp.intoArray(output, 832 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 37);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 24));
            tmp.intoArray(output, 848 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 40);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 21));
            tmp.intoArray(output, 864 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 43);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 18));
            tmp.intoArray(output, 880 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 46);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 15));
            tmp.intoArray(output, 896 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 49);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 12));
            tmp.intoArray(output, 912 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 52);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 9));
            tmp.intoArray(output, 928 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 55);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 6));
            tmp.intoArray(output, 944 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 58);
            // Last value of each column. Its 3 low bits join the 58 carried bits, and its upper 58
            // bits are carried on at the top of the word. Together 3 + 61 = 64 bits fill word row
            // 60 exactly, so every row from 0 to 60 is written once per column.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * STRIDE);
            src = src.and(MASK);
            tmp = tmp.or(src.lanewise(VectorOperators.LSHL, 3));
            tmp.intoArray(output, 960 + i * STRIDE);
            tmp = src.lanewise(VectorOperators.LSHR, 61);
        }
    }
}
