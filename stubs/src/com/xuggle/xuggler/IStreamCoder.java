/*
 * Stand-in for Xuggler's com.xuggle.xuggler.IStreamCoder (Xuggler is not served by any registry):
 * the codec details of one stream.
 */
package com.xuggle.xuggler;

public class IStreamCoder {

    private final IStream stream;

    IStreamCoder(final IStream stream) {
        this.stream = stream;
    }

    public ICodec.Type getCodecType() {
        return ICodec.Type.of(stream.get("codec_type", "unknown"));
    }

    public ICodec.ID getCodecID() {
        return new ICodec.ID(stream.get("codec_name", "none"));
    }

    public IPixelFormat.Type getPixelType() {
        return new IPixelFormat.Type(stream.get("pix_fmt", "none"));
    }

    public int getWidth() {
        return Integer.parseInt(stream.get("width", "-1"));
    }

    public int getHeight() {
        return Integer.parseInt(stream.get("height", "-1"));
    }
}
