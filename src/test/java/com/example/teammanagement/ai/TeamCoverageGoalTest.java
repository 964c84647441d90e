/*
 * Drives TeamCoverageGoal on new server levels. It checks when the goal runs and when an unseen
 * hit becomes a reported threat. It also checks which target the goal picks, where the mob walks
 * and at what speed, and how a raid hold overrides all of this. Each test uses its own team ids
 * because team, order, alliance and hold state is static and shared.
 */
package com.example.teammanagement.ai;

import static com.example.teammanagement.TestHost.mob;
import static com.example.teammanagement.TestHost.place;
import static com.example.teammanagement.TestHost.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.teammanagement.alliance.AllianceManager;
import com.example.teammanagement.config.TeamConfig;
import com.example.teammanagement.integration.RaidPrepHold;
import com.example.teammanagement.orders.TeamOrders;
import com.example.teammanagement.team.TeamManager;
import com.example.teammanagement.team.TeamRole;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class TeamCoverageGoalTest {
    private static Goal goalOf(Mob mob) {
        // Assumes the coverage goal is the first goal in the mob's set.
        return mob.f_21345_.m_148105_().iterator().next().m_26015_();
    }

    private static void assertHeadsTo(Mob mob, double x, double z, double speed) {
        // Compares only x, z and speed of the navigation's last destination; y is not checked.
        Vec3 dest = mob.m_21573_().destination;
        assertEquals(x, dest.f_82479_, 1e-6);
        assertEquals(z, dest.f_82481_, 1e-6);
        assertEquals(speed, mob.m_21573_().speed, 1e-6);
    }

    @Test
    void runsServerSideInATeamWithAMateUnlessAmbushEdgeOrDisabled() {
        ServerLevel level = new ServerLevel();
        Mob mob = mob(level, 0, 0, 11, TeamRole.MEMBER);
        Goal goal = goalOf(mob);
        // Alone in team 11 the goal does not start; a second member 10 blocks away lets it start.
        assertFalse(goal.m_8036_());
        mob(level, 10, 0, 11, TeamRole.MEMBER);
        assertTrue(goal.m_8036_());

        // The AMBUSH order, the EDGE role and a disabled config each make m_8045_ false on their
        // own. Each is undone before the next, so only one cause applies at a time.
        TeamOrders.setOrder(11, TeamOrders.Order.AMBUSH);
        assertFalse(goal.m_8045_());
        TeamOrders.setOrder(11, TeamOrders.Order.NONE);
        TeamManager.setRole(mob.m_20148_(), TeamRole.EDGE);
        assertFalse(goal.m_8045_());
        TeamManager.setRole(mob.m_20148_(), TeamRole.MEMBER);
        TeamConfig.COMMON.enableCoverageGoal.set(false);
        assertFalse(goal.m_8045_());
        TeamConfig.COMMON.enableCoverageGoal.set(true);
        assertTrue(goal.m_8045_());
        TeamManager.setTeam(mob.m_20148_(), 0);
        assertFalse(goal.m_8045_());

        ClientLevel client = new ClientLevel();
        Mob clientMob = mob(client, 0, 0, 11, TeamRole.MEMBER);
        mob(client, 10, 0, 11, TeamRole.MEMBER);
        // A goal built directly for a client-level mob still refuses to start, so the server check
        // lives in the goal too, not only in the join handler.
        assertFalse(new TeamCoverageGoal(clientMob, 1.0D).m_8036_());
    }

    /** The guard, hit by an attacker of attackerTeam, after the given ticks. */
    private static Mob[] hitGuard(int team, int attackerTeam, boolean wall, int ticks) {
        ServerLevel level = new ServerLevel();
        Mob guard = mob(level, 0, 0, team, TeamRole.MEMBER);
        mob(level, -5, 0, team, TeamRole.MEMBER);
        Mob attacker = mob(level, 10, 0, attackerTeam, null);
        // The solid from x 4 to 6, y 60 to 70, z -2 to 2 stands between the guard at (0, 64, 0)
        // and the attacker at (10, 64, 0). Without it the attacker counts as seen.
        if (wall) level.addSolid(new AABB(4, 60, -2, 6, 70, 2));
        guard.m_6710_(attacker);
        // A pending move to (1, 64, 1) lets the test see afterwards that the interrupted guard's
        // navigation was stopped.
        guard.m_21573_().m_26519_(1, 64, 1, 1.0D);
        guard.m_6469_(new DamageSource(attacker), 2.0F);
        ticks(level, ticks);
        return new Mob[] {guard, attacker};
    }

    @Test
    void unseenAttackerIsReportedAfterTheReactionDelay() {
        // One tick is under the 10-tick reaction delay, so nothing is reported yet; the 11 ticks
        // of the next call pass it.
        hitGuard(12, 0, true, 1);
        assertNull(TeamOrders.getLastThreat(12));

        Mob[] m = hitGuard(13, 0, true, 11);
        TeamOrders.ThreatInfo threat = TeamOrders.getLastThreat(13);
        assertEquals(m[1].m_20148_(), threat.entityUuid);
        assertEquals("Zombie", threat.name);
        assertEquals(10.0D, threat.pos.f_82479_);
        // The report carries the game time when it was made, 11 after eleven ticks on a new level.
        assertEquals(11L, threat.time);
        // Reporting also clears the guard's target, stops its navigation, and sets
        // tm_coverage_interrupted in its persistent data.
        assertNull(m[0].m_5448_());
        assertTrue(m[0].m_21573_().m_26571_());
        assertTrue(m[0].getPersistentData().m_128471_("tm_coverage_interrupted"));
    }

    @Test
    void seenAttackersAndTrueAlliesDoNotInterruptButSecretlyHostileAlliesDo() {
        // Without the wall the attacker is seen, so nothing is reported.
        hitGuard(14, 0, false, 11);
        assertNull(TeamOrders.getLastThreat(14));

        // Team 16 is allied with 15, so its hidden hit is ignored. For 17 and 18 the alliance
        // still stands, but 17's secret hostility towards 18 makes the guard report anyway.
        AllianceManager.setAllied(15, 16, true);
        hitGuard(15, 16, true, 11);
        assertNull(TeamOrders.getLastThreat(15));

        AllianceManager.setAllied(17, 18, true);
        AllianceManager.setSecretHostile(17, 18, true);
        Mob[] m = hitGuard(17, 18, true, 11);
        assertEquals(m[1].m_20148_(), TeamOrders.getLastThreat(17).entityUuid);
    }

    @Test
    void takesAFreshThreatElseTheClosestAttackerOfAMateElseAMatesTarget() {
        ServerLevel level = new ServerLevel();
        Mob responder = mob(level, 0, 0, 20, TeamRole.MEMBER);
        Mob mate = mob(level, 5, 0, 20, TeamRole.MEMBER);
        Mob threat = mob(level, 30, 0, 0, null);
        // A threat at x 30 reported at time 0 is taken after one tick. The responder targets it
        // and walks the router's first step, 16 blocks along x, to (16, 0).
        TeamOrders.reportThreat(20, threat.m_20182_(), "Zombie", 0L, threat.m_20148_());
        ticks(level, 1);
        assertSame(threat, responder.m_5448_());
        assertHeadsTo(responder, 16, 0, 1.0D);

        level = new ServerLevel();
        responder = mob(level, 0, 0, 21, TeamRole.MEMBER);
        mate = mob(level, 5, 0, 21, TeamRole.MEMBER);
        Mob otherMate = mob(level, -5, 0, 21, TeamRole.MEMBER);
        threat = mob(level, 30, 0, 0, null);
        // Reported at -199, the threat is 200 ticks old after one tick and is not taken, unlike
        // the report at time 0 above. The goal instead looks at who hit its mates.
        TeamOrders.reportThreat(21, threat.m_20182_(), "Zombie", -199L, threat.m_20148_());
        Mob near = mob(level, 0, 10, 0, null);
        Mob far = mob(level, 0, -20, 0, null);
        Mob teammate = mob(level, 0, 3, 21, TeamRole.MEMBER);
        // far is 20 blocks from the responder and near is 10, so near wins. mate hitting teammate
        // is not picked because mate is on the team.
        mate.m_6469_(new DamageSource(far), 1.0F);
        otherMate.m_6469_(new DamageSource(near), 1.0F);
        teammate.m_6469_(new DamageSource(mate), 1.0F);
        ticks(level, 1);
        assertSame(near, responder.m_5448_());

        level = new ServerLevel();
        responder = mob(level, 0, 0, 22, TeamRole.MEMBER);
        mate = mob(level, 5, 0, 22, TeamRole.MEMBER);
        // With no threat and no hurt mate, the responder takes the mate's own target.
        Mob shared = mob(level, 30, 30, 0, null);
        mate.m_6710_(shared);
        ticks(level, 1);
        assertSame(shared, responder.m_5448_());
    }

    @Test
    void farFromItsLeaderItWalksTheRoutersWaypointAtReducedSpeedAndAloneInAFightFallsBackToIt() {
        ServerLevel level = new ServerLevel();
        // The follower is 40 blocks from its leader, so it gets the router's waypoint 16 blocks
        // towards it, x 24, at the reduced speed 0.65.
        mob(level, 0, 0, 23, TeamRole.LEADER);
        Mob follower = mob(level, 40, 0, 23, TeamRole.MEMBER);
        ticks(level, 1);
        assertHeadsTo(follower, 24, 0, 0.65D);

        // A player leader counts too. The follower at z 800 is 300 blocks from it and steps 16
        // towards z 500, ending at z 784.
        place(level, new ServerPlayer(level, "Steve"), 0, 500, 24, TeamRole.LEADER);
        follower = mob(level, 0, 800, 24, TeamRole.MEMBER);
        mob(level, 5, 800, 24, TeamRole.MEMBER);
        ticks(level, 1);
        assertHeadsTo(follower, 0, 784, 0.65D);

        // Alone with a walled-off target, the mob at x 20 falls back to its leader at x 0. At 20
        // blocks this is more than one step, so it heads to x 4 at full speed 1.0.
        mob(level, 0, 1000, 26, TeamRole.LEADER);
        Mob alone = mob(level, 20, 1000, 26, TeamRole.MEMBER);
        alone.m_6710_(mob(level, 20, 1030, 0, null));
        level.addSolid(new AABB(15, 60, 1010, 25, 70, 1012));
        ticks(level, 1);
        assertHeadsTo(alone, 4, 1000, 1.0D);
    }

    @Test
    void underRaidHoldItDropsItsTargetAndFollowsTheLeader() {
        ServerLevel level = new ServerLevel();
        // While team 25 is held, the member drops its enemy even though that enemy hit a mate. It
        // heads straight for the leader 10 blocks away, within one step, at 0.65.
        mob(level, 0, 0, 25, TeamRole.LEADER);
        Mob held = mob(level, 10, 0, 25, TeamRole.MEMBER);
        Mob mate = mob(level, 12, 0, 25, TeamRole.MEMBER);
        Mob enemy = mob(level, 10, 20, 0, null);
        level.addSolid(new AABB(5, 60, 5, 15, 70, 6));
        held.m_6710_(enemy);
        mate.m_6469_(new DamageSource(enemy), 1.0F);
        RaidPrepHold.setHold(25, true);
        ticks(level, 1);
        assertNull(held.m_5448_());
        assertHeadsTo(held, 0, 0, 0.65D);
    }
}
