package com.lanvedor.pdna.algorithm;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * The 128-bit difference hash (dHash) of an image and the Hamming distances between hashes. A
 * hash is 32 lowercase hex characters, or four ints of 32 bits each. The functions are pure, so
 * worker threads may call them at once.
 */
public final class DhashAlgorithm {

    /**
     * The side of the grey thumbnail: 8 gradients fit in 9 pixels.
     */
    private static final int SIDE = 9;

    private static final int INTS = 4;

    private static final int BITS = 32;

    private DhashAlgorithm() {
    }

    /**
     * The image is shrunk to a 9x9 grey thumbnail; the first 64 bits say whether each pixel is
     * brighter than its right neighbour (8 rows of 8), the last 64 whether it is brighter than the
     * one below (8 columns of 8). Returns null when the image has no pixels.
     */
    public static String getDiffHashHex(final BufferedImage image) {
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            return null;
        }
        BufferedImage grey = new BufferedImage(SIDE, SIDE, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = grey.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(image.getScaledInstance(SIDE, SIDE, java.awt.Image.SCALE_AREA_AVERAGING), 0, 0, null);
        g.dispose();
        int[][] px = new int[SIDE][SIDE];
        for (int y = 0; y < SIDE; y++) {
            for (int x = 0; x < SIDE; x++) {
                px[y][x] = grey.getRaster().getSample(x, y, 0);
            }
        }
        int[] bits = new int[INTS * BITS];
        int k = 0;
        for (int y = 0; y < SIDE - 1; y++) {
            for (int x = 0; x < SIDE - 1; x++) {
                bits[k++] = px[y][x] > px[y][x + 1] ? 1 : 0;
            }
        }
        for (int x = 0; x < SIDE - 1; x++) {
            for (int y = 0; y < SIDE - 1; y++) {
                bits[k++] = px[y][x] > px[y + 1][x] ? 1 : 0;
            }
        }
        int[] ints = new int[INTS];
        for (int n = 0; n < INTS; n++) {
            ints[n] = bitsToInt(bits, n * BITS);
        }
        return intToHex(ints);
    }

    /**
     * The number of bits in which two hex hashes differ, 0 to 128.
     */
    public static int getHammingHex(final String hex1, final String hex2) {
        return getHammingInt(hexToInt(hex1), hexToInt(hex2));
    }

    /**
     * The distance between two key-frame hashes, counted as for images.
     */
    public static int getHammingFramesHex(final String hex1, final String hex2) {
        return getHammingHex(hex1, hex2);
    }

    public static int getHammingInt(final int[] ints1, final int[] ints2) {
        int dist = 0;
        for (int n = 0; n < ints1.length; n++) {
            dist += Integer.bitCount(ints1[n] ^ ints2[n]);
        }
        return dist;
    }

    /**
     * Splits 32 hex characters, of either case, into four ints of 8 characters each.
     */
    public static int[] hexToInt(final String hex) {
        int[] ints = new int[INTS];
        for (int n = 0; n < INTS; n++) {
            ints[n] = Integer.parseUnsignedInt(hex.substring(n * 8, n * 8 + 8), 16);
        }
        return ints;
    }

    public static String intToHex(final int[] ints) {
        StringBuilder hex = new StringBuilder(ints.length * 8);
        for (int value : ints) {
            hex.append(String.format("%08x", value));
        }
        return hex.toString();
    }

    /**
     * The 32 bits of value as 0 or 1, the highest bit first.
     */
    public static int[] intToBits(final int value) {
        int[] bits = new int[BITS];
        for (int i = 0; i < BITS; i++) {
            bits[i] = (value >>> (BITS - 1 - i)) & 1;
        }
        return bits;
    }

    /**
     * Packs bits[offset] to bits[offset + 31], the highest bit first, back into an int.
     */
    public static int bitsToInt(final int[] bits, final int offset) {
        int value = 0;
        for (int i = 0; i < BITS; i++) {
            value = (value << 1) | (bits[offset + i] & 1);
        }
        return value;
    }
}
