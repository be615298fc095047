package com.eltelor.utils;

import android.content.Context;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads files bundled under assets/.
 */
public class Assets {

    /** The asset's text (UTF-8), or null when it cannot be read. */
    public static String loadJSONFromAsset(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The asset parsed as a JSON object, or an empty object when it cannot be read. */
    public static JsonObject loadFromAssets(Context context, String fileName) {
        String json = loadJSONFromAsset(context, fileName);
        if (json == null) return new JsonObject();
        return JsonUtils.parser.parse(json).getAsJsonObject();
    }
}
