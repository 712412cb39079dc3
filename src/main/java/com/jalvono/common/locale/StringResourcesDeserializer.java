/*
 * Builds a StringResources from a JSON object by copying each member of its "data" object, read as
 * a string, into a fresh HashMap. The locale is never read, so it stays null on the result.
 */
package com.jalvono.common.locale;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class StringResourcesDeserializer implements JsonDeserializer<StringResources> {

    @Override
    public final StringResources deserialize(JsonElement json, Type typeOfT,
                                                 JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();

        Map<String, String> data = new HashMap<String, String>();
        // A missing "data" member leaves the map empty rather than null, so getString then returns
        // null for every key.
        JsonObject dataJson = null != jsonObject.get("data") ?  jsonObject.get("data").getAsJsonObject() : null;
        if (dataJson != null) {
            for (Map.Entry<String, JsonElement> el : dataJson.entrySet()) {
                data.put(el.getKey(), el.getValue().getAsString());
            }
        }

        StringResources stringResources = new StringResources();
        stringResources.setData(data);

        return stringResources;
    }

}
