// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -3.0E7, -3.0E7, 3.0E7, 3.0E7, 3.0E7);

    public ServerLevel() { super(false); }

    /**
     * Fixed-box entity lookup; Minecraft returns its stored player list.
     */
    public List<ServerPlayer> m_6907_() { return m_45976_(ServerPlayer.class, EVERYWHERE); }
}
