// Small replacement for the OkGo HTTP library (com.lzy.okgo): gives the body as a UTF-8 string.
package com.lzy.okgo.callback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Always UTF-8 here; the library uses the Content-Type charset and falls back to
            // UTF-8.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
