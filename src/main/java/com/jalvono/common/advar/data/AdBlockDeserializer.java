/*
 * Builds an AdBlock from JSON for Gson. deserialize reads probability, type, parts and alias,
 * resolves the type string to an AdFormat, and returns null when none matches. Each parts entry
 * goes through loadAdPart, which picks the AdPart subclass from the network and the format and
 * reads shared fields with defaults. Entries that yield null are dropped. A malformed weightC or
 * loc block is ignored rather than failing the whole block.
 */
package com.jalvono.common.advar.data;

import com.google.gson.JsonParseException;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvono.common.IMarkerDoNotProguarded;

import ads.AdFormat;
import ads.AdNetwork;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdBlockDeserializer implements JsonDeserializer, IMarkerDoNotProguarded {

	/**
	 * Converts a JSON object to a name-to-int map. A non-numeric value makes getAsInt throw, which
	 * the weightC caller catches.
	 */
	private Map<String, Integer> getIntegerMap(JsonObject eOW) {
		if (eOW == null) {
			return null;
		} else {
			HashMap<String, Integer> ret = new HashMap<String, Integer>();

			for (Object o : eOW.entrySet()) {
				Map.Entry s = (Map.Entry) o;
				ret.put((String) s.getKey(), ((JsonElement) s.getValue()).getAsInt());
			}

			return ret;
		}
	}

	/**
	 * String counterpart of getIntegerMap. Null input gives null, so a missing text block becomes
	 * a null map rather than an empty one.
	 */
	private Map<String, String> getStringMap(JsonObject eOW) {
		if (eOW == null) {
			return null;
		} else {
			HashMap<String, String> ret = new HashMap<String, String>();

			for (Object o : eOW.entrySet()) {
				Map.Entry s = (Map.Entry) o;
				ret.put((String) s.getKey(), ((JsonElement) s.getValue()).getAsString());
			}

			return ret;
		}
	}

	/**
	 * Returns null, which drops the entry, when AdNetwork.fromCode yields null for the adType
	 * value.
	 */
	private AdPart loadAdPart(AdFormat format, JsonObject eOW) {
		AdNetwork adType = AdNetwork.fromCode((eOW.get("adType") != null) ? eOW.get("adType").getAsString() : null);

		if (adType == null) {
			return null;
		}

		// adType != null
		AdPart pp = null;

		String adSubType = (eOW.get("subType") != null) ? eOW.get("subType").getAsString() : null;
		// Absent numeric keys (weight, minSdk, maxSdk, reward) default to 0, and absent string
		// keys default to null.
		int adW = (eOW.get("weight") != null) ? eOW.get("weight").getAsInt() : 0;
		Map<String, Integer> adWC = null;

		// A weightC that is not an object of numbers is discarded. Per-location weights then stay
		// null, and getWeight falls back to the base weight.
		try {
			adWC = getIntegerMap(eOW.getAsJsonObject("weightC"));
		} catch (Exception e) {
		}

		String adId = (eOW.get("id") != null) ? eOW.get("id").getAsString() : null;

		int minSdk = (eOW.get("minSdk") != null) ? eOW.get("minSdk").getAsInt() : 0;
		int maxSdk = (eOW.get("maxSdk") != null) ? eOW.get("maxSdk").getAsInt() : 0;

		String param1 = (eOW.get("param1") != null) ? eOW.get("param1").getAsString() : null;
		String param2 = (eOW.get("param2") != null) ? eOW.get("param2").getAsString() : null;

		AdPartLoc loc = null;

		// loc is built only when locs is a non-empty array and locType is present. Both are
		// lower-cased: {"locType":"IN","locs":["US"]} gives type "in" and locs ["us"]. Any parse
		// error leaves loc null.
		try {
			JsonObject ldd = eOW.getAsJsonObject("loc");

			if (ldd != null) {
				JsonArray l = (JsonArray) ldd.get("locs");

				String locType = (ldd.get("locType") != null) ? ldd.get("locType").getAsString().toLowerCase() : null;

				if ((l != null) && (l.size() > 0) && (locType != null)) {
					ArrayList<String> bLocs = new ArrayList<String>();

					for (Object e : l) {
						bLocs.add(((JsonElement) e).getAsString().toLowerCase());
					}

					loc = new AdPartLoc(bLocs, locType);
				}
			}
		} catch (Exception e) {
		}

		if (adType == AdNetwork.SELF_GAME) {
			String slId = (eOW.get("packageId") != null) ? eOW.get("packageId").getAsString() : null;
			// storeId falls back to packageId when absent.
			String slStId = (eOW.get("storeId") != null) ? eOW.get("storeId").getAsString() : slId;

			String defLoc = (eOW.get("defLocale") != null) ? eOW.get("defLocale").getAsString() : null;

			int spReward = (eOW.get("reward") != null) ? eOW.get("reward").getAsInt() : 0;

			// formats are matched by their declaration order
			switch (format.ordinal()) {

			case 3:
					Map<String, String> iconsD = getStringMap(eOW.getAsJsonObject("icon"));
					Map<String, String> titlesD = getStringMap(eOW.getAsJsonObject("title"));
					Map<String, String> titles2D = getStringMap(eOW.getAsJsonObject("titleNR"));
					Map<String, String> textsD = getStringMap(eOW.getAsJsonObject("body"));
					Map<String, String> texts2D = getStringMap(eOW.getAsJsonObject("bodyNR"));
					Map<String, String> actionsLD = getStringMap(eOW.getAsJsonObject("name"));

					pp = new AdSelfPromoDialogPart(adType, adSubType, adId, adW, adWC, slId, slStId, spReward, defLoc, iconsD, titlesD, textsD,
							titles2D, texts2D, actionsLD, loc, minSdk, maxSdk, param1, param2);
				break;
				case 0:
					// Sub-type "dialog" passes on only the shared fields; any other sub-type also
					// reads the port and land maps along with the self-promotion fields.
					if ("dialog".equals(adSubType)) {
						pp = new AdSelfPromoInterstitialToDialogPart(adType, adSubType, adId, adW, adWC, loc, minSdk, maxSdk, param1, param2);
					} else {
						Map<String, String> portM = getStringMap(eOW.getAsJsonObject("port"));
						Map<String, String> landM = getStringMap(eOW.getAsJsonObject("land"));

						pp = new AdSelfPromoInterstitialPart(adType, adSubType, adId, adW, adWC, slId, slStId, spReward, defLoc, portM, landM, loc, minSdk, maxSdk, param1, param2);
					}
				break;
			case 2:
				Map<String, String> port = getStringMap(eOW.getAsJsonObject("port"));
				Map<String, String> portPc = getStringMap(eOW.getAsJsonObject("portPc"));
				Map<String, String> land = getStringMap(eOW.getAsJsonObject("land"));

				pp = new AdSelfPromoBannerPart(adType, adSubType, adId, adW, adWC, slId, slStId, spReward, defLoc, port, portPc, land, loc, minSdk, maxSdk, param1, param2);
				break;
			case 4:
					Map<String, String> iconsL = getStringMap(eOW.getAsJsonObject("icon"));
					Map<String, String> titlesL = getStringMap(eOW.getAsJsonObject("title"));
					Map<String, String> textsL = getStringMap(eOW.getAsJsonObject("body"));

					pp = new AdSelfPromoListPart(adType, adSubType, adId, adW, adWC, slId, slStId, spReward, defLoc, iconsL, titlesL, textsL, loc, minSdk, maxSdk, param1, param2);
				break;
			// Other formats give no part for SELF_GAME, so such entries are dropped from the
			// block.
			default:
				break;
			}
		} else {
			// Entries from other networks need extra data only for rewarded video, whose reward
			// defaults to 0.
			if (format == AdFormat.REWARDED_VIDEO) {
				int reward = (eOW.get("reward") != null) ? eOW.get("reward").getAsInt() : 0;

				pp = new AdRewardedVideoPart(adType, adSubType, adId, adW, adWC, loc, minSdk, maxSdk, reward, param1, param2);
			} else {
				pp = new AdPart(adType, adSubType, adId, adW, adWC, loc, minSdk, maxSdk, param1, param2);
			}
		}

		return pp;
	}

	@Override
	public AdBlock deserialize(JsonElement eOV, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// getAsJsonObject throws if the element is not an object, so the whole block fails.
		JsonObject eO = eOV.getAsJsonObject();

		int probability = (eO.get("probability") != null) ? eO.get("probability").getAsInt() : 0;

		String typeV = (eO.get("type") != null) ? eO.get("type").getAsString() : null;

		JsonArray partsA = null;

		if (eO.get("parts") != null) {
			JsonElement partsE = eO.get("parts");

			// A parts value that is not an array aborts with IllegalStateException. A missing one
			// leaves parts null, so the block can be resolved by alias.
			if (!(partsE instanceof JsonArray)) {
				throw new IllegalStateException("Not a JSON Array: " + partsE);
			}

			partsA = (JsonArray) partsE;
		}

		String alias = (eO.get("alias") != null) ? eO.get("alias").getAsString() : null;

		AdFormat type = null;

		for (AdFormat v : AdFormat.values()) {
			if (v.key.equals(typeV)) {
				type = v;
				break;
			}
		}

		// A missing or unknown type returns null instead of a block, even when parts were present.
		if (type != null) {
			List<AdPart> parts = null;

			if (partsA != null) {
				parts = new ArrayList<AdPart>();

				for (int i = 0; i < partsA.size(); ++i) {
					JsonElement eOWV = (JsonElement) partsA.get(i);
					// Every entry must be an object, or getAsJsonObject throws and the whole block
					// fails.
					JsonObject ee = eOWV.getAsJsonObject();

					AdPart pp = loadAdPart(type, ee);

					if (pp != null) {
						parts.add(pp);
					}
				}
			}

			return new AdBlock(probability, type, parts, alias);
		}

		return null;
	}

}
