/*
 * Client-only entry point for the mod. It registers a config screen factory with the mod
 * container, so the mod list can open a ConfigScreen titled "AI Narrator Configuration".
 */
package com.ixdezo.ainarrator.client;

import com.ixdezo.ainarrator.AINarratorMod;
import com.ixdezo.ainarrator.client.gui.ConfigScreen;

import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client-side mod initialization.
 * Registers the configuration screen factory.
 */
@Mod(value = AINarratorMod.MOD_ID, dist = Dist.CLIENT)
public class AINarratorClient {
    
    /**
     * The factory receives the screen the menu was opened from and passes it on as the parent, so
     * leaving the settings returns there.
     */
    public AINarratorClient(IEventBus modBus, ModContainer container) {
        // Register the config screen factory (shows in mod menu)
        container.registerExtensionPoint(
            IConfigScreenFactory.class,
            (IConfigScreenFactory) (client, parent) -> new ConfigScreen(
                Component.literal("AI Narrator Configuration"),
                parent
            )
        );
    }
}
