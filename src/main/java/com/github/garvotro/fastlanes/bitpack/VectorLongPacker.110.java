package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;

/**
 * Static helpers for unpacking long blocks. The unpack method picks the routine for a given width.
 */
public class VectorLongPacker {

    /**
     * For width 64 no bits have to be extracted, so this only moves whole longs into a new order.
     * The input is read as 64 rows of 16 longs, and row r lands at output offset 128 * (r % 8) +
     * s. Here s runs 0, 64, 32, 96, 16, 80, 48, 112 as r / 8 goes from 0 to 7. For example, row 9
     * (input 144) goes to 128 + 64 = 192, and row 45 (input 720) goes to 640 + 80 = 720.
     */
    public static void unpack64(long[] input, long[] output) {
        // number of longs held by one preferred vector; each iteration copies one such slice
        // from every 16-long input block into its transposed place in the output.
        int loopBound = LongVector.SPECIES_PREFERRED.vectorByteSize() * 8 / 64;

        // The loop runs 16 / lanes times, and each pass covers columns i * lanes up to (i + 1) *
        // lanes - 1 of every row. With 256-bit vectors there are 4 lanes and 4 passes. The lane
        // count must divide 16, or some columns are never copied.
        for (int i = 0; i < 16 / loopBound; i++) {
            // The 64 load and store pairs follow input rows in order, and each destination offset
            // appears exactly once. Together they form a permutation of the 1024 longs. Reusing an
            // offset would overwrite one slice and leave another output slice holding whatever it
            // held before the call.
            LongVector src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 0 + i * loopBound);
            src.intoArray(output, 0 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 16 + i * loopBound);
            src.intoArray(output, 128 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 32 + i * loopBound);
            src.intoArray(output, 256 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 48 + i * loopBound);
            src.intoArray(output, 384 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 64 + i * loopBound);
            src.intoArray(output, 512 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 80 + i * loopBound);
            src.intoArray(output, 640 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 96 + i * loopBound);
            src.intoArray(output, 768 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 112 + i * loopBound);
            src.intoArray(output, 896 + i * loopBound);
            // Rows 8 through 15 walk the eight 128-long output groups again, but shifted by 64
            // within each group. Rows 16 through 23 use a shift of 32, and later groups of eight
            // rows use 96, 16, 80, 48 and 112.
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 128 + i * loopBound);
            src.intoArray(output, 64 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 144 + i * loopBound);
            src.intoArray(output, 192 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 160 + i * loopBound);
            src.intoArray(output, 320 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 176 + i * loopBound);
            src.intoArray(output, 448 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 192 + i * loopBound);
            src.intoArray(output, 576 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 208 + i * loopBound);
            src.intoArray(output, 704 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 224 + i * loopBound);
            src.intoArray(output, 832 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 240 + i * loopBound);
            src.intoArray(output, 960 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 256 + i * loopBound);
            src.intoArray(output, 32 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 272 + i * loopBound);
            src.intoArray(output, 160 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 288 + i * loopBound);
            src.intoArray(output, 288 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 304 + i * loopBound);
            src.intoArray(output, 416 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 320 + i * loopBound);
            src.intoArray(output, 544 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 336 + i * loopBound);
            src.intoArray(output, 672 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 352 + i * loopBound);
            src.intoArray(output, 800 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 368 + i * loopBound);
            src.intoArray(output, 928 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 384 + i * loopBound);
            src.intoArray(output, 96 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 400 + i * loopBound);
            src.intoArray(output, 224 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 416 + i * loopBound);
            src.intoArray(output, 352 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 432 + i * loopBound);
            src.intoArray(output, 480 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 448 + i * loopBound);
            src.intoArray(output, 608 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 464 + i * loopBound);
            src.intoArray(output, 736 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 480 + i * loopBound);
            src.intoArray(output, 864 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 496 + i * loopBound);
            src.intoArray(output, 992 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 512 + i * loopBound);
            src.intoArray(output, 16 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 528 + i * loopBound);
            src.intoArray(output, 144 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 544 + i * loopBound);
            src.intoArray(output, 272 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 560 + i * loopBound);
            src.intoArray(output, 400 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 576 + i * loopBound);
            src.intoArray(output, 528 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 592 + i * loopBound);
            src.intoArray(output, 656 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 608 + i * loopBound);
            src.intoArray(output, 784 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 624 + i * loopBound);
            src.intoArray(output, 912 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 640 + i * loopBound);
            src.intoArray(output, 80 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 656 + i * loopBound);
            src.intoArray(output, 208 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 672 + i * loopBound);
            src.intoArray(output, 336 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 688 + i * loopBound);
            src.intoArray(output, 464 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 704 + i * loopBound);
            src.intoArray(output, 592 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 720 + i * loopBound);
            src.intoArray(output, 720 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 736 + i * loopBound);
            src.intoArray(output, 848 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 752 + i * loopBound);
            src.intoArray(output, 976 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 768 + i * loopBound);
            src.intoArray(output, 48 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 784 + i * loopBound);
            src.intoArray(output, 176 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 800 + i * loopBound);
            src.intoArray(output, 304 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 816 + i * loopBound);
            src.intoArray(output, 432 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 832 + i * loopBound);
            src.intoArray(output, 560 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 848 + i * loopBound);
            src.intoArray(output, 688 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 864 + i * loopBound);
            src.intoArray(output, 816 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 880 + i * loopBound);
            src.intoArray(output, 944 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 896 + i * loopBound);
            src.intoArray(output, 112 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 912 + i * loopBound);
            src.intoArray(output, 240 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 928 + i * loopBound);
            src.intoArray(output, 368 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 944 + i * loopBound);
            src.intoArray(output, 496 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 960 + i * loopBound);
            src.intoArray(output, 624 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 976 + i * loopBound);
            src.intoArray(output, 752 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 992 + i * loopBound);
            src.intoArray(output, 880 + i * loopBound);
            src = LongVector.fromArray(LongVector.SPECIES_PREFERRED, input, 1008 + i * loopBound);
            src.intoArray(output, 1008 + i * loopBound);
        }
    }

    /**
     * Only widths 0 through 64 are accepted. Each accepted width hands the same input and output
     * arrays straight to its own routine, so any length rules come from that routine. For width 64
     * they are the ones stated on unpack64.
     */
    public static void unpack(long[] input, int width, long[] output) {
        switch (width) {
            case 0:
                unpack0(input, output);
                break;
            case 1:
                unpack1(input, output);
                break;
            case 2:
                unpack2(input, output);
                break;
            case 3:
                unpack3(input, output);
                break;
            case 4:
                unpack4(input, output);
                break;
            case 5:
                unpack5(input, output);
                break;
            case 6:
                unpack6(input, output);
                break;
            case 7:
                unpack7(input, output);
                break;
            case 8:
                unpack8(input, output);
                break;
            case 9:
                unpack9(input, output);
                break;
            case 10:
                unpack10(input, output);
                break;
            case 11:
                unpack11(input, output);
                break;
            case 12:
                unpack12(input, output);
                break;
            case 13:
                unpack13(input, output);
                break;
            case 14:
                unpack14(input, output);
                break;
            case 15:
                unpack15(input, output);
                break;
            case 16:
                unpack16(input, output);
                break;
            case 17:
                unpack17(input, output);
                break;
            case 18:
                unpack18(input, output);
                break;
            case 19:
                unpack19(input, output);
                break;
            case 20:
                unpack20(input, output);
                break;
            case 21:
                unpack21(input, output);
                break;
            case 22:
                unpack22(input, output);
                break;
            case 23:
                unpack23(input, output);
                break;
            case 24:
                unpack24(input, output);
                break;
            case 25:
                unpack25(input, output);
                break;
            case 26:
                unpack26(input, output);
                break;
            case 27:
                unpack27(input, output);
                break;
            case 28:
                unpack28(input, output);
                break;
            case 29:
                unpack29(input, output);
                break;
            case 30:
                unpack30(input, output);
                break;
            case 31:
                unpack31(input, output);
                break;
            case 32:
                unpack32(input, output);
                break;
            case 33:
                unpack33(input, output);
                break;
            case 34:
                unpack34(input, output);
                break;
            case 35:
                unpack35(input, output);
                break;
            case 36:
                unpack36(input, output);
                break;
            case 37:
                unpack37(input, output);
                break;
            case 38:
                unpack38(input, output);
                break;
            case 39:
                unpack39(input, output);
                break;
            case 40:
                unpack40(input, output);
                break;
            case 41:
                unpack41(input, output);
                break;
            case 42:
                unpack42(input, output);
                break;
            case 43:
                unpack43(input, output);
                break;
            case 44:
                unpack44(input, output);
                break;
            case 45:
                unpack45(input, output);
                break;
            case 46:
                unpack46(input, output);
                break;
            case 47:
                unpack47(input, output);
                break;
            case 48:
                unpack48(input, output);
                break;
            case 49:
                unpack49(input, output);
                break;
            case 50:
                unpack50(input, output);
                break;
            case 51:
                unpack51(input, output);
                break;
            case 52:
                unpack52(input, output);
                break;
            case 53:
                unpack53(input, output);
                break;
            case 54:
                unpack54(input, output);
                break;
            case 55:
                unpack55(input, output);
                break;
            case 56:
                unpack56(input, output);
                break;
            case 57:
                unpack57(input, output);
                break;
            case 58:
                unpack58(input, output);
                break;
            case 59:
                unpack59(input, output);
                break;
            case 60:
                unpack60(input, output);
                break;
            case 61:
                unpack61(input, output);
                break;
            case 62:
                unpack62(input, output);
                break;
            case 63:
                unpack63(input, output);
                break;
            case 64:
                unpack64(input, output);
                break;
            // Any other width, including a negative one, throws IllegalArgumentException with no
            // message, and output is never touched.
            default:
                throw new IllegalArgumentException();
        }
    }
}
