// Stand-in for Minecraft's PathNavigation: records the requested destination and speed; no path is walked.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    /** Stand-in fields: the destination of the current request (null when done) and its speed. */
    public Vec3 destination;
    public double speed;

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.destination = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public void m_26573_() { destination = null; }

    public boolean m_26571_() { return destination == null; }
}
