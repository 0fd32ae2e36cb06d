package app.listeners;

import androidx.lifecycle.ViewModelProvider;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import com.drarolor.antistatic.views.MainActivity;

/**
 * kind selects which of three activity values invoke() returns. Any kind other than 0 or 1 falls to the
 * last case.
 */
public final class MainActivityProvider extends Lambda implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public MainActivityProvider(MainActivity mainActivity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return (ViewModelProvider.Factory) this.activity.getDefaultViewModelProviderFactory();
            case 1:
                return this.activity.getViewModelStore();
            default:
                return this.activity.getDefaultViewModelCreationExtras();
        }
    }
}
