/*
 * Stand-in for Xuggler's com.xuggle.mediatool.event.IVideoPictureEvent (Xuggler is not served by
 * any registry): one decoded picture.
 */
package com.xuggle.mediatool.event;

import java.awt.image.BufferedImage;

public class IVideoPictureEvent {

    private final int streamIndex;

    private final long timeStamp;

    private final BufferedImage image;

    public IVideoPictureEvent(final int streamIndex, final long timeStamp, final BufferedImage image) {
        this.streamIndex = streamIndex;
        this.timeStamp = timeStamp;
        this.image = image;
    }

    public Integer getStreamIndex() {
        return streamIndex;
    }

    /**
     * In microseconds.
     */
    public Long getTimeStamp() {
        return timeStamp;
    }

    public BufferedImage getImage() {
        return image;
    }
}
