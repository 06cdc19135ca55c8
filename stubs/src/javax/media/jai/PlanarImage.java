/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.PlanarImage (not served by any registry):
 * only the members LanveDor calls, over a java.awt.image.BufferedImage.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public class PlanarImage extends BufferedImage {

    private final BufferedImage image;

    /**
     * Wraps a decoded image, or null for none, in which case this holds a single empty pixel.
     */
    PlanarImage(final BufferedImage image) {
        this(image, image == null ? new BufferedImage(1, 1, TYPE_INT_RGB) : image);
    }

    private PlanarImage(final BufferedImage image, final BufferedImage pixels) {
        super(pixels.getColorModel(), pixels.getRaster(), pixels.isAlphaPremultiplied(), null);
        this.image = image;
    }

    public static PlanarImage wrapRenderedImage(final RenderedImage im) {
        if (im instanceof PlanarImage) {
            return (PlanarImage) im;
        }
        return new PlanarImage((BufferedImage) im);
    }

    /**
     * The image, or null when nothing was decoded.
     */
    public BufferedImage getAsBufferedImage() {
        return image;
    }
}
