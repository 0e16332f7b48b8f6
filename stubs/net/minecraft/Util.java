// Stand-in for Minecraft's Util: the host clock and "open the folder" (printed instead of opening a file browser).
package net.minecraft;

import java.io.File;

public final class Util {
    /** Host clock in milliseconds: the console host advances it by 50 each tick. */
    public static long hostMillis;

    private Util() {
    }

    public static long m_137550_() {
        return hostMillis;
    }

    public static OS m_137581_() {
        return OS.LINUX;
    }

    public enum OS {
        LINUX;

        public void m_137644_(File file) {
            System.out.println("[open] " + file.getAbsolutePath());
        }
    }
}
