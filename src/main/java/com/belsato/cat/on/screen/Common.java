package com.belsato.cat.on.screen;

/**
 * Compile-time switch read by DebugLog; false keeps all logging off.
 */
public class Common {
    /**
     * Enable debugging facilities. Mostly this enables logging.
     */
    public static final boolean DEBUG = false;
}
