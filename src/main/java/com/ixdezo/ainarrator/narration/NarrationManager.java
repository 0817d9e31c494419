/*
 * Turns one player's buffered game events into an LLM prompt and sends the generated sentence back
 * to that player as a system chat message. narrateFromBuffer drains the buffer, applies the
 * configured frequency roll, and builds a summary either one line per event or through
 * aggregateEvents. aggregateEvents keeps high-priority events verbatim and folds the rest by type
 * through aggregateByType and the per-type helpers. buildContextPrompt wraps the summary with the
 * configured tone and cooldown, and the reply is handled asynchronously when the LLM future
 * completes.
 */
package com.ixdezo.ainarrator.narration;

import com.ixdezo.ainarrator.config.NarrationFrequency;
import com.ixdezo.ainarrator.config.NarratorConfig;
import com.ixdezo.ainarrator.config.NarratorTone;
import com.ixdezo.ainarrator.context.EventBuffer;
import com.ixdezo.ainarrator.llm.LLMClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Менеджер генерации нарративных комментариев.
 * 
 * Формирует контекстный промпт для LLM на основе буферизованных событий
 * и отправляет запрос. Использует конфигурационные параметры для настройки
 * тона и частоты повествования.
 */
public class NarrationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(NarrationManager.class);
    /**
     * One shared generator, used only for the frequency roll and created without an explicit seed,
     * so which narrations get skipped is not reproducible.
     */
    private static final Random RANDOM = new Random();

    /**
     * Генерирует нарратив на основе буфера событий игрока.
     * 
     *@param player игрок, для которого генерируется нарратив
     */
    public static void narrateFromBuffer(ServerPlayer player) {
        // The buffer is drained before the frequency roll, so events from a skipped roll or a
        // failed LLM reply are discarded rather than kept for the next attempt.
        List<EventBuffer.GameEvent> events = EventBuffer.getAndClear(player.getUUID());
        
        if (events.isEmpty()) {
            LOGGER.debug("No events in buffer for {}", player.getName().getString());
            return;
        }

        // Проверка частоты нарратива
        NarrationFrequency frequency = NarratorConfig.CONFIG.narrationFrequency.get();
        // nextDouble is in [0, 1), so a probability of 1.0 never skips; if getProbability returns
        // 0.3, a roll of 0.45 skips and a roll of 0.12 continues.
        if (RANDOM.nextDouble() > frequency.getProbability()) {
            LOGGER.debug("Narration skipped due to frequency setting");
            return;
        }

        // Формируем контекст из событий
        String eventSummary;
        // Both branches yield one "- " line per item; the unaggregated form keeps every duplicate
        // in original order.
        if (NarratorConfig.CONFIG.aggregateEvents.get()) {
            // Агрегируем похожие события для краткости
            eventSummary = aggregateEvents(events);
        } else {
            // Включаем все события как есть
            eventSummary = events.stream()
                    .map(e -> "- " + e.description())
                    .collect(Collectors.joining("\n"));
        }

        // Строим промпт для LLM
        String prompt = buildContextPrompt(eventSummary);

        LOGGER.debug("Generating narration for {} events:\n{}", events.size(), eventSummary);

        // Асинхронно отправляем запрос к LLM
        LLMClient.generateNarration(prompt)
            .thenAccept(narration -> {
                // thenAccept runs only if the future completes normally, on the completing thread
                // or on this thread if it is already done; null and empty replies both count as
                // failures and send nothing.
                if (narration != null && !narration.isEmpty()) {
                    // Отправляем нарратив игроку
                    player.sendSystemMessage(Component.literal("[Narrator] " + narration));
                    LOGGER.info("Narration sent to {}: {}", player.getName().getString(), narration);
                } else {
                    LOGGER.warn("Failed to generate narration");
                }
            });
    }

    /**
     * Агрегирует похожие события в компактное описание.
     * 
     * @param events список событий
     * @return текстовое описание событий
     */
    private static String aggregateEvents(List<EventBuffer.GameEvent> events) {
        // Группируем события по типу
        List<EventBuffer.GameEvent> highPriority = new ArrayList<>();
        // LinkedHashMap keeps the order in which each type first appears, so aggregated lines
        // follow first occurrence and always come after all high-priority lines.
        Map<String, List<EventBuffer.GameEvent>> groupedEvents = new LinkedHashMap<>();

        for (var event : events) {
            // HIGH events bypass grouping, so they are never merged even when many share a type.
            if (event.getPriority() == EventBuffer.EventPriority.HIGH) {
                highPriority.add(event);
            } else {
                groupedEvents.computeIfAbsent(event.type(), k -> new ArrayList<>()).add(event);
            }
        }

        StringBuilder result = new StringBuilder();
        
        // Добавляем события высокого приоритета как есть
        for (var event : highPriority) {
            result.append("- ").append(capitalizeFirst(event.description())).append("\n");
        }

        // Агрегируем обычные события
        for (var entry : groupedEvents.entrySet()) {
            String type = entry.getKey();
            List<EventBuffer.GameEvent> typeEvents = entry.getValue();
            
            String aggregated = aggregateByType(type, typeEvents);
            if (aggregated != null && !aggregated.isEmpty()) {
                result.append("- ").append(aggregated).append("\n");
            }
        }

        // trim drops the final newline; if every aggregated group yields nothing, the summary is
        // an empty string.
        return result.toString().trim();
    }

    /**
     * Агрегирует события конкретного типа.
     * 
     * @param type тип события
     * @param events события этого типа
     * @return агрегированное описание или null
     */
    private static String aggregateByType(String type, List<EventBuffer.GameEvent> events) {
        // An empty list returns null, which aggregateEvents treats as no line.
        if (events.isEmpty()) return null;
        
        // Если только одно событие - возвращаем его как есть
        if (events.size() == 1) {
            // A lone event keeps its own wording whatever its type, so one "broke stone" becomes
            // "Broke stone" rather than a counted form.
            return capitalizeFirst(events.get(0).description());
        }

        // Агрегируем по типу
        String summary;
        switch (type) {
            case "block_break" -> summary = aggregateBlockBreaks(events);
            case "block_place" -> summary = aggregateBlockPlaces(events);
            case "mob_kill" -> summary = aggregateMobKills(events);
            case "item_pickup" -> summary = aggregateItemPickups(events);
            case "xp_gain" -> summary = aggregateXpGains(events);
            case "damage_taken" -> summary = aggregateDamageTaken(events);
            case "attack" -> summary = "Engaged in combat " + events.size() + " times";
            case "item_use" -> summary = aggregateItemUses(events);
            default -> {
                // Для остальных типов: до трёх перечисляем, иначе берем последнее
                if (events.size() <= 3) {
                    summary = events.stream()
                        .map(e -> capitalizeFirst(e.description()))
                        .collect(Collectors.joining(", "));
                } else {
                    // For example, five events of an unlisted type give the last description plus
                    // " (and 4 similar actions)".
                    summary = capitalizeFirst(events.get(events.size() - 1).description()) 
                        + " (and " + (events.size() - 1) + " similar actions)";
                }
            }
        }
        
        return summary;
    }

    private static String aggregateBlockBreaks(List<EventBuffer.GameEvent> events) {
        Map<String, Integer> blockCounts = new LinkedHashMap<>();
        for (var event : events) {
            // replace removes every "broke " occurrence, so only descriptions worded as "broke
            // <block>" group by block name; any other wording becomes its own key.
            String block = event.description().replace("broke ", "");
            blockCounts.merge(block, 1, Integer::sum);
        }
        
        if (blockCounts.size() == 1) {
            var entry = blockCounts.entrySet().iterator().next();
            // Three "broke stone" events give "Broke 3 stone blocks".
            return "Broke " + entry.getValue() + " " + entry.getKey() + " blocks";
        }
        
        int total = blockCounts.values().stream().mapToInt(Integer::intValue).sum();
        // With stone counted 3 and dirt 2, this picks stone and the result is "Broke 5 blocks
        // (mostly stone)".
        String mostCommon = blockCounts.entrySet().stream()
            .max(Map.Entry.comparingByValue())
            .map(Map.Entry::getKey)
            .orElse("blocks");
        return "Broke " + total + " blocks (mostly " + mostCommon + ")";
    }

    private static String aggregateBlockPlaces(List<EventBuffer.GameEvent> events) {
        // Only the count is reported; block names in the descriptions are not read.
        return "Placed " + events.size() + " blocks";
    }

    private static String aggregateMobKills(List<EventBuffer.GameEvent> events) {
        Map<String, Integer> mobCounts = new LinkedHashMap<>();
        for (var event : events) {
            String mob = event.description().replace("killed ", "");
            mobCounts.merge(mob, 1, Integer::sum);
        }
        
        if (mobCounts.size() == 1) {
            var entry = mobCounts.entrySet().iterator().next();
            if (entry.getValue() == 1) {
                return "Killed " + entry.getKey();
            }
            // Plurals just append "s": two "killed zombie" events give "Killed 2 zombies".
            return "Killed " + entry.getValue() + " " + entry.getKey() + "s";
        }
        
        List<String> parts = new ArrayList<>();
        for (var entry : mobCounts.entrySet()) {
            if (entry.getValue() == 1) {
                parts.add(entry.getKey());
            } else {
                // Mixed kills list each mob in first-seen order, e.g. two zombies and one skeleton
                // give "Killed 2 zombies, skeleton".
                parts.add(entry.getValue() + " " + entry.getKey() + "s");
            }
        }
        return "Killed " + String.join(", ", parts);
    }

    private static String aggregateItemPickups(List<EventBuffer.GameEvent> events) {
        int total = events.size();
        // Up to three pickups are listed individually; four or more collapse to a count such as
        // "Picked up 4 items".
        if (total <= 3) {
            return events.stream()
                .map(e -> capitalizeFirst(e.description()))
                .collect(Collectors.joining(", "));
        }
        return "Picked up " + total + " items";
    }

    private static String aggregateXpGains(List<EventBuffer.GameEvent> events) {
        int totalXp = 0;
        for (var event : events) {
            // Извлекаем число из цифр описания
            String desc = event.description();
            try {
                // Every non-digit is stripped, so "gained 5 xp" reads as 5; a description with no
                // digits, or with too many to fit an int, throws NumberFormatException and adds
                // nothing.
                String numStr = desc.replaceAll("[^0-9]", "");
                totalXp += Integer.parseInt(numStr);
            } catch (NumberFormatException e) {
                // Игнорируем ошибку парсинга
            }
        }
        return "Gained " + totalXp + " XP total";
    }

    private static String aggregateDamageTaken(List<EventBuffer.GameEvent> events) {
        float totalDamage = 0;
        Set<String> sources = new LinkedHashSet<>();
        
        for (var event : events) {
            String desc = event.description();
            try {
                // Извлекаем число урона и источник из "took X damage from Y"
                String[] parts = desc.split(" damage from ");
                if (parts.length == 2) {
                    String numStr = parts[0].replace("took ", "").trim();
                    totalDamage += Float.parseFloat(numStr);
                    sources.add(parts[1]);
                }
            } catch (NumberFormatException e) {
                // Игнорируем ошибку парсинга
            }
        }
        
        // A single distinct source is named; otherwise the count is shown, which is "0 sources"
        // when nothing parsed.
        String sourceStr = sources.size() == 1 ? sources.iterator().next() : sources.size() + " sources";
        // %.0f rounds half up, so 2.5 and 3.0 total 5.5 and print as "6".
        return String.format("Took %.0f total damage from %s", totalDamage, sourceStr);
    }

    private static String aggregateItemUses(List<EventBuffer.GameEvent> events) {
        // Up to two uses are listed individually.
        if (events.size() <= 2) {
            return events.stream()
                .map(e -> capitalizeFirst(e.description()))
                .collect(Collectors.joining(", "));
        }
        
        // The check is case-sensitive on "ate"; when any match, only the food count is reported
        // and other uses are left out, e.g. three "ate" events plus two others give "Ate 3 food
        // items".
        long foodCount = events.stream()
            .filter(e -> e.description().startsWith("ate"))
            .count();
        
        if (foodCount > 0) {
            return "Ate " + foodCount + " food items";
        }
        
        return "Used " + events.size() + " items";
    }

    /**
     * Строит контекстный промпт для LLM на основе событий и настроек.
     * 
     * @param eventSummary текстовое описание событий
     * @return полный промпт для LLM
     */
    private static String buildContextPrompt(String eventSummary) {
        // The "last N seconds" in the prompt is the configured cooldown read now, not the time
        // actually elapsed since the previous narration.
        NarratorTone tone = NarratorConfig.CONFIG.narratorTone.get();
        int cooldown = NarratorConfig.CONFIG.cooldownSeconds.get();
        
        // Trailing backslashes join the instruction lines into one line, and tone.name() inserts
        // the enum constant name; summary lines after the first are inserted after indentation is
        // stripped, so they start at column zero.
        return String.format("""
            You are an atmospheric narrator for a Minecraft adventure.
            Style: %s
            
            In the last %d seconds, the player did the following:
            %s
            
            Generate a single atmospheric sentence (15-25 words) commenting on the player's recent actions. \
            Focus on the most interesting or dramatic events. Be creative and engaging. \
            No quotes around the narration.""",
            tone.name(), cooldown, eventSummary
        );
    }

    private static String capitalizeFirst(String str) {
        if (str == null || str.isEmpty()) return str;
        // Only the first character is uppercased; null and empty strings are returned unchanged.
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * Обратная совместимость: метод для добавления события в буфер.
     * @deprecated используйте EventBuffer.addEvent() напрямую
     */
    @Deprecated
    public static void narrate(ServerPlayer player, String eventType, String context) {
        // Only buffers the event; nothing is narrated until narrateFromBuffer later drains this
        // player's buffer.
        EventBuffer.addEvent(player.getUUID(), eventType, context);
        LOGGER.debug("Added legacy event to buffer: {} - {}", eventType, context);
    }
}
