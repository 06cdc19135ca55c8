/*
 * Stand-in for db4o's com.db4o.Db4oEmbedded (db4o is not served by any registry): opens a
 * database file of the stand-in's own format.
 */
package com.db4o;

import com.db4o.config.EmbeddedConfiguration;

public final class Db4oEmbedded {

    private Db4oEmbedded() {
    }

    public static EmbeddedConfiguration newConfiguration() {
        return new EmbeddedConfiguration();
    }

    /**
     * Opens the file, creating it when missing.
     *
     * @throws com.db4o.ext.DatabaseFileLockedException when the file is already open
     */
    public static ObjectContainer openFile(final EmbeddedConfiguration config, final String path) {
        return new ObjectContainer(path);
    }
}
