package app.update;

import com.jalvono.common.IMarkerGsonSerializable;

/**
 * The update server's answer to a check: the id of a new app to announce (nv), if any, and the
 * number of levels it has.
 */
public class UpdateData implements IMarkerGsonSerializable {

    private String nv;
    private int count;

    public String getNv() {
        return nv;
    }

    public int getCount() {
        return count;
    }
}
