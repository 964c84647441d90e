package com.example.teammanagement.ai;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Splits a long walk into steps, so that no path request reaches past what the navigation can plan.
 */
public final class NodeRouter {
    private static final double STEP = 16.0D;

    private NodeRouter() {}

    /**
     * The target itself within one STEP, else the point one STEP along the straight line towards it.
     */
    public static Vec3 getWaypoint(Mob mob, Vec3 target) {
        Vec3 offset = target.m_82546_(mob.m_20182_());
        double length = offset.m_82553_();
        if (length <= STEP) return target;
        return mob.m_20182_().m_82549_(offset.m_82490_(STEP / length));
    }
}
