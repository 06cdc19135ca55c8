/*
 * Stand-in for db4o's com.db4o.config.EmbeddedConfiguration (db4o is not served by any registry):
 * the settings LanveDor makes. Index settings are accepted; they only ever served speed.
 */
package com.db4o.config;

public class EmbeddedConfiguration {

    private final CommonConfiguration common = new CommonConfiguration();

    public CommonConfiguration common() {
        return common;
    }
}
