/*
 * A level that can be serialized with Gson and exposes its background value.
 */
package com.jalvono.ftdunlim.template;

import com.jalvono.common.IMarkerGsonSerializable;

public interface ILevel extends IMarkerGsonSerializable {

    String getBg();

}
