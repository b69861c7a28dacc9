// Small replacement for the OkGo HTTP library (com.lzy.okgo): a request's result.
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;

    public Response(T body) {
        this.body = body;
    }

    /**
     * The converted body; null when the request failed.
     */
    public T body() {
        // The library's Response also gives code, headers and getException; this one keeps only
        // the body.
        return body;
    }
}
