/*
 * Stand-in for Xuggler's com.xuggle.mediatool.ToolFactory (Xuggler is not served by any
 * registry).
 */
package com.xuggle.mediatool;

public final class ToolFactory {

    private ToolFactory() {
    }

    public static IMediaReader makeReader(final String url) {
        return new IMediaReader(url);
    }
}
