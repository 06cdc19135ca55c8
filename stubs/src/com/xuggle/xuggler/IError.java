/*
 * Stand-in for Xuggler's com.xuggle.xuggler.IError (Xuggler is not served by any registry): why a
 * packet could not be read.
 */
package com.xuggle.xuggler;

public class IError {

    private final String description;

    public IError(final String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
