// Small replacement for the OkGo HTTP library (com.lzy.okgo): the base of its callbacks. The
// on... methods run on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.net.HttpURLConnection;

public abstract class AbsCallback<T> {

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void downloadProgress(Progress progress) {
    }

    /**
     * Reads the body of a successful response; runs on the request's background thread.
     */
    public abstract T convertResponse(HttpURLConnection connection) throws Exception;
}
