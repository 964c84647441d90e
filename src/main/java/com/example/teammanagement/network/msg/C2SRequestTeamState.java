/*
 * An empty client-to-server request. encode writes nothing and decode builds a new instance. On
 * the server, handle snapshots every team and sends it back to the sender as an S2CSyncTeamState.
 */
package com.example.teammanagement.network.msg;

import com.example.teammanagement.network.NetworkHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * The client's request for team state. The server answers the sender with every team.
 */
public class C2SRequestTeamState {
    public void encode(FriendlyByteBuf buf) {}

    public static C2SRequestTeamState decode(FriendlyByteBuf buf) {
        return new C2SRequestTeamState();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The reply is built inside enqueueWork, so TeamManager is read on the main server thread
        // and not on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // A null sender gets no reply.
            if (sender != null) NetworkHandler.sendToPlayer(sender, S2CSyncTeamState.fromTeamManager());
        });
        context.setPacketHandled(true);
    }
}
