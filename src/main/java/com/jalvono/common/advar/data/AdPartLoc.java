/*
 * Holds a location filter for an ad part: a list of location strings and a loc type, with
 * constants naming the "in" and "out" types. The deserializer lower-cases both the type and each
 * location before building one.
 */
package com.jalvono.common.advar.data;

import com.jalvono.common.IMarkerGsonSerializable;

import java.util.List;

public class AdPartLoc implements IMarkerGsonSerializable {

	public static final transient String LOC_TYPE_IN = "in";
	public static final transient String LOC_TYPE_OUT = "out";

	private List<String> locs;

	private String locType;

	public AdPartLoc() {
	}

	public AdPartLoc(List<String> locs, String locType) {
		this.locs = locs;
		this.locType = locType;
	}

	public String getLocType() {
		return locType;
	}

	public List<String> getLocs() {
		return locs;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
