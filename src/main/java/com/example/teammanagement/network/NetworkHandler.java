/*
 * Owns the mod's single SimpleChannel. register gives each message type its id and codec once at
 * startup. The two send helpers then route a message either to the server or to one chosen player.
 * The channel accepts only a peer whose version string equals "1".
 */
package com.example.teammanagement.network;

import com.example.teammanagement.network.msg.C2SRequestTeamState;
import com.example.teammanagement.network.msg.S2CSyncTeamState;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's network channel.
 */
public final class NetworkHandler {
    private static final String PROTOCOL_VERSION = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("teammanagement", "main"),
            () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    private NetworkHandler() {}

    public static void register() {
        // Ids 0 and 1 identify the messages on the wire, so both sides must register the same
        // classes under the same numbers.
        CHANNEL.registerMessage(0, C2SRequestTeamState.class, C2SRequestTeamState::encode, C2SRequestTeamState::decode, C2SRequestTeamState::handle);
        CHANNEL.registerMessage(1, S2CSyncTeamState.class, S2CSyncTeamState::encode, S2CSyncTeamState::decode, S2CSyncTeamState::handle);
    }

    public static void sendToServer(Object message) {
        CHANNEL.sendToServer(message);
    }

    public static void sendToPlayer(ServerPlayer player, Object message) {
        // PLAYER.with takes a supplier of the target player rather than the player itself.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
