package app.ui.drawable;

import android.graphics.drawable.Drawable;

/**
 * Base for drawables that act as a {@link Drawable.Callback} and implement {@link DrawableBinding}.
 */
public abstract class ThemedDrawable extends Drawable implements Drawable.Callback, DrawableBinding {

    /**
     * Binds the given drawable to this one.
     *
     * @param drawable the drawable to bind
     */
    public abstract void bindDrawable(Drawable drawable);
}
