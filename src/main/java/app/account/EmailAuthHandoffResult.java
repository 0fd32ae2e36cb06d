/*
 * Immutable result of an email handoff: the signed-in user, the email in normalised form, and
 * whether anonymous access was carried over. Equality, hashing and the string form all use the
 * three fields.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.auth.FirebaseUser;

public final class EmailAuthHandoffResult {
    public final FirebaseUser user;
    public final String normalizedEmail;
    public final boolean transferredAnonymousAccess;

    public EmailAuthHandoffResult(FirebaseUser user, String normalizedEmail, boolean transferredAnonymousAccess) {
        this.user = user;
        this.normalizedEmail = normalizedEmail;
        this.transferredAnonymousAccess = transferredAnonymousAccess;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EmailAuthHandoffResult)) {
            return false;
        }
        EmailAuthHandoffResult emailAuthHandoffResult = (EmailAuthHandoffResult) obj;
        if (Intrinsics.areEqual(this.user, emailAuthHandoffResult.user) && Intrinsics.areEqual(this.normalizedEmail, emailAuthHandoffResult.normalizedEmail) && this.transferredAnonymousAccess == emailAuthHandoffResult.transferredAnonymousAccess) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines user, email and flag with multiplier 31; unlike equals, it calls hashCode on
        // user and normalizedEmail directly, so both must be non-null when the object is hashed.
        return Boolean.hashCode(this.transferredAnonymousAccess) + ((this.normalizedEmail.hashCode() + (this.user.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("EmailAuthHandoffResult(user=");
        sb.append(this.user);
        sb.append(", normalizedEmail=");
        sb.append(this.normalizedEmail);
        sb.append(", transferredAnonymousAccess=");
        sb.append(this.transferredAnonymousAccess);
        sb.append(")");
        return sb.toString();
    }
}
