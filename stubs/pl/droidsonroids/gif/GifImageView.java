// Stand-in for android-gif-drawable's GifImageView: an ImageView; GIF animation is rendering and
// is not done here.
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }
}
