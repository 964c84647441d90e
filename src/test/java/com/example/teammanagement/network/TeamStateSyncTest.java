/*
 * Checks when the client asks the server for S2CSyncTeamState, and that the overlay draws from the
 * synced copy. SimpleChannel's local server player is what answers; while it is null a request
 * goes unanswered and the client keeps asking every 41 ticks.
 */
package com.example.teammanagement.network;

import static com.example.teammanagement.TestHost.clientTicks;
import static com.example.teammanagement.TestHost.mob;
import static com.example.teammanagement.TestHost.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.teammanagement.TestHost;
import com.example.teammanagement.client.ClientState;
import com.example.teammanagement.network.msg.S2CSyncTeamState;
import com.example.teammanagement.team.TeamManager;
import com.example.teammanagement.team.TeamRole;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

class TeamStateSyncTest {
    @Test
    void clientAsksEvery41TicksOrOnJoiningAnEarlierWorldUntilAnsweredAndPrefersTheSyncedState() {
        LocalPlayer me = TestHost.joinClient(1);
        ServerPlayer server = SimpleChannel.localServerPlayer;
        Mob mate = mob(me.m_9236_(), 5, 0, 1, TeamRole.EDGE);
        UUID ally = UUID.randomUUID();
        TeamManager.setTeam(ally, 2);

        // The first request falls in the 41 ticks with no server player, so it is lost. 41 plus 40
        // ticks still leaves the state null, and it arrives only on tick 82, twice the period.
        SimpleChannel.localServerPlayer = null;
        clientTicks(41);
        SimpleChannel.localServerPlayer = server;
        clientTicks(40);
        assertNull(ClientState.get());
        clientTicks(1);

        Map<UUID, String> synced = new HashMap<>();
        for (S2CSyncTeamState.Team t : ClientState.get().teams) {
            for (S2CSyncTeamState.Member m : t.members) synced.put(m.uuid, t.id + " " + m.role);
        }
        // The team-2 ally had no role set, so it syncs as MEMBER.
        assertEquals(Map.of(me.m_20148_(), "1 LEADER", mate.m_20148_(), "1 EDGE", ally, "2 MEMBER"), synced);

        // Moving the mate to team 3 on the server alone still leaves it drawn as a team-1 EDGE,
        // because drawing uses the synced state.
        TeamManager.setTeam(mate.m_20148_(), 3);
        assertEquals(List.of("[", "■■■■■■■■■■", "]", "§eEDGE", "§7Idle"), texts(mate));

        // A world joined at a lower game time than the last request was made at.
        ClientState.set(null);
        // Rejoining at an earlier game time makes the client ask at once, so one tick brings the
        // state back.
        TestHost.joinClient(1);
        clientTicks(1);
        assertNotNull(ClientState.get());
    }
}
