/*
 * Keeps payments and tickets as JSON strings in two private SharedPreferences files and hands them
 * back as Gson JsonObjects. The payment file also holds a "keys" entry, an ordered list of names
 * each followed by DELIMITER. addToKeySet appends to that list, getKeySet splits it, saveKeySet
 * rewrites it and swapPaymentOrder reorders it. Tickets are keyed by transaction id and filtered
 * by customer when read. Every write uses apply, which updates the in-memory values at once and
 * the disk later.
 */
package com.eltelor.prabhupay.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eltelor.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PaymentPrefs {

    private static final String NAME = "PAYMENT_PREF";
    private static final String TICKET_NAME = "TICKET_PREF";
    /**
     * Contains no regex metacharacters, so the split in getKeySet matches it literally.
     */
    private static final String DELIMITER = "###%%%###";
    public static final String KEY_VALUES = "values";
    public static final String KEY_INTENTS = "intents";
    private static final String TAG = "PaymentPrefs";

    public static SharedPreferences sharedPrefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences sharedTicketPrefs(Context context) {
        return context.getSharedPreferences(TICKET_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Replaces any value already under data_name; the name is not added to the "keys" list here.
     */
    public static void savePayment(Context context, String data_name, String data) {
        SharedPreferences.Editor editor = sharedPrefs(context).edit();
        editor.putString(data_name, data);
        editor.apply();
    }

    public static void saveTickets(Context context, String trxn_id, String data) {
        SharedPreferences.Editor editor = sharedTicketPrefs(context).edit();
        editor.putString(trxn_id, data);
        editor.apply();
    }
    public static void removeTickets(Context context, String trxn_id) {
        sharedTicketPrefs(context).edit().remove(trxn_id).apply();
    }

    /**
     * Returns each ticket whose customerId, with quotes stripped, equals customerId. This is an
     * exact match, so "12" does not match "112". An empty customerId (no one logged in, as when
     * the tickets are opened offline) returns every ticket. Entries that fail to parse or have no
     * customerId throw inside the loop and are skipped.
     */
    public static List<JsonObject> getTickets(Context context,String customerId) {
        List<JsonObject> tickets = new ArrayList<>();
        Map<String, ?> allEntries = sharedTicketPrefs(context).getAll();
        // Counts the entries that parsed and reached the test, whether they matched or not; it
        // only feeds the log line.
        int counter=0;
        for (String key : allEntries.keySet()) {
            try {
                JsonElement each = JsonUtils.parser.parse((String) allEntries.get(key));
                if(each.getAsJsonObject().get("customerId").toString().replace("\"","").equals(customerId) || customerId.isEmpty()){
                    tickets.add(each.getAsJsonObject());
                }
                else {
                    Log.e("non counter","counter "+counter+" "+each.toString());
                }
                counter=counter+1;
            } catch (Exception x) {
                //entries that are not ticket JSON objects are skipped
            }
        }
        return tickets;
    }

    /**
     * The list follows getAll's map iteration order, not the order stored under "keys".
     */
    public static List<JsonObject> getPayments(Context context) {
        List<JsonObject> payments = new ArrayList<>();
        Map<String, ?> allEntries = sharedPrefs(context).getAll();
        for (String key : allEntries.keySet()) {
            try {
                payments.add(JsonUtils.parser.parse((String) allEntries.get(key)).getAsJsonObject());
            } catch (Exception x) {
                //entries that are not payment JSON objects are skipped
            }
        }

        return payments;
    }

    /**
     * An absent or empty value gives null. Unlike getPayments, a value that is not a JSON object
     * throws to the caller.
     */
    public static JsonObject getPayment(Context context, String data_name) {
        String data = sharedPrefs(context).getString(data_name, "");
        if (data.isEmpty())
            return null;
        else
            return JsonUtils.parser.parse(data).getAsJsonObject();
    }

    /**
     * Removes only this entry; its name stays in the "keys" list.
     */
    public static void removePref(Context context, String data_name) {
        sharedPrefs(context).edit().remove(data_name).apply();
    }

    /**
     * Appends key plus DELIMITER to the stored string, so adding b to "a###%%%###" gives
     * "a###%%%###b###%%%###". A name that is already present is added again.
     */
    private static void addToKeySet(Context context, String key) {
        SharedPreferences.Editor editor = sharedPrefs(context).edit();
        editor.putString("keys", sharedPrefs(context).getString("keys", "").concat(key + DELIMITER));
        editor.apply();
    }

    public static void swapPaymentOrder(Context context, String from, String to) {
        List<String> keys = getKeySet(context);
        // A name not in the list gives index -1, and Collections.swap then throws
        // IndexOutOfBoundsException. Otherwise [a, b, c] with from a and to c becomes [c, b, a].
        Collections.swap(keys, keys.indexOf(from), keys.indexOf(to));
        saveKeySet(context, keys);
    }

    private static List<String> getKeySet(Context context) {
        String keys = sharedPrefs(context).getString("keys", "");
        if (TextUtils.isEmpty(keys)) {
            return new ArrayList<>();
        } else {
            // Drops the trailing DELIMITER before splitting, so "a###%%%###b###%%%###" becomes
            // "a###%%%###b" and then [a, b].
            keys = keys.substring(0, keys.length() - DELIMITER.length());
            // Arrays.asList returns a fixed-size list. Set, which Collections.swap uses, works on
            // it, but add or remove throws.
            return Arrays.asList(keys.split(DELIMITER));
        }
    }

    private static void saveKeySet(Context context, List<String> keySet) {
        SharedPreferences.Editor editor = sharedPrefs(context).edit();
        StringBuilder stringBuilder = new StringBuilder();
        // Rebuilds the format that addToKeySet produces, with each name followed by DELIMITER. An
        // empty list stores an empty string, which getKeySet reads back as an empty list.
        for (String s : keySet)
            stringBuilder.append(s).append(DELIMITER);
        editor.putString("keys", stringBuilder.toString());
        editor.apply();
    }
}
