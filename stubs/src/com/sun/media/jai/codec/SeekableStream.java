/*
 * Stand-in for Java Advanced Imaging's com.sun.media.jai.codec.SeekableStream (not served by any
 * registry): only the members LanveDor calls. The wrapped stream is read through a memory cache
 * that javax.imageio can seek back in.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

public abstract class SeekableStream extends InputStream {

    /**
     * The wrapped stream as one that can seek back over what it has read. Closing it leaves the
     * wrapped stream open.
     */
    public static SeekableStream wrapInputStream(final InputStream in, final boolean canSeekBackwards) {
        return new CachedStream(new MemoryCacheImageInputStream(in));
    }

    /**
     * The cached image stream, for decoders.
     */
    public abstract ImageInputStream getImageInputStream();

    @Override
    public abstract void close() throws IOException;

    private static final class CachedStream extends SeekableStream {

        private final ImageInputStream cache;

        CachedStream(final ImageInputStream cache) {
            this.cache = cache;
        }

        @Override
        public ImageInputStream getImageInputStream() {
            return cache;
        }

        @Override
        public int read() throws IOException {
            return cache.read();
        }

        @Override
        public int read(final byte[] b, final int off, final int len) throws IOException {
            return cache.read(b, off, len);
        }

        @Override
        public void close() throws IOException {
            cache.close();
        }
    }
}
