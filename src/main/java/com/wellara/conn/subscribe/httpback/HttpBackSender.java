/*
 * POSTs a byte body to a URL and returns the whole response body, throwing on any status other
 * than 200. Timeouts come from ConnTimeManager. The connection is disconnected and both streams
 * are closed on every path, and the method never returns null.
 */
package com.wellara.conn.subscribe.httpback;

import com.wellara.conn.core.util.ConnUtils;
import com.wellara.facade.config.ConnTimeManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpBackSender {

    public static byte[] send(String path, byte[] body) throws Exception {
        HttpURLConnection conn = null;
        InputStream stream = null;
        OutputStream out = null;

        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            // The configured values are in seconds, so a setting of 5 becomes 5000 ms.
            conn.setReadTimeout(ConnTimeManager.HttpBackReadTimeout.get() * 1000);
            conn.setConnectTimeout(ConnTimeManager.HttpBackConnTimeout.get() * 1000);
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
            conn.setDoOutput(true);

            out = conn.getOutputStream();
            out.write(body);
            out.flush();

            int rspCode = conn.getResponseCode();
            if (rspCode == HttpURLConnection.HTTP_OK) {
                stream = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
                byte[] buffer = new byte[128];
                // Reads 128 bytes at a time until read returns -1 at the end of the stream.
                for (;;) {
                    int len = stream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    bos.write(buffer, 0, len);
                }
                return bos.toByteArray();
            } else {
                // The status code goes into the message, which HttpBackup passes on as the error
                // text.
                throw new IllegalStateException("rspCode: " + rspCode);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            ConnUtils.closeQuietly(stream);
            ConnUtils.closeQuietly(out);
        }
    }

}
