/*
 * A plain mutable holder for five LevelsMeta entries: level, author, forced, license and site. It
 * has no logic.
 */
package com.jalvono.ftdunlim.template;

import com.jalvono.ftdunlim.storage.LevelsMeta;

public final class LevelsMetaSet {
    public LevelsMeta.LevelMeta levelMeta;
    public LevelsMeta.AuthorMeta authorMeta;
    public LevelsMeta.ForcedMeta forcedMeta;
    public LevelsMeta.LicenseMeta licenseMeta;
    public LevelsMeta.SiteMeta siteMeta;
}
