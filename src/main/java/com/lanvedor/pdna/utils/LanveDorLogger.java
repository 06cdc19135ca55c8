package com.lanvedor.pdna.utils;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The program's one logger. It exists as soon as the class loads, so code that runs before init
 * can log too; init sends it to the console and to lanvedor.log in the working directory.
 */
public final class LanveDorLogger {

    public static final Logger LOGGER = Logger.getLogger("com.lanvedor");

    private static final String LOG_FILE = "lanvedor.log";

    private LanveDorLogger() {
    }

    /**
     * Attaches the console and file handlers once. A log file that cannot be opened is reported
     * on the console and logging goes on there.
     */
    public static synchronized void init() {
        if (LOGGER.getHandlers().length > 0) {
            return;
        }
        LOGGER.setUseParentHandlers(false);
        LOGGER.addHandler(new ConsoleHandler());
        try {
            FileHandler fileHandler = new FileHandler(LOG_FILE, true);
            fileHandler.setFormatter(new SimpleFormatter());
            LOGGER.addHandler(fileHandler);
        } catch (IOException | SecurityException ex) {
            LOGGER.log(Level.WARNING, "Cannot open " + LOG_FILE, ex);
        }
        setLogLevel(Level.WARNING);
    }

    /**
     * Sets the level of the logger and of each of its handlers, so that lower messages show.
     */
    public static void setLogLevel(final Level level) {
        LOGGER.setLevel(level);
        for (Handler handler : LOGGER.getHandlers()) {
            handler.setLevel(level);
        }
    }
}
