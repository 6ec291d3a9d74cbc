package util;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Plays a gif from the raw resources, its width following the height it is given. Before API 28
 * (no ImageDecoder) it shows the gif's first frame.
 */
public class EqualizerGifView extends ImageView
{

    public EqualizerGifView(Context context, int rawGifResId)
    {
        super(context);
        // Lets the width follow the image's aspect ratio once the height is set.
        setAdjustViewBounds(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            // There is no ImageDecoder before API 28, so only a still frame is shown.
            setImageResource(rawGifResId);
            return;
        }
        try
        {
            Drawable gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), rawGifResId));
            setImageDrawable(gif);
            // A decoded animation plays only after start().
            if (gif instanceof Animatable)
                ((Animatable) gif).start();
        } catch (IOException ex)
        {
            // On failure the view stays empty, and the constructor still returns.
            Log.d("EqualizerGifView", "decoding the gif failed " + ex.toString());
        }
    }
}
