package com.ixdezo.ainarrator;

import com.ixdezo.ainarrator.config.NarratorConfig;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entry point for the AI Narrator mod.
 * 
 * This class initializes the mod and registers all necessary components
 * with the ModLoader.
 */
@Mod(AINarratorMod.MOD_ID)
public class AINarratorMod {
    
    public static final String MOD_ID = "ainarrator";
    private static final Logger LOGGER = LoggerFactory.getLogger(AINarratorMod.class);
    
    /**
     * Constructor called by NeoForge when loading the mod.
     * 
     * @param modBus The mod event bus for registering listeners
     * @param modContainer The mod container for registering config
     */
    public AINarratorMod(IEventBus modBus, ModContainer modContainer) {
        // Register configuration
        modContainer.registerConfig(ModConfig.Type.CLIENT, NarratorConfig.CONFIG_SPEC);
        
        // The config spec is registered above as CLIENT type before anything else runs, so
        // NarratorConfig.CONFIG values are available to the config screen.
        LOGGER.info("AI Narrator mod is loading...");
        LOGGER.info("Atmospheric narration will be provided for your adventures!");
    }
}
