// Stand-in for Blaze3D's RenderSystem; nothing is rendered.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    public static void disableDepthTest() {}

    public static void enableDepthTest() {}
}
