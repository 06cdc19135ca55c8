/*
 * Stand-in for db4o's com.db4o.config.CommonConfiguration (db4o is not served by any registry).
 */
package com.db4o.config;

public class CommonConfiguration {

    public ObjectClass objectClass(final Class<?> clazz) {
        return new ObjectClass();
    }
}
