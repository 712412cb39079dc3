/*
 * Describes one ad source entry in a block: network code, sub-type, id, base weight with optional
 * per-location overrides, a location filter, an SDK range and two parameters. Network and sub-type
 * are stored as strings and mapped to AdNetwork and AdContentType on each getter call; getSubtype
 * returns null when no key matches. Subclasses add data for specific formats.
 */
package com.jalvono.common.advar.data;

import com.jalvono.common.IMarkerGsonSerializable;

import ads.AdContentType;
import ads.AdNetwork;

import java.util.Map;

public class AdPart implements IMarkerGsonSerializable {

	/**
	 * Kept as the network's code string; getAdType converts it back through AdNetwork.fromCode
	 * each time.
	 */
	protected String adType;
	protected String subType;

	protected String id;

	protected int weight;
	protected Map<String, Integer> weightC;

	protected AdPartLoc loc;

	protected int minSdk;
	protected int maxSdk;

	private String param1;
	private String param2;

	public AdPart() {
	}

	public AdPart(AdNetwork adType, String subType, String id, int weight, Map<String, Integer> weightC, AdPartLoc loc, int minSdk, int maxSdk, String param1, String param2) {
		this(adType.code, subType, id, weight, weightC, loc, minSdk, maxSdk, param1, param2);
	}

	/**
	 * Short form with no per-location weights and both SDK bounds set to 0.
	 */
	public AdPart(AdNetwork adType, String subType, String id, int weight, AdPartLoc loc, String param1, String param2) {
		this(adType.code, subType, id, weight, null, loc, 0, 0, param1, param2);
	}

	private AdPart(String adType, String subType, String id, int weight, Map<String, Integer> weightC, AdPartLoc loc, int minSdk, int maxSdk, String param1, String param2) {
		this.adType = adType;
		this.subType = subType;

		this.id = id;

		this.weight = weight;
		this.weightC = weightC;

		this.loc = loc;

		this.minSdk = minSdk;
		this.maxSdk = maxSdk;

		this.param1 = param1;
		this.param2 = param2;
	}

	public AdNetwork getAdType() {
		return AdNetwork.fromCode(adType);
	}

	public String getAdTypeId() {
		return adType;
	}

	public String getId() {
		return id;
	}

	public AdPartLoc getLoc() {
		return loc;
	}

	public int getMaxSdk() {
		return maxSdk;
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

	public String getSubTypeId() {
		return subType;
	}

	public AdContentType getSubtype() {
		String val = subType;
		
		for (AdContentType v : AdContentType.values()) {
			if (v.key.equals(val)) {
				return v;
			}
		}
		
		return null;
	}

	/**
	 * Looks up playLoc as given, then lower-cased, in weightC, and otherwise falls back to weight.
	 * With weight 5 and weightC {"menu":10}, "Menu" gives 10 via the lower-case retry, "end" gives
	 * 5, and a null playLoc gives 5.
	 */
	public int getWeight(String playLoc) {
		if ((playLoc != null) && (weightC != null)) {
			Integer i = weightC.get(playLoc);
			if (i == null) {
				i = weightC.get(playLoc.toLowerCase());
			}

			if (i != null) {
				return i;
			}
		}

		return weight;
	}

	public Map<String, Integer> getWeightC() {
		return weightC;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
