/*
 * Stand-in for db4o's com.db4o.ObjectSet (db4o is not served by any registry): a query result, a
 * copied list that can also be walked with hasNext and next, so objects may be deleted while it
 * is walked.
 */
package com.db4o;

import java.util.ArrayList;
import java.util.List;

public class ObjectSet<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    private int next;

    ObjectSet(final List<T> found) {
        super(found);
    }

    public boolean hasNext() {
        return next < size();
    }

    public T next() {
        return get(next++);
    }
}
