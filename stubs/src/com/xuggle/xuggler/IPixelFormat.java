/*
 * Stand-in for Xuggler's com.xuggle.xuggler.IPixelFormat (Xuggler is not served by any registry):
 * pixel formats as ffprobe names them, upper case, e.g. YUV420P.
 */
package com.xuggle.xuggler;

import java.util.Locale;

public final class IPixelFormat {

    private IPixelFormat() {
    }

    public static final class Type {

        private final String name;

        Type(final String pixFmt) {
            this.name = pixFmt.toUpperCase(Locale.ROOT);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
