/*
 * Stand-in for db4o's com.db4o.config.ObjectField (db4o is not served by any registry).
 */
package com.db4o.config;

public class ObjectField {

    /**
     * Accepted and ignored: the stand-in searches its objects in memory.
     */
    public void indexed(final boolean flag) {
    }
}
