/*
 * Defines the mod's settings as one ModConfigSpec, built once when the class loads. The static
 * block passes the private constructor to Builder.configure, which defines every value and then
 * builds the spec from it. CONFIG keeps the typed value handles and CONFIG_SPEC keeps the built
 * spec. The values are grouped into two sections: "llm" for provider, key, model and URL, and
 * "narration" for tone, frequency, cooldown, event threshold and aggregation. Each value is read
 * through its handle, for example CONFIG.cooldownSeconds.get().
 */
package com.ixdezo.ainarrator.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Configuration for AI Narrator mod.
 * Supports two LLM providers:
 * 1. OpenRouter (cloud, requires API key and credits)
 * 2. Ollama (local, free, requires local Ollama installation)
 */
public class NarratorConfig {

    /**
     * Holds the typed handles; each one gives the current value for its key once the spec has
     * loaded a file.
     */
    public static final NarratorConfig CONFIG;
    public static final ModConfigSpec CONFIG_SPEC;

    static {
        // configure runs the constructor on a fresh builder and then builds the spec, so every
        // field is defined before CONFIG_SPEC exists.
        final Pair<NarratorConfig, ModConfigSpec> specPair = new ModConfigSpec.Builder()
                .configure(NarratorConfig::new);
        CONFIG = specPair.getLeft();
        CONFIG_SPEC = specPair.getRight();
    }

    // LLM Provider
    public final ModConfigSpec.EnumValue<LLMProvider> llmProvider;

    // OpenRouter settings
    public final ModConfigSpec.ConfigValue<String> openRouterApiKey;
    /**
     * A plain string with no format check, so any id typed into the file is kept as written.
     */
    public final ModConfigSpec.ConfigValue<String> selectedModelId;

    // Ollama settings
    public final ModConfigSpec.ConfigValue<String> ollamaUrl;
    /**
     * Free text like ollamaUrl; neither value is checked against the provider selection.
     */
    public final ModConfigSpec.ConfigValue<String> ollamaModelName;

    // Narration settings
    public final ModConfigSpec.EnumValue<NarratorTone> narratorTone;
    public final ModConfigSpec.EnumValue<NarrationFrequency> narrationFrequency;
    /**
     * Bounded to 5..300 seconds, with a default of 30.
     */
    public final ModConfigSpec.IntValue cooldownSeconds;
    /**
     * Bounded to 1..50 events, with a default of 3.
     */
    public final ModConfigSpec.IntValue minEventsToNarrate;
    public final ModConfigSpec.BooleanValue aggregateEvents;

    /**
     * Only configure reaches this constructor. The comment and translation calls attach to the
     * next define, and push/pop nest keys, so llm_provider is stored as llm.llm_provider.
     */
    private NarratorConfig(ModConfigSpec.Builder builder) {
        builder.comment("AI Narrator Configuration")
               .comment("Choose between cloud-based (OpenRouter) or local (Ollama) AI provider")
               .push("llm");

        llmProvider = builder
                .comment("AI Provider Selection")
                .comment("OPENROUTER: Cloud-based, requires API key and credits")
                .comment("OLLAMA: Local, free, requires Ollama installed on your machine")
                .translation("ainarrator.config.llm_provider")
                .defineEnum("llm_provider", LLMProvider.OPENROUTER);

        openRouterApiKey = builder
                .comment("Your OpenRouter API key (format: sk-or-v1-...)")
                .comment("Required only if using OPENROUTER provider")
                .comment("Get your key from https://openrouter.ai/keys")
                .comment("WARNING: Keep this key secret! Never share it publicly.")
                .translation("ainarrator.config.openrouter_api_key")
                .define("openrouter_api_key", "");

        selectedModelId = builder
                .comment("LLM model ID to use (OpenRouter only)")
                .comment("Format: provider/model-name (e.g., google/gemini-2.0-flash-001)")
                .comment("Available models are fetched from OpenRouter API")
                .translation("ainarrator.config.llm_model_id")
                .define("llm_model_id", "google/gemini-2.0-flash-001");

        ollamaUrl = builder
                .comment("Ollama server URL (Ollama provider only)")
                .comment("Default: http://localhost:11434/v1 (OpenAI-compatible endpoint)")
                .translation("ainarrator.config.ollama_url")
                .define("ollama_url", "http://localhost:11434/v1");

        ollamaModelName = builder
                .comment("Ollama model name (Ollama provider only)")
                .comment("Examples: llama3.2, mistral, gemma2:9b")
                .comment("Use 'ollama list' to see available models")
                .translation("ainarrator.config.ollama_model_name")
                .define("ollama_model_name", "llama3.2");

        // Closes the "llm" section; without this pop, the "narration" section would nest inside
        // it.
        builder.pop();
        builder.comment("Narration Behavior Settings")
               .push("narration");

        narratorTone = builder
                .comment("Narration style/tone")
                .comment("EPIC: Heroic, Lord of the Rings style")
                .comment("DARK: Ominous, Darkest Dungeon style")
                .comment("FUNNY: Humorous and witty")
                .comment("SARCASTIC: Dry sarcasm, GLaDOS style")
                .translation("ainarrator.config.narrator_tone")
                .defineEnum("narrator_tone", NarratorTone.EPIC);

        narrationFrequency = builder
                .comment("How often narration occurs")
                .comment("RARE: 30% chance of narration")
                .comment("MEDIUM: 60% chance of narration")
                .comment("FREQUENT: 100% chance (always narrates)")
                .translation("ainarrator.config.narration_frequency")
                .defineEnum("narration_frequency", NarrationFrequency.MEDIUM);

        cooldownSeconds = builder
                .comment("Global cooldown between narrations (in seconds)")
                .comment("Prevents spam - no narration within this time after the last one")
                .translation("ainarrator.config.cooldown_seconds")
                .defineInRange("cooldown_seconds", 30, 5, 300);

        minEventsToNarrate = builder
                .comment("Minimum number of events required before triggering narration")
                .comment("Higher values mean narration only happens after significant activity")
                .translation("ainarrator.config.min_events")
                .defineInRange("min_events_to_narrate", 3, 1, 50);

        aggregateEvents = builder
                .comment("Whether to aggregate similar events in narration")
                .comment("When enabled: '15 stone blocks broken' instead of listing each block")
                .translation("ainarrator.config.aggregate_events")
                .define("aggregate_events", true);

        // Balances the "narration" push so no section is left open when configure builds the spec.
        builder.pop();
    }
}
