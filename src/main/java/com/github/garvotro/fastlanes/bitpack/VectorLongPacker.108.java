package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.LongVector;

import static jdk.incubator.vector.LongVector.SPECIES_PREFERRED;
import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

/**
 * Static helper that decodes a bit-packed block held as 16 interleaved lanes of 64-bit words. Lane
 * j owns input words j, j+16, j+32, and so on. Each lane stores 64 values of 61 bits back to back,
 * which is 3904 bits or exactly 61 words per lane, so a block spans 976 input words.
 */
public class VectorLongPacker {

    /**
     * Unpacks 1024 values of 61 bits each from the interleaved packed layout in
     * {@code input} into {@code output}, processing lanes in strides of the
     * preferred vector species.
     */
    public static void unpack61(long[] input, long[] output)  {
        // Number of long lanes in one preferred vector. For example, a 32-byte (256-bit) vector
        // gives 32*8/64 = 4 lanes.
        int stride = SPECIES_PREFERRED.vectorByteSize() *8/ 64;
        // Each pass decodes stride of the 16 lanes, so together the passes cover lanes 0..15. With
        // stride 4 there are four passes: lanes 0-3, 4-7, 8-11 and 12-15. Input must hold at least
        // 976 longs and output at least 1024, or a load or store throws IndexOutOfBoundsException.
        for (int i = 0; i < 16/stride; i++) {
            // Word w of the current lanes sits at input offset 16*w + stride*i. The loads below
            // step through w = 0..60 in order, which is offsets 0 to 960 in steps of 16.
            LongVector src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i);
            // Value 0 is the low 61 bits of word 0. The mask drops bits 61..63, which belong to
            // value 1.
            LongVector tmp = src.lanewise(LSHR,0).and((1*(1L<<61) - 1));
            // Every offset is a multiple of 16, so each store fills one 16-wide output row at the
            // current lanes. The k-th value of a lane goes to row (k%8)*8 +
            // {0,4,2,6,1,5,3,7}[k/8]. So values 0..7 land in rows 0,8,...,56 (offsets 0..896), and
            // values 8..15 in rows 4,12,...,60.
            tmp.intoArray(output,stride*i+ 0);
            // The leftover high bits of the current word must be taken into tmp before src is
            // reassigned by the next load. Reordering these two lines would lose them. Here value
            // 1 spans bits 61..121: 3 bits from the top of word 0, then 58 bits from word 1.
            tmp = src.lanewise(LSHR,61).and((1L<<3) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+16);
            // The next word supplies the missing 61-3 = 58 low bits. They are masked and shifted
            // left past the 3 bits already in tmp, so the two parts do not overlap.
            tmp = tmp.or(src.and((1*(1L<<58) - 1)).lanewise(LSHL,3));
            tmp.intoArray(output,stride*i+ 128);
            tmp = src.lanewise(LSHR,58).and((1L<<6) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+32);
            tmp = tmp.or(src.and((1*(1L<<55) - 1)).lanewise(LSHL,6));
            tmp.intoArray(output,stride*i+ 256);
            tmp = src.lanewise(LSHR,55).and((1L<<9) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+48);
            tmp = tmp.or(src.and((1*(1L<<52) - 1)).lanewise(LSHL,9));
            tmp.intoArray(output,stride*i+ 384);
            tmp = src.lanewise(LSHR,52).and((1L<<12) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+64);
            tmp = tmp.or(src.and((1*(1L<<49) - 1)).lanewise(LSHL,12));
            tmp.intoArray(output,stride*i+ 512);
            tmp = src.lanewise(LSHR,49).and((1L<<15) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+80);
            tmp = tmp.or(src.and((1*(1L<<46) - 1)).lanewise(LSHL,15));
            tmp.intoArray(output,stride*i+ 640);
            tmp = src.lanewise(LSHR,46).and((1L<<18) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+96);
            tmp = tmp.or(src.and((1*(1L<<43) - 1)).lanewise(LSHL,18));
            tmp.intoArray(output,stride*i+ 768);
            tmp = src.lanewise(LSHR,43).and((1L<<21) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+112);
            tmp = tmp.or(src.and((1*(1L<<40) - 1)).lanewise(LSHL,21));
            tmp.intoArray(output,stride*i+ 896);
            tmp = src.lanewise(LSHR,40).and((1L<<24) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+128);
            tmp = tmp.or(src.and((1*(1L<<37) - 1)).lanewise(LSHL,24));
            // Value 8 starts the second group of eight, which goes to row 4 (offset 64) rather
            // than row 8. See the row order above.
            tmp.intoArray(output,stride*i+ 64);
            tmp = src.lanewise(LSHR,37).and((1L<<27) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+144);
            tmp = tmp.or(src.and((1*(1L<<34) - 1)).lanewise(LSHL,27));
            tmp.intoArray(output,stride*i+ 192);
            tmp = src.lanewise(LSHR,34).and((1L<<30) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+160);
            tmp = tmp.or(src.and((1*(1L<<31) - 1)).lanewise(LSHL,30));
            tmp.intoArray(output,stride*i+ 320);
            tmp = src.lanewise(LSHR,31).and((1L<<33) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+176);
            tmp = tmp.or(src.and((1*(1L<<28) - 1)).lanewise(LSHL,33));
            tmp.intoArray(output,stride*i+ 448);
            tmp = src.lanewise(LSHR,28).and((1L<<36) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+192);
            tmp = tmp.or(src.and((1*(1L<<25) - 1)).lanewise(LSHL,36));
            tmp.intoArray(output,stride*i+ 576);
            tmp = src.lanewise(LSHR,25).and((1L<<39) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+208);
            tmp = tmp.or(src.and((1*(1L<<22) - 1)).lanewise(LSHL,39));
            tmp.intoArray(output,stride*i+ 704);
            tmp = src.lanewise(LSHR,22).and((1L<<42) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+224);
            tmp = tmp.or(src.and((1*(1L<<19) - 1)).lanewise(LSHL,42));
            tmp.intoArray(output,stride*i+ 832);
            tmp = src.lanewise(LSHR,19).and((1L<<45) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+240);
            tmp = tmp.or(src.and((1*(1L<<16) - 1)).lanewise(LSHL,45));
            tmp.intoArray(output,stride*i+ 960);
            tmp = src.lanewise(LSHR,16).and((1L<<48) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+256);
            tmp = tmp.or(src.and((1*(1L<<13) - 1)).lanewise(LSHL,48));
            tmp.intoArray(output,stride*i+ 32);
            tmp = src.lanewise(LSHR,13).and((1L<<51) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+272);
            tmp = tmp.or(src.and((1*(1L<<10) - 1)).lanewise(LSHL,51));
            tmp.intoArray(output,stride*i+ 160);
            tmp = src.lanewise(LSHR,10).and((1L<<54) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+288);
            tmp = tmp.or(src.and((1*(1L<<7) - 1)).lanewise(LSHL,54));
            tmp.intoArray(output,stride*i+ 288);
            tmp = src.lanewise(LSHR,7).and((1L<<57) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+304);
            tmp = tmp.or(src.and((1*(1L<<4) - 1)).lanewise(LSHL,57));
            tmp.intoArray(output,stride*i+ 416);
            tmp = src.lanewise(LSHR,4).and((1L<<60) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+320);
            tmp = tmp.or(src.and((1*(1L<<1) - 1)).lanewise(LSHL,60));
            tmp.intoArray(output,stride*i+ 544);
            // Word 20 gives only 1 bit to the value before. That leaves bits 1..61, a whole 61-bit
            // value, so it is stored straight away with no load in between.
            tmp = src.lanewise(LSHR,1).and((1L<<61) - 1);
            tmp.intoArray(output,stride*i+ 672);
            // Bits 62..63 of word 20 begin the next value. From here on each word gives one more
            // low bit than in the first run.
            tmp = src.lanewise(LSHR,62).and((1L<<2) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+336);
            // 2*(1L<<58) - 1 is 2^59 - 1, the low 59 bits. 2 bits already held plus 59 bits gives
            // 61. In the rest of this run the factor 2 adds one bit to each mask compared with the
            // first run.
            tmp = tmp.or(src.and((2*(1L<<58) - 1)).lanewise(LSHL,2));
            tmp.intoArray(output,stride*i+ 800);
            tmp = src.lanewise(LSHR,59).and((1L<<5) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+352);
            tmp = tmp.or(src.and((2*(1L<<55) - 1)).lanewise(LSHL,5));
            tmp.intoArray(output,stride*i+ 928);
            tmp = src.lanewise(LSHR,56).and((1L<<8) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+368);
            tmp = tmp.or(src.and((2*(1L<<52) - 1)).lanewise(LSHL,8));
            tmp.intoArray(output,stride*i+ 96);
            tmp = src.lanewise(LSHR,53).and((1L<<11) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+384);
            tmp = tmp.or(src.and((2*(1L<<49) - 1)).lanewise(LSHL,11));
            tmp.intoArray(output,stride*i+ 224);
            tmp = src.lanewise(LSHR,50).and((1L<<14) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+400);
            tmp = tmp.or(src.and((2*(1L<<46) - 1)).lanewise(LSHL,14));
            tmp.intoArray(output,stride*i+ 352);
            tmp = src.lanewise(LSHR,47).and((1L<<17) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+416);
            tmp = tmp.or(src.and((2*(1L<<43) - 1)).lanewise(LSHL,17));
            tmp.intoArray(output,stride*i+ 480);
            tmp = src.lanewise(LSHR,44).and((1L<<20) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+432);
            tmp = tmp.or(src.and((2*(1L<<40) - 1)).lanewise(LSHL,20));
            tmp.intoArray(output,stride*i+ 608);
            tmp = src.lanewise(LSHR,41).and((1L<<23) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+448);
            tmp = tmp.or(src.and((2*(1L<<37) - 1)).lanewise(LSHL,23));
            tmp.intoArray(output,stride*i+ 736);
            tmp = src.lanewise(LSHR,38).and((1L<<26) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+464);
            tmp = tmp.or(src.and((2*(1L<<34) - 1)).lanewise(LSHL,26));
            tmp.intoArray(output,stride*i+ 864);
            tmp = src.lanewise(LSHR,35).and((1L<<29) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+480);
            tmp = tmp.or(src.and((2*(1L<<31) - 1)).lanewise(LSHL,29));
            tmp.intoArray(output,stride*i+ 992);
            tmp = src.lanewise(LSHR,32).and((1L<<32) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+496);
            tmp = tmp.or(src.and((2*(1L<<28) - 1)).lanewise(LSHL,32));
            tmp.intoArray(output,stride*i+ 16);
            tmp = src.lanewise(LSHR,29).and((1L<<35) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+512);
            tmp = tmp.or(src.and((2*(1L<<25) - 1)).lanewise(LSHL,35));
            tmp.intoArray(output,stride*i+ 144);
            tmp = src.lanewise(LSHR,26).and((1L<<38) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+528);
            tmp = tmp.or(src.and((2*(1L<<22) - 1)).lanewise(LSHL,38));
            tmp.intoArray(output,stride*i+ 272);
            tmp = src.lanewise(LSHR,23).and((1L<<41) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+544);
            tmp = tmp.or(src.and((2*(1L<<19) - 1)).lanewise(LSHL,41));
            tmp.intoArray(output,stride*i+ 400);
            tmp = src.lanewise(LSHR,20).and((1L<<44) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+560);
            tmp = tmp.or(src.and((2*(1L<<16) - 1)).lanewise(LSHL,44));
            tmp.intoArray(output,stride*i+ 528);
            tmp = src.lanewise(LSHR,17).and((1L<<47) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+576);
            tmp = tmp.or(src.and((2*(1L<<13) - 1)).lanewise(LSHL,47));
            tmp.intoArray(output,stride*i+ 656);
            tmp = src.lanewise(LSHR,14).and((1L<<50) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+592);
            tmp = tmp.or(src.and((2*(1L<<10) - 1)).lanewise(LSHL,50));
            tmp.intoArray(output,stride*i+ 784);
            tmp = src.lanewise(LSHR,11).and((1L<<53) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+608);
            tmp = tmp.or(src.and((2*(1L<<7) - 1)).lanewise(LSHL,53));
            tmp.intoArray(output,stride*i+ 912);
            tmp = src.lanewise(LSHR,8).and((1L<<56) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+624);
            tmp = tmp.or(src.and((2*(1L<<4) - 1)).lanewise(LSHL,56));
            tmp.intoArray(output,stride*i+ 80);
            tmp = src.lanewise(LSHR,5).and((1L<<59) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+640);
            tmp = tmp.or(src.and((2*(1L<<1) - 1)).lanewise(LSHL,59));
            tmp.intoArray(output,stride*i+ 208);
            // Word 40 gives 2 bits to the value before and then holds a whole value in bits 2..62.
            tmp = src.lanewise(LSHR,2).and((1L<<61) - 1);
            tmp.intoArray(output,stride*i+ 336);
            // Only bit 63 of word 40 is left over, so the last run starts with a single carried
            // bit.
            tmp = src.lanewise(LSHR,63).and((1L<<1) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+656);
            // 4*(1L<<58) - 1 is 2^60 - 1, the low 60 bits. 1 carried bit plus 60 bits gives 61. In
            // this run the factor 4 widens each mask by two bits compared with the first run.
            tmp = tmp.or(src.and((4*(1L<<58) - 1)).lanewise(LSHL,1));
            tmp.intoArray(output,stride*i+ 464);
            tmp = src.lanewise(LSHR,60).and((1L<<4) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+672);
            tmp = tmp.or(src.and((4*(1L<<55) - 1)).lanewise(LSHL,4));
            tmp.intoArray(output,stride*i+ 592);
            tmp = src.lanewise(LSHR,57).and((1L<<7) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+688);
            tmp = tmp.or(src.and((4*(1L<<52) - 1)).lanewise(LSHL,7));
            tmp.intoArray(output,stride*i+ 720);
            tmp = src.lanewise(LSHR,54).and((1L<<10) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+704);
            tmp = tmp.or(src.and((4*(1L<<49) - 1)).lanewise(LSHL,10));
            tmp.intoArray(output,stride*i+ 848);
            tmp = src.lanewise(LSHR,51).and((1L<<13) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+720);
            tmp = tmp.or(src.and((4*(1L<<46) - 1)).lanewise(LSHL,13));
            tmp.intoArray(output,stride*i+ 976);
            tmp = src.lanewise(LSHR,48).and((1L<<16) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+736);
            tmp = tmp.or(src.and((4*(1L<<43) - 1)).lanewise(LSHL,16));
            tmp.intoArray(output,stride*i+ 48);
            tmp = src.lanewise(LSHR,45).and((1L<<19) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+752);
            tmp = tmp.or(src.and((4*(1L<<40) - 1)).lanewise(LSHL,19));
            tmp.intoArray(output,stride*i+ 176);
            tmp = src.lanewise(LSHR,42).and((1L<<22) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+768);
            tmp = tmp.or(src.and((4*(1L<<37) - 1)).lanewise(LSHL,22));
            tmp.intoArray(output,stride*i+ 304);
            tmp = src.lanewise(LSHR,39).and((1L<<25) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+784);
            tmp = tmp.or(src.and((4*(1L<<34) - 1)).lanewise(LSHL,25));
            tmp.intoArray(output,stride*i+ 432);
            tmp = src.lanewise(LSHR,36).and((1L<<28) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+800);
            tmp = tmp.or(src.and((4*(1L<<31) - 1)).lanewise(LSHL,28));
            tmp.intoArray(output,stride*i+ 560);
            tmp = src.lanewise(LSHR,33).and((1L<<31) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+816);
            tmp = tmp.or(src.and((4*(1L<<28) - 1)).lanewise(LSHL,31));
            tmp.intoArray(output,stride*i+ 688);
            tmp = src.lanewise(LSHR,30).and((1L<<34) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+832);
            tmp = tmp.or(src.and((4*(1L<<25) - 1)).lanewise(LSHL,34));
            tmp.intoArray(output,stride*i+ 816);
            tmp = src.lanewise(LSHR,27).and((1L<<37) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+848);
            tmp = tmp.or(src.and((4*(1L<<22) - 1)).lanewise(LSHL,37));
            tmp.intoArray(output,stride*i+ 944);
            tmp = src.lanewise(LSHR,24).and((1L<<40) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+864);
            tmp = tmp.or(src.and((4*(1L<<19) - 1)).lanewise(LSHL,40));
            tmp.intoArray(output,stride*i+ 112);
            tmp = src.lanewise(LSHR,21).and((1L<<43) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+880);
            tmp = tmp.or(src.and((4*(1L<<16) - 1)).lanewise(LSHL,43));
            tmp.intoArray(output,stride*i+ 240);
            tmp = src.lanewise(LSHR,18).and((1L<<46) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+896);
            tmp = tmp.or(src.and((4*(1L<<13) - 1)).lanewise(LSHL,46));
            tmp.intoArray(output,stride*i+ 368);
            tmp = src.lanewise(LSHR,15).and((1L<<49) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+912);
            tmp = tmp.or(src.and((4*(1L<<10) - 1)).lanewise(LSHL,49));
            tmp.intoArray(output,stride*i+ 496);
            tmp = src.lanewise(LSHR,12).and((1L<<52) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+928);
            tmp = tmp.or(src.and((4*(1L<<7) - 1)).lanewise(LSHL,52));
            tmp.intoArray(output,stride*i+ 624);
            tmp = src.lanewise(LSHR,9).and((1L<<55) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+944);
            tmp = tmp.or(src.and((4*(1L<<4) - 1)).lanewise(LSHL,55));
            tmp.intoArray(output,stride*i+ 752);
            tmp = src.lanewise(LSHR,6).and((1L<<58) - 1);
            src = LongVector.fromArray(SPECIES_PREFERRED, input, stride*i+960);
            tmp = tmp.or(src.and((4*(1L<<1) - 1)).lanewise(LSHL,58));
            tmp.intoArray(output,stride*i+ 880);
            // Word 60 gives 3 bits to the value before, and its bits 3..63 form value 63. The lane
            // ends exactly on bit 63 of its 61st word, so no bits carry into another block.
            tmp = src.lanewise(LSHR,3).and((1L<<61) - 1);
            tmp.intoArray(output,stride*i+ 1008);
        }
    }

}
