package com.lanvedor.pdnaclient.beans;

/**
 * Data bean for a key frame saved from a video: its hashes and thumbnail path, the frame's
 * timestamp in microseconds and the size of the cropped frame.
 */
public class VideoPdnaBean extends PdnaBean {
    private long timeStamp;
    private int width;
    private int height;

    public VideoPdnaBean(String md5, String pdna, String path) {
	super(md5, pdna, path);
    }

    public long getTimeStamp() {
	return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
	this.timeStamp = timeStamp;
    }

    public int getWidth() {
	return width;
    }

    public void setWidth(int width) {
	this.width = width;
    }

    public int getHeight() {
	return height;
    }

    public void setHeight(int height) {
	this.height = height;
    }
}
