// Stand-in for android-gif-drawable (pl.droidsonroids.gif), written from this app's callers: an
// ImageView for layouts; it shows whatever drawable it is given (a GifDrawable's first frame).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        // A GIF set as src in a layout stays a plain drawable; the library's view makes it a
        // GifDrawable.
        super(context, attrs);
    }
}
