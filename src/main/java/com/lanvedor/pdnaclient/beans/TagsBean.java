package com.lanvedor.pdnaclient.beans;

/**
 * Data bean for one tag of a file, keyed by the file's md5. As a query example a null name or
 * value matches any.
 */
public class TagsBean {
    private String md5;
    private String tagName;
    private String tagValue;

    public TagsBean() {}

    public TagsBean(String md5) {
	this.md5 = md5;
    }

    public TagsBean(String md5, String tagName, String tagValue) {
	this.md5 = md5;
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
