/*
 * Sets up the tests. Its static block constructs TeamManagement once, registers the overlay and
 * the keybinds, and fires key registration, so any test that uses TestHost has the mod loaded. The
 * helpers place entities with a team and role, tick a level or the client, join a client whose
 * player is a server-side leader, and capture the text the overlay draws for an entity.
 */
package com.example.teammanagement;

import com.example.teammanagement.client.Keybinds;
import com.example.teammanagement.client.TeamInfoOverlay;
import com.example.teammanagement.team.TeamManager;
import com.example.teammanagement.team.TeamRole;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Plays the host for the tests: loads the mod once as Forge would, places entities in teams, and
 * runs the client.
 */
public final class TestHost {
    public static final EntityType ZOMBIE = new EntityType("Zombie", 0.6F, 1.95F);

    static {
        // Runs once per class load, so every test shares these handlers and the static team,
        // alliance, order and hold maps; only distinct team ids keep the tests' states apart.
        new TeamManagement();
        MinecraftForge.EVENT_BUS.register(TeamInfoOverlay.class);
        FMLJavaModLoadingContext.get().getModEventBus().register(Keybinds.class);
        // Posting this event fills Keybinds.TOGGLE_OVERHEAD_INFO, which otherwise stays null.
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent());
    }

    private TestHost() {}

    /**
     * Team and role are set before the level adds the entity, so membership is already in place
     * when it joins. A null role leaves the default MEMBER, and team 0 leaves the entity teamless.
     */
    public static <T extends LivingEntity> T place(Level level, T e, double x, double z, int team, TeamRole role) {
        // Every placed entity stands at y 64; only x and z vary.
        e.m_6034_(x, 64, z);
        TeamManager.setTeam(e.m_20148_(), team);
        if (role != null) TeamManager.setRole(e.m_20148_(), role);
        level.m_7967_(e);
        return e;
    }

    public static Mob mob(Level level, double x, double z, int team, TeamRole role) {
        return place(level, new Mob(ZOMBIE, level), x, z, team, role);
    }

    /**
     * Ticks the level n times in a row; an n of 0 or less does nothing.
     */
    public static void ticks(Level level, int n) {
        for (int i = 0; i < n; i++) level.tick();
    }

    /** A client whose local player is the team's leader on the server of the local connection. */
    public static LocalPlayer joinClient(int team) {
        ServerLevel server = new ServerLevel();
        // The leader is placed on a new server level and kept in SimpleChannel.localServerPlayer
        // for the local connection.
        SimpleChannel.localServerPlayer = place(server, new ServerPlayer(server, "Steve"), 0, 0, team, TeamRole.LEADER);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, "Steve");
        // The local player takes the server player's UUID, so TeamManager lookups on the client
        // find the leader's team and role.
        mc.f_91074_.m_20084_(SimpleChannel.localServerPlayer.m_20148_());
        mc.f_91074_.m_6034_(0, 64, 0);
        return mc.f_91074_;
    }

    public static void clientTicks(int n) {
        for (int i = 0; i < n; i++) {
            // Each round ticks the client level first, then posts an END-phase client tick event.
            Minecraft.m_91087_().f_91073_.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    public static List<Font.Drawn> render(LivingEntity e) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Cleared first so the result holds only what this one render event drew, and the copy
        // does not change with later renders.
        font.drawn.clear();
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(e, new PoseStack(), null));
        return List.copyOf(font.drawn);
    }

    public static List<String> texts(LivingEntity e) {
        return render(e).stream().map(Font.Drawn::text).toList();
    }
}
