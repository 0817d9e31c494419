package com.ixdezo.ainarrator.config;

/**
 * The service that generates the narration.
 */
public enum LLMProvider {
    OPENROUTER("OpenRouter"), // Cloud, needs an API key
    OLLAMA("Ollama");         // Local server, OpenAI-compatible endpoint

    private final String displayName;

    LLMProvider(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
