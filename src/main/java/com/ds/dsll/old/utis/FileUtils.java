/*
 * Downloads a url into a file with HttpURLConnection, streaming it in 8 KB chunks.
 */
package com.ds.dsll.old.utis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    /**
     * Downloads url into dir/fileName + suffix (suffix with its dot, e.g. ".png"), making dir.
     * Blocks: call it off the main thread.
     */
    public static File downPhotos(String url, String dir, String fileName, String suffix) throws IOException {
        File folder = new File(dir);
        // mkdirs also makes any missing parent folders; if it fails, the download stops with an
        // IOException.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Can't make " + dir);
        }
        // An existing file of the same name is overwritten.
        File file = new File(folder, fileName + suffix);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        // The input stream opens first, so an HTTP error status throws before the output file is
        // created.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Runs after both streams close, whether the copy succeeded or failed.
            connection.disconnect();
        }
        return file;
    }
}
