// Small replacement for the OkGo HTTP library (com.lzy.okgo): saves the body to the public
// Download folder under the URL's last path segment, reporting progress on the main thread
// whenever the whole percent changes (only when the length is known). A failed download's
// partial file is deleted.
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public abstract class FileCallback extends AbsCallback<File> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public File convertResponse(HttpURLConnection connection) throws Exception {
        // Saves to the public Downloads folder under the URL's last segment; the library defaults
        // to a download folder at the storage root and takes the name from Content-Disposition
        // first.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        String name = connection.getURL().getPath();
        name = name.substring(name.lastIndexOf('/') + 1);
        File file = new File(dir, name.length() > 0 ? name : "download");

        long total = connection.getContentLengthLong();
        long current = 0;
        long lastPercent = -1;
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                if (total > 0 && current * 100 / total != lastPercent) {
                    lastPercent = current * 100 / total;
                    final Progress progress = new Progress(current, total);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgress(progress);
                        }
                    });
                }
            }
        } catch (IOException e) {
            out.close();
            file.delete();
            throw e;
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
