/*
 * Stand-in for Xuggler's com.xuggle.xuggler.IContainer (Xuggler is not served by any registry): a
 * media file as Debian's ffprobe reports it, and the position decoding starts from.
 */
package com.xuggle.xuggler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IContainer {

    public static final int SEEK_FLAG_BACKWARDS = 1;

    private final String url;

    private final Map<String, String> probe = new HashMap<>();

    private double startSeconds;

    /**
     * Reads the container and stream details with ffprobe.
     */
    public IContainer(final String url) {
        this.url = url;
        for (String line : run("ffprobe", "-v", "error", "-show_format", "-show_streams", "-of", "flat", url)) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                probe.put(line.substring(0, eq), line.substring(eq + 1).replace("\"", ""));
            }
        }
    }

    /**
     * Runs a program and returns its standard output lines.
     */
    public static List<String> run(final String... command) {
        List<String> lines = new ArrayList<>();
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            process.waitFor();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return lines;
    }

    public String getUrl() {
        return url;
    }

    private double getNumber(final String key, final double absent) {
        try {
            return Double.parseDouble(probe.get(key));
        } catch (NullPointerException | NumberFormatException ex) {
            return absent;
        }
    }

    /**
     * In microseconds.
     */
    public long getDuration() {
        double seconds = getNumber("format.duration", -1);
        return seconds < 0 ? -1 : (long) (seconds * Global.DEFAULT_PTS_PER_SECOND);
    }

    public int getBitRate() {
        return (int) getNumber("format.bit_rate", -1);
    }

    public long getFileSize() {
        return (long) getNumber("format.size", -1);
    }

    public int getNumStreams() {
        return (int) getNumber("format.nb_streams", 0);
    }

    public IStream getStream(final long index) {
        return new IStream(this, (int) index, probe);
    }

    /**
     * Decoding starts from timeStamp, in the stream's time base; -1 means the start.
     */
    public int seekKeyFrame(final int streamIndex, final long timeStamp, final int flags) {
        // This only records where the next decoder starts and always returns 0, where Xuggler
        // seeks the open file at once and returns a negative number on failure.
        startSeconds = timeStamp < 0 ? 0 : timeStamp * getStream(streamIndex).getTimeBase().getDouble();
        return 0;
    }

    public double getStartSeconds() {
        return startSeconds;
    }
}
