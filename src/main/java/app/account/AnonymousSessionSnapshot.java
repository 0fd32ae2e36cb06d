/*
 * Value pair of an anonymous session's uid and ID token, compared and hashed field by field so
 * equal pairs match as map keys or set members.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the uid and ID token of an anonymous session.
 */
public final class AnonymousSessionSnapshot {
    public final String uid;
    public final String idToken;

    public AnonymousSessionSnapshot(String uid, String idToken) {
        // Only idToken is checked for null; uid is stored as given.
        Intrinsics.checkNotNullParameter(idToken, "idToken");
        this.uid = uid;
        this.idToken = idToken;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnonymousSessionSnapshot)) {
            return false;
        }
        AnonymousSessionSnapshot other = (AnonymousSessionSnapshot) obj;
        return Intrinsics.areEqual(this.uid, other.uid) && Intrinsics.areEqual(this.idToken, other.idToken);
    }

    public final int hashCode() {
        // Example: uid "a" and idToken "b" give 98 + 97 * 31 = 3105.
        return this.idToken.hashCode() + (this.uid.hashCode() * 31);
    }

    public final String toString() {
        return "AnonymousSessionSnapshot(uid=" + this.uid + ", idToken=" + this.idToken + ")";
    }
}
