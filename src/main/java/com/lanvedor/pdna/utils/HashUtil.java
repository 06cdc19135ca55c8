package com.lanvedor.pdna.utils;

import java.awt.image.BufferedImage;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;

/**
 * Digests of decoded images.
 */
public final class HashUtil {

    private HashUtil() {
    }

    /**
     * The digest of the image's pixels within its bounds, as lowercase hex, so equal pixels give
     * an equal hash whatever file they came from. An unknown algorithm gives null.
     */
    public static String getHash(final BufferedImage image, final String algorithm) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException ex) {
            LanveDorLogger.LOGGER.log(Level.SEVERE, null, ex);
            return null;
        }
        int width = image.getWidth();
        int[] row = new int[width];
        byte[] bytes = new byte[width * 4];
        for (int y = 0; y < image.getHeight(); y++) {
            image.getRGB(0, y, width, 1, row, 0, width);
            for (int x = 0; x < width; x++) {
                bytes[4 * x] = (byte) (row[x] >>> 24);
                bytes[4 * x + 1] = (byte) (row[x] >>> 16);
                bytes[4 * x + 2] = (byte) (row[x] >>> 8);
                bytes[4 * x + 3] = (byte) row[x];
            }
            digest.update(bytes);
        }
        return toHex(digest.digest());
    }

    static String toHex(final byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
