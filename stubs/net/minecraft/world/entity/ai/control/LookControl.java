// Stand-in for Minecraft's LookControl: records the point looked at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    /** Stand-in field: the last point looked at. */
    public Vec3 lookAt;

    public void m_24960_(Entity e, float yawSpeed, float pitchSpeed) { m_24946_(e.m_20185_(), e.m_20188_(), e.m_20189_()); }

    public void m_24946_(double x, double y, double z) { lookAt = new Vec3(x, y, z); }
}
