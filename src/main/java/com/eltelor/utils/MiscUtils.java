/*
 * Small static helpers: pairing two parallel lists into (first, second) pairs and splitting pairs
 * back into lists, hiding the soft keyboard, and checking names for letters. No state is shared.
 * The activity overload of hideKeyboard picks a view and passes it to the view overload.
 */
package com.eltelor.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public class MiscUtils {

    /** Pairs (label, value) by position; as many as the shorter list holds. */
    public static ArrayList<Pair<String, String>> getFirstSecondPair(ArrayList<String> firsts, ArrayList<String> seconds) {
        ArrayList<Pair<String, String>> out = new ArrayList<>();
        if (firsts == null || seconds == null) return out;
        // Items past the end of the shorter list are dropped: 3 labels and 2 values give 2 pairs.
        for (int i = 0; i < firsts.size() && i < seconds.size(); i++) {
            out.add(new Pair<>(firsts.get(i), seconds.get(i)));
        }
        return out;
    }

    public static ArrayList<String> getFirstsList(List<Pair<String, String>> pairs) {
        ArrayList<String> out = new ArrayList<>();
        // Output follows the order of the pairs, and a null first is kept as a null entry.
        for (Pair<String, String> p : pairs) out.add(p.first);
        return out;
    }

    public static ArrayList<String> getSecondsList(List<Pair<String, String>> pairs) {
        ArrayList<String> out = new ArrayList<>();
        for (Pair<String, String> p : pairs) out.add(p.second);
        return out;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        // Falls back to the decor view so its window token can close the keyboard when nothing has
        // focus.
        if (view == null) view = activity.getWindow().getDecorView();
        hideKeyboard(view, activity);
    }

    public static void hideKeyboard(View view, Context context) {
        if (view == null || context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Whether every name starts with a letter (checkFirst) or every name consists of letters only.
     * An empty list is not alphabetic.
     */
    public static boolean isAlphabetic(List<String> names, boolean checkFirst) {
        if (names == null || names.isEmpty()) return false;
        for (String n : names) {
            // A null or empty name fails both checks and makes the whole list non-alphabetic.
            if (n == null || n.isEmpty()) return false;
            if (checkFirst) {
                if (!Character.isLetter(n.charAt(0))) return false;
            } else {
                // Any space, digit or punctuation fails this check: "Ann" passes and "Ann Lee"
                // fails, while with checkFirst both pass.
                for (char c : n.toCharArray()) if (!Character.isLetter(c)) return false;
            }
        }
        return true;
    }
}
