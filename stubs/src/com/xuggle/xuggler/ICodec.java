/*
 * Stand-in for Xuggler's com.xuggle.xuggler.ICodec (Xuggler is not served by any registry): codec
 * kinds and names as ffprobe reports them.
 */
package com.xuggle.xuggler;

import java.util.Locale;

public final class ICodec {

    private ICodec() {
    }

    public enum Type {
        CODEC_TYPE_UNKNOWN, CODEC_TYPE_VIDEO, CODEC_TYPE_AUDIO, CODEC_TYPE_DATA, CODEC_TYPE_SUBTITLE,
        CODEC_TYPE_ATTACHMENT;

        static Type of(final String codecType) {
            try {
                return valueOf("CODEC_TYPE_" + codecType.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                return CODEC_TYPE_UNKNOWN;
            }
        }
    }

    /**
     * A codec, shown as "CODEC_ID_" and its name, e.g. CODEC_ID_H264.
     */
    public static final class ID {

        private final String name;

        ID(final String codecName) {
            this.name = codecName.toUpperCase(Locale.ROOT);
        }

        @Override
        public String toString() {
            return "CODEC_ID_" + name;
        }
    }
}
