// Replacement backend for the wallet app (stands in for its real servers, which can't be had).
// One loopback HTTP server answers every host named in APIContracts: requests arrive as
// <server>/HOST/PATH (ApiCore rewrites https://HOST/PATH when the system property walletapp.server is set).
package com.eltelor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** Host -> path of its base URL, as in APIContracts (baseUrl, votingBaseUrl, digitalAudtionbaseUrl, hamroSammanUrl, appServerBaseUrl). */
    static final Map<String, String> BASE_PATHS = new LinkedHashMap<>();
    static {
        BASE_PATHS.put("sys.walletapp.example", "/api/");
        BASE_PATHS.put("voting.walletapp.example", "/Mobile/");
        BASE_PATHS.put("audition.walletapp.example", "/Mobile/api/");
        BASE_PATHS.put("cms.contentvendor.example", "/api/");
        BASE_PATHS.put("apps.walletapp.example", "/api/");
    }

    public static final String PROPERTY = "walletapp.server";
    private static String address;
    private static HttpServer server;
    private static final Routes routes = new Routes();

    /** Starts the server on a free loopback port once per JVM, sets walletapp.server and returns its address. */
    public static synchronized String startOnce() {
        if (address == null) {
            try {
                address = start(0);
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        System.setProperty(PROPERTY, address);
        return address;
    }

    static String start(int port) throws IOException {
        State.load();
        Routes.discover(routes);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        address = start(port);
        System.out.println("stub server on " + address + " (" + routes.size() + " routes)");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int code = 200;
        String type = "application/json; charset=utf-8";
        Req req = null;
        try {
            req = parse(ex);
            Object result = routes.dispatch(req);
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                out = raw.bytes;
                type = raw.contentType;
            } else {
                out = Env.gson.toJson(Env.toJson(result)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            code = e.httpCode;
            out = Env.gson.toJson(e.body()).getBytes(StandardCharsets.UTF_8);
        } catch (Throwable t) {
            t.printStackTrace();
            code = 500;
            out = Env.gson.toJson(Env.fail("500", "Server error: " + t, null)).getBytes(StandardCharsets.UTF_8);
        }
        if (Boolean.getBoolean("stubserver.log")) {
            System.err.println("[stubserver] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + (req == null ? "" : req.body) + " -> " + code + " " + new String(out, StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Splits /HOST/BASEPATH/REL into host and the relative route; parses the JSON body or the query string. */
    static Req parse(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8");
        String rest = path.startsWith("/") ? path.substring(1) : path;
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        rest = slash < 0 ? "" : rest.substring(slash);
        String base = BASE_PATHS.get(host);
        if (base != null && rest.startsWith(base)) {
            rest = rest.substring(base.length());
        } else if (rest.startsWith("/")) {
            rest = rest.substring(1);
        }
        Req req = new Req(ex.getRequestMethod(), host, rest.trim(), ex.getRequestHeaders());
        req.rawBody = readAll(ex.getRequestBody());
        req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                req.body.addProperty(k, v);
            }
        }
        if (req.contentType != null && req.contentType.startsWith("multipart/")) {
            Multipart.parse(req);
        } else if (req.rawBody.length > 0) {
            JsonElement el = JsonParser.parseString(new String(req.rawBody, StandardCharsets.UTF_8));
            if (el.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                    req.body.add(e.getKey(), e.getValue());
                }
            } else if (!el.isJsonNull()) {
                req.body.add("body", el);
            }
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** A non-JSON answer (e.g. a PDF receipt). */
    public static class Raw {
        final byte[] bytes;
        final String contentType;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }
}
