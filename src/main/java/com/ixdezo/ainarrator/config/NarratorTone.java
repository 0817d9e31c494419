/*
 * Lists the narration tones, each pairing a display name, which toString returns, with a prompt
 * phrase that starts with "in a" so it can follow a verb such as "narrate" in a prompt sentence.
 */
package com.ixdezo.ainarrator.config;

/**
 * Defines the tone/style of narration.
 * Each tone has a prompt instruction for the AI.
 */
public enum NarratorTone {
    EPIC("Epic", "in an epic, heroic style like The Lord of the Rings narrator"),
    DARK("Dark", "in a dark, ominous style like Darkest Dungeon"),
    FUNNY("Funny", "in a humorous, witty style"),
    SARCASTIC("Sarcastic", "in a dry, sarcastic style like Portal's GLaDOS");

    private final String displayName;
    private final String promptInstruction;

    NarratorTone(String displayName, String promptInstruction) {
        this.displayName = displayName;
        this.promptInstruction = promptInstruction;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPromptInstruction() {
        return promptInstruction;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
