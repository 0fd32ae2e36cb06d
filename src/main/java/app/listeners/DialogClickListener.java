package app.listeners;

import android.content.DialogInterface;

import kotlin.jvm.internal.Ref;
import com.drarolor.antistatic.views.AccountLinkActivity;

/** Dialog button listeners: finishing account linking, or storing the chosen mode. */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    /** Selects which callback this instance runs. */
    public final int kind;
    public final Object target;

    public DialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The target type depends on kind. Kind 0 needs an AccountLinkActivity and any other kind
        // needs a Ref.ObjectRef; a mismatch throws ClassCastException.
        Object target = this.target;
        int kind = this.kind;
        switch (kind) {
            case 0:
                ((AccountLinkActivity) target).onAuthSuccess();
                break;
            default:
                // Only button index 1 selects CUSTOM. Every other index, including negative button
                // constants, gives STANDARD.
                String mode = which == 1 ? "CUSTOM" : "STANDARD";
                ((Ref.ObjectRef) target).element = mode;
                break;
        }
    }
}
