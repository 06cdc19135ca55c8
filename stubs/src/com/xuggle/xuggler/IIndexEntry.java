/*
 * Stand-in for Xuggler's com.xuggle.xuggler.IIndexEntry (Xuggler is not served by any registry):
 * a key frame of a stream's index.
 */
package com.xuggle.xuggler;

public class IIndexEntry {

    private final long timeStamp;

    IIndexEntry(final long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * In the stream's time base.
     */
    public long getTimeStamp() {
        return timeStamp;
    }
}
