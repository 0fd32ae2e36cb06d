/*
 * Click listener whose handler does nothing, so taps on any view it is attached to have no effect.
 */
package app.listeners;

import android.view.View;

import com.drarolor.antistatic.views.MainActivity;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
