/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.JAI (not served by any registry): only the
 * "stream" operation LanveDor calls, which decodes the stream with javax.imageio.
 */
package javax.media.jai;

import com.sun.media.jai.codec.SeekableStream;

import java.io.IOException;

import javax.imageio.ImageIO;

public final class JAI {

    private JAI() {
    }

    /**
     * Runs the operation "stream" on a SeekableStream: the image it holds, in whatever format
     * javax.imageio reads. An image that cannot be decoded gives an empty result.
     */
    public static RenderedOp create(final String opName, final Object param) {
        if (!"stream".equals(opName) || !(param instanceof SeekableStream)) {
            throw new IllegalArgumentException("Unsupported operation: " + opName);
        }
        try {
            return new RenderedOp(ImageIO.read(((SeekableStream) param).getImageInputStream()));
        } catch (IOException ex) {
            return new RenderedOp(null);
        }
    }
}
