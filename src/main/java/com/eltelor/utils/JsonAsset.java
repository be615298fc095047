package com.eltelor.utils;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Code/name lists read from bundled JSON assets such as district.json.
 */
public class JsonAsset {

    public static String loadJSONFromAsset(Context context, String fileName) {
        return Assets.loadJSONFromAsset(context, fileName);
    }

    /**
     * The entries of the array under arrayKey in the given JSON text, each as a map holding the
     * two named fields (e.g. "code" and "name"), in file order. An empty list when the text or
     * the array is missing.
     */
    public static ArrayList<HashMap<String, String>> getJSON(String json, String arrayKey, String key1, String key2) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        if (json == null) return list;
        JsonObject root = JsonUtils.parser.parse(json).getAsJsonObject();
        JsonElement arr = root.get(arrayKey);
        if (arr == null || !arr.isJsonArray()) return list;
        for (JsonElement e : (JsonArray) arr) {
            JsonObject o = e.getAsJsonObject();
            HashMap<String, String> map = new HashMap<>();
            map.put(key1, JsonUtils.safeString(o.get(key1), null));
            map.put(key2, JsonUtils.safeString(o.get(key2), null));
            list.add(map);
        }
        return list;
    }
}
