/*
 * Stand-in for Xuggler's com.xuggle.xuggler.Global (Xuggler is not served by any registry):
 * timestamps are in microseconds.
 */
package com.xuggle.xuggler;

public final class Global {

    public static final long DEFAULT_PTS_PER_SECOND = 1000000L;

    private Global() {
    }
}
