package com.lanvedor.pdna.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;

/**
 * A file stream that digests every byte read through it with MD5 and SHA-1, so a file is decoded
 * and hashed in one pass.
 */
public class HashInputStream extends FilterInputStream {

    private final MessageDigest md5;

    private final MessageDigest sha1;

    public HashInputStream(final String path) throws FileNotFoundException, NoSuchAlgorithmException {
        super(new FileInputStream(path));
        md5 = MessageDigest.getInstance("MD5");
        sha1 = MessageDigest.getInstance("SHA-1");
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b >= 0) {
            md5.update((byte) b);
            sha1.update((byte) b);
        }
        return b;
    }

    @Override
    public int read(final byte[] buf, final int off, final int len) throws IOException {
        int n = in.read(buf, off, len);
        if (n > 0) {
            md5.update(buf, off, n);
            sha1.update(buf, off, n);
        }
        return n;
    }

    /**
     * Skipped bytes are read, so that they are digested as well.
     */
    @Override
    public long skip(final long n) throws IOException {
        byte[] buf = new byte[8192];
        long left = n;
        while (left > 0) {
            int r = read(buf, 0, (int) Math.min(buf.length, left));
            if (r < 0) {
                break;
            }
            left -= r;
        }
        return n - left;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * Reads what the decoder left unread, so the digests cover the whole file, then puts the MD5
     * in hash[0] and the SHA-1 in hash[1] as lowercase hex.
     */
    public void getHashes(final String[] hash) {
        byte[] buf = new byte[8192];
        try {
            while (read(buf, 0, buf.length) >= 0) {
                // only digesting
            }
        } catch (IOException ex) {
            LanveDorLogger.LOGGER.log(Level.WARNING, "Hashing stopped early", ex);
        }
        hash[0] = HashUtil.toHex(md5.digest());
        hash[1] = HashUtil.toHex(sha1.digest());
    }
}
