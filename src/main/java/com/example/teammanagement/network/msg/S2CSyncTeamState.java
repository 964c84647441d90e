/*
 * Carries a snapshot of team membership to a client. fromTeamManager groups TeamManager's members
 * by team id. encode and decode write and read that snapshot as counts, each followed by its
 * entries. handle stores the received snapshot in ClientState and then calls
 * TeamInfoOverlay.resetCache.
 */
package com.example.teammanagement.network.msg;

import com.example.teammanagement.client.ClientState;
import com.example.teammanagement.client.TeamInfoOverlay;
import com.example.teammanagement.team.TeamManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Every team with its members and their roles, sent from the server to a client.
 */
public class S2CSyncTeamState {
    public final List<Team> teams;

    public S2CSyncTeamState(List<Team> teams) {
        this.teams = teams;
    }

    public static final class Team {
        public final int id;
        public final List<Member> members;

        public Team(int id, List<Member> members) {
            this.id = id;
            this.members = members;
        }
    }

    public static final class Member {
        public final UUID uuid;
        /** The role's name, parsed back by the overlay. */
        public final String role;

        public Member(UUID uuid, String role) {
            this.uuid = uuid;
            this.role = role;
        }
    }

    public static S2CSyncTeamState fromTeamManager() {
        // The TreeMap keeps teams in ascending id order; for example, members in teams 7, 3 and 7
        // give team 3 first, then team 7 with two members. Members within a team follow the
        // iteration order of TeamManager's map.
        Map<Integer, List<Member>> byTeam = new TreeMap<>();
        TeamManager.getMembers().forEach((uuid, teamId) -> byTeam.computeIfAbsent(teamId, k -> new ArrayList<>())
                .add(new Member(uuid, TeamManager.getRole(uuid).name())));
        List<Team> teams = new ArrayList<>();
        byTeam.forEach((id, members) -> teams.add(new Team(id, members)));
        return new S2CSyncTeamState(teams);
    }

    public void encode(FriendlyByteBuf buf) {
        // The write order is the team count, then for each team its id and member count, then for
        // each member a UUID and role string. decode must read in exactly this order, or every
        // later field shifts.
        buf.m_130130_(teams.size());
        for (Team team : teams) {
            buf.m_130130_(team.id);
            buf.m_130130_(team.members.size());
            for (Member member : team.members) {
                buf.m_130077_(member.uuid);
                buf.m_130070_(member.role);
            }
        }
    }

    public static S2CSyncTeamState decode(FriendlyByteBuf buf) {
        int teamCount = buf.m_130242_();
        List<Team> teams = new ArrayList<>(teamCount);
        for (int i = 0; i < teamCount; i++) {
            int id = buf.m_130242_();
            int memberCount = buf.m_130242_();
            List<Member> members = new ArrayList<>(memberCount);
            for (int j = 0; j < memberCount; j++) {
                // Java evaluates arguments left to right, so the UUID is read before the role,
                // matching encode.
                members.add(new Member(buf.m_130259_(), buf.m_130277_()));
            }
            teams.add(new Team(id, members));
        }
        return new S2CSyncTeamState(teams);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Runs on the client's main thread through enqueueWork. The new state is stored before
        // resetCache runs, so the overlay's next use sees it.
        ctx.get().enqueueWork(() -> {
            ClientState.set(this);
            TeamInfoOverlay.resetCache();
        });
        ctx.get().setPacketHandled(true);
    }
}
