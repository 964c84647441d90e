// Stand-in for Minecraft's LivingEntity: health, last attacker and damage source, line of sight.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;
    private LivingEntity lastHurtByMob;
    private DamageSource lastDamageSource;

    protected LivingEntity(EntityType type, Level level) { super(type, level); }

    public float m_21223_() { return health; }
    public float m_21233_() { return 20.0F; }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(m_21233_(), health)); }
    @Override public boolean m_6084_() { return health > 0.0F; }
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public void m_6703_(LivingEntity attacker) { lastHurtByMob = attacker; }
    public DamageSource m_21225_() { return lastDamageSource; }

    /** hurt: takes the damage and remembers its source and attacker. */
    public boolean m_6469_(DamageSource source, float amount) {
        lastDamageSource = source;
        if (source.m_7639_() instanceof LivingEntity attacker) m_6703_(attacker);
        m_21153_(health - amount);
        return true;
    }

    /** hasLineOfSight: eye to eye, blocked by the level's solid boxes. */
    public boolean m_142582_(Entity other) {
        return m_9236_().isClear(new Vec3(m_20185_(), m_20188_(), m_20189_()),
                new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_()));
    }
}
