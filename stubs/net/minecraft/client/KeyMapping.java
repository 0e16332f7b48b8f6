// Stand-in for Minecraft's KeyMapping: a named key that counts presses; the console's `key` command presses it.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int key;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
    }

    /** Takes one queued press; false once none is left. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean m_90857_() {
        return down;
    }

    /** Host: one press of the key. */
    public void press() {
        clickCount++;
    }

    /** Host: holds or releases the key. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Host: the translation key, e.g. key.ailurusloader.menu. */
    public String getName() {
        return name;
    }

    /** Host: the bound key code (-1 when unbound). */
    public int getKey() {
        return key;
    }
}
