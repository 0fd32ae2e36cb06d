/*
 * Comparator wrapper: action 0 delegates to the comparator held in target and breaks ties by
 * AppEntry package name.
 */
package app.listeners;

import java.util.Comparator;

import app.model.AppEntry;
import kotlin.comparisons.ComparisonsKt;

public final class SortComparator implements Comparator {
    public final int action;
    public final Object target;

    public SortComparator(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final int compare(Object first, Object second) {
        Object comparator = this.target;
        switch (this.action) {
            case 0: {
                int compare = ((Comparator) comparator).compare(first, second);
                // compareValues puts null before any non-null value, so on a tie a null package
                // name sorts first; the elements must be AppEntry or the cast fails.
                return compare == 0 ? ComparisonsKt.compareValues(((AppEntry) first).packageName, ((AppEntry) second).packageName) : compare;
            }
            default:
                // An action other than 0 is accepted at construction but throws on the first
                // comparison.
                throw new IllegalStateException("Unknown action " + action);
        }
    }
}
