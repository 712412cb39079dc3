/*
 * Data for one level: background, author and picture links, width and height, and its items, with
 * helpers that count or check the found items.
 */
package com.jalvono.ftdunlim.storage;

import com.jalvono.common.IMarkerGsonSerializable;
import com.jalvono.ftdunlim.template.ILevel;

import java.util.List;

public class Level implements ILevel, IMarkerGsonSerializable {
    private String author;
    private String bg;
    private List<LevelItem> items;
    private String authorLink;
    private int w;
    private int h;
    private String pictureSiteId;
    private String pLink;
    private String pLinkId;

    public String getAuthor() {
        return author;
    }

    @Override
    public String getBg() {
        return bg;
    }

    /**
     * Counts the items whose isFound is true, so 2 found of 5 gives 2; the item list must be
     * non-null or the loop throws.
     */
    public int getFoundCount() {
        int result = 0;
        for (LevelItem item : items) {
            if (item.isFound()) {
                result++;
            }
        }
        return result;
    }

    public int getH() {
        return h;
    }

    public List<LevelItem> getItems() {
        return items;
    }

    /**
     * Returns the authorLink field; pLink is exposed separately by getpLink.
     */
    public String getPictureLink() {
        return authorLink;
    }

    public int getW() {
        return w;
    }

    public String getpLink() {
        return pLink;
    }

    public String getpLinkId() {
        return pLinkId;
    }

    /**
     * An empty item list counts as all found and returns true.
     */
    public boolean isAllItemsFound() {
        for (LevelItem item : items) {
            if (!item.isFound()) {
                return false;
            }
        }
        return true;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    @Override
    public String toString() {
        return "Level{bg='" + bg + "', author='" + author + "', items=" + items + ", authorLink='" + authorLink
                + "'}";
    }
}
