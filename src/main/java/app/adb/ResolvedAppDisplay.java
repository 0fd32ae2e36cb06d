/*
 * Immutable value pairing an application's display name with its icon; equality, hashing and text
 * form are all built from both fields.
 */
package app.adb;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class ResolvedAppDisplay {
    public final Drawable icon;
    public final String name;

    public ResolvedAppDisplay(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResolvedAppDisplay)) {
            return false;
        }
        ResolvedAppDisplay resolvedAppDisplay = (ResolvedAppDisplay) obj;
        // Both fields use null-safe equality, so two displays with null icons match when their
        // names do.
        if (!Intrinsics.areEqual(this.name, resolvedAppDisplay.name) || !Intrinsics.areEqual(this.icon, resolvedAppDisplay.icon)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode() * 31;
        Drawable drawable = this.icon;
        // A null icon adds zero to the hash, which keeps hashing consistent with equals for
        // icon-less displays.
        return result + (drawable == null ? 0 : drawable.hashCode());
    }

    @Override
    public String toString() {
        return "ResolvedAppDisplay(name=" + this.name + ", icon=" + this.icon + ")";
    }
}
