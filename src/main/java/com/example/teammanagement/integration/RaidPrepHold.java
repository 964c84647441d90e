package com.example.teammanagement.integration;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Teams held in raid preparation, whose mobs attack nobody while held.
 */
public final class RaidPrepHold {
    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    private RaidPrepHold() {}

    public static boolean shouldSuppressAttacks(int teamId) {
        return HELD.contains(teamId);
    }

    public static void setHold(int teamId, boolean hold) {
        if (hold) HELD.add(teamId);
        else HELD.remove(teamId);
    }
}
