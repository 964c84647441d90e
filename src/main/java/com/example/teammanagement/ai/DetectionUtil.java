/*
 * Answers whether one mob sees another by handing the question to the observer's own m_142582_,
 * with no state of its own.
 */
package com.example.teammanagement.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Whether a mob sees another entity.
 */
public final class DetectionUtil {
    private DetectionUtil() {}

    public static boolean isSeenBy(Mob observer, LivingEntity target) {
        return observer.m_142582_(target);
    }
}
