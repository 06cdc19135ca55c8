package com.lanvedor.pdnaclient.utils;

import com.lanvedor.pdna.utils.LanveDorLogger;

import java.awt.Desktop;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;

import javax.swing.RootPaneContainer;

/**
 * Connects the macOS application menu's About and Quit items to the program's own methods.
 */
public final class OSXAdapter {

    private OSXAdapter() {
    }

    /**
     * Lets the window take the full screen.
     */
    public static void enableFullScreenMode(Window window) {
        if (window instanceof RootPaneContainer) {
            ((RootPaneContainer) window).getRootPane().putClientProperty("apple.awt.fullscreenable", true);
        }
    }

    /**
     * The no-argument handler is called on target when About is chosen.
     */
    public static void setAboutHandler(final Object target, final Method handler) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT)) {
            Desktop.getDesktop().setAboutHandler(e -> invoke(target, handler));
        }
    }

    /**
     * The no-argument handler is called on target when Quit is chosen.
     */
    public static void setQuitHandler(final Object target, final Method handler) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
            Desktop.getDesktop().setQuitHandler((e, response) -> {
                invoke(target, handler);
                response.performQuit();
            });
        }
    }

    private static void invoke(final Object target, final Method handler) {
        try {
            handler.setAccessible(true);
            handler.invoke(target);
        } catch (IllegalAccessException | InvocationTargetException ex) {
            LanveDorLogger.LOGGER.log(Level.SEVERE, null, ex);
        }
    }
}
