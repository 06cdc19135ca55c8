/*
 * Stand-in for db4o's com.db4o.ObjectContainer (db4o is not served by any registry): the objects
 * of one database file, held in memory and searched by example. The file is locked while it is
 * open; every change is written to it (as XStream XML) within a second, on close and at exit.
 */
package com.db4o;

import com.db4o.ext.DatabaseFileLockedException;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ObjectContainer {

    private static final long WRITE_DELAY_MS = 1000;

    private static final Timer WRITER = new Timer("db4o-writer", true);

    private final XStream xstream = new XStream();

    private final String path;

    private final FileChannel channel;

    private final FileLock lock;

    private List<Object> objects;

    private boolean dirty;

    private final Thread exitHook = new Thread(this::flush);

    @SuppressWarnings("unchecked")
    ObjectContainer(final String path) {
        this.path = path;
        xstream.allowTypesByWildcard(new String[]{"com.lanvedor.**"});
        try {
            channel = new RandomAccessFile(path, "rw").getChannel();
            FileLock fileLock;
            try {
                fileLock = channel.tryLock();
            } catch (OverlappingFileLockException ex) {
                fileLock = null;
            }
            if (fileLock == null) {
                channel.close();
                throw new DatabaseFileLockedException(path);
            }
            lock = fileLock;
            ByteBuffer buf = ByteBuffer.allocate((int) channel.size());
            while (buf.hasRemaining() && channel.read(buf) >= 0) {
                // reading the whole file
            }
            objects = buf.capacity() == 0 ? new ArrayList<>()
                    : (List<Object>) xstream.fromXML(new String(buf.array(), StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        Runtime.getRuntime().addShutdownHook(exitHook);
    }

    /**
     * The stored objects of the template's class whose fields equal each field the template sets,
     * in the order they were stored. Null fields and zero or false primitives match anything, and
     * an object field matches by its own set fields.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> ObjectSet<T> queryByExample(final Object template) {
        List<T> found = new ArrayList<>();
        for (Object candidate : objects) {
            if (matches(template, candidate)) {
                found.add((T) candidate);
            }
        }
        return new ObjectSet<>(found);
    }

    /**
     * Storing an object that is already held returns here without marking a change, so fields
     * changed on it reach the file only with a later store or delete; db4o writes such an object's
     * fields as an update.
     */
    public synchronized void store(final Object object) {
        for (Object stored : objects) {
            if (stored == object) {
                return;
            }
        }
        objects.add(object);
        changed();
    }

    public synchronized void delete(final Object object) {
        if (objects.removeIf(stored -> stored == object)) {
            changed();
        }
    }

    /**
     * Writes the objects and releases the file.
     */
    public synchronized void close() {
        flush();
        try {
            lock.release();
            channel.close();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        try {
            Runtime.getRuntime().removeShutdownHook(exitHook);
        } catch (IllegalStateException ex) {
            // already exiting
        }
    }

    private void changed() {
        if (!dirty) {
            dirty = true;
            // The write runs one second after the first unwritten change, with no commit needed;
            // db4o holds changes until commit or close.
            WRITER.schedule(new TimerTask() {
                @Override
                public void run() {
                    flush();
                }
            }, WRITE_DELAY_MS);
        }
    }

    private synchronized void flush() {
        if (!dirty || !channel.isOpen()) {
            return;
        }
        dirty = false;
        byte[] xml = xstream.toXML(objects).getBytes(StandardCharsets.UTF_8);
        try {
            channel.truncate(0);
            ByteBuffer buf = ByteBuffer.wrap(xml);
            long pos = 0;
            while (buf.hasRemaining()) {
                pos += channel.write(buf, pos);
            }
            channel.force(false);
        } catch (IOException ex) {
            throw new UncheckedIOException("Cannot write " + path, ex);
        }
    }

    private static boolean matches(final Object template, final Object candidate) {
        // In db4o a null template gives every stored object and a Class template every object of
        // that class; here a null template throws once any object is stored, and a Class template
        // matches no ordinary object.
        if (candidate == null || candidate.getClass() != template.getClass()) {
            return false;
        }
        for (Class<?> c = template.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    if (!fieldMatches(field.get(template), field.get(candidate))) {
                        return false;
                    }
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        return true;
    }

    private static boolean fieldMatches(final Object wanted, final Object value) {
        if (wanted == null || isDefault(wanted)) {
            return true;
        }
        if (wanted instanceof String || wanted instanceof Number || wanted instanceof Boolean
                || wanted instanceof Character || wanted instanceof Date || wanted instanceof Enum
                || wanted instanceof java.util.Collection || wanted instanceof java.util.Map) {
            return wanted.equals(value);
        }
        return matches(wanted, value);
    }

    private static boolean isDefault(final Object wanted) {
        return Boolean.FALSE.equals(wanted) || Character.valueOf('\0').equals(wanted)
                || (wanted instanceof Number && ((Number) wanted).doubleValue() == 0);
    }
}
