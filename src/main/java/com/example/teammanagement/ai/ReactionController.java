package com.example.teammanagement.ai;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Reaction delay: a mob may react to an enemy only once it has had that same enemy noticed for
 * REACTION_DELAY_TICKS. Server thread only.
 */
public final class ReactionController {
    private static final long REACTION_DELAY_TICKS = 10L;
    private static final Map<Mob, Noticed> NOTICED = new WeakHashMap<>();

    private record Noticed(UUID enemy, long since) {}

    private ReactionController() {}

    /**
     * The first call for a new enemy starts the clock and answers false.
     */
    public static boolean canReactToEnemy(Mob mob, LivingEntity enemy) {
        long now = mob.m_9236_().m_46467_();
        Noticed noticed = NOTICED.get(mob);
        if (noticed == null || !noticed.enemy().equals(enemy.m_20148_())) {
            NOTICED.put(mob, new Noticed(enemy.m_20148_(), now));
            return false;
        }
        return now - noticed.since() >= REACTION_DELAY_TICKS;
    }

    /**
     * Forgets the mob's enemy, so the next one starts a fresh delay.
     */
    public static void resetEnemy(Mob mob) {
        NOTICED.remove(mob);
    }
}
