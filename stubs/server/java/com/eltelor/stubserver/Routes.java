// Part of the replacement backend for the wallet app (stubs/server): the route table and area discovery.
package com.eltelor.stubserver;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Routes are relative paths after a base URL, e.g. "Customer/Balance". A route ending in "/"
 * (e.g. "ContestantList/") also matches longer paths; the remainder is in {@link Req#tail}.
 */
public class Routes {

    public interface Handler {
        /** Returns the answer: a JsonElement, any object Gson can write, or a {@link StubServer.Raw}. */
        Object handle(Req req) throws Exception;
    }

    private final Map<String, Handler> post = new HashMap<>();
    private final Map<String, Handler> get = new HashMap<>();

    /** POST with a JSON (or multipart) body. */
    public Routes post(String path, Handler h) {
        put(post, path, h);
        return this;
    }

    /** GET with a query string (read through the same {@link Req#body}). */
    public Routes get(String path, Handler h) {
        put(get, path, h);
        return this;
    }

    /** Both methods (the app sends a few paths both ways). */
    public Routes any(String path, Handler h) {
        return post(path, h).get(path, h);
    }

    private static void put(Map<String, Handler> map, String path, Handler h) {
        if (map.put(path.trim(), h) != null) {
            throw new IllegalStateException("route registered twice: " + path);
        }
    }

    int size() {
        return post.size() + get.size();
    }

    Object dispatch(Req req) throws Exception {
        Map<String, Handler> map = "GET".equalsIgnoreCase(req.method) ? get : post;
        Handler h = map.get(req.path);
        if (h == null) {
            String best = null;
            for (String k : map.keySet()) {
                if (k.endsWith("/") && req.path.startsWith(k) && (best == null || k.length() > best.length())) best = k;
            }
            if (best != null) {
                h = map.get(best);
                req.tail = req.path.substring(best.length());
            }
        }
        if (h == null) {
            throw new ApiError(404, "404", "Not found: " + req.method + " " + req.path);
        }
        return h.handle(req);
    }

    /** Finds every class in package com.eltelor.stubserver.areas (directories and jars) and registers it. */
    static void discover(Routes routes) {
        String pkg = "com.eltelor.stubserver.areas";
        String dir = pkg.replace('.', '/');
        ClassLoader cl = Routes.class.getClassLoader();
        // A sorted set: a class loader may list the same folder twice (Robolectric's does).
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> urls = cl.getResources(dir);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).listFiles();
                    if (files == null) continue;
                    for (File f : files) {
                        String n = f.getName();
                        if (n.endsWith(".class") && !n.contains("$")) names.add(pkg + "." + n.substring(0, n.length() - 6));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        if (n.startsWith(dir + "/") && n.endsWith(".class") && !n.contains("$")
                                && n.indexOf('/', dir.length() + 1) < 0) {
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
            for (String n : names) {
                Class<?> c = Class.forName(n, true, cl);
                if (Area.class.isAssignableFrom(c) && !c.isInterface()) {
                    ((Area) c.getDeclaredConstructor().newInstance()).register(routes);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server areas could not be loaded", e);
        }
    }
}
