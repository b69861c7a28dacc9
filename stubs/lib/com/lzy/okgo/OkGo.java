// Small replacement for the OkGo HTTP library (com.lzy.okgo), written from this app's callers:
// real GET requests over HttpURLConnection (which follows http.proxyHost/http.proxyPort).
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

public class OkGo {

    /**
     * No setup is needed here; the library's OkGo must first be initialised with the application.
     */
    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<T>(url);
    }
}
