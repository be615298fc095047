package com.eltelor.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Public directory downloaded PDFs go to. */
    public static String downloadPdfDestination() {
        return Environment.DIRECTORY_DOWNLOADS;
    }

    /**
     * A file holding the content of the uri: the file itself for a file uri, otherwise a copy in
     * the cache directory under the document's display name. Null when it cannot be read.
     */
    public static File getFile(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) return new File(uri.getPath());
        String name = "upload_" + System.currentTimeMillis();
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0 && c.getString(idx) != null) name = new File(c.getString(idx)).getName();
            }
        } catch (Exception ignored) {
        }
        File out = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) os.write(buf, 0, n);
            return out;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
