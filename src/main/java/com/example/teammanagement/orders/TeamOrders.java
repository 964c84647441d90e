/*
 * Keeps each team's order and most recent threat report in two concurrent maps keyed by team id. A
 * new report replaces the team's earlier one, and nothing in this class removes reports.
 */
package com.example.teammanagement.orders;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.phys.Vec3;

/**
 * Each team's current order and its last reported threat.
 */
public final class TeamOrders {
    public enum Order {
        NONE,
        AMBUSH
    }

    /**
     * Immutable record of one report; time is whatever the caller passes, and the coverage tests
     * expect the level's game time.
     */
    public static final class ThreatInfo {
        public final Vec3 pos;
        public final String name;
        public final long time;
        public final UUID entityUuid;

        /**
         * Package-private, so code outside this package gets instances only through reportThreat.
         */
        ThreatInfo(Vec3 pos, String name, long time, UUID entityUuid) {
            this.pos = pos;
            this.name = name;
            this.time = time;
            this.entityUuid = entityUuid;
        }
    }

    private static final Map<Integer, Order> ORDERS = new ConcurrentHashMap<>();
    private static final Map<Integer, ThreatInfo> THREATS = new ConcurrentHashMap<>();

    private TeamOrders() {}

    /**
     * Null while the team has no order.
     */
    public static Order getOrder(int teamId) {
        return ORDERS.get(teamId);
    }

    /**
     * A null order clears it.
     */
    public static void setOrder(int teamId, Order order) {
        // ConcurrentHashMap rejects null values, so a null order must become a removal rather than
        // a put.
        if (order == null) ORDERS.remove(teamId);
        else ORDERS.put(teamId, order);
    }

    public static void reportThreat(int teamId, Vec3 pos, String name, long time, UUID entityUuid) {
        THREATS.put(teamId, new ThreatInfo(pos, name, time, entityUuid));
    }

    /**
     * Null when the team has none.
     */
    public static ThreatInfo getLastThreat(int teamId) {
        return THREATS.get(teamId);
    }
}
