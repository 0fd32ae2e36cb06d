package app.listeners;

import A1.j;
import androidx.lifecycle.Y_2;
import com.drarolor.antistatic.views.MainActivity;

/**
 * kind selects which of three activity values a() returns. Any kind other than 0 or 1 falls to the
 * last case.
 */
public final class MainActivityProvider extends j implements z1.a_2 {
    public final int kind;
    public final MainActivity activity;

    public MainActivityProvider(MainActivity mainActivity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return (Y_2) this.activity.t.a();
            case 1:
                return this.activity.g();
            default:
                return this.activity.d();
        }
    }
}
