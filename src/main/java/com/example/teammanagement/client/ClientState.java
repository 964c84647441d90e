package com.example.teammanagement.client;

import com.example.teammanagement.network.msg.S2CSyncTeamState;

/**
 * The last team state the server sent to this client.
 */
public final class ClientState {
    private static volatile S2CSyncTeamState state;

    private ClientState() {}

    /**
     * Null before any state was received.
     */
    public static S2CSyncTeamState get() {
        return state;
    }

    public static void set(S2CSyncTeamState newState) {
        state = newState;
    }
}
