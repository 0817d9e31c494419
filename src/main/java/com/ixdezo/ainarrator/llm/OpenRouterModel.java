package com.ixdezo.ainarrator.llm;

/**
 * A model offered by OpenRouter, as listed by its models API.
 */
public class OpenRouterModel {

    private final String id;
    private final String name;
    private final String description;

    public OpenRouterModel(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    /**
     * The id sent as "model" in requests, for example google/gemini-2.0-flash-001.
     */
    public String getId() {
        return id;
    }

    /**
     * The human-readable name shown on the model selector.
     */
    public String getName() {
        return name;
    }

    /**
     * May be empty when OpenRouter lists none.
     */
    public String getDescription() {
        return description;
    }
}
