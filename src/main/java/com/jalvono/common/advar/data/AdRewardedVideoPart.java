/*
 * Extends AdPart with a reward amount for rewarded-video entries. The deserializer reads it from
 * the reward key, using 0 when absent, and passes every other field straight to AdPart.
 */
package com.jalvono.common.advar.data;

import com.jalvono.common.IMarkerGsonSerializable;

import ads.AdNetwork;

import java.util.Map;

public class AdRewardedVideoPart extends AdPart implements IMarkerGsonSerializable {

	private int reward;

	public AdRewardedVideoPart(AdNetwork adType, String subType, String id, int weight, Map<String, Integer> weightC, AdPartLoc loc, int minSdk,
			int maxSdk, int reward, String param1, String param2) {
		super(adType, subType, id, weight, weightC, loc, minSdk, maxSdk, param1, param2);
		this.reward = reward;
	}

	public int getReward() {
		return reward;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
