package app.listeners;

import java.util.Comparator;

import A.h_2;
import a1.m0;
import app.model.AppEntry;
import e0.d_2;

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
                int compare = ((h_2) obj3).compare(obj, obj2);
                return compare == 0 ? d_2.k(((AppEntry) obj).packageName, ((AppEntry) obj2).packageName) : compare;
            }
            default: {
                m0 m0Var = (m0) obj3;
                int e = m0Var.e(obj) - m0Var.e(obj2);
                // When the e values are equal, class names decide the order.
                return e == 0 ? obj.getClass().getName().compareTo(obj2.getClass().getName()) : e;
            }
        }
    }
}
