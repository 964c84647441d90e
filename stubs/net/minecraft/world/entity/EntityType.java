// Stand-in for Minecraft's EntityType: a name and the box size of its entities.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public class EntityType {
    final float width;
    final float height;
    private final Component description;

    public EntityType(String name, float width, float height) {
        this.description = Component.m_237113_(name);
        this.width = width;
        this.height = height;
    }

    public Component m_20676_() { return description; }
}
