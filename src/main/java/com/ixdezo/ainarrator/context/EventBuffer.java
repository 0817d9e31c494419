package com.ixdezo.ainarrator.context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Buffers events for each player between narrations.
 * Players are tracked in a ConcurrentHashMap.
 */
public class EventBuffer {

    /**
     * Each player gets one list, created on the first event. getAndClear and clearPlayer remove
     * the whole entry, so a missing entry means no events.
     */
    private static final Map<UUID, List<GameEvent>> playerEvents = new ConcurrentHashMap<>();

    /**
     * Adds an event to the buffer for a specific player.
     */
    public static void addEvent(UUID playerId, String type, String description) {
        playerEvents.computeIfAbsent(playerId, k -> new ArrayList<>())
                    .add(new GameEvent(System.currentTimeMillis(), type, description));
    }

    /**
     * Gets and clears all buffered events for a player.
     * Returns an empty list if no events exist.
     */
    public static List<GameEvent> getAndClear(UUID playerId) {
        // remove hands the list itself to the caller and detaches it from the map. Later events
        // then start a new list and do not append to the returned one.
        List<GameEvent> events = playerEvents.remove(playerId);
        return events != null ? events : new ArrayList<>();
    }

    /**
     * Checks if a player has any buffered events.
     */
    public static boolean hasEvents(UUID playerId) {
        List<GameEvent> events = playerEvents.get(playerId);
        return events != null && !events.isEmpty();
    }

    /**
     * Returns the number of buffered events for a player.
     */
    public static int getEventCount(UUID playerId) {
        List<GameEvent> events = playerEvents.get(playerId);
        return events != null ? events.size() : 0;
    }

    /**
     * Clears events for a specific player.
     */
    public static void clearPlayer(UUID playerId) {
        playerEvents.remove(playerId);
    }

    /**
     * Represents a game event with timestamp, type, and description.
     */
    public record GameEvent(long timestamp, String type, String description) {

        /**
         * Returns the priority of this event for narration importance.
         */
        public EventPriority getPriority() {
            // Type strings must match those passed to addEvent exactly. Types not listed here fall
            // through to MEDIUM, including attack, item_use, container_open and first_night.
            return switch (type) {
                case "player_death", "boss_kill", "advancement" -> EventPriority.HIGH;
                case "rare_ore", "enchant" -> EventPriority.HIGH;
                case "mob_kill", "damage_taken", "trade", "biome_enter" -> EventPriority.MEDIUM;
                case "block_break", "block_place", "item_pickup", "xp_gain" -> EventPriority.LOW;
                default -> EventPriority.MEDIUM;
            };
        }
    }

    /**
     * Event priority levels for narration importance.
     */
    public enum EventPriority {
        HIGH,
        MEDIUM,
        LOW
    }
}
