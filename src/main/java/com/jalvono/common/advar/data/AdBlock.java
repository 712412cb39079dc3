/*
 * Models an ad block: a probability, a format key, a list of AdPart and an optional alias.
 * findAdParts filters the parts by network, sub-type, per-location weight and, optionally, a
 * non-blank id, keeping matches in list order; findAdPart takes the first match. A block that has
 * an alias but no parts reports needResolveAlias, and its parts are supplied later through
 * setParts.
 */
package com.jalvono.common.advar.data;

import com.jalvono.common.IMarkerGsonSerializable;

import ads.AdFormat;
import ads.AdNetwork;

import java.util.ArrayList;
import java.util.List;

public class AdBlock implements IMarkerGsonSerializable {

	private int probability;

	private String type;

	private List<AdPart> parts;

	private String alias;

	public AdBlock() {
	}

	private AdBlock(int probability, String type, List<AdPart> parts, String alias) {
		super();
		this.probability = probability;
		this.type = type;
		this.parts = parts;
		this.alias = alias;
	}

	/**
	 * Stores the format's key string so that getTypeE can map it back; a null format throws before
	 * anything is stored.
	 */
	public AdBlock(int probability, AdFormat type, List<AdPart> parts, String alias) {
		this(probability, type.key, parts, alias);
	}

	private boolean checkWeight(AdPart p, int minWeight, String playLoc) {
		return p.getWeight(playLoc) >= minWeight;
	}

	/**
	 * Integer.MIN_VALUE as the minimum lets every weight pass the weight check.
	 */
	public AdPart findAdPart(AdNetwork adType, String adSubType, boolean requireId, String playLoc) {
		return findAdPart(adType, adSubType, Integer.MIN_VALUE, requireId, playLoc);
	}

	public AdPart findAdPart(AdNetwork adType, String adSubType, int minWeight, boolean requireId, String playLoc) {
		List<AdPart> ret = findAdParts(adType, adSubType, minWeight, requireId, playLoc);

		if ((ret == null) || (ret.isEmpty())) {
			return null;
		}

		try {
			return ret.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null, not an empty list, when parts is null or nothing matches. A sub-type of null
	 * or "ANY" matches every part, "NULL_OR_EMPTY" matches a null or blank sub-type, and any other
	 * value must match exactly. For example, minWeight 1 drops a part whose weight for playLoc is
	 * 0.
	 */
	public List<AdPart> findAdParts(AdNetwork adType, String adSubType, int minWeight, boolean requireId, String playLoc) {
		if (parts == null) {
			return null;
		}

		List<AdPart> ret = null;

		for (AdPart p : parts) {
			if (p.getAdType() != adType) {
				continue;
			}

			boolean ok;

			String st = p.getSubTypeId();

			if ((adSubType == null) || adSubType.equals("ANY")) {
				ok = true;
			} else if (adSubType.equals("NULL_OR_EMPTY")) {
				ok = (st == null) || st.trim().isEmpty();
			} else {
				ok = adSubType.equals(st);
			}

			if (ok) {
				ok = checkWeight(p, minWeight, playLoc);
			}

			if (ok && requireId) {
				ok = (p.getId() != null) && !p.getId().trim().isEmpty();
			}

			if (ok) {
				if (ret == null) {
					ret = new ArrayList<AdPart>();
				}

				ret.add(p);
			}
		}

		return ret;
	}

	public String getAlias() {
		return alias;
	}

	public List<AdPart> getParts() {
		return parts;
	}

	public int getProbability() {
		return probability;
	}

	public String getType() {
		return type;
	}

	/**
	 * Linear search over the AdFormat keys; returns null when the stored key matches none.
	 */
	public AdFormat getTypeE() {
		String val = type;

		for (AdFormat v : AdFormat.values()) {
			if (v.key.equals(val)) {
				return v;
			}
		}

		return null;
	}

	/**
	 * True when the block arrived with an alias in place of a parts array.
	 */
	public boolean needResolveAlias() {
		return (parts == null) && (alias != null);
	}

	public void setParts(List<AdPart> parts) {
		this.parts = parts;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
