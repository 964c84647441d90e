// Stand-in for Minecraft's KeyMapping: counts clicks; consumeClick takes one.
package net.minecraft.client;

public class KeyMapping {
    private int clickCount;

    public KeyMapping(String name, int defaultKey, String category) {}

    /** Stand-in helper: the player presses the key. */
    public void click() { clickCount++; }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
