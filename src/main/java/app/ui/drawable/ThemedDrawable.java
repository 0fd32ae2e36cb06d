package app.ui.drawable;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.WrappedDrawable;

/**
 * Base for drawables that act as a {@link Drawable.Callback} and implement {@link WrappedDrawable}.
 */
public abstract class ThemedDrawable extends Drawable implements Drawable.Callback, WrappedDrawable {

    /**
     * Binds the given drawable to this one.
     *
     * @param drawable the drawable to bind
     */
    public abstract void bindDrawable(Drawable drawable);
}
