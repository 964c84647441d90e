package com.example.teammanagement;

import com.example.teammanagement.ai.TeamCoverageGoal;
import com.example.teammanagement.config.TeamConfig;
import com.example.teammanagement.network.NetworkHandler;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/**
 * The class Forge constructs: registers the config and the network channel, and gives every mob
 * that joins a server level the team coverage goal.
 */
@Mod("teammanagement")
public class TeamManagement {
    public TeamManagement() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, TeamConfig.SPEC);
        NetworkHandler.register();
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof Mob mob) {
            mob.f_21345_.m_25352_(3, new TeamCoverageGoal(mob, 1.0D));
        }
    }
}
