// Stand-in for Minecraft's Player: a living entity with a profile name.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private static final EntityType PLAYER = new EntityType("Player", 0.6F, 1.8F);
    private final Component name;

    /**
     * The real constructor takes a game profile instead of a bare name.
     */
    protected Player(Level level, String name) {
        super(PLAYER, level);
        this.name = Component.m_237113_(name);
    }

    @Override public Component m_7755_() { return name; }
}
