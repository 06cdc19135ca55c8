package com.lanvedor.pdnaclient.beans;

import java.io.Serializable;

/**
 * Data bean for one EXIF tag of a file: its name and value as exiftool prints them.
 */
public class ExifBean implements Serializable {
    private static final long serialVersionUID = 0L;
    private final String name;
    private final String value;

    public ExifBean(String name, String value) {
	this.name = name;
	this.value = value;
    }

    public String getName() {
	return name;
    }

    public String getValue() {
	return value;
    }
}
