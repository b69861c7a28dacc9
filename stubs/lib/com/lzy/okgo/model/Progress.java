// Small replacement for the OkGo HTTP library (com.lzy.okgo): a download's progress, in bytes.
package com.lzy.okgo.model;

public class Progress {

    /**
     * The library's Progress also carries fraction and speed.
     */
    public final long currentSize;
    public final long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
