// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif.GifImageView, obfuscated
// as pl.droidsonroids.gif.d): an ImageView; GIF animation is rendering and is not done here.
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class d extends ImageView {

    public d(Context context) {
        super(context);
    }
}
