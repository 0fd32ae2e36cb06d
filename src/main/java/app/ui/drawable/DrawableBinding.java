package app.ui.drawable;

import android.graphics.drawable.Drawable;

/** A drawable that another drawable can be bound to (see ThemedDrawable). */
public interface DrawableBinding {
    void bindDrawable(Drawable drawable);
}
