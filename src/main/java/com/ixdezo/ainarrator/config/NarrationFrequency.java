package com.ixdezo.ainarrator.config;

/**
 * Controls how often narration triggers.
 */
public enum NarrationFrequency {
    /**
     * Each value is a fraction from 0.0 to 1.0. The config comments describe it as the chance that
     * narration happens, so FREQUENT at 1.0 means always.
     */
    RARE("Rare", 0.3),      // 30% chance of narration
    MEDIUM("Medium", 0.6),   // 60% chance of narration
    FREQUENT("Frequent", 1.0); // 100% chance of narration

    private final String displayName;
    private final double probability;

    NarrationFrequency(String displayName, double probability) {
        this.displayName = displayName;
        this.probability = probability;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getProbability() {
        return probability;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
