// Example host: plays Forge and Minecraft's part with the stand-ins. It loads the mod, runs a server
// level and a client frame, and prints what the mod did.
package host;

import com.example.teammanagement.TeamManagement;
import com.example.teammanagement.alliance.AllianceManager;
import com.example.teammanagement.client.Keybinds;
import com.example.teammanagement.client.TeamInfoOverlay;
import com.example.teammanagement.orders.TeamOrders;
import com.example.teammanagement.team.TeamManager;
import com.example.teammanagement.team.TeamRole;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.tr7zw.entityculling.EntityCullingModBase;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ExampleHost {
    private static final EntityType VINDICATOR = new EntityType("Vindicator", 0.6F, 1.95F);
    private static final EntityType PILLAGER = new EntityType("Pillager", 0.6F, 1.95F);

    public static void main(String[] args) {
        new TeamManagement();
        MinecraftForge.EVENT_BUS.register(TeamInfoOverlay.class);
        FMLJavaModLoadingContext.get().getModEventBus().register(Keybinds.class);
        // The host posts RegisterKeyMappingsEvent by hand; under Forge the loader fires it on the
        // mod bus during client loading.
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent());

        ServerLevel server = new ServerLevel();
        ServerPlayer steve = new ServerPlayer(server, "Steve");
        steve.m_6034_(0, 64, 0);
        server.m_7967_(steve);
        TeamManager.setTeam(steve.m_20148_(), 1);
        TeamManager.setRole(steve.m_20148_(), TeamRole.LEADER);
        List<Mob> mobs = new ArrayList<>();
        mob(server, mobs, VINDICATOR, -40, 40, 1, TeamRole.MEMBER);
        Mob guard = mob(server, mobs, VINDICATOR, 4, 0, 1, TeamRole.MEMBER);
        mob(server, mobs, VINDICATOR, 16, 0, 1, TeamRole.MEMBER);
        mob(server, mobs, VINDICATOR, 6, 4, 1, TeamRole.EDGE);
        mob(server, mobs, VINDICATOR, 8, -3, 2, TeamRole.MEMBER);
        AllianceManager.setAllied(1, 2, true);
        Mob enemy = mob(server, mobs, PILLAGER, 12, 8, 0, null);
        server.addSolid(new AABB(6, 60, 1, 10, 70, 6));
        TeamOrders.setOrder(1, TeamOrders.Order.NONE);

        enemy.m_6710_(guard);
        guard.m_6469_(new DamageSource(enemy), 4.0F);
        System.out.println("Server: the Pillager hits the guard at (4, 0) from behind a wall; the leader is Steve at (0, 0)");
        for (int t = 1; t <= 21; t++) {
            server.tick();
            if (t == 1 || t == 21) printMobs(server, mobs);
        }
        TeamOrders.ThreatInfo threat = TeamOrders.getLastThreat(1);
        System.out.println("  team 1 last threat: " + (threat == null ? "none" : threat.name + " at " + threat.pos + ", game time " + threat.time));
        System.out.println("  guard tm_coverage_interrupted: " + guard.getPersistentData().m_128471_("tm_coverage_interrupted"));

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel client = new ClientLevel();
        mc.f_91073_ = client;
        mc.f_91074_ = new LocalPlayer(client, "Steve");
        mc.f_91074_.m_20084_(steve.m_20148_());
        mc.f_91074_.m_6034_(0, 64, 0);
        SimpleChannel.localServerPlayer = steve;
        EntityCullingModBase.instance = new EntityCullingModBase();
        List<LivingEntity> seen = new ArrayList<>();
        for (Mob m : mobs) {
            Mob copy = new Mob(m.m_6095_(), client);
            copy.m_20084_(m.m_20148_());
            copy.m_6034_(m.m_20185_(), m.m_20186_(), m.m_20189_());
            copy.m_21153_(m.m_21223_());
            copy.setCulled(true);
            client.m_7967_(copy);
            seen.add(copy);
        }
        System.out.println("Client: Steve presses the toggle key once (info panel -> ally marker)");
        Keybinds.TOGGLE_OVERHEAD_INFO.click();
        clientTicks(client, 25);
        System.out.println("  EntityCulling whitelist functions registered: " + EntityCullingModBase.instance.dynamicWhitelist.size());
        render(mc.f_91062_, seen);
        System.out.println("Client: two more presses (ally marker -> none -> info panel)");
        Keybinds.TOGGLE_OVERHEAD_INFO.click();
        Keybinds.TOGGLE_OVERHEAD_INFO.click();
        clientTicks(client, 1);
        render(mc.f_91062_, seen);
    }

    private static Mob mob(ServerLevel level, List<Mob> mobs, EntityType type, double x, double z, int team, TeamRole role) {
        Mob mob = new Mob(type, level);
        mob.m_6034_(x, 64, z);
        TeamManager.setTeam(mob.m_20148_(), team);
        if (role != null) TeamManager.setRole(mob.m_20148_(), role);
        level.m_7967_(mob);
        mobs.add(mob);
        return mob;
    }

    private static String describe(LivingEntity e) {
        return e.m_7755_().getString() + " at (" + (int) e.m_20185_() + ", " + (int) e.m_20189_() + ") team "
                + TeamManager.getTeamId(e.m_20148_()) + " " + TeamManager.getRole(e.m_20148_());
    }

    private static void printMobs(Level level, List<Mob> mobs) {
        System.out.println("  after game tick " + level.m_46467_() + ":");
        for (Mob m : mobs) {
            LivingEntity target = m.m_5448_();
            System.out.println("    " + describe(m) + ": target " + (target == null ? "none" : target.m_7755_().getString())
                    + ", navigating to " + (m.m_21573_().destination == null ? "nothing" : m.m_21573_().destination));
        }
    }

    private static void clientTicks(ClientLevel client, int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.tick();
            // Only the END phase is posted here, whereas Forge posts a START ClientTickEvent each
            // tick as well.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    private static void render(Font font, List<LivingEntity> entities) {
        for (LivingEntity e : entities) {
            font.drawn.clear();
            // This event gets a fresh PoseStack and a null buffer source, with no renderer,
            // partial tick or light. Forge's RenderLivingEvent.Post takes all of these from the
            // live render.
            MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(e, new PoseStack(), null));
            StringBuilder drawn = new StringBuilder();
            for (Font.Drawn d : font.drawn) drawn.append(String.format(" \"%s\"#%08X", d.text(), d.color()));
            System.out.println("    above " + describe(e) + ": " + (drawn.length() == 0 ? " nothing" : drawn)
                    + (e.isCulled() ? " (culled)" : ""));
        }
    }
}
