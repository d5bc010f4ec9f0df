package com.github.garvotro.fastlanes.bitpack;

import jdk.incubator.vector.IntVector;
import jdk.incubator.vector.VectorOperators;

/**
 * Vectorized routines that unpack bit-packed integers in the transposed
 * FastLanes layout.
 */
public class VectorIntegerPacker {
    /**
     * Decodes 1024 unsigned 19-bit values laid out as 32 lanes. Each lane is one column c (0..31)
     * of packed, spread over rows 0..18 at packed[32 * row + c]. That is 32 values * 19 bits = 608
     * bits = 19 words per lane, so packed needs at least 608 ints and unpacked at least 1024. The
     * two arrays must be distinct: the store to unpacked[128 + pos] lands on packed row 4 before
     * that row is loaded. Every result lies in 0..524287.
     */
    public static void unpack19(int[] packed, int[] unpacked) {
        // Lane count and row width of the layout. Each packed row and each unpacked row is 32 ints
        // wide, and every offset below is a multiple of it.
        var fastlanes = 32;
        // Number of int lanes in the preferred vector species.
        final int UINT_LEN = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / fastlanes;
        // Each mask_k_bits keeps only the low k bits of a lane. Masks are applied after LSHR and
        // before LSHL, so bits of a neighbouring value never leak into the one being built.
        final int mask_19_bits = 0b00000000000001111111111111111111;
        final int mask_13_bits = 0b00000000000000000001111111111111;
        final int mask_6_bits = 0b00000000000000000000000000111111;
        final int mask_7_bits = 0b00000000000000000000000001111111;
        final int mask_12_bits = 0b00000000000000000000111111111111;
        final int mask_1_bits = 0b00000000000000000000000000000001;
        final int mask_18_bits = 0b00000000000000111111111111111111;
        final int mask_14_bits = 0b00000000000000000011111111111111;
        final int mask_5_bits = 0b00000000000000000000000000011111;
        final int mask_8_bits = 0b00000000000000000000000011111111;
        final int mask_11_bits = 0b00000000000000000000011111111111;
        final int mask_2_bits = 0b00000000000000000000000000000011;
        final int mask_17_bits = 0b00000000000000011111111111111111;
        final int mask_15_bits = 0b00000000000000000111111111111111;
        final int mask_4_bits = 0b00000000000000000000000000001111;
        final int mask_9_bits = 0b00000000000000000000000111111111;
        final int mask_10_bits = 0b00000000000000000000001111111111;
        final int mask_3_bits = 0b00000000000000000000000000000111;
        final int mask_16_bits = 0b00000000000000001111111111111111;
        // Walks the 32 columns one vector at a time. For example, with 256-bit vectors UINT_LEN is
        // 8, giving 4 passes at pos 0, 8, 16 and 24. The columns are independent, so every pass
        // repeats the same shift pattern.
        for (var i = 0; i < fastlanes / UINT_LEN; ++i) {
            var pos = i * UINT_LEN;
            var v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, pos);
            // LSHR is a logical shift, so bits filled in from the top are zero and values come out
            // unsigned even when bit 31 of the word is set.
            var tmp0 = v0.lanewise(VectorOperators.LSHR, 0).and(mask_19_bits);
            tmp0.intoArray(unpacked, 0 + pos);
            // A value that straddles two words starts with the high bits of the current word. Here
            // that is bits 19..31, 13 bits, which will become bits 0..12 of the value.
            var tmp1 = v0.lanewise(VectorOperators.LSHR, 19).and(mask_13_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes + pos);
            // Completes the straddling value with the low 6 bits of the next word, placed above
            // the 13 already held: 13 + 6 = 19.
            tmp1 = tmp1.or(v0.and(mask_6_bits).lanewise(VectorOperators.LSHL, 13));
            // Results are stored in the transposed FastLanes row order, not sequentially. The k-th
            // value of a lane goes to row 0, 4, 8, ... 28, then 2, 6, ... 30, then 1, 5, ... 29,
            // then 3, 7, ... 31. Each target offset belongs to its shift and must move with it.
            tmp1.intoArray(unpacked, 128 + pos);
            var tmp2 = v0.lanewise(VectorOperators.LSHR, 6).and(mask_19_bits);
            tmp2.intoArray(unpacked, 256 + pos);
            var tmp3 = v0.lanewise(VectorOperators.LSHR, 25).and(mask_7_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 2 + pos);
            tmp3 = tmp3.or(v0.and(mask_12_bits).lanewise(VectorOperators.LSHL, 7));
            tmp3.intoArray(unpacked, 384 + pos);
            var tmp4 = v0.lanewise(VectorOperators.LSHR, 12).and(mask_19_bits);
            tmp4.intoArray(unpacked, 512 + pos);
            // Only bit 31 of this word is left for the next value, so the value carries 1 bit and
            // takes its other 18 bits from the following word.
            var tmp5 = v0.lanewise(VectorOperators.LSHR, 31).and(mask_1_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 3 + pos);
            tmp5 = tmp5.or(v0.and(mask_18_bits).lanewise(VectorOperators.LSHL, 1));
            tmp5.intoArray(unpacked, 640 + pos);
            var tmp6 = v0.lanewise(VectorOperators.LSHR, 18).and(mask_14_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 4 + pos);
            tmp6 = tmp6.or(v0.and(mask_5_bits).lanewise(VectorOperators.LSHL, 14));
            tmp6.intoArray(unpacked, 768 + pos);
            var tmp7 = v0.lanewise(VectorOperators.LSHR, 5).and(mask_19_bits);
            tmp7.intoArray(unpacked, 896 + pos);
            var tmp8 = v0.lanewise(VectorOperators.LSHR, 24).and(mask_8_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 5 + pos);
            tmp8 = tmp8.or(v0.and(mask_11_bits).lanewise(VectorOperators.LSHL, 8));
            tmp8.intoArray(unpacked, 64 + pos);
            var tmp9 = v0.lanewise(VectorOperators.LSHR, 11).and(mask_19_bits);
            tmp9.intoArray(unpacked, 192 + pos);
            var tmp10 = v0.lanewise(VectorOperators.LSHR, 30).and(mask_2_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 6 + pos);
            tmp10 = tmp10.or(v0.and(mask_17_bits).lanewise(VectorOperators.LSHL, 2));
            tmp10.intoArray(unpacked, 320 + pos);
            var tmp11 = v0.lanewise(VectorOperators.LSHR, 17).and(mask_15_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 7 + pos);
            tmp11 = tmp11.or(v0.and(mask_4_bits).lanewise(VectorOperators.LSHL, 15));
            tmp11.intoArray(unpacked, 448 + pos);
            var tmp12 = v0.lanewise(VectorOperators.LSHR, 4).and(mask_19_bits);
            tmp12.intoArray(unpacked, 576 + pos);
            var tmp13 = v0.lanewise(VectorOperators.LSHR, 23).and(mask_9_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 8 + pos);
            tmp13 = tmp13.or(v0.and(mask_10_bits).lanewise(VectorOperators.LSHL, 9));
            tmp13.intoArray(unpacked, 704 + pos);
            var tmp14 = v0.lanewise(VectorOperators.LSHR, 10).and(mask_19_bits);
            tmp14.intoArray(unpacked, 832 + pos);
            var tmp15 = v0.lanewise(VectorOperators.LSHR, 29).and(mask_3_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 9 + pos);
            tmp15 = tmp15.or(v0.and(mask_16_bits).lanewise(VectorOperators.LSHL, 3));
            tmp15.intoArray(unpacked, 960 + pos);
            // The split falls exactly halfway: 16 bits from this word plus 3 from the next, at
            // shift 16.
            var tmp16 = v0.lanewise(VectorOperators.LSHR, 16).and(mask_16_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 10 + pos);
            tmp16 = tmp16.or(v0.and(mask_3_bits).lanewise(VectorOperators.LSHL, 16));
            tmp16.intoArray(unpacked, 32 + pos);
            var tmp17 = v0.lanewise(VectorOperators.LSHR, 3).and(mask_19_bits);
            tmp17.intoArray(unpacked, 160 + pos);
            var tmp18 = v0.lanewise(VectorOperators.LSHR, 22).and(mask_10_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 11 + pos);
            tmp18 = tmp18.or(v0.and(mask_9_bits).lanewise(VectorOperators.LSHL, 10));
            tmp18.intoArray(unpacked, 288 + pos);
            var tmp19 = v0.lanewise(VectorOperators.LSHR, 9).and(mask_19_bits);
            tmp19.intoArray(unpacked, 416 + pos);
            var tmp20 = v0.lanewise(VectorOperators.LSHR, 28).and(mask_4_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 12 + pos);
            tmp20 = tmp20.or(v0.and(mask_15_bits).lanewise(VectorOperators.LSHL, 4));
            tmp20.intoArray(unpacked, 544 + pos);
            var tmp21 = v0.lanewise(VectorOperators.LSHR, 15).and(mask_17_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 13 + pos);
            tmp21 = tmp21.or(v0.and(mask_2_bits).lanewise(VectorOperators.LSHL, 17));
            tmp21.intoArray(unpacked, 672 + pos);
            var tmp22 = v0.lanewise(VectorOperators.LSHR, 2).and(mask_19_bits);
            tmp22.intoArray(unpacked, 800 + pos);
            var tmp23 = v0.lanewise(VectorOperators.LSHR, 21).and(mask_11_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 14 + pos);
            tmp23 = tmp23.or(v0.and(mask_8_bits).lanewise(VectorOperators.LSHL, 11));
            tmp23.intoArray(unpacked, 928 + pos);
            var tmp24 = v0.lanewise(VectorOperators.LSHR, 8).and(mask_19_bits);
            tmp24.intoArray(unpacked, 96 + pos);
            var tmp25 = v0.lanewise(VectorOperators.LSHR, 27).and(mask_5_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 15 + pos);
            tmp25 = tmp25.or(v0.and(mask_14_bits).lanewise(VectorOperators.LSHL, 5));
            tmp25.intoArray(unpacked, 224 + pos);
            var tmp26 = v0.lanewise(VectorOperators.LSHR, 14).and(mask_18_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 16 + pos);
            tmp26 = tmp26.or(v0.and(mask_1_bits).lanewise(VectorOperators.LSHL, 18));
            tmp26.intoArray(unpacked, 352 + pos);
            var tmp27 = v0.lanewise(VectorOperators.LSHR, 1).and(mask_19_bits);
            tmp27.intoArray(unpacked, 480 + pos);
            var tmp28 = v0.lanewise(VectorOperators.LSHR, 20).and(mask_12_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 17 + pos);
            tmp28 = tmp28.or(v0.and(mask_7_bits).lanewise(VectorOperators.LSHL, 12));
            tmp28.intoArray(unpacked, 608 + pos);
            var tmp29 = v0.lanewise(VectorOperators.LSHR, 7).and(mask_19_bits);
            tmp29.intoArray(unpacked, 736 + pos);
            var tmp30 = v0.lanewise(VectorOperators.LSHR, 26).and(mask_6_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 18 + pos);
            tmp30 = tmp30.or(v0.and(mask_13_bits).lanewise(VectorOperators.LSHL, 6));
            tmp30.intoArray(unpacked, 864 + pos);
            var tmp31 = v0.lanewise(VectorOperators.LSHR, 13).and(mask_19_bits);
            // Bit 13 + 19 = 32, so the nineteenth word is used up with nothing carried over.
            tmp31.intoArray(unpacked, 992 + pos);
        }
    }

    /**
     * Decodes 1024 unsigned 20-bit values in the same transposed layout. Each lane uses 20 words,
     * so packed needs at least 640 ints and unpacked at least 1024, and the two arrays must be
     * distinct. The shift pattern repeats every 5 words, since 8 values * 20 bits = 160 bits, so
     * every eighth value starts again at bit 0. Results lie in 0..1048575.
     */
    public static void unpack20(int[] packed, int[] unpacked) {
        // Lane count and row width, as in unpack19.
        var fastlanes = 32;
        // Number of int lanes in the preferred vector species.
        final int UINT_LEN = IntVector.SPECIES_PREFERRED.vectorByteSize() * 8 / fastlanes;
        final int mask_20_bits = 0b00000000000011111111111111111111;
        final int mask_12_bits = 0b00000000000000000000111111111111;
        final int mask_8_bits = 0b00000000000000000000000011111111;
        final int mask_4_bits = 0b00000000000000000000000000001111;
        final int mask_16_bits = 0b00000000000000001111111111111111;
        // At a 5-word boundary nothing spills into the next word. Masking with 0 makes that step's
        // OR add nothing, which keeps every value on the same combine step.
        final int mask_0_bits = 0;
        // Column passes, as in unpack19. Columns never share bits, so each pass is independent.
        for (var i = 0; i < fastlanes / UINT_LEN; ++i) {
            var pos = i * UINT_LEN;
            var v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, pos);
            // The first value of each 5-word group starts at bit 0, so shift 0 with a 20-bit mask
            // is enough.
            var tmp0 = v0.lanewise(VectorOperators.LSHR, 0).and(mask_20_bits);
            tmp0.intoArray(unpacked, 0 + pos);
            // Bits 20..31 become the low 12 bits of a value that is finished with 8 bits from the
            // next word.
            var tmp1 = v0.lanewise(VectorOperators.LSHR, 20).and(mask_12_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes + pos);
            tmp1 = tmp1.or(v0.and(mask_8_bits).lanewise(VectorOperators.LSHL, 12));
            tmp1.intoArray(unpacked, 128 + pos);
            var tmp2 = v0.lanewise(VectorOperators.LSHR, 8).and(mask_20_bits);
            tmp2.intoArray(unpacked, 256 + pos);
            var tmp3 = v0.lanewise(VectorOperators.LSHR, 28).and(mask_4_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 2 + pos);
            tmp3 = tmp3.or(v0.and(mask_16_bits).lanewise(VectorOperators.LSHL, 4));
            tmp3.intoArray(unpacked, 384 + pos);
            // Another even split: 16 bits here and 4 from the next word, 16 + 4 = 20.
            var tmp4 = v0.lanewise(VectorOperators.LSHR, 16).and(mask_16_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 3 + pos);
            tmp4 = tmp4.or(v0.and(mask_4_bits).lanewise(VectorOperators.LSHL, 16));
            tmp4.intoArray(unpacked, 512 + pos);
            var tmp5 = v0.lanewise(VectorOperators.LSHR, 4).and(mask_20_bits);
            tmp5.intoArray(unpacked, 640 + pos);
            var tmp6 = v0.lanewise(VectorOperators.LSHR, 24).and(mask_8_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 4 + pos);
            tmp6 = tmp6.or(v0.and(mask_12_bits).lanewise(VectorOperators.LSHL, 8));
            tmp6.intoArray(unpacked, 768 + pos);
            // Shift 12 leaves exactly 20 bits, 12 + 20 = 32, so this value fits entirely in the
            // current word.
            var tmp7 = v0.lanewise(VectorOperators.LSHR, 12).and(mask_20_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 5 + pos);
            // Contributes nothing, because mask_0_bits clears every lane. The value read at shift
            // 12 is already complete.
            tmp7 = tmp7.or(v0.and(mask_0_bits).lanewise(VectorOperators.LSHL, 20));
            tmp7.intoArray(unpacked, 896 + pos);
            // The loaded word starts a new 5-word group, so this value begins at bit 0 with no
            // carry.
            var tmp8 = v0.lanewise(VectorOperators.LSHR, 0).and(mask_20_bits);
            tmp8.intoArray(unpacked, 64 + pos);
            var tmp9 = v0.lanewise(VectorOperators.LSHR, 20).and(mask_12_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 6 + pos);
            tmp9 = tmp9.or(v0.and(mask_8_bits).lanewise(VectorOperators.LSHL, 12));
            tmp9.intoArray(unpacked, 192 + pos);
            var tmp10 = v0.lanewise(VectorOperators.LSHR, 8).and(mask_20_bits);
            tmp10.intoArray(unpacked, 320 + pos);
            var tmp11 = v0.lanewise(VectorOperators.LSHR, 28).and(mask_4_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 7 + pos);
            tmp11 = tmp11.or(v0.and(mask_16_bits).lanewise(VectorOperators.LSHL, 4));
            tmp11.intoArray(unpacked, 448 + pos);
            var tmp12 = v0.lanewise(VectorOperators.LSHR, 16).and(mask_16_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 8 + pos);
            tmp12 = tmp12.or(v0.and(mask_4_bits).lanewise(VectorOperators.LSHL, 16));
            tmp12.intoArray(unpacked, 576 + pos);
            var tmp13 = v0.lanewise(VectorOperators.LSHR, 4).and(mask_20_bits);
            tmp13.intoArray(unpacked, 704 + pos);
            var tmp14 = v0.lanewise(VectorOperators.LSHR, 24).and(mask_8_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 9 + pos);
            tmp14 = tmp14.or(v0.and(mask_12_bits).lanewise(VectorOperators.LSHL, 8));
            tmp14.intoArray(unpacked, 832 + pos);
            var tmp15 = v0.lanewise(VectorOperators.LSHR, 12).and(mask_20_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 10 + pos);
            tmp15 = tmp15.or(v0.and(mask_0_bits).lanewise(VectorOperators.LSHL, 20));
            tmp15.intoArray(unpacked, 960 + pos);
            var tmp16 = v0.lanewise(VectorOperators.LSHR, 0).and(mask_20_bits);
            tmp16.intoArray(unpacked, 32 + pos);
            var tmp17 = v0.lanewise(VectorOperators.LSHR, 20).and(mask_12_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 11 + pos);
            tmp17 = tmp17.or(v0.and(mask_8_bits).lanewise(VectorOperators.LSHL, 12));
            tmp17.intoArray(unpacked, 160 + pos);
            var tmp18 = v0.lanewise(VectorOperators.LSHR, 8).and(mask_20_bits);
            tmp18.intoArray(unpacked, 288 + pos);
            var tmp19 = v0.lanewise(VectorOperators.LSHR, 28).and(mask_4_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 12 + pos);
            tmp19 = tmp19.or(v0.and(mask_16_bits).lanewise(VectorOperators.LSHL, 4));
            tmp19.intoArray(unpacked, 416 + pos);
            var tmp20 = v0.lanewise(VectorOperators.LSHR, 16).and(mask_16_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 13 + pos);
            tmp20 = tmp20.or(v0.and(mask_4_bits).lanewise(VectorOperators.LSHL, 16));
            tmp20.intoArray(unpacked, 544 + pos);
            var tmp21 = v0.lanewise(VectorOperators.LSHR, 4).and(mask_20_bits);
            tmp21.intoArray(unpacked, 672 + pos);
            var tmp22 = v0.lanewise(VectorOperators.LSHR, 24).and(mask_8_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 14 + pos);
            tmp22 = tmp22.or(v0.and(mask_12_bits).lanewise(VectorOperators.LSHL, 8));
            tmp22.intoArray(unpacked, 800 + pos);
            var tmp23 = v0.lanewise(VectorOperators.LSHR, 12).and(mask_20_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 15 + pos);
            tmp23 = tmp23.or(v0.and(mask_0_bits).lanewise(VectorOperators.LSHL, 20));
            tmp23.intoArray(unpacked, 928 + pos);
            var tmp24 = v0.lanewise(VectorOperators.LSHR, 0).and(mask_20_bits);
            tmp24.intoArray(unpacked, 96 + pos);
            var tmp25 = v0.lanewise(VectorOperators.LSHR, 20).and(mask_12_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 16 + pos);
            tmp25 = tmp25.or(v0.and(mask_8_bits).lanewise(VectorOperators.LSHL, 12));
            tmp25.intoArray(unpacked, 224 + pos);
            var tmp26 = v0.lanewise(VectorOperators.LSHR, 8).and(mask_20_bits);
            tmp26.intoArray(unpacked, 352 + pos);
            var tmp27 = v0.lanewise(VectorOperators.LSHR, 28).and(mask_4_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 17 + pos);
            tmp27 = tmp27.or(v0.and(mask_16_bits).lanewise(VectorOperators.LSHL, 4));
            tmp27.intoArray(unpacked, 480 + pos);
            var tmp28 = v0.lanewise(VectorOperators.LSHR, 16).and(mask_16_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 18 + pos);
            tmp28 = tmp28.or(v0.and(mask_4_bits).lanewise(VectorOperators.LSHL, 16));
            tmp28.intoArray(unpacked, 608 + pos);
            var tmp29 = v0.lanewise(VectorOperators.LSHR, 4).and(mask_20_bits);
            tmp29.intoArray(unpacked, 736 + pos);
            var tmp30 = v0.lanewise(VectorOperators.LSHR, 24).and(mask_8_bits);

            v0 = IntVector.fromArray(IntVector.SPECIES_PREFERRED, packed, fastlanes * 19 + pos);
            tmp30 = tmp30.or(v0.and(mask_12_bits).lanewise(VectorOperators.LSHL, 8));
            tmp30.intoArray(unpacked, 864 + pos);
            var tmp31 = v0.lanewise(VectorOperators.LSHR, 12).and(mask_20_bits);
            // Bit 12 + 20 = 32 ends the twentieth word exactly, so no partial value is left over.
            tmp31.intoArray(unpacked, 992 + pos);
        }
    }
}
