package app.listeners;

import java.util.Comparator;

import app.model.AppEntry;
import kotlin.comparisons.ComparisonsKt;

public final class SortComparator implements Comparator {
    public final int action;
    public final Object target;

    public SortComparator(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Object obj3 = this.target;
        switch (this.action) {
            // Ties are broken by package name, so entries that compare equal keep a stable order.
            case 0: {
                int compare = ((Comparator) obj3).compare(obj, obj2);
                return compare == 0 ? ComparisonsKt.compareValues(((AppEntry) obj).packageName, ((AppEntry) obj2).packageName) : compare;
            }
            default:
                throw new IllegalStateException("Unknown action " + action);
        }
    }
}
