package com.eltelor.utils;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArrayUtils {

    /** The value under key of every entry the checker accepts, in order. */
    public static ArrayList<String> getArrayFrom(ArrayList<HashMap<String, String>> list, String key, HashChecker checker) {
        ArrayList<String> out = new ArrayList<>();
        for (HashMap<String, String> item : list) {
            if (checker.check(item)) out.add(item.get(key));
        }
        return out;
    }

    /** Index of the entry whose "code" equals code, within the first names.size() entries; -1 when none. */
    public static int getIndexOfMatchedCode(ArrayList<HashMap<String, String>> list, ArrayList<String> names, String code) {
        for (int i = 0; i < list.size() && i < names.size(); i++) {
            if (code != null && code.equals(list.get(i).get("code"))) return i;
        }
        return -1;
    }

    /** The second (display) values of the pairs. */
    public static ArrayList<String> pairToStringValuesList(List<Pair<String, String>> pairs) {
        ArrayList<String> out = new ArrayList<>();
        for (Pair<String, String> p : pairs) out.add(p.second);
        return out;
    }
}
