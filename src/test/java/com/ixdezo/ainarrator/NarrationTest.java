/*
 * Feeds scripted player actions into the game and checks two things: the typed event records the
 * buffer keeps for the player, and the one chat line the narrator posts once the buffered events
 * become a prompt answered by the local LLM server. Every test first sets the key and FREQUENT
 * frequency so requests succeed and frequency does not hold narration back. Cooldown, aggregation
 * and tone vary per test, while force() skips the scheduler's cooldown and minimum and then waits
 * for the reply on later ticks.
 */
package com.ixdezo.ainarrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdezo.ainarrator.config.NarrationFrequency;
import com.ixdezo.ainarrator.config.NarratorConfig;
import com.ixdezo.ainarrator.config.NarratorTone;
import com.ixdezo.ainarrator.context.EventBuffer;
import com.ixdezo.ainarrator.narration.NarrationManager;
import com.ixdezo.ainarrator.narration.NarrationScheduler;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Player actions posted on the game bus, through to the narrator's line in chat. */
class NarrationTest extends GameTest {

    @BeforeEach
    void alwaysNarrate() {
        NarratorConfig.CONFIG.openRouterApiKey.set(KEY);
        NarratorConfig.CONFIG.narrationFrequency.set(NarrationFrequency.FREQUENT);
    }

    @Test
    void eachActionIsBufferedUnderItsType() throws Exception {
        // Some actions add nothing: 1.5 fall damage gives no event while 4 lava damage does, and
        // of the four time jumps only one records first_night.
        play("break Stone", "break DIAMOND_ORE", "break DEEPSLATE_EMERALD_ORE", "break ANCIENT_DEBRIS", "place Oak Planks",
                "kill monster Zombie", "kill animal Cow", "kill dragon", "kill wither",
                "die fall", "die arrow by monster Skeleton", "hurt 1.5 fall", "hurt 4 lava", "hurt 2 mob by monster Spider",
                "attack monster Creeper", "eat Bread", "use Ender Pearl", "pickup 12 Cobblestone", "pickup 1 Diamond",
                "xp 7", "advancement Stone Age", "advancement", "open furnace", "open generic_9x3", "open horse", "trade Emerald",
                "tick 20", "biome desert", "time 14000", "tick 20", "time 25000", "tick 20", "time 38000", "tick 20",
                "time 49000", "tick 20");
        // Descriptions are cleaned per type: DEEPSLATE_EMERALD_ORE becomes Emerald Ore, a single
        // pickup drops its count, an unnamed advancement reads 'an advancement', and unlisted
        // container ids fall back to "a container".
        assertEquals(List.of("block_break: broke Stone", "rare_ore: found Diamond Ore", "rare_ore: found Emerald Ore",
                "rare_ore: found Ancient Debris", "block_place: placed Oak Planks", "mob_kill: killed Zombie",
                "mob_kill: killed Cow", "boss_kill: slain the Ender Dragon", "boss_kill: defeated the Wither",
                "player_death: died to falling", "player_death: died to Skeleton", "damage_taken: took 4 damage from lava",
                "damage_taken: took 2 damage from Spider", "attack: attacked Creeper", "item_use: ate Bread",
                "item_use: used Ender Pearl", "item_pickup: picked up 12 Cobblestone", "item_pickup: picked up Diamond",
                "xp_gain: gained 7 XP", "advancement: earned 'Stone Age'", "advancement: earned 'an advancement'",
                "container_open: opened a Furnace", "container_open: opened a container", "container_open: opened a container",
                "trade: traded for Emerald", "biome_enter: entered the Desert", "first_night: survived their first night"),
                EventBuffer.getAndClear(game.player.getUUID()).stream().map(e -> e.type() + ": " + e.description()).toList());
    }

    @Test
    void narratesOnceCooldownHasPassedAndEnoughEventsAreBuffered() throws Exception {
        // 140 ticks is 7 seconds at 20 per second, past the 5 second cooldown, yet two events are
        // not enough; the third break is, and the next check sends the request.
        NarratorConfig.CONFIG.cooldownSeconds.set(5);
        play("break Stone", "break Stone", "tick 140");
        assertEquals(List.of(), game.player.chat);
        play("break Stone");
        tickUntil(() -> !game.player.chat.isEmpty());
        assertEquals(List.of("[Narrator] The epic narrator tells how, in the last 5 seconds, the player broke 3 Stone blocks."),
                game.player.chat);

        // Three kills and 3 more seconds are still inside the cooldown counted from the last
        // narration, so the second line comes only once it runs out.
        play("kill monster Zombie", "kill monster Zombie", "kill monster Zombie", "tick 60");
        assertEquals(1, game.player.chat.size());
        tickUntil(() -> game.player.chat.size() == 2);
        assertTrue(game.player.chat.get(1).endsWith("the player killed 3 Zombies."), game.player.chat::toString);
    }

    @Test
    void aggregatesHighEventsFirstThenEachGroup() throws Exception {
        play("break Stone", "break Stone", "break Dirt", "break Stone", "kill monster Zombie", "kill monster Zombie",
                "kill animal Cow", "place Stone", "place Stone", "pickup 2 Torch", "pickup 1 Diamond", "xp 7", "xp 5",
                "hurt 4 fall", "hurt 5 lava", "attack monster Zombie", "attack monster Zombie", "eat Bread", "eat Apple",
                "use Ender Pearl", "open shulker_box", "open brewing_stand", "die lava");
        // The death, though posted last, leads; the other groups follow in order of first
        // appearance, with blocks counted and the most frequent named, XP summed (7 + 5 = 12),
        // damage summed over its sources (4 + 5 = 9) and eaten items counted.
        assertEquals("[Narrator] The epic narrator tells how, in the last 30 seconds, the player died to lava, "
                + "then broke 4 blocks (mostly Stone), then killed 2 Zombies, Cow, then placed 2 blocks, "
                + "then picked up 2 Torch, Picked up Diamond, then gained 12 XP total, then took 9 total damage from 2 sources, "
                + "then engaged in combat 2 times, then ate 2 food items, then opened a Shulker Box, Opened a Brewing Stand.", force());

        // The earlier force cleared the buffer, so only these events are aggregated.
        play("pickup 1 Apple", "pickup 1 Bone", "pickup 1 Coal", "pickup 1 Dirt", "use Ender Pearl", "use Bow",
                "use Shield", "open generic_9x3", "open generic_9x3", "open generic_9x3", "open hopper", "hurt 3 fall", "hurt 3 fall",
                "trade Emerald");
        // Four pickups and three uses collapse to counts, four container opens name one and count
        // the other 3, and two falls of 3 sum to 6 from a single source.
        assertTrue(force().endsWith("the player picked up 4 items, then used 3 items, "
                + "then opened a Hopper (and 3 similar actions), then took 6 total damage from falling, then traded for Emerald."));
    }

    @Test
    void withoutAggregationListsEachEventInTheConfiguredTone() throws Exception {
        // With aggregation off, each event is listed on its own in buffered order and the death is
        // not moved ahead; the tone and cooldown set here show in the reply.
        NarratorConfig.CONFIG.aggregateEvents.set(false);
        NarratorConfig.CONFIG.narratorTone.set(NarratorTone.SARCASTIC);
        NarratorConfig.CONFIG.cooldownSeconds.set(60);
        play("break Stone", "break Stone", "die lava");
        assertEquals("[Narrator] The sarcastic narrator tells how, in the last 60 seconds, the player "
                + "broke Stone, then broke Stone, then died to lava.", force());
    }

    @Test
    void forcedNarrationSkipsCooldownAndMinimum() throws Exception {
        // A single event would not meet the usual minimum, yet forcing narrates it.
        play("break Stone");
        assertTrue(force().endsWith("the player broke Stone."));
    }

    @Test
    @SuppressWarnings("deprecation")
    void legacyNarrateBuffersTheEvent() throws Exception {
        // The deprecated entry point only buffers a custom event; forcing is what makes it
        // narrate.
        NarrationManager.narrate(game.player, "discovery", "found a hidden cave");
        assertTrue(force().endsWith("the player found a hidden cave."));
    }

    private String force() throws Exception {
        // The chat size is taken first so the wait ends on a new line, and that new line is
        // returned.
        int before = game.player.chat.size();
        NarrationScheduler.forceNarration(game.player);
        tickUntil(() -> game.player.chat.size() > before);
        return game.player.chat.get(before);
    }
}
