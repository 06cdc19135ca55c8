/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.RenderedOp (not served by any registry):
 * the result of JAI.create.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp extends PlanarImage {

    RenderedOp(final BufferedImage image) {
        super(image);
    }
}
