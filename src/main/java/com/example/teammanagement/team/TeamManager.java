package com.example.teammanagement.team;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Team membership and roles, keyed by entity UUID. Team id 0 means no team.
 */
public final class TeamManager {
    private static final Map<UUID, Integer> TEAMS = new ConcurrentHashMap<>();
    private static final Map<UUID, TeamRole> ROLES = new ConcurrentHashMap<>();

    private TeamManager() {}

    public static int getTeamId(UUID uuid) {
        return TEAMS.getOrDefault(uuid, 0);
    }

    /**
     * MEMBER when no role was set, null for a UUID in no team.
     */
    public static TeamRole getRole(UUID uuid) {
        if (getTeamId(uuid) == 0) return null;
        return ROLES.getOrDefault(uuid, TeamRole.MEMBER);
    }

    /**
     * Team id 0 leaves the team, and the role with it.
     */
    public static void setTeam(UUID uuid, int teamId) {
        if (teamId == 0) {
            TEAMS.remove(uuid);
            ROLES.remove(uuid);
        } else {
            TEAMS.put(uuid, teamId);
        }
    }

    public static void setRole(UUID uuid, TeamRole role) {
        ROLES.put(uuid, role);
    }

    /**
     * Every member with its team id.
     */
    public static Map<UUID, Integer> getMembers() {
        return Collections.unmodifiableMap(TEAMS);
    }
}
