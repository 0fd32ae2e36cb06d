/*
 * Bundles several unrelated callbacks into one Function1 and picks the branch by kind. Each branch
 * casts receiver, argument and the invoke value to the types it expects, so a mismatched kind and
 * objects fail with ClassCastException. Kinds 0 and 1 release a Handler callback or a Mutex, and
 * kind 2 memoizes whether a package is a system package. Kinds 3 and 5 link or sign in with a
 * Google credential, kind 4 clears the user's access cache before supplying a lazy value, and any
 * other kind handles an anonymous sign-in result.
 */
package app.mainthread;

import kotlin.jvm.internal.Intrinsics;

import app.account.AccountLinkContinuation;
import app.account.AnonymousSessionSnapshot;
import app.account.EmailAuthContinuation;
import app.account.SignInContinuation;
import app.account.UserAccessCache;
import app.adb.AdbDebloatServer;
import app.auth.LazyProvider;
import app.listeners.LoginResultListener;

import com.drarolor.antistatic.views.AccountLinkActivity;
import com.drarolor.antistatic.views.LoginActivity;
import com.drarolor.antistatic.views.MainActivity;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthCredential;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;

import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.sync.Mutex;

public final class AuthActionHandler implements Function1 {
   /**
    * Values 0 to 5 have their own case, and every other value falls to the anonymous sign-in
    * result branch.
    */
   public final int kind;
   public final Object receiver;
   public final Object argument;

   public AuthActionHandler(int kind, Object receiver, Object argument) {
      this.kind = kind;
      this.receiver = receiver;
      this.argument = argument;
   }

   @Override
   public final Object invoke(Object value) {
      // Only case 2 reads this. It stays true unless the package is missing from the server's
      // system package set.
      boolean known = true;
      Unit unit = Unit.INSTANCE;
      switch(this.kind) {
      case 0: {
         ((Handler)this.receiver).removeCallbacks((Runnable)this.argument);
         return unit;
      }
      case 1: {
         ((Mutex)this.receiver).unlock(null);
         return unit;
      }
      case 2: {
         String pkg = (String)value;
         Intrinsics.checkNotNullParameter(pkg, "pkg");
         LinkedHashMap cache = (LinkedHashMap)this.receiver;
         // The map holds one Boolean per package name, so the server is consulted only on the
         // first query for a name. For example, a first query for a name absent from
         // systemPackages stores false, and later queries return that false straight from the map.
         Object cached = cache.get(pkg);
         if (cached == null) {
            AdbDebloatServer server = (AdbDebloatServer)this.argument;
            if (!server.systemPackages.contains(pkg)) {
               ((List)server.packageCatalog).contains(pkg);
               known = false;
            }

            cached = known;
            cache.put(pkg, cached);
         }

         return (Boolean)cached;
      }
      case 3: {
         // If a current user exists and is anonymous, the credential is linked to that user. Otherwise the activity's auth signs in with the credential directly.
         AnonymousSessionSnapshot snapshot = (AnonymousSessionSnapshot)value;
         AccountLinkActivity activity = (AccountLinkActivity)this.receiver;
         FirebaseAuth auth = activity.auth;
         // auth must be assigned before invoke runs, or this throws and the throw null after it is
         // never reached.
         if (auth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("auth");
            throw null;
         }

         FirebaseUser user = auth.getCurrentUser();
         GoogleAuthCredential credential = (GoogleAuthCredential)this.argument;
         if (user != null && user.isAnonymous()) {
            // Registering against the activity scopes the listener to it, so the continuation is
            // dropped if the activity stops before the task completes.
            user.linkWithCredential(credential).addOnCompleteListener(activity, new AccountLinkContinuation(activity, user, credential, snapshot, 2));
         } else {
            FirebaseAuth signInAuth = activity.auth;
            if (signInAuth == null) {
               Intrinsics.throwUninitializedPropertyAccessException("auth");
               throw null;
            }

            signInAuth.signInWithCredential(credential).addOnCompleteListener(activity, new SignInContinuation(3, activity, snapshot));
         }

         return unit;
      }
      case 4: {
         LoginActivity activity = (LoginActivity)this.receiver;
         FirebaseAuth auth = activity.auth;
         if (auth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("auth");
            throw null;
         }

         FirebaseUser user = auth.getCurrentUser();
         if (user != null) {
            String id = user.getUid();
            if (id != null) {
               // Only a signed-in user with a uid gets its cache cleared, but supply runs either
               // way.
               UserAccessCache.clearCache(activity, id);
            }
         }

         ((LazyProvider)this.argument).supply();
         return unit;
      }
      case 5: {
         AnonymousSessionSnapshot snapshot = (AnonymousSessionSnapshot)value;
         LoginActivity activity = (LoginActivity)this.receiver;
         FirebaseAuth auth = activity.auth;
         if (auth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("auth");
            throw null;
         }

         FirebaseUser user = auth.getCurrentUser();
         GoogleAuthCredential credential = (GoogleAuthCredential)this.argument;
         // Same link-or-sign-in choice as case 3, but a fresh sign-in reports to a
         // LoginResultListener instead of receiving the snapshot.
         if (user != null && user.isAnonymous()) {
            user.linkWithCredential(credential).addOnCompleteListener(activity, new EmailAuthContinuation(activity, credential, snapshot, 2));
         } else {
            FirebaseAuth signInAuth = activity.auth;
            if (signInAuth == null) {
               Intrinsics.throwUninitializedPropertyAccessException("auth");
               throw null;
            }

            signInAuth.signInWithCredential(credential).addOnCompleteListener(activity, new LoginResultListener(activity, 1));
         }

         return unit;
      }
      default: {
         // The value must be the AuthResult of an anonymous sign-in.
         AuthResult result = (AuthResult)value;
         FirebaseUser user = result.getUser();
         MainActivity activity = (MainActivity)this.receiver;
         // A null user means the sign-in produced no account, so the flow ends at a dialog instead
         // of the access check.
         if (user != null) {
            Log.d("AntiStatic", "Anonymous auth success, UID: " + user.getUid());
            String uid = user.getUid();
            Intrinsics.checkNotNullExpressionValue(uid, "getUid(...)");
            activity.checkAccessAndContinue((SharedPreferences)this.argument, uid);
         } else {
            Log.e("AntiStatic", "Anonymous auth returned null user");
            activity.showConnectionRequiredDialog("Authentication failed. Please restart the app.");
         }

         return unit;
      }
      }
   }
}
