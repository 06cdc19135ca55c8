/*
 * Stand-in for Xuggler's com.xuggle.xuggler.IStream (Xuggler is not served by any registry): one
 * stream of a container, from ffprobe's report; its key frames come from ffprobe's packet list.
 */
package com.xuggle.xuggler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IStream {

    private final IContainer container;

    private final int index;

    private final Map<String, String> probe;

    private List<Long> keyFrames;

    IStream(final IContainer container, final int index, final Map<String, String> probe) {
        this.container = container;
        this.index = index;
        this.probe = probe;
    }

    String get(final String key, final String absent) {
        String value = probe.get("streams.stream." + index + "." + key);
        return value == null || value.equals("N/A") ? absent : value;
    }

    public IRational getTimeBase() {
        return new IRational(get("time_base", "1/1000000"));
    }

    public IRational getFrameRate() {
        return new IRational(get("r_frame_rate", "0/1"));
    }

    public IStreamCoder getStreamCoder() {
        return new IStreamCoder(this);
    }

    /**
     * The last key frame at or before timeStamp (in the stream's time base), or null.
     */
    public synchronized IIndexEntry findTimeStampEntryInIndex(final long timeStamp, final int flags) {
        if (keyFrames == null) {
            keyFrames = new ArrayList<>();
            for (String line : IContainer.run("ffprobe", "-v", "error", "-select_streams", String.valueOf(index),
                    "-show_entries", "packet=pts,flags", "-of", "csv=p=0", container.getUrl())) {
                String[] fields = line.split(",");
                if (fields.length > 1 && fields[1].startsWith("K") && !fields[0].equals("N/A")) {
                    keyFrames.add(Long.parseLong(fields[0]));
                }
            }
        }
        IIndexEntry entry = null;
        for (long keyFrame : keyFrames) {
            if (keyFrame <= timeStamp) {
                entry = new IIndexEntry(keyFrame);
            }
        }
        return entry;
    }
}
