package com.lanvedor.pdnaclient.beans;

/**
 * Data bean for one property of an image set, keyed by the set's name.
 */
public class ImageSetTagsBean {
    private String imageSetName;
    private String tagName;
    private String tagValue;

    public ImageSetTagsBean() {}

    public ImageSetTagsBean(String imageSetName) {
	this.imageSetName = imageSetName;
    }

    public ImageSetTagsBean(String imageSetName, String tagName, String tagValue) {
	this.imageSetName = imageSetName;
	this.tagName = tagName;
	this.tagValue = tagValue;
    }

    public String getTagName() {
	return tagName;
    }

    public String getTagValue() {
	return tagValue;
    }
}
