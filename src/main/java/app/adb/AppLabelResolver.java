/*
 * Produces a display label and icon for a package. The package manager's label and icon come
 * first; next comes the trimmed display name from the given PackageInfo with the caller's icon;
 * last comes a name built from the package string by formatLabel. The class also holds a
 * double-checked, lazily created singleton stored in AdbDebloatServer's static instance field.
 */
package app.adb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import kotlin.jvm.internal.Intrinsics;
import app.sequence.MappingFunction;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import com.drarolor.antistatic.utils.PackageInfo;

import java.util.ArrayList;

public class AppLabelResolver {

    /**
     * Splits on underscore, hyphen and dot, drops blank pieces, and joins the rest with single
     * spaces, mapping each piece through MappingFunction(2). For example, "com.example.my_app"
     * becomes the four pieces com, example, my and app. Blank input, or input made only of
     * separators, is returned unchanged.
     */
    public static String formatLabel(String input) {
        String raw = input;
        if (!StringsKt.isBlank(raw)) {
            Iterable parts = (Iterable) StringsKt.split(
                raw,
                new char[]{
                    '_',
                    '-',
                    '.'
                }, false, 0
            );
            ArrayList nonBlank = new ArrayList();
            for (Object element : parts) {
                if (!StringsKt.isBlank((String) element)) {
                    nonBlank.add(element);
                }
            }
            if (!nonBlank.isEmpty()) {
                // A limit of -1 means no truncation, so the "..." marker is never added.
                return CollectionsKt.joinToString(nonBlank, " ", "", "", -1, "...", (Function1) new MappingFunction(2));
            }
        }
        return input;
    }

    /**
     * The icon argument is used only when the package lookup throws. On success, the icon loaded
     * from the package manager is returned instead.
     */
    public static ResolvedAppDisplay loadAppInfo(Context context, String packageName, PackageInfo packageInfo, Drawable icon) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        PackageManager pm = context.getPackageManager();
        String fallbackLabel = null;

        try {
            // For a package that is not installed this throws NameNotFoundException, which leads
            // to the fallback branch. Any other exception in this block takes the same path.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence resolvedLabel = pm.getApplicationLabel(info);
            String label = resolvedLabel != null ? resolvedLabel.toString() : null;
            String appLabel = label != null ? StringsKt.trim(label).toString() : null;
            Drawable icon1 = info.loadIcon(pm);
            // A label that is null, or blank after trimming, falls back to
            // formatLabel(packageName) but keeps the loaded icon.
            return appLabel != null && !StringsKt.isBlank(appLabel)
                    ? new ResolvedAppDisplay(appLabel, icon1)
                    : new ResolvedAppDisplay(formatLabel(packageName), icon1);
        } catch (Exception e) {
            if (packageInfo != null) {
                String displayName = packageInfo.getDisplayName();
                if (displayName != null) {
                    fallbackLabel = StringsKt.trim(displayName).toString();
                }
            }

            if (fallbackLabel != null && !StringsKt.isBlank(fallbackLabel)) {
                return new ResolvedAppDisplay(fallbackLabel, icon);
            }

            return new ResolvedAppDisplay(formatLabel(packageName), icon);
        }
    }

    /**
     * Bit 4 of flag discards packageInfo and bit 8 discards icon before delegating, so a caller
     * can ask for null in place of either argument.
     */
    public static ResolvedAppDisplay loadAppInfo(Context context, String packageName, PackageInfo packageInfo, Drawable icon, int flag) {
        if ((flag & 4) != 0) {
            packageInfo = null;
        }
        if ((flag & 8) != 0) {
            icon = null;
        }
        return loadAppInfo(context, packageName, packageInfo, icon);
    }

    /**
     * Uses double-checked locking on this resolver object. The first null check skips locking once
     * the server exists, and the second, made under the lock, stops two threads from each creating
     * a server. Only the context from the creating call is used.
     */
    public AdbDebloatServer getInstance(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AdbDebloatServer server = AdbDebloatServer.instance;
        if (server == null) {
            synchronized (this) {
                server = AdbDebloatServer.instance;
                if (server == null) {
                    server = new AdbDebloatServer(context);
                    AdbDebloatServer.instance = server;
                }
            }
        }

        return server;
    }
}
