/*
 * Checks the hash helpers that the sort and compare rules use: hex, int and bit conversions
 * round-trip, Hamming distances agree in hex and int form, the average DNA takes each bit's
 * majority, and the total distance of a list adds the distances between neighbours. The last test
 * builds block pictures from AppFixture and checks that a hash is a 32-digit lower-case hex
 * string, stays close when the picture is scaled, and moves far for another seed.
 */
package com.lanvedor.pdna.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvedor.pdnaclient.AppFixture;
import com.lanvedor.pdnaclient.beans.DnaFile;
import com.lanvedor.pdnaclient.utils.PdnaAlgorithm;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

/**
 * The hash conversions and distances the sort and compare rules rest on.
 */
public class DhashAlgorithmTest {

    private static final String ZERO = "00000000000000000000000000000000";

    private static final String ONES = "ffffffffffffffffffffffffffffffff";

    @Test
    public void conversionsRoundTrip() {
        // Mixed case goes in, so the round trip also shows that intToHex always writes lower-case
        // digits.
        String hex = "0123456789ABCDEFfedcba9876543210";
        assertEquals(hex.toLowerCase(), DhashAlgorithm.intToHex(DhashAlgorithm.hexToInt(hex)));
        assertEquals(ONES, DhashAlgorithm.intToHex(DhashAlgorithm.hexToInt(ONES)));
        for (int x : new int[]{-1, 0x80000000, 0, 12345}) {
            assertEquals(x, DhashAlgorithm.bitsToInt(DhashAlgorithm.intToBits(x), 0));
        }
        // The sign bit 0x80000000 lands at index 0, so intToBits puts the most significant bit
        // first.
        assertEquals(1, DhashAlgorithm.intToBits(0x80000000)[0]);
    }

    @Test
    public void distancesCountDifferingBitsInBothForms() {
        String a = "0123456789abcdef0123456789abcdef";
        String b = "f123456789abcdef0123456789abcde0";
        assertEquals(0, DhashAlgorithm.getHammingHex(a, a));
        assertEquals(128, DhashAlgorithm.getHammingHex(ZERO, ONES));
        // a starts with 0 and b with f, giving 4 differing bits, and a ends with f and b with 0,
        // giving 4 more, so the distance is 8.
        assertEquals(4 + 4, DhashAlgorithm.getHammingHex(a, b));
        assertEquals(DhashAlgorithm.getHammingHex(a, b),
                DhashAlgorithm.getHammingInt(DhashAlgorithm.hexToInt(a), DhashAlgorithm.hexToInt(b)));
    }

    @Test
    public void averageIsTheMajorityWithTiesUp() {
        String one = "80000000000000000000000000000000";
        assertEquals(one, PdnaAlgorithm.getAvgDna(new String[]{one}));
        // With two votes each way the bit is set, so a tie rounds up; in the next line one set bit
        // against two clear ones gives ZERO.
        assertEquals(one, PdnaAlgorithm.getAvgDna(new String[]{one, one, ZERO, ZERO}));
        assertEquals(ZERO, PdnaAlgorithm.getAvgDna(new String[]{one, ZERO, ZERO}));
    }

    @Test
    public void totalDistanceAddsTheSteps() {
        DnaFile a = new DnaFile("a");
        a.setPdna(ZERO);
        DnaFile b = new DnaFile("b");
        b.setPdna("70000000000000000000000000000000");
        DnaFile c = new DnaFile("c");
        c.setPdna("7000000000000000000000000000001f");
        // From a to b the digit 7 sets 3 bits; from b to c the last two digits 00 to 1f set 1 and
        // 4 bits; 3 + 5 gives 8.
        assertEquals(8, PdnaAlgorithm.getTotDistance(Arrays.asList(a, b, c)));
    }

    @Test
    public void hashIsStableUnderScalingAndTellsPicturesApart() {
        BufferedImage small = AppFixture.picture(7, 90, 60);
        BufferedImage large = AppFixture.picture(7, 900, 600);
        String hash = DhashAlgorithm.getDiffHashHex(small);
        assertEquals(hash, DhashAlgorithm.getDiffHashHex(AppFixture.picture(7, 90, 60)));
        assertTrue(hash.matches("[0-9a-f]{32}"));
        // Sixteen differing bits of 128 is the bound this test allows between the same picture at
        // 90 x 60 and at 900 x 600; the different seed must lie beyond it.
        assertTrue(DhashAlgorithm.getHammingHex(hash, DhashAlgorithm.getDiffHashHex(large)) <= 16);
        assertTrue(DhashAlgorithm.getHammingHex(hash,
                DhashAlgorithm.getDiffHashHex(AppFixture.picture(8, 90, 60))) > 16);
    }
}
