// Stand-in for Minecraft's GoalSelector: starts a goal when it can be used, ticks it while it can
// continue, and stops it otherwise. Flags and priorities are not arbitrated.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(goal)); }

    public Set<WrappedGoal> m_148105_() { return availableGoals; }

    public void m_25373_() {
        for (WrappedGoal w : availableGoals) {
            if (w.running && !w.goal.m_8045_()) {
                w.running = false;
                w.goal.m_8041_();
            } else if (!w.running && w.goal.m_8036_()) {
                w.running = true;
                w.goal.m_8056_();
            }
            if (w.running) w.goal.m_8037_();
        }
    }
}
