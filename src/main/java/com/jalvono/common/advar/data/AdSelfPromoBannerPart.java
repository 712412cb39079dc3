/*
 * Adds self-promotion banner data to AdPart: package and store ids, a reward, a default locale key
 * and three string maps that the deserializer reads from the port, portPc and land JSON objects.
 * It exposes the package id through PackageIdProvider, and the store id falls back to that package
 * id.
 */
package com.jalvono.common.advar.data;

import com.jalvono.common.IMarkerGsonSerializable;

import ads.AdNetwork;
import ads.PackageIdProvider;

import java.util.Map;

public class AdSelfPromoBannerPart extends AdPart implements PackageIdProvider, IMarkerGsonSerializable {

	private String packageId;
	private String storeId;

	private int reward;

	private String defaultLoc;

	private Map<String, String> port;
	private Map<String, String> portPc;
	private Map<String, String> land;

	public AdSelfPromoBannerPart(AdNetwork adType, String subType, String id, int weight, Map<String, Integer> weightC, String packageId, String storeId,
			int reward, String defaultLoc, Map<String, String> port, Map<String, String> portPc, Map<String, String> land, AdPartLoc loc, int minSdk, int maxSdk, String param1, String param2) {
		super(adType, subType, id, weight, weightC, loc, minSdk, maxSdk, param1, param2);
		this.packageId = packageId;
		this.storeId = storeId;
		this.reward = reward;
		this.defaultLoc = defaultLoc;
		this.port = port;
		this.portPc = portPc;
		this.land = land;
	}

	public String getDefaultLoc() {
		return defaultLoc;
	}

	public Map<String, String> getLand() {
		return land;
	}

	@Override
	public String getPackageId() {
		return packageId;
	}

	public Map<String, String> getPort() {
		return port;
	}
	
	public Map<String, String> getPortPc() {
		return portPc;
	}

	public int getReward() {
		return reward;
	}

	public String getStoreId() {
		// Falls back to packageId when no store id was given. The deserializer already applies the
		// same fallback, so this matters for instances built directly; when both are absent, the
		// result is null.
		return (storeId != null) ? storeId : packageId;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
