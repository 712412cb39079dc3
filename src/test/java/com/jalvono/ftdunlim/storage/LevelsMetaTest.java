/*
 * Checks how LevelsMeta turns its Gson-read JSON into per-level entries. Each test builds the
 * object from a JSON string and runs parseLevelsMeta, and only then queries entries, locks,
 * authors, counts and the largest id.
 */
package com.jalvono.ftdunlim.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import org.junit.Test;

public class LevelsMetaTest {

    private static LevelsMeta parse(String json) {
        LevelsMeta meta = new Gson().fromJson(json, LevelsMeta.class);
        meta.parseLevelsMeta();
        return meta;
    }

    @Test
    public void entriesParseQualityLicenceAuthorSitePictureAndLock() {
        // Level 7's sixth field is 9, a lock type the test treats as unknown; level 2 has no field
        // after its picture id.
        LevelsMeta meta = parse("{\"version\":3,\"levelsMeta\":{"
                + "\"1\":\"105-3-7-2-ab#c-1\","
                + "\"2\":\"4-1-2-5-pic#1\","
                + "\"7\":\"2-1-1-1-x-9\"},"
                + "\"authors\":{\"7\":{\"n\":\"Ann\",\"i\":\"a1\"}}}");

        LevelsMeta.LevelMeta first = meta.getLevelMeta(1);
        assertEquals(5, first.getQuality());
        assertEquals(3, first.getLicenseId());
        assertEquals(7, first.getAuthorId());
        assertEquals(2, first.getSiteId());
        // Level 1's "ab#c" is expected as "ab-c", while level 2's "pic#1" keeps its '#'; the test
        // pins both readings.
        assertEquals("ab-c", first.getSitePictureId());
        assertTrue(meta.isLocked(1));

        assertEquals("pic#1", meta.getLevelMeta(2).getSitePictureId());
        assertFalse(meta.isLocked(2));
        assertFalse("an unknown lock type is free", meta.isLocked(7));
        assertEquals("Ann", meta.getAuthorMeta(first.getAuthorId()).getN());
        assertEquals(3, meta.getLevelsCount());
        assertEquals(7, meta.getMaxLevelId());
        assertEquals(3, meta.getVersion());
    }

    @Test
    public void malformedEntriesAreSkipped() {
        // "1-2-3" has too few fields and "x-1-1-1-p" a non-numeric first field. Both are dropped,
        // so the count is 1 and the largest id is 3, not 9.
        LevelsMeta meta = parse("{\"levelsMeta\":{\"4\":\"1-2-3\",\"9\":\"x-1-1-1-p\",\"3\":\"1-1-1-1-p\"}}");
        assertEquals(1, meta.getLevelsCount());
        assertTrue(meta.isExists(3));
        assertNull(meta.getLevelMeta(9));
        assertEquals(3, meta.getMaxLevelId());
    }
}
