package com.lanvedor.pdna.utils;

/**
 * The licence check. A licence is valid only when the maker issued it, and no licence key is
 * issued for or held by this build, so every licence string is refused and the program runs
 * locked with the trial watermark.
 */
public final class C {

    private static final String TRIAL = "Unlicensed";

    private C() {
    }

    /**
     * True only for a valid licence.
     */
    public static boolean a(final String license) {
        return false;
    }

    /**
     * True when the licence is not valid, which locks the program.
     */
    public static boolean c(final String license) {
        return !a(license);
    }

    /**
     * The watermark painted over the window when not licensed.
     */
    public static String c() {
        return TRIAL;
    }
}
