package app.update;

import com.jalvono.common.IMarkerGsonSerializable;

import java.util.HashMap;
import java.util.Map;

/**
 * The update file that the publisher's apps share on the device: for each announced app id, the
 * package that announced it and when ("<package>_<millis>").
 */
public class ShUp implements IMarkerGsonSerializable {

    private HashMap<String, String> up = new HashMap<>();

    public Map<String, String> getUp() {
        if (up == null) {
            up = new HashMap<>();
        }
        return up;
    }
}
