/*
 * Creates the overlay toggle key and registers it when Forge posts RegisterKeyMappingsEvent on the
 * mod bus, on the client only; the mapping is then kept in a static field for other client code to
 * read.
 */
package com.example.teammanagement.client;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The mod's key mappings, created when Forge asks for them on the mod bus.
 */
@Mod.EventBusSubscriber(modid = "teammanagement", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class Keybinds {
    /** GLFW_KEY_O */
    private static final int KEY_O = 79;

    /**
     * Null until onRegisterKeyMappings has run, so it must not be read before key registration.
     */
    public static KeyMapping TOGGLE_OVERHEAD_INFO;

    private Keybinds() {}

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Defaults to O, listed under the mod's own key category; both strings are translation
        // keys.
        TOGGLE_OVERHEAD_INFO = new KeyMapping("key.teammanagement.toggle_overhead_info", KEY_O, "key.categories.teammanagement");
        event.register(TOGGLE_OVERHEAD_INFO);
    }
}
