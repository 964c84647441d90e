/*
 * Exercises the overhead overlay through one client level that is joined once for team 1. Each
 * test spawns mobs with TestHost.mob and draws them with render or texts. It then checks the
 * recorded strings and colours. press clicks the toggle key and then runs a single client tick, in
 * which the queued clicks are read. The config values, overlay mode and toggle position are static
 * and shared by all tests. Each test that changes one of them sets it back before it ends. Three
 * presses make a full cycle: panel, then marker, then none, then panel again.
 */
package com.example.teammanagement.client;

import static com.example.teammanagement.TestHost.clientTicks;
import static com.example.teammanagement.TestHost.mob;
import static com.example.teammanagement.TestHost.render;
import static com.example.teammanagement.TestHost.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.teammanagement.TestHost;
import com.example.teammanagement.alliance.AllianceManager;
import com.example.teammanagement.config.TeamConfig;
import com.example.teammanagement.network.msg.S2CSyncTeamState;
import com.example.teammanagement.orders.TeamOrders;
import com.example.teammanagement.team.TeamRole;
import dev.tr7zw.entityculling.EntityCullingModBase;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.Font.Drawn;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The local player leads team 1; the overlay starts in TOGGLE mode on the info panel. */
class TeamInfoOverlayTest {
    private static Level client;

    @BeforeAll
    static void join() {
        client = TestHost.joinClient(1).m_9236_();
        clientTicks(25);
    }

    private static void press(int times) {
        for (int i = 0; i < times; i++) Keybinds.TOGGLE_OVERHEAD_INFO.click();
        clientTicks(1);
    }

    @Test
    void infoPanelShowsHealthRoleAndTaskOfTeammatesAndTrueAlliesInRange() {
        Mob mate = mob(client, 5, 0, 1, TeamRole.EDGE);
        // Health 11 of the maximum 20 fills 5.5 of ten cells, which the bar draws as six filled
        // and four empty, so half a cell rounds up.
        mate.m_21153_(11.0F);
        TeamOrders.setOrder(1, TeamOrders.Order.NONE);
        List<Drawn> drawn = render(mate);
        // Panel order is opening bracket, filled cells, empty cells, closing bracket, then the
        // role in yellow formatting (§e) and the task in grey (§7). Order NONE reads as Hold.
        assertEquals(List.of("[", "■■■■■■", "□□□□", "]", "§eEDGE", "§7Hold"), drawn.stream().map(Drawn::text).toList());
        // The filled cells of this half-health bar are opaque yellow.
        assertEquals(0xFFFFFF00, drawn.get(1).color());

        TeamOrders.setOrder(1, TeamOrders.Order.AMBUSH);
        assertEquals("§7AMBUSH", texts(mate).get(5));
        // With no order set, the task reads Idle.
        TeamOrders.setOrder(1, null);
        assertEquals("§7Idle", texts(mate).get(5));
        // A recorded last command for team 1 then replaces Idle.
        ClientInputHandler.setLastCommand(1, "Regroup");
        assertEquals("§7Regroup", texts(mate).get(5));

        // Each show flag drops only its own entries. Without health the four bar entries go, and
        // with all three flags off nothing is drawn. The flags are restored so that later tests
        // see the full panel.
        TeamConfig.COMMON.overlayInfoShowHealth.set(false);
        assertEquals(List.of("§eEDGE", "§7Regroup"), texts(mate));
        TeamConfig.COMMON.overlayInfoShowRole.set(false);
        TeamConfig.COMMON.overlayInfoShowTask.set(false);
        assertTrue(texts(mate).isEmpty());
        TeamConfig.COMMON.overlayInfoShowHealth.set(true);
        TeamConfig.COMMON.overlayInfoShowRole.set(true);
        TeamConfig.COMMON.overlayInfoShowTask.set(true);

        // An allied team's mob gets the same panel. At full health the bar is three entries ("[",
        // ten filled cells, "]"), so the role sits at index 3.
        AllianceManager.setAllied(1, 2, true);
        Mob ally = mob(client, 5, 5, 2, TeamRole.MEMBER);
        assertEquals("§eMEMBER", texts(ally).get(3));
        // Secret hostility from the ally toward team 1 hides its panel. The next case shows that
        // hostility from team 1 toward an ally hides it as well.
        AllianceManager.setSecretHostile(2, 1, true);
        assertTrue(render(ally).isEmpty());
        AllianceManager.setAllied(1, 3, true);
        AllianceManager.setSecretHostile(1, 3, true);
        assertTrue(render(mob(client, 5, 5, 3, TeamRole.MEMBER)).isEmpty());
        // An unallied team 4, a teamless mob with no role, and a teammate placed at 40 instead of
        // 5 all draw nothing.
        assertTrue(render(mob(client, 6, 0, 4, TeamRole.MEMBER)).isEmpty());
        assertTrue(render(mob(client, 6, 0, 0, null)).isEmpty());
        assertTrue(render(mob(client, 40, 0, 1, TeamRole.MEMBER)).isEmpty());
    }

    @Test
    void allyMarkerShowsShapeColourAndNameAndADeserterFartherInItsOwnColour() {
        // One press moves from the info panel to the ally marker.
        press(1);
        Mob mate = mob(client, 5, 0, 1, TeamRole.MEMBER);
        // A teammate gets a green (0xFF00FF00) shape followed by its type name, both in the same
        // colour.
        assertEquals(List.of(new Drawn("●", 0xFF00FF00), new Drawn("Zombie", 0xFF00FF00)), render(mate));
        // The shape is chosen by name from config: REVERSE_TRIANGLE draws ▼. It is then set back
        // to CIRCLE.
        TeamConfig.COMMON.allyMarkerShape.set("REVERSE_TRIANGLE");
        assertEquals("▼", texts(mate).get(0));
        TeamConfig.COMMON.allyMarkerShape.set("CIRCLE");

        // A deserter 50 away is still marked, in red, while an ordinary member 50 away is not, so
        // deserters are shown over a longer distance.
        Mob deserter = mob(client, 50, 0, 1, TeamRole.DESERTER);
        assertEquals(List.of(new Drawn("●", 0xFFFF0000), new Drawn("Zombie", 0xFFFF0000)), render(deserter));
        assertTrue(render(mob(client, 0, 50, 1, TeamRole.MEMBER)).isEmpty());
        // Two more presses finish the cycle back at the panel for the other tests.
        press(2);
    }

    @Test
    void toggleKeyCyclesPanelMarkerNoneAndAsksForStateOnlyInToggleMode() {
        Mob mate = mob(client, 5, 0, 1, TeamRole.MEMBER);
        S2CSyncTeamState before = ClientState.get();
        press(1);
        // A press in TOGGLE mode asks for team state, so the stored state is replaced by a new
        // object.
        assertNotSame(before, ClientState.get());
        assertEquals("●", texts(mate).get(0));
        // The third position, none, draws nothing and reports the overlay as disabled.
        press(1);
        assertTrue(render(mate).isEmpty());
        assertFalse(TeamInfoOverlay.isOverlayEnabled());
        // Another press returns to the panel, whose first entry is the bracket.
        press(1);
        assertEquals("[", texts(mate).get(0));

        // In DISABLED mode a press still leaves nothing drawn.
        TeamConfig.COMMON.teamInfoOverlayMode.set("DISABLED");
        press(1);
        assertTrue(render(mate).isEmpty());
        TeamConfig.COMMON.teamInfoOverlayMode.set("ALWAYS_ON");
        // In ALWAYS_ON mode, after two presses, both the panel bracket and the marker circle are
        // drawn.
        press(2);
        assertTrue(texts(mate).containsAll(List.of("[", "●")));
        TeamConfig.COMMON.teamInfoOverlayMode.set("TOGGLE");
        // Back in TOGGLE mode the panel shows. Full health gives ten filled cells and no
        // empty-cell entry, and the task reads Idle.
        assertEquals(List.of("[", "■■■■■■■■■■", "]", "§eMEMBER", "§7Idle"), texts(mate));
    }

    @Test
    void entityCullingKeepsShownTeammatesAliveButNotEnemiesNorWhileDisabled() {
        // The whitelist function is registered on this new instance during the ticks below, so
        // afterwards it holds exactly one.
        EntityCullingModBase.instance = new EntityCullingModBase();
        Mob mate = mob(client, 5, 0, 1, TeamRole.MEMBER);
        Mob enemy = mob(client, 6, 0, 0, null);
        // Both mobs start culled. After the ticks only the shown teammate is unculled and given a
        // forced-visible timeout, and the function answers true for it alone.
        mate.setCulled(true);
        enemy.setCulled(true);
        clientTicks(11);
        assertEquals(1, EntityCullingModBase.instance.dynamicWhitelist.size());
        Function<Object, Boolean> whitelist = EntityCullingModBase.instance.dynamicWhitelist.get(0);
        assertTrue(whitelist.apply(mate));
        assertFalse(whitelist.apply(enemy));
        assertFalse(mate.isCulled());
        assertTrue(mate.isForcedVisible());
        assertTrue(enemy.isCulled());

        // With the overlay DISABLED, the teammate stays culled and the same function now answers
        // false. So the function reads the mode on each call rather than fixing it at
        // registration.
        TeamConfig.COMMON.teamInfoOverlayMode.set("DISABLED");
        mate.setCulled(true);
        clientTicks(11);
        assertTrue(mate.isCulled());
        assertFalse(whitelist.apply(mate));
        TeamConfig.COMMON.teamInfoOverlayMode.set("TOGGLE");
    }
}
