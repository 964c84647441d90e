package com.example.teammanagement.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last command the local player gave each team.
 */
public final class ClientInputHandler {
    private static final Map<Integer, String> LAST_COMMANDS = new ConcurrentHashMap<>();

    private ClientInputHandler() {}

    /**
     * Null when the player gave that team no command.
     */
    public static String getLastCommand(int teamId) {
        return LAST_COMMANDS.get(teamId);
    }

    public static void setLastCommand(int teamId, String command) {
        LAST_COMMANDS.put(teamId, command);
    }
}
