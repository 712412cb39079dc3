/*
 * Describes one promotional message by its weight, package and store ids, text map, link, colour
 * and AdPartLoc. It has no setters or constructors, so its fields keep their defaults unless
 * filled by reflection, as Gson does. equals and hashCode cover all seven fields, so lists of
 * messages, such as the one in GameConfig, compare by content.
 */
package com.jalvono.common.storage;

import com.jalvono.common.IMarkerGsonSerializable;
import com.jalvono.common.advar.data.AdPartLoc;

import java.util.Map;

public class PromoMessage implements IMarkerGsonSerializable {

    private int weight;

    private String packageId;

    private String storeId;

    private Map<String, String> text;

    private String link;

    private String color;

    private AdPartLoc loc;

    public String getColor() {
        return color;
    }

    public String getLink() {
        return link;
    }

    public AdPartLoc getLoc() {
        return loc;
    }

    public String getPackageId() {
        return packageId;
    }

    /**
     * Returns packageId when no storeId was given, the same fallback MoreLevelsInfo uses.
     */
    public String getStoreId() {
        return storeId != null ? storeId : packageId;
    }

    public Map<String, String> getText() {
        return text;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PromoMessage that = (PromoMessage) o;

        if (weight != that.weight) return false;
        if (color != null ? !color.equals(that.color) : that.color != null) return false;
        if (link != null ? !link.equals(that.link) : that.link != null) return false;
        if (packageId != null ? !packageId.equals(that.packageId) : that.packageId != null)
            return false;
        // Compares the raw storeId field, not getStoreId. So a message with storeId null and one
        // whose storeId equals its packageId are unequal, even though getStoreId returns the same
        // value for both.
        if (storeId != null ? !storeId.equals(that.storeId) : that.storeId != null) return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (loc != null ? !loc.equals(that.loc) : that.loc != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal messages always produce
        // equal hashes.
        int result = weight;
        result = 31 * result + (packageId != null ? packageId.hashCode() : 0);
        result = 31 * result + (storeId != null ? storeId.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (loc != null ? loc.hashCode() : 0);
        return result;
    }
}
