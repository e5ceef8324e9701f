/*
 * Loads a drawable resource, tints it and hands it out through chained calls: withContext, then
 * withDrawable and withColor in either order, then tint, then get or applyTo.
 */
package gardetix.com.windmap.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints a drawable resource with a colour resource, on a mutated copy so other users of the
 * drawable keep their colour.
 */
public class DrawableHelper {
    private final Context context;
    /**
     * Holds a resolved ARGB value, not a resource id, and is 0 until withColor runs.
     */
    private int color;
    private Drawable drawable;

    private DrawableHelper(Context context) {
        this.context = context;
    }

    public static DrawableHelper withContext(Context context) {
        return new DrawableHelper(context);
    }

    public DrawableHelper withColor(int colorRes) {
        color = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public DrawableHelper withDrawable(int drawableRes) {
        drawable = ContextCompat.getDrawable(context, drawableRes);
        return this;
    }

    public DrawableHelper tint() {
        // Needs withDrawable first; mutate comes before wrap so the tint stays on this copy.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        return this;
    }

    public Drawable get() {
        return drawable;
    }

    public void applyTo(ImageView view) {
        view.setImageDrawable(drawable);
    }
}
