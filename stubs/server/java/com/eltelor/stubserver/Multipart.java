// Part of the replacement backend for the wallet app (stubs/server): reads multipart/form-data bodies (sendVideo).
package com.eltelor.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Splits a multipart/form-data body into parts at the boundary delimiter. Each part's headers run
 * up to the blank line, and its bytes run up to the next delimiter. parse walks the raw bytes with
 * indexOf and reads name and filename from the headers with attr.
 */
class Multipart {
    /** Text parts go into req.body, parts with a filename into req.files. */
    static void parse(Req req) {
        int b = req.contentType.indexOf("boundary=");
        if (b < 0) return;
        // Quotes are stripped and anything after ';' is dropped, so boundary="ab"; x gives ab.
        String boundary = req.contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] data = req.rawBody;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // Two dashes after a delimiter mark the closing one and end the loop.
            if (start + 2 > data.length || data[start] == '-' && data[start + 1] == '-') break;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            // next - 2 drops the CRLF before the delimiter; Math.max keeps an empty part's range
            // from going negative.
            byte[] content = Arrays.copyOfRange(data, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (name != null) {
                if (file != null) req.files.put(name, content);
                else req.body.addProperty(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        // The leading space or ';' stops "name" from matching inside "filename".
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        // Skips the separator, key, '=' and quote: for ' name="x"', s = i + 7, at x.
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
