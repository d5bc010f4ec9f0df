package com.github.garvotro.fastlanes.bitpack;

import static jdk.incubator.vector.LongVector.SPECIES_PREFERRED;
import static jdk.incubator.vector.LongVector.fromArray;
import static jdk.incubator.vector.VectorOperators.LSHL;
import static jdk.incubator.vector.VectorOperators.LSHR;

import jdk.incubator.vector.LongVector;

public class VectorLongPacker {


  // Packs 1024 values, keeping their low 21 bits, into 336 longs. Values that do not
  // fit into the current word carry over into the next one via a right shift.
  public static void pack21(long[] input, long[] output) {
    // Number of long lanes in the preferred vector, e.g. 4 for 256-bit vectors and 8 for 512-bit.
    final int stride = SPECIES_PREFERRED.vectorByteSize() * 8 / 64;
    // Covers the 16 columns in vector-sized slices. Column j of the input is packed only into
    // column j of the output, so the result is the same for any vector width. A species wider than
    // 16 longs makes 16 / stride zero, and then nothing is written.
    for (int lane = 0; lane < 16 / stride; lane++) {
      final int offset = 0 + lane * stride;
      final long mask = (1L << 21) - 1;
      // Masking drops every bit above bit 20, including the sign of negative values, so no value
      // can spill into its neighbour's field.
      LongVector src = fromArray(SPECIES_PREFERRED, input, offset).and(mask);
      LongVector tmp = src;
      src = fromArray(SPECIES_PREFERRED, input, offset + 128).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 21));
      src = fromArray(SPECIES_PREFERRED, input, offset + 256).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 42));
      src = fromArray(SPECIES_PREFERRED, input, offset + 384).and(mask);
      // Only the lowest bit of this value fits at bit 63. LSHL drops its other 20 bits, so the
      // next word starts by shifting the same vector right by 1 to recover them. Later words
      // repeat this with one bit less room each time: shifts 62, 61, ... 43 pair with carries of
      // 2, 3, ... 20.
      tmp = tmp.or(src.lanewise(LSHL, 63));
      // Word k of a column goes to offset + 16 * k. The last one, k = 20, ends at index 335, so
      // output needs at least 336 longs. Input needs at least 1024, since the highest read is 1008
      // + 15. Shorter arrays make fromArray or intoArray throw IndexOutOfBoundsException.
      tmp.intoArray(output, offset);

      // src must still hold the value split above, so this shift has to come before src is
      // reloaded. LSHR is logical and the value was masked, so the carried bits land at 0..19 with
      // zeros above.
      tmp = src.lanewise(LSHR, 1);
      src = fromArray(SPECIES_PREFERRED, input, offset + 512).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 20));
      src = fromArray(SPECIES_PREFERRED, input, offset + 640).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 41));
      src = fromArray(SPECIES_PREFERRED, input, offset + 768).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 62));
      tmp.intoArray(output, offset + 16);

      tmp = src.lanewise(LSHR, 2);
      src = fromArray(SPECIES_PREFERRED, input, offset + 896).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 19));
      // Input rows of 16 are read in the order 0, 8, 16, ... 56, then 4, 12, ... 60, then 2, 10,
      // and so on. Row r starts at index r * 16. This sequence fixes which value lands in which
      // bits, so reordering these loads changes the packed format.
      src = fromArray(SPECIES_PREFERRED, input, offset + 64).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 40));
      src = fromArray(SPECIES_PREFERRED, input, offset + 192).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 61));
      tmp.intoArray(output, offset + 32);

      tmp = src.lanewise(LSHR, 3);
      src = fromArray(SPECIES_PREFERRED, input, offset + 320).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 18));
      src = fromArray(SPECIES_PREFERRED, input, offset + 448).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 39));
      src = fromArray(SPECIES_PREFERRED, input, offset + 576).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 60));
      tmp.intoArray(output, offset + 48);

      tmp = src.lanewise(LSHR, 4);
      src = fromArray(SPECIES_PREFERRED, input, offset + 704).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 17));
      src = fromArray(SPECIES_PREFERRED, input, offset + 832).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 38));
      src = fromArray(SPECIES_PREFERRED, input, offset + 960).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 59));
      tmp.intoArray(output, offset + 64);

      tmp = src.lanewise(LSHR, 5);
      src = fromArray(SPECIES_PREFERRED, input, offset + 32).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 16));
      src = fromArray(SPECIES_PREFERRED, input, offset + 160).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 37));
      src = fromArray(SPECIES_PREFERRED, input, offset + 288).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 58));
      tmp.intoArray(output, offset + 80);

      tmp = src.lanewise(LSHR, 6);
      src = fromArray(SPECIES_PREFERRED, input, offset + 416).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 15));
      src = fromArray(SPECIES_PREFERRED, input, offset + 544).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 36));
      src = fromArray(SPECIES_PREFERRED, input, offset + 672).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 57));
      tmp.intoArray(output, offset + 96);

      tmp = src.lanewise(LSHR, 7);
      src = fromArray(SPECIES_PREFERRED, input, offset + 800).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 14));
      src = fromArray(SPECIES_PREFERRED, input, offset + 928).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 35));
      src = fromArray(SPECIES_PREFERRED, input, offset + 96).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 56));
      tmp.intoArray(output, offset + 112);

      tmp = src.lanewise(LSHR, 8);
      src = fromArray(SPECIES_PREFERRED, input, offset + 224).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 13));
      src = fromArray(SPECIES_PREFERRED, input, offset + 352).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 34));
      src = fromArray(SPECIES_PREFERRED, input, offset + 480).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 55));
      tmp.intoArray(output, offset + 128);

      tmp = src.lanewise(LSHR, 9);
      src = fromArray(SPECIES_PREFERRED, input, offset + 608).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 12));
      src = fromArray(SPECIES_PREFERRED, input, offset + 736).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 33));
      src = fromArray(SPECIES_PREFERRED, input, offset + 864).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 54));
      tmp.intoArray(output, offset + 144);

      tmp = src.lanewise(LSHR, 10);
      src = fromArray(SPECIES_PREFERRED, input, offset + 992).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 11));
      src = fromArray(SPECIES_PREFERRED, input, offset + 16).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 32));
      src = fromArray(SPECIES_PREFERRED, input, offset + 144).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 53));
      tmp.intoArray(output, offset + 160);

      tmp = src.lanewise(LSHR, 11);
      src = fromArray(SPECIES_PREFERRED, input, offset + 272).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 10));
      src = fromArray(SPECIES_PREFERRED, input, offset + 400).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 31));
      src = fromArray(SPECIES_PREFERRED, input, offset + 528).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 52));
      tmp.intoArray(output, offset + 176);

      tmp = src.lanewise(LSHR, 12);
      src = fromArray(SPECIES_PREFERRED, input, offset + 656).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 9));
      src = fromArray(SPECIES_PREFERRED, input, offset + 784).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 30));
      src = fromArray(SPECIES_PREFERRED, input, offset + 912).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 51));
      tmp.intoArray(output, offset + 192);

      tmp = src.lanewise(LSHR, 13);
      src = fromArray(SPECIES_PREFERRED, input, offset + 80).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 8));
      src = fromArray(SPECIES_PREFERRED, input, offset + 208).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 29));
      src = fromArray(SPECIES_PREFERRED, input, offset + 336).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 50));
      tmp.intoArray(output, offset + 208);

      tmp = src.lanewise(LSHR, 14);
      src = fromArray(SPECIES_PREFERRED, input, offset + 464).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 7));
      src = fromArray(SPECIES_PREFERRED, input, offset + 592).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 28));
      src = fromArray(SPECIES_PREFERRED, input, offset + 720).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 49));
      tmp.intoArray(output, offset + 224);

      tmp = src.lanewise(LSHR, 15);
      src = fromArray(SPECIES_PREFERRED, input, offset + 848).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 6));
      src = fromArray(SPECIES_PREFERRED, input, offset + 976).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 27));
      src = fromArray(SPECIES_PREFERRED, input, offset + 48).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 48));
      tmp.intoArray(output, offset + 240);

      tmp = src.lanewise(LSHR, 16);
      src = fromArray(SPECIES_PREFERRED, input, offset + 176).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 5));
      src = fromArray(SPECIES_PREFERRED, input, offset + 304).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 26));
      src = fromArray(SPECIES_PREFERRED, input, offset + 432).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 47));
      tmp.intoArray(output, offset + 256);

      tmp = src.lanewise(LSHR, 17);
      src = fromArray(SPECIES_PREFERRED, input, offset + 560).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 4));
      src = fromArray(SPECIES_PREFERRED, input, offset + 688).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 25));
      src = fromArray(SPECIES_PREFERRED, input, offset + 816).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 46));
      tmp.intoArray(output, offset + 272);

      tmp = src.lanewise(LSHR, 18);
      src = fromArray(SPECIES_PREFERRED, input, offset + 944).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 3));
      src = fromArray(SPECIES_PREFERRED, input, offset + 112).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 24));
      src = fromArray(SPECIES_PREFERRED, input, offset + 240).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 45));
      tmp.intoArray(output, offset + 288);

      tmp = src.lanewise(LSHR, 19);
      src = fromArray(SPECIES_PREFERRED, input, offset + 368).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 2));
      src = fromArray(SPECIES_PREFERRED, input, offset + 496).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 23));
      src = fromArray(SPECIES_PREFERRED, input, offset + 624).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 44));
      tmp.intoArray(output, offset + 304);

      tmp = src.lanewise(LSHR, 20);
      src = fromArray(SPECIES_PREFERRED, input, offset + 752).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 1));
      src = fromArray(SPECIES_PREFERRED, input, offset + 880).and(mask);
      tmp = tmp.or(src.lanewise(LSHL, 22));
      src = fromArray(SPECIES_PREFERRED, input, offset + 1008).and(mask);
      // 43 + 21 = 64, so this value ends exactly at bit 63 and nothing spills over. Per column, 21
      // words of 64 bits equal 64 values of 21 bits (1344 bits).
      tmp = tmp.or(src.lanewise(LSHL, 43));
      tmp.intoArray(output, offset + 320);

      tmp = src.lanewise(LSHR, 21);

    }
  }

}
