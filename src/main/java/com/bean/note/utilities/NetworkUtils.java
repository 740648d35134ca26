/*
 * Builds GET URLs and sends GET or form-encoded POST requests to the backend. Both return the
 * response body as UTF-8 text, or null if the request fails. Parameters always pass through
 * encode, and responses through read, which disconnects afterwards. Calls block the calling
 * thread.
 */
package com.bean.note.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Calls to the app's backend. Its address is the setting (system property) note.backend.
 */
public class NetworkUtils {

    public static String getBaseUrl() {
        // Falls back to a fixed built-in address when the property is unset.
        return System.getProperty("note.backend", "http://203.0.113.10/note/");
    }

    public static URL buildUrl(String file, Map<String, String> params) {
        try {
            // The "?" is added even when params is empty, e.g. base + "show_memo.php?". A null map
            // throws NullPointerException.
            return new URL(getBaseUrl() + file + "?" + encode(params));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String getResponseFromHttpUrl(URL url) {
        try {
            // Only IOException is caught. Since getInputStream throws on a 4xx or 5xx reply, those
            // replies also give null.
            return read((HttpURLConnection) url.openConnection());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String sendPostRequest(String requestUrl, Map<String, String> params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                // Closing the output stream ends the request body before read asks for the
                // response.
                out.write(encode(params).getBytes("UTF-8"));
            }
            return read(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            // Keys and values are form-encoded in UTF-8, so a space becomes + and & becomes %26. A
            // null value throws.
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream stream = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4 KiB chunks until read returns -1. The whole body is then
            // decoded at once, so a multi-byte character split between chunks stays intact.
            for (int n; (n = stream.read(buffer)) != -1; ) body.write(buffer, 0, n);
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
