/*
 * Coroutine body that builds the app list for custom removal mode on the setup screen. It returns
 * a Triple of sorted entries, package names to select, and an error message or null. It first
 * makes sure an ADB shell is connected through AdbDebloatServer, trying to start its server once,
 * and then refreshes that server's package catalog. Each catalogued package gets a risk level from
 * the debloat list or a fallback. Only packages that SafetyPolicy marks auto-selectable, other
 * than this app, become AppEntry rows with resolved labels and icons. The selection is rebuilt
 * from the caller's set or the saved "custom_package_list" preference and always ends up a subset
 * of the listed packages.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.drarolor.antistatic.utils.PackageInfo;
import com.drarolor.antistatic.views.SetupActivity;

import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.adb.AdbDebloatServer;
import app.adb.AppLabelResolver;
import app.adb.ResolvedAppDisplay;
import app.adb.SafetyPolicy;
import app.model.AppEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PackageListLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * When true, the caller's current selection is carried over; when false, that set is cleared
     * and the selection is rebuilt from the preference.
     */
    public final boolean keepSelection;
    /**
     * Shared with the caller and mutated here: it is cleared at the start when keepSelection is
     * false. The returned selection is a separate new HashSet.
     */
    public final HashSet selectedPackages;
    public final SharedPreferences preferences;
    public final SetupActivity activity;

    public PackageListLoader(SharedPreferences sharedPreferences, SetupActivity setupActivity, HashSet hashSet, Continuation continuation, boolean keepSelection) {
        super(2, continuation);
        this.keepSelection = keepSelection;
        this.selectedPackages = hashSet;
        this.preferences = sharedPreferences;
        this.activity = setupActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies every captured field into a fresh instance bound to the new continuation; the
        // scope argument is not kept.
        return new PackageListLoader(this.preferences, this.activity, this.selectedPackages, continuation, this.keepSelection);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PackageListLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure; the body has no suspension points,
        // so it runs straight through once.
        ResultKt.throwOnFailure(obj);
        HashSet selected = this.selectedPackages;
        boolean keep = this.keepSelection;
        // Clearing happens before any shell work, so even an early error return leaves the shared
        // set empty.
        if (!keep) {
            selected.clear();
        }
        // Read up front; null means no custom list has been saved, which later selects every
        // listed package.
        Set<String> stringSet = this.preferences.getStringSet("custom_package_list", null);
        AppLabelResolver companion = AdbDebloatServer.Companion;
        Context context = this.activity;
        AdbDebloatServer instance = companion.getInstance(context);
        boolean connected = instance.isShellConnected();
        List emptyList = CollectionsKt.emptyList();
        // Makes one connection attempt through initServer. If that fails or the shell is still not
        // connected, the error Triple carries an empty list and an empty selection.
        if (!connected && (!instance.initServer(false, false, false) || !instance.isShellConnected())) {
            return new Triple(emptyList, new HashSet(), "Custom mode requires an active wireless debugging shell. Re-open Developer options and reconnect, then try again.");
        }
        // A failed catalog refresh likewise yields empty results with an explanatory message.
        if (!instance.refreshPackageCatalog()) {
            return new Triple(emptyList, new HashSet(), "Could not load packages from ADB shell. Verify wireless debugging is still paired and connected.");
        }
        PackageManager packageManager = context.getPackageManager();
        // Read after the refresh so the list and the system-package set come from the latest
        // catalog; packageCatalog is treated as a List below.
        Object packageCatalog = instance.packageCatalog;
        Set systemPackages = instance.systemPackages;
        Drawable defaultActivityIcon = packageManager.getDefaultActivityIcon();
        Intrinsics.checkNotNullExpressionValue(defaultActivityIcon, "getDefaultActivityIcon(...)");
        Map debloatList = instance.loadDebloatList();
        ArrayList<AppEntry> arrayList = new ArrayList<>();
        Iterator it = ((List) packageCatalog).iterator();
        while (it.hasNext()) {
            String packageName = (String) it.next();
            boolean isSelf = Intrinsics.areEqual(packageName, context.getPackageName());
            boolean contains = systemPackages.contains(packageName);
            PackageInfo packageInfo = (PackageInfo) debloatList.get(packageName);
            // Risk level order: a debloat-list entry is normalized by SafetyPolicy; otherwise a
            // system package is "Unknown" and a non-system package is "LikelySafe".
            String normalizeRiskLevel;
            if (packageInfo != null) {
                normalizeRiskLevel = SafetyPolicy.normalizeRiskLevel(packageInfo.getRemoval());
            } else if (contains) {
                normalizeRiskLevel = "Unknown";
            } else {
                normalizeRiskLevel = "LikelySafe";
            }
            // This app's own package is never listed, whatever its risk level.
            if (!isSelf && SafetyPolicy.isAutoSelectable(packageName, normalizeRiskLevel, contains)) {
                ResolvedAppDisplay loadAppInfo = AppLabelResolver.loadAppInfo(context, packageName, packageInfo, defaultActivityIcon);
                Drawable drawable = loadAppInfo.icon;
                // Falls back to the platform default activity icon when label resolution returns
                // no icon.
                if (drawable == null) {
                    drawable = defaultActivityIcon;
                }
                String label = loadAppInfo.name;
                arrayList.add(new AppEntry(label, packageName, drawable, normalizeRiskLevel));
            }
        }
        // Sorts by label ignoring case, and SortComparator action 0 breaks ties by package name;
        // for example, "maps" and "Maps" tie, so "com.a" sorts before "com.b".
        Comparator sortComparator = new SortComparator(Comparator.comparing((AppEntry entry) -> entry.name, String.CASE_INSENSITIVE_ORDER), 0);
        // Lists of zero or one entry skip sorting.
        if (arrayList.size() > 1) {
            Collections.sort(arrayList, sortComparator);
        }
        HashSet hashSet = new HashSet();
        int size = arrayList.size();
        ArrayList arrayList2 = new ArrayList(size);
        for (AppEntry entry : arrayList) {
            arrayList2.add(entry.packageName);
        }
        Set listedPackages = CollectionsKt.toSet(arrayList2);
        // Restrict the selection to packages that are still listed
        if (!keep) {
            // With no saved list, every listed package starts selected.
            if (stringSet == null) {
                hashSet.addAll(listedPackages);
            } else {
                // A saved list keeps only names still listed; for example, saved {a, b, z} with
                // listed {a, b, c} gives {a, b}.
                hashSet.addAll(stringSet);
                hashSet.retainAll(listedPackages);
            }
        } else {
            // Keep mode starts from the caller's previous selection, which was not cleared above,
            // and drops packages that fell off the list.
            hashSet.addAll(selected);
            hashSet.retainAll(listedPackages);
        }
        return new Triple(arrayList, hashSet, null);
    }
}
