/*
 * These tests feed server-style JSON through the Gson adapter and check the typed ad blocks that
 * come out. Part network codes map to AdNetwork constants, and a part whose code matches no
 * network is dropped from the block. Self-promo parts become different part classes depending on
 * their subType. Location values come back lower-cased. A block whose type is not a known format
 * deserializes to null. The last test checks the code lookup that the deserializer's network
 * mapping depends on.
 */
package com.jalvono.common.advar.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ads.AdFormat;
import ads.AdNetwork;
import ads.PromoPlacement;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.List;
import org.junit.Test;

public class AdBlockDeserializerTest {

    /**
     * AdBlockDeserializer is registered only for AdBlock, so each fromJson call here with
     * AdBlock.class goes through it.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(AdBlock.class, new AdBlockDeserializer()).create();

    @Test
    public void blockWithPartsOfSeveralNetworks() {
        // The input has four parts. The "cs" part has a per-country weight and a mixed-case
        // location list. The "sg" part has subType "dialog". A plain "sg" part has a package and
        // pictures. The last part has the code "zz", which names no network.
        AdBlock block = gson.fromJson("{\"probability\":70,\"type\":\"interstitial\",\"parts\":["
                + "{\"adType\":\"cs\",\"id\":\"cas-1\",\"weight\":5,\"weightC\":{\"ru\":9},"
                + "\"loc\":{\"locType\":\"IN\",\"locs\":[\"RU\",\"uk\"]}},"
                + "{\"adType\":\"sg\",\"subType\":\"dialog\",\"id\":\"eg_td\",\"weight\":2},"
                + "{\"adType\":\"sg\",\"id\":\"promo\",\"packageId\":\"com.example.game\",\"reward\":3,"
                + "\"port\":{\"en\":\"p.png\"}},"
                + "{\"adType\":\"zz\",\"id\":\"dropped\"}]}", AdBlock.class);

        assertEquals(70, block.getProbability());
        assertSame(AdFormat.INTERSTITIAL, block.getTypeE());
        List<AdPart> parts = block.getParts();
        // Four parts go in and three come out, because the "zz" part is removed instead of being
        // kept with a null network.
        assertEquals("the unknown network's part is dropped", 3, parts.size());

        AdPart cas = parts.get(0);
        assertSame(AdNetwork.CAS, cas.getAdType());
        assertEquals(9, cas.getWeightC().get("ru").intValue());
        // "IN" comes back as "in" and "RU" as "ru", so lookups against these values must use lower
        // case.
        assertEquals("in", cas.getLoc().getLocType());
        assertTrue(cas.getLoc().getLocs().contains("ru"));

        // The subType "dialog" yields the to-dialog part class, and the id "eg_td" selects the
        // EXIT_GAME_TEXT_DIALOG placement.
        AdSelfPromoInterstitialToDialogPart toDialog = (AdSelfPromoInterstitialToDialogPart) parts.get(1);
        assertSame(PromoPlacement.EXIT_GAME_TEXT_DIALOG, toDialog.getWhere());
        assertTrue(parts.get(2) instanceof AdSelfPromoInterstitialPart);

        // The first call asks for CAS and gets back the identical part object. The block has no
        // UNITY part, so the second call returns null.
        assertSame(cas, block.findAdPart(AdNetwork.CAS, null, true, "en"));
        assertNull(block.findAdPart(AdNetwork.UNITY, null, false, "en"));
    }

    @Test
    public void unknownTypeGivesNoBlockAndAliasWithoutPartsNeedsResolving() {
        // "popup" is not a known format, so the adapter returns null instead of a block with an
        // unset type.
        assertNull(gson.fromJson("{\"type\":\"popup\",\"parts\":[]}", AdBlock.class));
        AdBlock aliased = gson.fromJson("{\"type\":\"banner\",\"alias\":\"main\"}", AdBlock.class);
        assertTrue(aliased.needResolveAlias());
    }

    @Test
    public void networkCodesLookUpTheirNetwork() {
        // Codes match exactly: "UN" in upper case finds nothing, and a null code returns null
        // without throwing.
        assertSame(AdNetwork.UNITY, AdNetwork.fromCode("un"));
        assertSame(AdNetwork.__FAKE, AdNetwork.fromCode("_fk"));
        assertNull(AdNetwork.fromCode("UN"));
        assertNull(AdNetwork.fromCode(null));
    }
}
