// Part of the replacement backend for the wallet app (stubs/server): the CMS content rows (Hamro Samman schemes and benefits).
package com.eltelor.stubserver.areas;

import com.eltelor.stubserver.Area;
import com.eltelor.stubserver.Env;
import com.eltelor.stubserver.Routes;
import com.eltelor.stubserver.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Categories, sub-categories and contents from data/cms.json, in the CMS envelope
 * {result:{errorCode, message}, resultCommon}; an unknown category or content answers errorCode 1.
 */
public class CmsArea implements Area {

    @Override
    public void register(Routes r) {
        r.post("CMSCategory/GetCategoryList", req -> Env.cms(0, "Success", cms().get("categories")));
        r.post("CMSCategory/GetCategoryDetail", req -> {
            JsonObject c = find(cms().getAsJsonArray("categories"), "categoryId", req.str("categoryId"));
            return c == null ? Env.cms(1, "Category not found", new JsonArray()) : Env.cms(0, "Success", c);
        });
        r.post("CMSCategory/GetSubCategoryList", req -> {
            if (find(cms().getAsJsonArray("categories"), "categoryId", req.str("categoryId")) == null) {
                return Env.cms(1, "Category not found", new JsonArray());
            }
            return Env.cms(0, "Success", where(cms().getAsJsonArray("subCategories"), "parentId", req.str("categoryId")));
        });
        r.post("CMSContent/GetContentByCategory", req -> {
            if (!known(req.str("categoryId"))) return Env.cms(1, "Category not found", new JsonArray());
            JsonArray out = where(cms().getAsJsonArray("contents"), "categoryId", req.str("categoryId"));
            // contentId 0 asks for every content of the category
            if (req.integer("contentId", 0) != 0) out = where(out, "contentId", req.str("contentId"));
            return Env.cms(0, "Success", out);
        });
        r.post("CMSContent/GetContentDetail", req -> {
            JsonObject c = find(cms().getAsJsonArray("contents"), "contentId", req.str("contentId"));
            return c == null ? Env.cms(1, "Content not found", new JsonArray()) : Env.cms(0, "Success", c);
        });
    }

    private static JsonObject cms() {
        return State.data("cms.json").getAsJsonObject();
    }

    private static boolean known(String categoryId) {
        return find(cms().getAsJsonArray("categories"), "categoryId", categoryId) != null
                || find(cms().getAsJsonArray("subCategories"), "categoryId", categoryId) != null;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        JsonArray m = where(a, key, value);
        return m.size() == 0 ? null : m.get(0).getAsJsonObject();
    }

    private static JsonArray where(JsonArray a, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) out.add(e);
        }
        return out;
    }
}
