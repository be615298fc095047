package com.eltelor.utils;

import android.text.Editable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shared Gson instances and null-safe readers for JSON values.
 */
public class JsonUtils {

    public static final Gson gson = new Gson();
    public static final JsonParser parser = new JsonParser();

    /** The element as text; the default when it is missing, JSON null or not a primitive. */
    public static String safeString(JsonElement element, String def) {
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) return def;
        return element.getAsString();
    }

    /** The text of an input field; the default when there is none. */
    public static String safeString(Editable editable, String def) {
        if (editable == null) return def;
        return editable.toString();
    }

    /** The value itself; the default when it is null. */
    public static String safeStringTypeTwo(String value, String def) {
        return value == null ? def : value;
    }

    public static boolean safeBoolean(JsonElement element, boolean def) {
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) return def;
        try {
            if (element.getAsJsonPrimitive().isBoolean()) return element.getAsBoolean();
            String s = element.getAsString().trim();
            if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
            if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
        } catch (Exception ignored) {
        }
        return def;
    }

    public static int safeInt(JsonElement element, int def) {
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) return def;
        try {
            return (int) Double.parseDouble(element.getAsString().trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float safeFloat(JsonElement element, float def) {
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) return def;
        try {
            return Float.parseFloat(element.getAsString().trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The element at a dotted path ("data.amount") of the object, or null when any step is
     * missing.
     */
    public static JsonElement from(JsonObject object, String path) {
        if (object == null || path == null) return null;
        JsonElement current = object;
        for (String key : path.split("\\.")) {
            if (current == null || !current.isJsonObject()) return null;
            current = current.getAsJsonObject().get(key);
        }
        return current;
    }

    /** A new object with only the given (dotted) keys of the source that exist there. */
    public static JsonObject filter(ArrayList<String> keys, JsonObject source) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            JsonElement e = from(source, key);
            if (e != null) out.add(key, e);
        }
        return out;
    }

    /** The array's elements as texts (objects and arrays as their JSON). */
    public static ArrayList<String> toList(JsonArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
        }
        return list;
    }

    /** Any object as a JSON object, through Gson. */
    public static JsonObject toJsonObject(Object object) {
        return gson.toJsonTree(object).getAsJsonObject();
    }

    /**
     * A copy with every key, at every depth, in lower camel case: "SectorFrom" and "sector_from"
     * become "sectorFrom".
     */
    public static JsonObject toCamelCase(JsonObject object) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            out.add(camel(entry.getKey()), camelValue(entry.getValue()));
        }
        return out;
    }

    private static JsonElement camelValue(JsonElement value) {
        if (value.isJsonObject()) return toCamelCase(value.getAsJsonObject());
        if (value.isJsonArray()) {
            JsonArray arr = new JsonArray();
            for (JsonElement e : value.getAsJsonArray()) arr.add(camelValue(e));
            return arr;
        }
        return value;
    }

    private static String camel(String key) {
        if (key.isEmpty()) return key;
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '_' || c == '-' || c == ' ') {
                upper = sb.length() > 0;
                continue;
            }
            sb.append(upper ? Character.toUpperCase(c) : c);
            upper = false;
        }
        if (sb.length() == 0) return key;
        // Lower the leading capitals: "ID" -> "id", "FlightNo" -> "flightNo", "URLPath" -> "urlPath".
        int n = 0;
        while (n < sb.length() && Character.isUpperCase(sb.charAt(n))) n++;
        if (n > 1 && n < sb.length()) n--;
        for (int i = 0; i < n; i++) sb.setCharAt(i, Character.toLowerCase(sb.charAt(i)));
        return sb.toString();
    }
}
