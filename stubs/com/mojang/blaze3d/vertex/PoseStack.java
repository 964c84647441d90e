// Stand-in for Blaze3D's PoseStack: one pose.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose = new Pose();

    /**
     * Always returns the one pose, whereas Minecraft's PoseStack returns the top of a stack that
     * pushPose and popPose change.
     */
    public Pose m_85850_() { return pose; }

    public static final class Pose {
        private final Matrix4f matrix = new Matrix4f();

        public Matrix4f m_252922_() { return matrix; }
    }
}
