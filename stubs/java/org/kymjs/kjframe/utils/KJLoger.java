/* Small replacement for KJFrame's logger: only whether debug logging is on. */
package org.kymjs.kjframe.utils;

public final class KJLoger {
    public static boolean IS_DEBUG;

    public static void openDebutLog(boolean debug) {
        IS_DEBUG = debug;
    }
}
