// Stand-in for Minecraft's Font: a fixed advance per character; each drawn string is recorded with its colour.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;

public class Font {
    /** Stand-in field: what was drawn, in order. */
    public final List<Drawn> drawn = new ArrayList<>();

    public int m_92895_(String text) { return text.length() * 6; }

    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        drawn.add(new Drawn(text, color));
        return (int) x + m_92895_(text);
    }

    public enum DisplayMode { SEE_THROUGH }

    public record Drawn(String text, int color) {}
}
