/*
 * Checks the mod's startup. Constructing TeamManagement must register the COMMON spec. A mob
 * joining a server level must gain a TeamCoverageGoal, while a mob joining a client level gains no
 * goals at all.
 */
package com.example.teammanagement;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.teammanagement.ai.TeamCoverageGoal;
import com.example.teammanagement.config.TeamConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import org.junit.jupiter.api.Test;

class TeamManagementTest {
    @Test
    void startRegistersTheConfigAndGivesServerMobsTheCoverageGoal() {
        new TeamManagement();
        // assertSame requires this very SPEC instance to be registered, not an equal one.
        assertSame(TeamConfig.SPEC, ModLoadingContext.get().configs.get(ModConfig.Type.COMMON));

        EntityType zombie = new EntityType("Zombie", 0.6F, 1.95F);
        ServerLevel server = new ServerLevel();
        Mob serverMob = new Mob(zombie, server);
        server.m_7967_(serverMob);
        assertTrue(serverMob.f_21345_.m_148105_().stream().anyMatch(w -> w.m_26015_() instanceof TeamCoverageGoal));

        ClientLevel client = new ClientLevel();
        Mob clientMob = new Mob(zombie, client);
        client.m_7967_(clientMob);
        // The client mob's goal set must be wholly empty, so any goal added on a client join fails
        // this test.
        assertTrue(clientMob.f_21345_.m_148105_().isEmpty());
    }
}
