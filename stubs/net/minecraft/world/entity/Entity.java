// Stand-in for Minecraft's Entity: position, box, UUID, name and tick count; no physics. Implements
// EntityCulling's Cullable, as that mod does for every entity.
package net.minecraft.world.entity;

import dev.tr7zw.entityculling.access.Cullable;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements Cullable {
    private final EntityType type;
    private final Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private final RandomSource random = new RandomSource();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private boolean culled;
    private long forcedVisibleUntil;
    public int f_19797_;

    protected Entity(EntityType type, Level level) {
        this.type = type;
        this.level = level;
    }

    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public Level m_9236_() { return level; }
    public EntityType m_6095_() { return type; }
    public RandomSource m_217043_() { return random; }
    public CompoundTag getPersistentData() { return persistentData; }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20188_() { return y + type.height * 0.85F; }
    public float m_20206_() { return type.height; }

    public AABB m_20191_() {
        double w = type.width / 2.0D;
        return new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Always alive here, whereas Minecraft's Entity stays alive only until it is removed.
     */
    public boolean m_6084_() { return true; }
    public Component m_7755_() { return type.m_20676_(); }
    public Component m_5446_() { return m_7755_(); }
    /**
     * Always false, whereas Minecraft's answers whether a custom name is set.
     */
    public boolean m_8077_() { return false; }

    /**
     * Only counts ticks, whereas Minecraft's tick also runs the entity's base tick.
     */
    public void m_8119_() { f_19797_++; }

    @Override public boolean isCulled() { return culled; }
    @Override public void setCulled(boolean value) { culled = value; }
    @Override public void setTimeout() { forcedVisibleUntil = System.currentTimeMillis() + 1000L; }
    @Override public boolean isForcedVisible() { return forcedVisibleUntil > System.currentTimeMillis(); }
}
