package com.eltelor.core.api;

import android.content.Context;

import com.eltelor.BuildConfig;
import com.eltelor.contracts.IBaseAPIContract;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.api.errors.UnNeededException;
import com.eltelor.prabhupay.core.UserCore;
import com.eltelor.utils.reflection.Reflect;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ExclusionStrategy;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Every call to the wallet's servers. A call is made when the returned Observable is
 * subscribed: the HTTP request runs on the io scheduler and the parsed JSON body is emitted
 * once, then completion, on the main thread.
 * <ul>
 * <li>The body is answered as the server sent it, success:false included; the callers decide.
 * Network failures (no host, refused, timeout) reach onError unchanged.</li>
 * <li>Requests carry "Authorization: Bearer &lt;access token&gt;"; the token refresh
 * (Token/Refresh/refresh) carries the refresh token there instead.</li>
 * <li>Before any call outside APIContracts.REAUTH_RESTRICTED_URL, an access token about to
 * expire is refreshed first (UserRepo "lightRefresh", reached through Reflect).</li>
 * <li>The base URL of a path comes from the class marked {@link IBaseAPIContract}: voting paths
 * (the APIName.Voting ones that are no "Controller/Action", e.g. "ProgramList",
 * "ContestantList/") go to votingBaseUrl, APIName.HamroSamman paths to hamroSammanUrl,
 * "DigitalAudition/..." to digitalAudtionbaseUrl, all others to baseUrl.</li>
 * <li>With the system property walletapp.server set (e.g. http://127.0.0.1:4567), a URL
 * https://HOST/PATH is sent to &lt;walletapp.server&gt;/HOST/PATH instead.</li>
 * </ul>
 */
public class ApiCore {

    public static final String SERVER_PROPERTY = "walletapp.server";
    private static final String REFRESH_PATH = "Token/Refresh/refresh";
    private static final int GET = 0;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    /** Serialises request models; Uri fields (local picture references) are left out here, send() puts them in file parts. */
    private static final Gson gson = new GsonBuilder()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return android.net.Uri.class.isAssignableFrom(f.getDeclaredClass());
                }

                @Override
                public boolean shouldSkipClass(Class<?> c) {
                    return false;
                }
            })
            .create();

    private static Context appContext;
    private static Contract contract;

    /**
     * POST of a JSON body (a JsonObject, or a model serialised with Gson). A model holding
     * pictures (Uri fields, e.g. the KYC form) goes as a multipart form instead: its other fields
     * as text parts, each picture as a file part named after its field.
     */
    public static Observable<JsonObject> send(Context context, String path, Object body) {
        JsonObject json = body instanceof JsonObject ? (JsonObject) body
                : body == null ? new JsonObject() : gson.toJsonTree(body).getAsJsonObject();
        Map<String, android.net.Uri> pictures = pictures(body);
        if (pictures.isEmpty()) return send(context, path, json, 1, true, true);
        return Observable.defer(() -> {
            Map<String, RequestBody> fields = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                JsonElement v = e.getValue();
                fields.put(e.getKey(), RequestBody.create(v.isJsonPrimitive() ? v.getAsString() : v.toString(), null));
            }
            List<MultipartBody.Part> files = new java.util.ArrayList<>();
            for (Map.Entry<String, android.net.Uri> e : pictures.entrySet()) {
                byte[] bytes;
                try (java.io.InputStream in = context.getContentResolver().openInputStream(e.getValue())) {
                    bytes = okio.Okio.buffer(okio.Okio.source(in)).readByteArray();
                }
                String name = e.getValue().getLastPathSegment();
                files.add(MultipartBody.Part.createFormData(e.getKey(), name == null ? e.getKey() : name,
                        RequestBody.create(bytes, MediaType.parse("image/jpeg"))));
            }
            return sendVideo(context, path, fields, files);
        }).subscribeOn(Schedulers.io());
    }

    /** The non-null Uri fields of a model, by field name. */
    private static Map<String, android.net.Uri> pictures(Object body) {
        Map<String, android.net.Uri> out = new java.util.LinkedHashMap<>();
        if (body == null || body instanceof JsonElement) return out;
        for (Field f : body.getClass().getFields()) {
            if (!android.net.Uri.class.isAssignableFrom(f.getType())) continue;
            try {
                Object v = f.get(body);
                if (v != null) out.put(f.getName(), (android.net.Uri) v);
            } catch (IllegalAccessException ignored) {
            }
        }
        return out;
    }

    /** POST without a Context of the caller's own (the application's is used). */
    public static Observable<JsonObject> send(String path, JsonObject body) {
        return send(appContext, path, body, 1, true, true);
    }

    /**
     * method 0 sends a GET with the body's values as query parameters, any other a POST with the
     * JSON body. header false leaves out the Authorization header. The last flag does not change
     * the request.
     */
    public static Observable<JsonObject> send(Context context, String path, JsonObject body, int method, boolean header, boolean withBody) {
        remember(context);
        String p = path.trim();
        Observable<JsonObject> call = Observable.fromCallable(() -> {
            String url = serverUrl(contract().baseFor(p) + p);
            Request.Builder rb = new Request.Builder();
            if (method == GET) {
                HttpUrl.Builder ub = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                    JsonElement v = e.getValue();
                    ub.addQueryParameter(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
                rb.url(ub.build()).get();
            } else {
                rb.url(url).post(RequestBody.create(body.toString(), JSON));
            }
            if (header) authorize(rb, p);
            return execute(rb.build());
        });
        return withReauth(context, p, call);
    }

    /** POST of a multipart form: the text fields as named parts, then the file parts. */
    public static Observable<JsonObject> sendVideo(Context context, String path, Map<String, RequestBody> fields, List<MultipartBody.Part> files) {
        remember(context);
        String p = path.trim();
        Observable<JsonObject> call = Observable.fromCallable(() -> {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, RequestBody> e : fields.entrySet()) {
                mb.addFormDataPart(e.getKey(), null, e.getValue());
            }
            for (MultipartBody.Part part : files) {
                mb.addPart(part);
            }
            Request.Builder rb = new Request.Builder()
                    .url(serverUrl(contract().baseFor(p) + p))
                    .post(mb.build());
            authorize(rb, p);
            return execute(rb.build());
        });
        return withReauth(context, p, call);
    }

    /**
     * The URL a request for the given URL goes to: unchanged, or https://HOST/PATH moved to
     * &lt;walletapp.server&gt;/HOST/PATH when that property is set.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) return url;
        String rest = url.replaceFirst("^https?://", "");
        return (server.endsWith("/") ? server : server + "/") + rest;
    }

    private static void remember(Context context) {
        if (context != null) appContext = context.getApplicationContext();
    }

    private static void authorize(Request.Builder rb, String path) {
        String token = path.equals(REFRESH_PATH) ? UserCore.refreshToken : UserCore.accessToken;
        if (token != null && !token.isEmpty()) rb.header("Authorization", "Bearer " + token);
    }

    private static Observable<JsonObject> withReauth(Context context, String path, Observable<JsonObject> call) {
        Completable reauth = Completable.complete();
        Context c = context != null ? context : appContext;
        if (c != null && !contract().restricted.contains(path)) {
            reauth = Completable
                    .defer(() -> (Completable) Reflect.repoGet(UriContracts.URI_USER_REPO, "lightRefresh", c))
                    .onErrorComplete(e -> e instanceof UnNeededException);
        }
        return reauth
                .andThen(call.subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static JsonObject execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            ResponseBody rb = response.body();
            String text = rb == null ? "" : rb.string();
            try {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject()) return json.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
            throw new IOException("HTTP " + response.code() + " from " + request.url() + ": " + text);
        }
    }

    private static synchronized Contract contract() {
        if (contract == null) contract = new Contract();
        return contract;
    }

    /** The base URLs and re-auth exemptions read from the app's @IBaseAPIContract class. */
    private static class Contract {
        final String baseUrl, votingBaseUrl, digitalAuditionBaseUrl, cmsUrl;
        final List<String> restricted;
        final List<String> votingPaths, cmsPaths;

        Contract() {
            Class<?> c = Reflect.classOnly(BuildConfig.APPLICATION_ID + ".contracts.APIContracts");
            if (!c.isAnnotationPresent(IBaseAPIContract.class)) {
                throw new IllegalStateException(c.getName() + " is not marked @IBaseAPIContract");
            }
            baseUrl = (String) get(c, "baseUrl");
            votingBaseUrl = (String) get(c, "votingBaseUrl");
            digitalAuditionBaseUrl = (String) get(c, "digitalAudtionbaseUrl");
            cmsUrl = (String) get(c, "hamroSammanUrl");
            restricted = Arrays.asList((String[]) get(c, "REAUTH_RESTRICTED_URL"));
            votingPaths = constants(Reflect.classOnly(c.getName() + "$APIName$Voting"));
            votingPaths.removeIf(v -> v.indexOf('/') >= 0 && v.indexOf('/') < v.length() - 1);
            cmsPaths = constants(Reflect.classOnly(c.getName() + "$APIName$HamroSamman"));
        }

        String baseFor(String path) {
            if (votingPaths.contains(path)) return votingBaseUrl;
            if (cmsPaths.contains(path)) return cmsUrl;
            if (path.startsWith("DigitalAudition/")) return digitalAuditionBaseUrl;
            return baseUrl;
        }

        private static Object get(Class<?> c, String field) {
            try {
                return c.getField(field).get(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(c.getName() + "." + field, e);
            }
        }

        private static List<String> constants(Class<?> c) {
            List<String> out = new java.util.ArrayList<>();
            for (Field f : c.getFields()) {
                if (f.getType() == String.class) out.add((String) get(c, f.getName()));
            }
            return out;
        }
    }
}
