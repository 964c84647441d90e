package com.example.teammanagement.alliance;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Alliances between teams, which hold both ways, and secret hostility, which runs from one team to
 * another.
 */
public final class AllianceManager {
    private static final Set<Long> ALLIED = ConcurrentHashMap.newKeySet();
    private static final Set<Long> SECRET_HOSTILE = ConcurrentHashMap.newKeySet();

    private AllianceManager() {}

    private static long key(int from, int to) {
        return ((long) from << 32) | (to & 0xFFFFFFFFL);
    }

    private static void put(Set<Long> set, long key, boolean on) {
        if (on) set.add(key);
        else set.remove(key);
    }

    public static boolean isAllied(int a, int b) {
        return ALLIED.contains(key(Math.min(a, b), Math.max(a, b)));
    }

    public static void setAllied(int a, int b, boolean allied) {
        put(ALLIED, key(Math.min(a, b), Math.max(a, b)), allied);
    }

    /**
     * Whether team from is secretly hostile towards team to.
     */
    public static boolean isSecretHostile(int from, int to) {
        return SECRET_HOSTILE.contains(key(from, to));
    }

    public static void setSecretHostile(int from, int to, boolean hostile) {
        put(SECRET_HOSTILE, key(from, to), hostile);
    }
}
