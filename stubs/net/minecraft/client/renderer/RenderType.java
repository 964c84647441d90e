// Stand-in for Minecraft's RenderType; nothing is rendered.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType GUI = new RenderType();

    public static RenderType m_285907_() { return GUI; }
}
