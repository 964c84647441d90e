// Stand-in for Minecraft's Level: holds entities and solid boxes and keeps the game time; adding an
// entity posts EntityJoinLevelEvent, as Forge does.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level {
    private final boolean clientSide;
    private final List<Entity> entities = new ArrayList<>();
    private final List<AABB> solids = new ArrayList<>();
    private long gameTime;

    protected Level(boolean clientSide) { this.clientSide = clientSide; }

    public boolean m_5776_() { return clientSide; }
    public long m_46467_() { return gameTime; }

    public boolean m_7967_(Entity entity) {
        // The post result is ignored and the entity is added regardless; in Forge a cancelled join
        // event keeps it out of the level.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return entities.add(entity);
    }

    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            T t = test.m_141992_(e);
            if (t != null && t.m_20191_().m_82381_(box) && filter.test(t)) found.add(t);
        }
        return found;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> cls, AABB box, Predicate<? super T> filter) {
        return m_142425_(EntityTypeTest.m_156916_(cls), box, filter);
    }

    /**
     * Accepts every entity; the real two-argument form leaves out spectators.
     */
    public <T extends Entity> List<T> m_45976_(Class<T> cls, AABB box) { return m_6443_(cls, box, e -> true); }

    /** Stand-in helpers: a solid box, what a line crosses, and one game tick for every entity. */
    public void addSolid(AABB box) { solids.add(box); }

    public boolean isClear(Vec3 from, Vec3 to) { return solids.stream().noneMatch(b -> b.crossedBy(from, to)); }

    public void tick() {
        gameTime++;
        for (Entity e : List.copyOf(entities)) e.m_8119_();
    }
}
