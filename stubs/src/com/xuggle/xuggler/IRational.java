/*
 * Stand-in for Xuggler's com.xuggle.xuggler.IRational (Xuggler is not served by any registry): a
 * fraction as ffprobe prints it, e.g. "1/12800".
 */
package com.xuggle.xuggler;

public class IRational {

    private final double value;

    IRational(final String fraction) {
        String[] parts = fraction.split("/");
        double num = Double.parseDouble(parts[0]);
        double den = parts.length > 1 ? Double.parseDouble(parts[1]) : 1;
        value = den == 0 ? 0 : num / den;
    }

    public double getDouble() {
        return value;
    }
}
