package com.example.teammanagement.ai;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Limits re-pathing: a request for about the same destination (within a block) is not sent again
 * for REPATH_COOLDOWN_TICKS while the navigation is still under way. Server thread only.
 */
public final class NavLimiter {
    private static final long REPATH_COOLDOWN_TICKS = 20L;
    private static final Map<Mob, Request> LAST = new WeakHashMap<>();

    private record Request(Vec3 destination, long time) {}

    private NavLimiter() {}

    public static void maybeMoveTo(Mob mob, double x, double y, double z, double speed) {
        Vec3 destination = new Vec3(x, y, z);
        long now = mob.m_9236_().m_46467_();
        Request last = LAST.get(mob);
        if (last != null && now - last.time() < REPATH_COOLDOWN_TICKS && !mob.m_21573_().m_26571_()
                && last.destination().m_82546_(destination).m_82553_() <= 1.0D) {
            return;
        }
        mob.m_21573_().m_26519_(x, y, z, speed);
        LAST.put(mob, new Request(destination, now));
    }
}
