/*
 * Sends the soltario libraries' log calls to one java.util.logging logger named "com.soltario":
 * debug logs at FINE, warn at WARNING, and error at SEVERE with the throwable attached.
 */
package com.soltario.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging calls of the soltario libraries, written over java.util.logging.
 */
public class LogWrapper {

    private static final Logger LOGGER = Logger.getLogger("com.soltario");

    public static void debug(String message) {
        LOGGER.fine(message);
    }

    public static void warn(String message) {
        LOGGER.warning(message);
    }

    public static void error(String message, Throwable throwable) {
        LOGGER.log(Level.SEVERE, message, throwable);
    }

}
