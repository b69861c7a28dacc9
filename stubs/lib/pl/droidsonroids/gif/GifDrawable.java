// Stand-in for android-gif-drawable (pl.droidsonroids.gif), written from this app's callers: it
// shows the GIF's first frame only (decoded by BitmapFactory), and getDuration adds up the frame
// delays of the GIF's Graphic Control Extensions. start/stop/setLoopCount change nothing shown.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

    private final int mDuration;

    public GifDrawable(Resources res, int id) throws IOException {
        this(res, readAll(res.openRawResource(id)));
    }

    private GifDrawable(Resources res, byte[] data) throws IOException {
        // Built on BitmapDrawable here; the library's GifDrawable extends Drawable directly and
        // implements Animatable.
        super(res, decode(data));
        if (getBitmap() == null) {
            throw new IOException("Not a GIF image");
        }
        try {
            mDuration = parseDuration(data);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("Broken GIF image");
        }
    }

    private static Bitmap decode(byte[] data) {
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Walks the GIF blocks: the sum of the frame delays (in 1/100 s) times 10, in ms.
     */
    private static int parseDuration(byte[] d) throws IOException {
        if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') {
            throw new IOException("Not a GIF image");
        }
        int pos = 13 + colorTableSize(d[10]);
        int delays = 0;
        while (pos < d.length && d[pos] != 0x3B) {
            if (d[pos] == 0x21) { // extension: label, then sub-blocks
                if ((d[pos + 1] & 0xFF) == 0xF9 && pos + 5 < d.length) {
                    delays += (d[pos + 4] & 0xFF) | (d[pos + 5] & 0xFF) << 8;
                }
                pos = skipSubBlocks(d, pos + 2);
            } else if (d[pos] == 0x2C) { // image: descriptor, color table, LZW size, sub-blocks
                pos = skipSubBlocks(d, pos + 10 + colorTableSize(d[pos + 9]) + 1);
            } else {
                break;
            }
        }
        return delays * 10;
    }

    private static int colorTableSize(byte packed) {
        return (packed & 0x80) != 0 ? 3 << ((packed & 7) + 1) : 0;
    }

    private static int skipSubBlocks(byte[] d, int pos) {
        while (pos < d.length && d[pos] != 0) {
            pos += (d[pos] & 0xFF) + 1;
        }
        return pos + 1;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setLoopCount(int loopCount) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void recycle() {
        getBitmap().recycle();
    }
}
