// Part of the replacement backend for the wallet app (stubs/server): the in-memory state, seeded from stubs/server/data.
package com.eltelor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Everything the server remembers. Static and shared by all areas; methods that change it are
 * synchronized on State.class (Payments too), so a handler may also synchronize on State.class.
 */
public class State {
    private static final Map<String, Customer> customers = new LinkedHashMap<>();
    private static final List<Txn> txns = new ArrayList<>();
    /** customerId + "|" + purpose -> OTP code. */
    private static final Map<String, String> otps = new HashMap<>();
    private static final Map<String, String> lastOtp = new HashMap<>();
    /** refresh token -> customer id + "|" + device uniqueId. */
    private static final Map<String, String> refreshTokens = new HashMap<>();
    private static final Map<String, List<JsonObject>> lists = new HashMap<>();
    private static final Map<String, JsonElement> files = new HashMap<>();
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 1_000_000 * 1000);
    private static final SecureRandom random = new SecureRandom();
    private static boolean loaded;

    static synchronized void load() {
        if (loaded) return;
        for (JsonElement e : data("customers.json").getAsJsonArray()) {
            Customer c = Env.gson.fromJson(e, Customer.class);
            customers.put(c.id, c);
        }
        loaded = true;
    }

    // ---- customers ----

    public static synchronized Customer customer(String id) {
        return id == null ? null : customers.get(id);
    }

    /** By phone number or e-mail (as typed at login), or null. */
    public static synchronized Customer byLogin(String username) {
        if (username == null) return null;
        String u = username.trim();
        for (Customer c : customers.values()) {
            if (u.equals(c.phone) || u.equalsIgnoreCase(c.email) && !u.isEmpty()) return c;
        }
        return null;
    }

    public static synchronized List<Customer> customers() {
        return new ArrayList<>(customers.values());
    }

    public static synchronized Customer addCustomer(Customer c) {
        if (c.id == null) c.id = String.valueOf(1000 + customers.size() + 1);
        customers.put(c.id, c);
        return c;
    }

    // ---- OTPs ----

    /** Issues (and "sends") a fresh 6-digit OTP for this customer and purpose. */
    public static synchronized String issueOtp(String customerId, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(customerId + "|" + purpose, code);
        lastOtp.put(customerId, code);
        return code;
    }

    /** Checks and consumes an OTP. */
    public static synchronized boolean checkOtp(String customerId, String purpose, String code) {
        String key = customerId + "|" + purpose;
        if (code == null || !code.trim().equals(otps.get(key))) return false;
        otps.remove(key);
        return true;
    }

    /** The customer holding this pending OTP for this purpose (when the app sends only the code), or null. */
    public static synchronized String customerByOtp(String purpose, String code) {
        for (Map.Entry<String, String> e : otps.entrySet()) {
            if (e.getKey().endsWith("|" + purpose) && e.getValue().equals(code == null ? null : code.trim())) {
                return e.getKey().substring(0, e.getKey().length() - purpose.length() - 1);
            }
        }
        return null;
    }

    /** The last OTP issued to a customer (what the customer would read in the SMS); for tests. */
    public static synchronized String lastOtp(String customerId) {
        return lastOtp.get(customerId);
    }

    // ---- tokens ----

    public static synchronized String issueRefresh(String customerId, String uniqueId) {
        String t = Jwt.randomToken();
        refreshTokens.put(t, customerId + "|" + uniqueId);
        return t;
    }

    /** Consumes a refresh token; returns its customer id or null. */
    public static synchronized String useRefresh(String token) {
        String v = token == null ? null : refreshTokens.remove(token);
        return v == null ? null : v.substring(0, v.indexOf('|'));
    }

    /** Ends the sessions of a customer on one device (uniqueId) or on all (null). */
    public static synchronized void dropRefreshTokens(String customerId, String uniqueId) {
        refreshTokens.values().removeIf(v -> uniqueId == null ? v.startsWith(customerId + "|") : v.equals(customerId + "|" + uniqueId));
    }

    // ---- transactions ----

    static synchronized void addTxn(Txn t) {
        txns.add(t);
    }

    /** A customer's transactions, newest first. */
    public static synchronized List<Txn> txns(String customerId) {
        List<Txn> out = new ArrayList<>();
        for (Txn t : txns) if (t.customerId.equals(customerId)) out.add(t);
        Collections.reverse(out);
        return out;
    }

    public static synchronized Txn txn(String customerId, String txnId) {
        for (Txn t : txns) if (t.id.equals(txnId) && t.customerId.equals(customerId)) return t;
        return null;
    }

    /** A fresh numeric id (transactions, records). */
    public static String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    // ---- generic records and seed files ----

    /**
     * A named, changeable list of records (favourites, linked banks, notifications, holds...),
     * seeded from data/NAME.json (an array) when that file exists, else empty. Synchronize on
     * State.class while iterating or changing it.
     */
    public static synchronized List<JsonObject> list(String name) {
        return lists.computeIfAbsent(name, n -> {
            List<JsonObject> l = new ArrayList<>();
            if (exists(n + ".json")) for (JsonElement e : data(n + ".json").getAsJsonArray()) l.add(e.getAsJsonObject());
            return l;
        });
    }

    /** The records of a list that belong to a customer (field "customerId"). */
    public static synchronized List<JsonObject> list(String name, String customerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(name)) {
            if (o.has("customerId") && o.get("customerId").getAsString().equals(customerId)) out.add(o);
        }
        return out;
    }

    /** A seed file from data/ parsed as JSON (a fresh copy each call, so callers may change it). */
    public static synchronized JsonElement data(String file) {
        JsonElement e = files.get(file);
        if (e == null) {
            try (Reader r = open(file)) {
                if (r == null) throw new IllegalStateException("no seed file " + file);
                e = JsonParser.parseReader(r);
            } catch (java.io.IOException ex) {
                throw new IllegalStateException(ex);
            }
            files.put(file, e);
        }
        return e.deepCopy();
    }

    /** The entry of a seed array whose field key equals value, or null (the not-found case). */
    public static JsonObject find(String file, String key, String value) {
        for (JsonElement e : data(file).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    public static boolean exists(String file) {
        try (Reader r = open(file)) {
            return r != null;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** data/FILE from the class path (stubdata/FILE) or, when run from the project folder, from stubs/server/data. */
    private static Reader open(String file) throws java.io.IOException {
        InputStream in = State.class.getClassLoader().getResourceAsStream("stubdata/" + file);
        if (in == null) {
            File f = new File("stubs/server/data", file);
            if (!f.isFile()) return null;
            in = Files.newInputStream(f.toPath());
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

}
