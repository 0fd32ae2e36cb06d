/*
 * A two-field value with null-tolerant equality. The hash XORs the two field hashes, so Pair(a, b)
 * and Pair(b, a) hash alike, and a pair of two equal values hashes to 0.
 */
package app.util;

import java.util.Objects;

public final class Pair {

    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final boolean  equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair p = (Pair) obj;
        return Objects.equals(p.first, this.first) && Objects.equals(p.second, this.second);
    }

    public final int  hashCode() {
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    public final String  toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
