/*
 * Holds one ad key entry as a Gson-serializable value object: two key strings, a type, an SDK
 * range, two free parameters, a removed flag and a mediatedIn string. The seven-argument
 * constructor defaults removed to false and mediatedIn to null. The no-argument constructor leaves
 * every field at its Java default for deserialization to fill.
 */
package com.jalvono.common.advar.data;

import com.jalvono.common.IMarkerGsonSerializable;

public class AdAppKey implements IMarkerGsonSerializable {

	private String key;
	private String key2;
	private String type;

	/**
	 * Stored exactly as given; nothing here checks that minSdk does not exceed maxSdk.
	 */
	protected int minSdk;
	protected int maxSdk;

	private String param1;
	private String param2;

	protected boolean removed;
	protected String mediatedIn;

	public AdAppKey() {
	}

	public AdAppKey(String key, String key2, String type, int minSdk, int maxSdk, String param1, String param2) {
		this(key, key2, type, minSdk, maxSdk, param1, param2, false, null);
	}

	public AdAppKey(String key, String key2, String type, int minSdk, int maxSdk, String param1, String param2, boolean removed, String mediatedIn) {
		this.key = key;
		this.key2 = key2;
		this.type = type;
		this.minSdk = minSdk;
		this.maxSdk = maxSdk;
		this.param1 = param1;
		this.param2 = param2;
		this.removed = removed;
		this.mediatedIn = mediatedIn;
	}

	public String getKey() {
		return key;
	}

	public String getKey2() {
		return key2;
	}

	public int getMaxSdk() {
		return maxSdk;
	}

	public String getMediatedIn() {
		return mediatedIn;
	}

	public int getMinSdk() {
		return minSdk;
	}

	public String getParam1() {
		return param1;
	}

	public String getParam2() {
		return param2;
	}

	public String getType() {
		return type;
	}

	public boolean isRemoved() {
		return removed;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
