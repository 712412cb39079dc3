/*
 * Level metadata: a raw map from level id to a dash-separated string, plus author, site, license
 * and forced maps keyed by integer id. parseLevelsMeta must run before any level lookup. Until
 * then getLevelMeta, isExists, isLocked, the count and the id set return null, false or 0. Parsing
 * also tracks the largest parsed id.
 */
package com.jalvono.ftdunlim.storage;

import com.jalvono.common.IMarkerGsonSerializable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LevelsMeta implements IMarkerGsonSerializable {
    /**
     * Only these two lock values are kept; parsing maps any other value to free.
     */
    private static final int LEVEL_LOCK_TYPE_FREE = 0;
    private static final int LEVEL_LOCK_TYPE_LOCKED = 1;

    private static final String LEVELS_META_DELIMITER = "-";
    private int version;
    private Map<Integer, String> levelsMeta;
    private Map<Integer, AuthorMeta> authors;
    private Map<Integer, SiteMeta> sites;
    private Map<Integer, LicenseMeta> licenses;
    private Map<Integer, ForcedMeta> forced;

    private Map<Integer, LevelMeta> levels; // parsed levelsMeta
    /**
     * The largest id among parsed entries; it stays 0 if no entry parses and is never lowered by a
     * later parse.
     */
    private int maxLevelId;

    public AuthorMeta getAuthorMeta(int authorId) {
        return authors != null ? authors.get(authorId) : null;
    }

    public ForcedMeta getForcedMeta(int levelId) {
        return forced != null ? forced.get(levelId) : null;
    }

    public LevelMeta getLevelMeta(int levelId) {
        return levels != null ? levels.get(levelId) : null;
    }

    public int getLevelsCount() {
        return levels != null ? levels.size() : 0;
    }

    /**
     * Returns the live key set of the parsed map, so removing from it removes levels; returns null
     * before parsing.
     */
    public Set<Integer> getLevelsIds() {
        return levels != null ? levels.keySet() : null;
    }

    public LicenseMeta getLicenseMeta(int licenseId) {
        return licenses != null ? licenses.get(licenseId) : null;
    }

    public int getMaxLevelId() {
        return maxLevelId;
    }

    public SiteMeta getSiteMeta(int siteId) {
        return sites != null ? sites.get(siteId) : null;
    }

    public int getVersion() {
        return version;
    }

    public boolean isExists(int levelId) {
        return levels != null && levels.containsKey(levelId);
    }

    /**
     * False before parsing, for unknown ids and for free levels; only lock type 1 reports locked.
     */
    public boolean isLocked(int levelId) {
        if (levels == null) {
            return false;
        }

        LevelMeta meta = levels.get(levelId);
        return meta != null && meta.getLockType() == LEVEL_LOCK_TYPE_LOCKED;
    }

    /**
     * Rebuilds the parsed map on every call and needs levelsMeta to be non-null, since the loop
     * sits outside the try. For example, "105-3-7-2-ab#c-1" gives quality 5, license 3, author 7,
     * site 2, picture "ab-c" and locked.
     */
    public void parseLevelsMeta() {
        levels = new HashMap<>();
        for (Map.Entry<Integer, String> entry : levelsMeta.entrySet()) {
            // Any parse failure, such as a non-numeric field or fewer than five parts, drops that
            // entry silently and leaves maxLevelId unchanged.
            try {
                int id = entry.getKey();
                // A dash inside the picture id would split into extra parts and shift the lock
                // field; for site 2, a # in the stored picture id becomes a dash after splitting.
                String[] parts = entry.getValue().split(LEVELS_META_DELIMITER);

                int qualityType = Integer.parseInt(parts[0]);
                // Values of 100 and up lose 100 once, so 105 becomes 5 and 250 becomes 150.
                if (qualityType >= 100) {
                    qualityType -= 100;
                }
                int licenseId = Integer.parseInt(parts[1]);
                int authorId = Integer.parseInt(parts[2]);
                int siteId = Integer.parseInt(parts[3]);
                String sitePictureId = parts[4];

                if (siteId == 2) {
                    try {
                        sitePictureId = sitePictureId.replace('#', '-');
                    } catch (Exception ignored) { }
                }

                int lockType = LEVEL_LOCK_TYPE_FREE;
                // An entry with only five parts defaults to free.
                if (parts.length > 5) {
                    lockType = Integer.parseInt(parts[5]);
                    if (lockType != LEVEL_LOCK_TYPE_FREE && lockType != LEVEL_LOCK_TYPE_LOCKED) {
                        lockType = LEVEL_LOCK_TYPE_FREE;
                    }
                }

                LevelMeta meta = new LevelMeta(qualityType, licenseId, authorId, siteId, sitePictureId, lockType);
                levels.put(id, meta);

                maxLevelId = id > maxLevelId ? id : maxLevelId;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The parsed form of one levelsMeta entry; any 100 offset has already been removed from
     * quality.
     */
    public static class LevelMeta implements IMarkerGsonSerializable {
        int quality;
        int licenseId;
        int authorId;
        int siteId;
        String sitePictureId;
        int lockType;

        public LevelMeta(int quality, int licenseId, int authorId, int siteId, String sitePictureId, int lockType) {
            this.quality = quality;
            this.licenseId = licenseId;
            this.authorId = authorId;
            this.siteId = siteId;
            this.sitePictureId = sitePictureId;
            this.lockType = lockType;
        }

        public int getAuthorId() {
            return authorId;
        }

        public int getLicenseId() {
            return licenseId;
        }

        public int getLockType() {
            return lockType;
        }

        public int getQuality() {
            return quality;
        }

        public int getSiteId() {
            return siteId;
        }

        public String getSitePictureId() {
            return sitePictureId;
        }
    }

    public static class AuthorMeta implements IMarkerGsonSerializable {
        String n;
        String i;

        public String getI() {
            return i;
        }

        public String getN() {
            return n;
        }
    }

    public static class SiteMeta implements IMarkerGsonSerializable {
        String n;
        String u;

        public String getN() {
            return n;
        }

        public String getU() {
            return u;
        }
    }

    public static class LicenseMeta implements IMarkerGsonSerializable {
        String a;
        String d;
        String u;

        public String getA() {
            return a;
        }

        public String getD() {
            return d;
        }

        public String getU() {
            return u;
        }
    }

    public static class ForcedMeta implements IMarkerGsonSerializable {
        String u;

        public String getU() {
            return u;
        }
    }
}
