package com.ixdezo.ainarrator.narration;

import com.ixdezo.ainarrator.AINarratorMod;
import com.ixdezo.ainarrator.config.NarratorConfig;
import com.ixdezo.ainarrator.context.EventBuffer;
import com.ixdezo.ainarrator.event.ComprehensiveEventHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Планировщик нарратива на основе накопленных событий и кулдауна.
 * 
 * Отслеживает время последнего нарратива игрока и триггерит новый,
 * когда истёк кулдаун и накопилось достаточно событий.
 */
@EventBusSubscriber(modid = AINarratorMod.MOD_ID)
public class NarrationScheduler {
    private static final Logger LOGGER = LoggerFactory.getLogger(NarrationScheduler.class);
    /**
     * Per-player state lives in these maps until removePlayer is called.
     */
    private static final Map<UUID, Long> lastNarrationTime = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> tickCounters = new ConcurrentHashMap<>();
    
    /**
     * At the standard 20 ticks per second, this is about one second.
     */
    private static final int CHECK_INTERVAL = 20; // Проверка каждую секунду

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Skips client-side players, so state is kept only for server players.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        UUID playerId = player.getUUID();
        
        // Увеличиваем счетчик тиков
        int ticks = tickCounters.getOrDefault(playerId, 0) + 1;
        tickCounters.put(playerId, ticks);
        
        // Проверяем каждые CHECK_INTERVAL тиков
        if (ticks % CHECK_INTERVAL != 0) {
            return;
        }
        
        // The counter is reset after each check, so it stays between 1 and 20 and cannot overflow.
        tickCounters.put(playerId, 0);

        // Проверяем cooldown (отсчёт начинается с первой проверки игрока)
        long currentTime = System.currentTimeMillis();
        // Converts seconds to milliseconds, e.g. 30 becomes 30000.
        int cooldownMs = NarratorConfig.CONFIG.cooldownSeconds.get() * 1000;
        // The first check seeds the timestamp, so a player's first narration comes at least one
        // full cooldown after that check.
        long lastTime = lastNarrationTime.computeIfAbsent(playerId, id -> currentTime);
        
        if (currentTime - lastTime < cooldownMs) {
            return;
        }

        // Проверяем, накопилось ли достаточно событий
        int eventCount = EventBuffer.getEventCount(playerId);
        int minEvents = NarratorConfig.CONFIG.minEventsToNarrate.get();
        
        // This only reads the count; the events stay buffered until enough have accumulated.
        if (eventCount < minEvents) {
            return;
        }

        LOGGER.debug("Triggering narration for {} with {} events", 
            player.getName().getString(), eventCount);
        
        // Запускаем нарратив
        NarrationManager.narrateFromBuffer(player);
        // The timestamp is set even when the frequency roll skipped narration or the request
        // failed, so the next attempt waits a full cooldown.
        lastNarrationTime.put(playerId, currentTime);
    }

    /**
     * Удаляет данные игрока при отключении.
     */
    public static void removePlayer(UUID playerId) {
        lastNarrationTime.remove(playerId);
        tickCounters.remove(playerId);
    }

    /**
     * Drops the player's buffered events and tracking state when they leave.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().getUUID();
        removePlayer(playerId);
        ComprehensiveEventHandler.removePlayer(playerId);
    }

    /**
     * Принудительно запускает нарратив (для команд).
     */
    public static void forceNarration(ServerPlayer player) {
        // Bypasses the cooldown and the minimum event count, but the frequency roll in
        // narrateFromBuffer still applies.
        if (EventBuffer.hasEvents(player.getUUID())) {
            NarrationManager.narrateFromBuffer(player);
            lastNarrationTime.put(player.getUUID(), System.currentTimeMillis());
        }
    }
}
