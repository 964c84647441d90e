/*
 * Runs a team AI goal that, while its mob belongs to a nonzero team and is neither an EDGE unit
 * nor under an AMBUSH order, picks a target or destination once every ten calls to m_8037_. The
 * priority order is: react to an unseen non-friendly attacker, chase the team's fresh reported
 * threat, hit whoever attacked a teammate, join a teammate's target, regroup with the leader, fall
 * back when alone, then close in on an engaged ally. Teammates are rescanned from the server level
 * on each plan; the team's shared memory is the threat record kept by TeamOrders. Movement goes
 * through NodeRouter waypoints and NavLimiter; while moving, periodic rescans can switch the
 * target to the nearest seen enemy.
 */
package com.example.teammanagement.ai;

import com.example.teammanagement.config.TeamConfig;
import com.example.teammanagement.orders.TeamOrders;
import com.example.teammanagement.team.TeamManager;
import com.example.teammanagement.team.TeamRole;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * TeamCoverageGoal
 *
 * Coordinates coverage within a team.
 * Units autonomously position themselves to:
 * - Respond to reported threats
 * - Provide mutual support
 * - Regroup with the team leader
 */
public class TeamCoverageGoal extends Goal {
    private final Mob mob;
    private final double moveSpeed;
    /**
     * Counts down in m_8037_; starting at 0 means the first call plans at once.
     */
    private int tickCooldown = 0;
    /**
     * SCAN_RANGE bounds teammate, threat and enemy searches, and the leader search uses twice it
     * (96). SUPPORT_RANGE decides whether the mob counts as supported, and REGROUP_RANGE is how
     * far the leader may be before the mob regroups.
     */
    private static final double SCAN_RANGE = 48.0D;
    private static final double SUPPORT_RANGE = 12.0D;
    private static final double REGROUP_RANGE = 24.0D;
    private static final int REPLAN_COOLDOWN_TICKS = 10;

    public TeamCoverageGoal(Mob mob, double moveSpeed) {
        this.mob = mob;
        this.moveSpeed = moveSpeed;
        // An empty Flag set reserves none of the goal selector's control flags, so this goal does
        // not exclude other goals that claim movement or look flags.
        this.m_7021_(EnumSet.noneOf(Flag.class));
    }

    @Override
    public boolean m_8036_() {
        // Keeps the goal off when the level's m_5776_ check holds; the scans below need a
        // ServerLevel in any case.
        if (mob.m_9236_().m_5776_()) return false;
        if (!TeamConfig.COMMON.enableCoverageGoal.get()) return false;

        int myTeam = TeamManager.getTeamId(mob.m_20148_());
        // Team id 0 means no team, and every friendliness rule below treats 0 as unaffiliated.
        if (myTeam == 0) return false;

        var order = TeamOrders.getOrder(myTeam);
        if (order == TeamOrders.Order.AMBUSH) return false;

        // Edge units hold their position instead of following the leader
        if (TeamManager.getRole(mob.m_20148_()) == TeamRole.EDGE) return false;

        // The goal is active only if a live teammate is within SCAN_RANGE or some LEADER can be
        // found.
        return hasAnyTeammateOrLeader(myTeam);
    }

    @Override
    public boolean m_8045_() {
        // Continuation re-runs every start check, so toggling the config, an AMBUSH order or an
        // EDGE role stops the goal on the next check.
        return m_8036_();
    }

    @Override
    public void m_8037_() {
        // With REPLAN_COOLDOWN_TICKS = 10: the first call takes 0 to -1 and plans, resetting to
        // 10; the next nine calls leave 9..1 and return; the tenth reaches 0 and plans again.
        if (--tickCooldown > 0) return;
        tickCooldown = REPLAN_COOLDOWN_TICKS;

        int myTeam = TeamManager.getTeamId(mob.m_20148_());
        if (myTeam == 0) return;

        // If we already have a live, visible target, let normal combat handle it.
        try {
            LivingEntity cur = mob.m_5448_();
            // Any exception from the target or visibility checks is swallowed and planning
            // continues.
            if (cur != null && cur.m_6084_() && com.example.teammanagement.ai.DetectionUtil.isSeenBy(mob, cur)) {
                return;
            }
        } catch (Throwable ignored) {}

        // Interrupt coverage if we were hit by an unseen non-teammate
        LivingEntity attacker = mob.m_21188_();
        if (attacker != null && attacker.m_6084_() && !com.example.teammanagement.ai.DetectionUtil.isSeenBy(mob, attacker)) {
            // Skip obviously friendly or same-team
            int aTeam = TeamManager.getTeamId(attacker.m_20148_());
            // An entity is friendly when it shares our team, or when both teams are nonzero,
            // allied, and not marked secretly hostile; the same rule is repeated wherever targets
            // are filtered.
            boolean friendly = (aTeam == myTeam) || (aTeam != 0 && myTeam != 0 && com.example.teammanagement.alliance.AllianceManager.isAllied(myTeam, aTeam) && !com.example.teammanagement.alliance.AllianceManager.isSecretHostile(myTeam, aTeam));
            if (!friendly) {
                // If ReactionController refuses the reaction, this whole planning pass is skipped
                // and no threat is reported.
                if (!com.example.teammanagement.ai.ReactionController.canReactToEnemy(mob, attacker)) {
                    return;
                }
                // Record threat for the team and react immediately
                TeamOrders.reportThreat(myTeam, attacker.m_20182_(), attacker.m_7755_().getString(), mob.m_9236_().m_46467_(), attacker.m_20148_());
                // Before returning, the mob drops its reaction state and target and stops
                // navigation, so the next pass starts from the freshly reported threat.
                com.example.teammanagement.ai.ReactionController.resetEnemy(mob);
                mob.m_6710_(null);
                mob.m_21573_().m_26573_();
                // mark interruption
                try { mob.getPersistentData().m_128379_("tm_coverage_interrupted", true); } catch (Throwable ignored) {}
                return;
            }
        }

        List<Mob> mates = getTeammateMobs(myTeam);
        LivingEntity leaderEntity = findLeader(myTeam, mates).orElse(null);

        // findLeader's wide scan does not exclude this mob, so a leader equal to the mob counts as
        // no leader here.
        if (mates.isEmpty() && (leaderEntity == null || leaderEntity == mob)) return;

        LivingEntity currentTarget = mob.m_5448_();
        boolean suppressAttacks = com.example.teammanagement.integration.RaidPrepHold.shouldSuppressAttacks(myTeam);

        // Nearby support strength around this mob – used to gate retreat/support decisions
        int nearbySupport = (int) mates.stream()
                .filter(m -> m != mob && m.m_6084_() && m.m_20270_(mob) <= SUPPORT_RANGE)
                .count();

        // Stops the path only while the target is alive and navigation's m_26571_ check is false.
        if (!suppressAttacks && currentTarget != null && currentTarget.m_6084_() && !mob.m_21573_().m_26571_()) {
            // Tighten focus onto the assigned target
            mob.m_21573_().m_26573_();
        }

        // 1) Priority: respond to the last reported threat for this team (if fresh)
        TeamOrders.ThreatInfo ti = TeamOrders.getLastThreat(myTeam);
        if (ti != null && ti.entityUuid != null) {
            long now = mob.m_9236_().m_46467_();
            // A threat is fresh for under 200 game-time units: reported at 1000, it is chased at
            // 1150 but ignored at 1200.
            if (now - ti.time < 200) {
                // The lookup only searches the SCAN_RANGE box, so a threat farther away yields
                // null and falls through to the next priority.
                LivingEntity threat = findEntityByUUID(ti.entityUuid);
                if (threat != null && threat.m_6084_()) {
                    double dist = mob.m_20270_(threat);
                    if (dist < SCAN_RANGE) {
                        mob.m_6710_(threat);
                        moveToward(threat.m_20185_(), threat.m_20186_(), threat.m_20189_());
                        return;
                    }
                }
            }
        }

        // 2) Go after whoever attacked a teammate, otherwise pile on a teammate's target (unless suppressed by raid hold)
        if (!suppressAttacks) {
            LivingEntity aggressor = null;
            double aggressorScore = Double.MAX_VALUE;
            for (Mob teammate : mates) {
                if (teammate == null || !teammate.m_6084_()) continue;
                LivingEntity t = teammate.m_21188_();
                // When m_21188_ gives nothing alive, the entity behind the teammate's last
                // DamageSource via m_7639_ is used instead.
                if (t == null || !t.m_6084_()) {
                    DamageSource lastDamage = teammate.m_21225_();
                    if (lastDamage != null) {
                        Entity direct = lastDamage.m_7639_();
                        if (direct instanceof LivingEntity le) {
                            t = le;
                        }
                    }
                }
                if (t == null || !t.m_6084_()) continue;
                int tTeam = TeamManager.getTeamId(t.m_20148_());
                boolean friendly = (tTeam == myTeam) || (tTeam != 0 && myTeam != 0 && com.example.teammanagement.alliance.AllianceManager.isAllied(myTeam, tTeam) && !com.example.teammanagement.alliance.AllianceManager.isSecretHostile(myTeam, tTeam));
                if (friendly) continue;
                double score = mob.m_20280_(t);
                // The score is a squared distance, so this keeps the closest non-friendly aggressor
                // within SCAN_RANGE.
                if (score < aggressorScore && score < SCAN_RANGE * SCAN_RANGE) {
                    aggressor = t;
                    aggressorScore = score;
                }
            }
            if (aggressor != null) {
                mob.m_6710_(aggressor);
                moveToward(aggressor.m_20185_(), aggressor.m_20186_(), aggressor.m_20189_());
                return;
            }

            if (currentTarget == null) {
                // Takes the first live target in scan order, not the nearest one.
                LivingEntity shared = mates.stream()
                        .map(Mob::m_5448_)
                        .filter(Objects::nonNull)
                        .filter(LivingEntity::m_6084_)
                        .findFirst()
                        .orElse(null);
                if (shared != null) {
                    mob.m_6710_(shared);
                    moveToward(shared.m_20185_(), shared.m_20186_(), shared.m_20189_());
                    return;
                }
            }
        } else if (currentTarget != null) {
            // Under a raid-prep hold any existing target is cleared instead of pursued.
            mob.m_6710_(null);
        }

        // While attacks are suppressed and a leader exists, the mob always heads for the leader,
        // whatever the distance.
        if (suppressAttacks && leaderEntity != null) {
            moveTowardLeader(leaderEntity);
            return;
        }

        // 3) If not in combat and leader is far away, move towards leader
        if (leaderEntity != null && (currentTarget == null || !currentTarget.m_6084_() || suppressAttacks) && mob.m_20270_(leaderEntity) > REGROUP_RANGE) {
            moveTowardLeader(leaderEntity);
            return;
        }

        // A mob fighting with no teammate within 12 moves toward the leader, or, lacking one, the
        // nearest scanned teammate.
        if (!suppressAttacks && currentTarget != null && currentTarget.m_6084_() && nearbySupport == 0) {
            // Nobody nearby: fall back towards the leader or the nearest teammate
            LivingEntity retreatAnchor = leaderEntity != null ? leaderEntity : nearestTeammate(mates).orElse(null);
            if (retreatAnchor != null) {
                moveToward(retreatAnchor.m_20185_(), retreatAnchor.m_20186_(), retreatAnchor.m_20189_());
                return;
            }
        }

        // 4) Support nearest squadmate who is engaged and close
        if (!suppressAttacks && currentTarget == null) {
            // Picks the teammate with a live target that is closest to this mob.
            Mob ally = mates.stream()
                    .filter(m -> m.m_5448_() != null && m.m_5448_().m_6084_())
                    .min((a, b) -> Double.compare(a.m_20270_(mob), b.m_20270_(mob)))
                    .orElse(null);
            if (ally != null) {
                moveToward(ally.m_20185_(), ally.m_20186_(), ally.m_20189_());
                return;
            }
        }
    }

    /**
     * Leader moves use 65% of moveSpeed with a floor of 0.25: moveSpeed 1.0 gives 0.65, while 0.3
     * gives 0.195 and is raised to 0.25.
     */
    private void moveTowardLeader(LivingEntity leader) {
        if (leader == null) return;
        Vec3 leaderPos = leader.m_20182_();

        Vec3 waypoint = com.example.teammanagement.ai.NodeRouter.getWaypoint(this.mob, leaderPos);
        double speed = Math.max(0.25, this.moveSpeed * 0.65D);
        NavLimiter.maybeMoveTo(this.mob, waypoint.f_82479_, waypoint.f_82480_, waypoint.f_82481_, speed);
        // Runs after the move is requested, so a visible enemy found there stops the path that was
        // just issued.
        orientToSurroundings(waypoint);
    }

    /**
     * Sets where the mob looks, in order: a visible enemy, else a threat position reported less
     * than 160 units ago, else a random nearby point.
     */
    private void orientToSurroundings(Vec3 fallbackTarget) {
        LivingEntity visibleEnemy = findVisibleEnemy(SCAN_RANGE);
        // The look is applied even when ReactionController refuses targeting, so the mob still
        // faces the enemy.
        if (visibleEnemy != null) {
            if (com.example.teammanagement.ai.ReactionController.canReactToEnemy(mob, visibleEnemy)) {
                mob.m_6710_(visibleEnemy);
            }
            try {
                mob.m_21573_().m_26573_();
            } catch (Throwable ignored) {}
            mob.m_21563_().m_24960_(visibleEnemy, 30f, 30f);
            return;
        }

        int myTeam = TeamManager.getTeamId(mob.m_20148_());
        if (myTeam > 0 && mob.m_9236_() != null) {
            TeamOrders.ThreatInfo info = TeamOrders.getLastThreat(myTeam);
            if (info != null && info.pos != null && mob.m_9236_().m_46467_() - info.time < 160) {
                // Aims 1.5 above the recorded threat position.
                mob.m_21563_().m_24946_(info.pos.f_82479_, info.pos.f_82480_ + 1.5D, info.pos.f_82481_);
                return;
            }
        }

        // Only every 20th f_19797_ value picks a new look point, so between picks the last one
        // holds.
        if (mob.f_19797_ % 20 == 0) {
            // The value is scaled to an angle: a draw of 0.75 gives (1.5 - 1) * π = 0.5π, and the
            // look point sits 4 blocks from the mob on that bearing at the height m_20188_
            // returns.
            double angle = (mob.m_217043_().m_188500_() * 2.0D - 1.0D) * Math.PI;
            double radius = 4.0D;
            double tx = mob.m_20185_() + Math.cos(angle) * radius;
            double tz = mob.m_20189_() + Math.sin(angle) * radius;
            mob.m_21563_().m_24946_(tx, mob.m_20188_(), tz);
        }
    }

    /**
     * Returns the non-friendly entity with the smallest m_20280_ among those DetectionUtil reports
     * as seen, or null off a server level or without a team.
     */
    private LivingEntity findVisibleEnemy(double range) {
        if (!(mob.m_9236_() instanceof ServerLevel server)) return null;
        int myTeam = TeamManager.getTeamId(mob.m_20148_());
        if (myTeam == 0) return null;
        AABB box = mob.m_20191_().m_82400_(range);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : server.m_6443_(LivingEntity.class, box, ent -> ent != null && ent != mob && ent.m_6084_())) {
            int t = TeamManager.getTeamId(e.m_20148_());
            boolean friendly = (t == myTeam) || (myTeam != 0 && t != 0 && com.example.teammanagement.alliance.AllianceManager.isAllied(myTeam, t) && !com.example.teammanagement.alliance.AllianceManager.isSecretHostile(myTeam, t));
            if (friendly) continue;
            if (com.example.teammanagement.ai.DetectionUtil.isSeenBy(mob, e)) {
                double d = mob.m_20280_(e);
                if (d < bestDist) {
                    bestDist = d;
                    best = e;
                }
            }
        }
        return best;
    }

    /**
     * Moves toward a point through a NodeRouter waypoint unless already within 1.5 of it; m_20275_
     * is compared with 1.5 * 1.5 = 2.25, so a point at distance 1.2 (1.44) triggers neither a move
     * nor a rescan.
     */
    private void moveToward(double x, double y, double z) {
        // When the mob already has a target passing m_6084_, its current path is stopped before
        // the new move request is made.
        LivingEntity curTarget = mob.m_5448_();
        if (curTarget != null && curTarget.m_6084_()) {
            // If we are actively engaging someone, don't keep path-walking to the old destination
            mob.m_21573_().m_26573_();
        }
        double distSq = mob.m_20275_(x, y, z);
        if (distSq > 1.5D * 1.5D) {
            Vec3 wp = com.example.teammanagement.ai.NodeRouter.getWaypoint(this.mob, new Vec3(x, y, z));
            NavLimiter.maybeMoveTo(this.mob, wp.f_82479_, wp.f_82480_, wp.f_82481_, this.moveSpeed);
            // The rescan repeats findVisibleEnemy's rule with the same SCAN_RANGE, at most once
            // every 20 of f_19797_.
            if (this.mob.f_19797_ % 20 == 0) {
                // A nearest seen non-friendly entity found here becomes the target, replacing the
                // one the caller just set.
                if (mob.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                    java.util.List<net.minecraft.world.entity.LivingEntity> cands = sl.m_6443_(
                            net.minecraft.world.entity.LivingEntity.class,
                            mob.m_20191_().m_82400_(SCAN_RANGE),
                            e -> e != null && e.m_6084_() && e != mob);
                    int myTeam = com.example.teammanagement.team.TeamManager.getTeamId(mob.m_20148_());
                    net.minecraft.world.entity.LivingEntity best = null;
                    double bestD = Double.MAX_VALUE;
                    for (net.minecraft.world.entity.LivingEntity e : cands) {
                        int et = com.example.teammanagement.team.TeamManager.getTeamId(e.m_20148_());
                        boolean friendly = (et == myTeam) || (myTeam != 0 && et != 0 && com.example.teammanagement.alliance.AllianceManager.isAllied(myTeam, et) && !com.example.teammanagement.alliance.AllianceManager.isSecretHostile(myTeam, et));
                        if (friendly) continue;
                        if (!com.example.teammanagement.ai.DetectionUtil.isSeenBy(this.mob, e)) continue;
                        double d2 = this.mob.m_20280_(e);
                        if (d2 < bestD) { bestD = d2; best = e; }
                    }
                    if (best != null) { mob.m_6710_(best); return; }
                }
            }
        }
    }

    private boolean hasAnyTeammateOrLeader(int teamId) {
        if (!(mob.m_9236_() instanceof ServerLevel)) return false;
        // The scanned list is empty when findLeader is called, so only the player and wide-box
        // searches can find a leader.
        List<Mob> mates = getTeammateMobs(teamId);
        if (!mates.isEmpty()) return true;
        return findLeader(teamId, mates).isPresent();
    }

    /**
     * Returns live mobs of the given team within SCAN_RANGE, excluding this mob; off a server
     * level it returns an immutable empty list.
     */
    private List<Mob> getTeammateMobs(int teamId) {
        if (!(mob.m_9236_() instanceof ServerLevel server)) return List.of();
        AABB box = mob.m_20191_().m_82400_(SCAN_RANGE);
        Predicate<Mob> pred = m -> m != mob && m.m_6084_() && TeamManager.getTeamId(m.m_20148_()) == teamId;
        return server.m_6443_(Mob.class, box, pred);
    }

    /**
     * Search order is the supplied teammates, then the level's player list at any distance, then
     * team mobs in a box of twice SCAN_RANGE; the first LEADER found wins.
     */
    private Optional<LivingEntity> findLeader(int teamId, List<Mob> mateMobs) {
        // Prefer a leader-tagged living mob if present
        for (Mob m : mateMobs) {
            if (TeamManager.getRole(m.m_20148_()) == TeamRole.LEADER) return Optional.of(m);
        }
        if (!(mob.m_9236_() instanceof ServerLevel server)) return Optional.empty();

        // Otherwise, leader player may exist
        for (Player p : server.m_6907_()) {
            if (TeamManager.getTeamId(p.m_20148_()) == teamId) {
                if (TeamManager.getRole(p.m_20148_()) == TeamRole.LEADER) return Optional.of(p);
            }
        }
        // Or leader mob outside normal scan window
        AABB big = mob.m_20191_().m_82400_(SCAN_RANGE * 2);
        // This filter checks only the team, so this mob or a mob failing m_6084_ can be returned
        // as leader.
        List<Mob> candidates = server.m_6443_(Mob.class, big, m -> TeamManager.getTeamId(m.m_20148_()) == teamId);
        for (Mob m : candidates) {
            if (TeamManager.getRole(m.m_20148_()) == TeamRole.LEADER) return Optional.of(m);
        }
        return Optional.empty();
    }

    private Optional<LivingEntity> nearestTeammate(List<Mob> mates) {
        // Empty list yields an empty Optional; ties keep whichever mob the stream's min meets
        // first.
        return mates.stream().min((a, b) -> Double.compare(a.m_20270_(mob), b.m_20270_(mob))).map(m -> (LivingEntity) m);
    }

    /**
     * Finds a live entity with the given UUID only within SCAN_RANGE of this mob; anything beyond
     * returns null.
     */
    private LivingEntity findEntityByUUID(UUID entityUuid) {
        if (entityUuid == null) return null;
        if (!(mob.m_9236_() instanceof ServerLevel sl)) return null;
        AABB box = mob.m_20191_().m_82400_(SCAN_RANGE);
        for (LivingEntity le : sl.m_45976_(LivingEntity.class, box)) {
            if (le.m_20148_().equals(entityUuid) && le.m_6084_()) return le;
        }
        return null;
    }
}
