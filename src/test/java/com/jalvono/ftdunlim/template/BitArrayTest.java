/*
 * Checks BitArray, a growable array of bits indexed from 0. Setting past the end extends it only
 * when asked, reducing either hides or clears the bits past the new end, and the bits survive a
 * Gson round trip.
 */
package com.jalvono.ftdunlim.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import java.util.Arrays;
import org.junit.Test;

public class BitArrayTest {

    @Test
    public void bitsPackAcrossContainersAndSurviveGson() {
        BitArray bits = new BitArray();
        assertFalse(bits.wasEverExtended());
        assertTrue(bits.setIdxValue(3, true, true));
        assertTrue(bits.setIdxValue(31, true, true));
        // Index 40 stretches the array to 41 slots, so 38 of them are false. getIdxsOfTrue(10)
        // adds 10 to each index, turning 3, 31 and 40 into 13, 41 and 50.
        assertTrue(bits.setIdxValue(40, true, true));
        assertEquals(40, bits.getMaxIdx());
        assertEquals(Arrays.asList(13, 41, 50), bits.getIdxsOfTrue(10));
        assertEquals(3, bits.getCountOfTrue());
        assertEquals(38, bits.getCountOf(false));

        BitArray copy = new Gson().fromJson(new Gson().toJson(bits), BitArray.class);
        assertEquals(bits.getIdxsOfTrue(0), copy.getIdxsOfTrue(0));
        assertEquals(40, copy.getMaxIdx());
        assertEquals(Boolean.TRUE, copy.getIdxValue(31));
        assertEquals(Boolean.FALSE, copy.getIdxValue(30));
    }

    @Test
    public void boundsRefuseOrExtend() {
        BitArray bits = new BitArray();
        // Without the extend flag an index past the end is refused and reads as null. A negative
        // index is refused even with the flag, and extendTillIdx never shrinks the array.
        assertFalse(bits.setIdxValue(5, true, false));
        assertNull(bits.getIdxValue(5));
        assertFalse(bits.setIdxValue(-1, true, true));
        assertTrue(bits.setIdxValue(5, true, true));
        assertFalse(bits.extendTillIdx(2));
        assertTrue(bits.setIdxValue(5, false, false));
        assertEquals(Boolean.FALSE, bits.getIdxValue(5));
    }

    @Test
    public void reduceClearsOrKeepsTheBitsPastTheNewEnd() {
        BitArray bits = new BitArray();
        bits.setIdxValue(2, true, true);
        bits.setIdxValue(9, true, true);
        bits.setIdxValue(70, true, true);

        // With false, the bits past index 4 are only hidden, so extending to 70 again shows 9 and
        // 70; with true, they are cleared.
        assertTrue(bits.reduceTillIdx(4, false));
        assertEquals(Arrays.asList(2), bits.getIdxsOfTrue(0));
        bits.extendTillIdx(70);
        assertEquals(Arrays.asList(2, 9, 70), bits.getIdxsOfTrue(0));

        assertTrue(bits.reduceTillIdx(4, true));
        bits.extendTillIdx(70);
        assertEquals(Arrays.asList(2), bits.getIdxsOfTrue(0));

        // Index 80 lies past the end, so nothing is reduced. NEVER_EXTENDED_VALUE returns the
        // array to its empty, never-extended state.
        assertFalse(bits.reduceTillIdx(80, true));
        assertTrue(bits.reduceTillIdx(BitArray.NEVER_EXTENDED_VALUE, true));
        assertFalse(bits.wasEverExtended());
        assertEquals(0, bits.getCountOfTrue());
    }

    @Test
    public void reverseStrMirrorsAndPads() {
        // Three characters are mirrored and padded with zeros to 32.
        assertEquals("011" + "0".repeat(29), BitArray.reverseStr("110"));
    }
}
