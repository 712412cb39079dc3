/*
 * Wraps a Comparator as a BaseOrdering, forwarding compare to it and taking equality, hash code
 * and string form from it, so two orderings over equal comparators are equal.
 */
package app.collections;

import java.io.Serializable;
import java.util.Comparator;

public final class ComparatorOrdering extends BaseOrdering implements Serializable {
    public final Comparator comparator;

    public ComparatorOrdering(Comparator comparator) {
        super(0);
        this.comparator = comparator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return this.comparator.compare(obj, obj2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Other BaseOrdering kinds never equal this one, even when they order alike.
        if (obj instanceof ComparatorOrdering) {
            return this.comparator.equals(((ComparatorOrdering) obj).comparator);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.comparator.hashCode();
    }

    @Override
    public final String toString() {
        return this.comparator.toString();
    }
}
