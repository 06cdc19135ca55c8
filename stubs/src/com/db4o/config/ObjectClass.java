/*
 * Stand-in for db4o's com.db4o.config.ObjectClass (db4o is not served by any registry).
 */
package com.db4o.config;

public class ObjectClass {

    public ObjectField objectField(final String fieldName) {
        return new ObjectField();
    }
}
