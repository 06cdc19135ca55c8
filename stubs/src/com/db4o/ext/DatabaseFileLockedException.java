/*
 * Stand-in for db4o's com.db4o.ext.DatabaseFileLockedException (db4o is not served by any
 * registry): thrown when a database file is already open.
 */
package com.db4o.ext;

public class DatabaseFileLockedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DatabaseFileLockedException(final String path) {
        super("Database file is locked: " + path);
    }
}
