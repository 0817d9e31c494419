/*
 * Turns server-side player activity into short text events stored in EventBuffer under the
 * player's UUID. Each static handler is subscribed to a NeoForge game event, filters for a
 * ServerPlayer, and adds a type string plus a phrase such as "broke Stone". Types missing from
 * GameEvent.getPriority ("attack", "item_use", "container_open", "first_night") get MEDIUM
 * priority. The per-player tick handler drives two polled checks, biome change and first night,
 * through state kept in the static maps and sets below. removePlayer clears that state except the
 * first-night record.
 */
package com.ixdezo.ainarrator.event;

import com.ixdezo.ainarrator.AINarratorMod;
import com.ixdezo.ainarrator.context.EventBuffer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Comprehensively captures player behavior events.
 */
@EventBusSubscriber(modid = AINarratorMod.MOD_ID)
public class ComprehensiveEventHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComprehensiveEventHandler.class);

    // Track player state for change detection
    private static final Map<UUID, ResourceLocation> lastBiomeMap = new HashMap<>();
    /**
     * Counts post-ticks per player since tracking began; only its value modulo
     * BIOME_CHECK_INTERVAL is used.
     */
    private static final Map<UUID, Integer> tickCounters = new HashMap<>();
    /**
     * At the standard 20 ticks per second, the polled checks run once a second.
     */
    private static final int BIOME_CHECK_INTERVAL = 20; // Check every second

    // First night detection
    private static final Set<UUID> firstNightTriggered = new HashSet<>();
    /**
     * Holds players seen during a night sample who have not yet been seen in daylight;
     * removePlayer also clears it.
     */
    private static final Set<UUID> wasAliveLastNight = new HashSet<>();

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        Block block = event.getState().getBlock();
        // Computed for every break but only used when the block is not a rare ore.
        String blockName = getBlockName(block);

        // Check for rare ores
        String rareOreName = getRareOreName(block);
        // A rare ore is stored as HIGH-priority rare_ore instead of LOW block_break, so one break
        // gives exactly one event.
        if (rareOreName != null) {
            EventBuffer.addEvent(player.getUUID(), "rare_ore", "found " + rareOreName);
            LOGGER.debug("Player {} found rare ore: {}", player.getName().getString(), rareOreName);
        } else {
            EventBuffer.addEvent(player.getUUID(), "block_break",
                "broke " + blockName);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        String blockName = getBlockName(event.getState().getBlock());
        EventBuffer.addEvent(player.getUUID(), "block_place",
            "placed " + blockName);
    }

    /**
     * Fires for every living entity, so both branches can apply. In a player-versus-player kill,
     * the killer branch records nothing for a Player victim, and the second branch records the
     * victim's player_death.
     */
    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        DamageSource source = event.getSource();
        // getEntity is the responsible entity, such as the player who shot an arrow, not the
        // projectile itself.
        Entity killer = source.getEntity();

        // Player killed something
        if (killer instanceof ServerPlayer player) {
            LivingEntity victim = event.getEntity();

            // Check for bosses
            if (victim instanceof EnderDragon) {
                EventBuffer.addEvent(player.getUUID(), "boss_kill",
                    "slain the Ender Dragon");
                LOGGER.info("Player {} killed Ender Dragon", player.getName().getString());
            } else if (victim instanceof WitherBoss) {
                EventBuffer.addEvent(player.getUUID(), "boss_kill",
                    "defeated the Wither");
                LOGGER.info("Player {} killed Wither", player.getName().getString());
            } else if (victim instanceof Monster) {
                String mobName = victim.getName().getString();
                EventBuffer.addEvent(player.getUUID(), "mob_kill",
                    "killed " + mobName);
            } else if (!(victim instanceof Player)) {
                // Passive mobs, etc.
                String entityName = victim.getName().getString();
                EventBuffer.addEvent(player.getUUID(), "mob_kill",
                    "killed " + entityName);
            }
        }

        // Player died
        if (event.getEntity() instanceof ServerPlayer deadPlayer) {
            String deathCause = getDeathCause(source);
            EventBuffer.addEvent(deadPlayer.getUUID(), "player_death",
                "died to " + deathCause);
            LOGGER.info("Player {} died to {}", deadPlayer.getName().getString(), deathCause);
        }
    }

    @SubscribeEvent
    public static void onDamageTaken(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // getNewDamage is the damage after reductions. Anything under 2.0 (one heart) is dropped,
        // while 7.6 is formatted by %.0f as "took 8 damage".
        float damage = event.getNewDamage();
        if (damage < 2.0f) return; // Ignore minor damage

        // The attacker's name is preferred, so a zombie hit reads "from Zombie" even though a
        // zombie death reads "died to a hostile mob".
        String damageSource = getDamageSourceName(event.getSource());
        EventBuffer.addEvent(player.getUUID(), "damage_taken",
            String.format("took %.0f damage from %s", damage, damageSource));
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        Entity target = event.getTarget();
        // Non-living targets such as item frames produce no event.
        if (target instanceof LivingEntity) {
            String targetName = target.getName().getString();
            EventBuffer.addEvent(player.getUUID(), "attack",
                "attacked " + targetName);
        }
    }

    @SubscribeEvent
    public static void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack item = event.getItem();
        String itemName = item.getHoverName().getString();

        // Detect food consumption
        if (item.getFoodProperties(player) != null) {
            EventBuffer.addEvent(player.getUUID(), "item_use",
                "ate " + itemName);
        } else {
            EventBuffer.addEvent(player.getUUID(), "item_use",
                "used " + itemName);
        }
    }

    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Post event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        // The original stack is the one before pickup, so count is its size at that moment.
        ItemStack stack = event.getOriginalStack();
        String itemName = stack.getHoverName().getString();
        int count = stack.getCount();

        // 12 cobblestone gives "picked up 12 Cobblestone", while a single item omits the number.
        if (count > 1) {
            EventBuffer.addEvent(player.getUUID(), "item_pickup",
                "picked up " + count + " " + itemName);
        } else {
            EventBuffer.addEvent(player.getUUID(), "item_pickup",
                "picked up " + itemName);
        }
    }

    @SubscribeEvent
    public static void onXpPickup(PlayerXpEvent.PickupXp event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        int xp = event.getOrb().getValue();
        EventBuffer.addEvent(player.getUUID(), "xp_gain",
            "gained " + xp + " XP");
    }

    @SubscribeEvent
    public static void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Advancements without display info, such as recipe unlocks, fall back to "an
        // advancement".
        String advancementTitle = event.getAdvancement().value().display()
            .map(display -> display.getTitle().getString())
            .orElse("an advancement");

        EventBuffer.addEvent(player.getUUID(), "advancement",
            "earned '" + advancementTitle + "'");
        LOGGER.info("Player {} earned advancement: {}", player.getName().getString(), advancementTitle);
    }

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The menu type's registry id is matched by substring in simplifyContainerName. Menus
        // without a type, such as a horse's inventory, throw from getType.
        String containerName;
        try {
            containerName = BuiltInRegistries.MENU.getKey(event.getContainer().getType()).toString();
        } catch (UnsupportedOperationException e) {
            containerName = "";
        }
        // The empty string from the catch branch matches no substring and becomes "a container".
        String simpleName = simplifyContainerName(containerName);

        EventBuffer.addEvent(player.getUUID(), "container_open",
            "opened " + simpleName);
    }

    @SubscribeEvent
    public static void onTrade(TradeWithVillagerEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack result = event.getMerchantOffer().getResult();
        String itemName = result.getHoverName().getString();

        EventBuffer.addEvent(player.getUUID(), "trade",
            "traded for " + itemName);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID playerId = player.getUUID();

        // Increment tick counter
        int ticks = tickCounters.getOrDefault(playerId, 0) + 1;
        // The counter starts at 1, so the checks run on ticks 20, 40, 60 and so on for each
        // player.
        tickCounters.put(playerId, ticks);

        // Check biome change and first night every second
        if (ticks % BIOME_CHECK_INTERVAL != 0) return;

        checkBiomeChange(player);
        checkFirstNight(player);
    }

    /**
     * The first sample only records the biome, so the spawn biome never produces an event.
     */
    private static void checkBiomeChange(ServerPlayer player) {
        UUID playerId = player.getUUID();

        // getBiome returns Holder<Biome>
        Holder<Biome> biomeHolder = player.level().getBiome(player.blockPosition());

        // Get the biome's ResourceLocation from the holder
        ResourceLocation currentBiome = biomeHolder.unwrapKey()
            .map(key -> key.location())
            .orElse(null);

        // Biome holders without a registry key are skipped and leave the stored biome unchanged.
        if (currentBiome == null) return;

        ResourceLocation lastBiome = lastBiomeMap.get(playerId);

        if (lastBiome == null) {
            lastBiomeMap.put(playerId, currentBiome);
            return;
        }

        // Changes are seen only at one-second samples, so leaving and returning within a second
        // produces nothing.
        if (!currentBiome.equals(lastBiome)) {
            String biomeName = formatBiomeName(currentBiome);

            EventBuffer.addEvent(playerId, "biome_enter",
                "entered " + biomeName);

            // Stored only after reporting, so staying in the new biome adds no further events.
            lastBiomeMap.put(playerId, currentBiome);
            LOGGER.debug("Player {} entered biome: {}", player.getName().getString(), biomeName);
        }
    }

    /**
     * Requires one night sample followed by a later day sample. Night is day time 13000..22999
     * within a 24000-tick day, so 25000 maps to 1000 and counts as day.
     */
    private static void checkFirstNight(ServerPlayer player) {
        UUID playerId = player.getUUID();

        // Once recorded, the player is never checked again while this class stays loaded.
        if (firstNightTriggered.contains(playerId)) return;

        long dayTime = player.level().getDayTime() % 24000;
        boolean isNight = dayTime >= 13000 && dayTime < 23000;

        if (isNight) {
            // Mark as alive during night
            wasAliveLastNight.add(playerId);
        } else if (wasAliveLastNight.contains(playerId)) {
            // Night ended - player survived their first night
            EventBuffer.addEvent(playerId, "first_night",
                "survived their first night");
            // Kept even by removePlayer, so the event fires at most once per UUID for as long as
            // this in-memory set lives.
            firstNightTriggered.add(playerId);
            wasAliveLastNight.remove(playerId);
            LOGGER.info("Player {} survived their first night", player.getName().getString());
        }
    }

    // ========== Helper Methods ==========

    private static String getBlockName(Block block) {
        return block.getName().getString();
    }

    private static String getRareOreName(Block block) {
        // The stone and deepslate variants share one name, so both read as "Diamond Ore".
        if (block == Blocks.DIAMOND_ORE || block == Blocks.DEEPSLATE_DIAMOND_ORE) {
            return "Diamond Ore";
        }
        if (block == Blocks.EMERALD_ORE || block == Blocks.DEEPSLATE_EMERALD_ORE) {
            return "Emerald Ore";
        }
        if (block == Blocks.ANCIENT_DEBRIS) {
            return "Ancient Debris";
        }
        return null;
    }

    /**
     * Maps known message ids to phrases. Unknown ids use the attacker's name when there is one,
     * and otherwise the raw id unchanged.
     */
    private static String getDeathCause(DamageSource source) {
        String msgId = source.getMsgId();

        switch (msgId) {
            case "fall": return "falling";
            case "lava": return "lava";
            case "mob": return "a hostile mob";
            case "explosion": return "an explosion";
            case "magic": return "magic";
            case "wither": return "withering";
            case "starve": return "starvation";
            case "drown": return "drowning";
            case "cactus": return "a cactus";
            case "fireworks": return "fireworks";
            // Falls through, so both inFire and onFire read "fire".
            case "inFire":
            case "onFire": return "fire";
            case "lightningBolt": return "lightning";
            case "inWall": return "suffocation";
            case "cramming": return "being crushed";
            case "outOfWorld": return "the void";
            default:
                // Try to get attacker name
                Entity attacker = source.getEntity();
                if (attacker != null) {
                    return attacker.getName().getString();
                }
                return msgId;
        }
    }

    /**
     * Used for damage, where the attacker takes precedence over the message-id mapping.
     */
    private static String getDamageSourceName(DamageSource source) {
        Entity attacker = source.getEntity();
        if (attacker != null) {
            return attacker.getName().getString();
        }
        return getDeathCause(source);
    }

    /**
     * Drops the namespace and title-cases each underscore-separated part: "old_growth_pine_taiga"
     * becomes "the Old Growth Pine Taiga". Empty parts from doubled underscores are skipped, and
     * trim removes the trailing space.
     */
    private static String formatBiomeName(ResourceLocation biome) {
        String path = biome.getPath();
        // Format: plains -> "the Plains", savanna_plateau -> "the Savanna Plateau"
        String[] words = path.split("_");
        StringBuilder result = new StringBuilder("the ");
        for (String word : words) {
            if (!word.isEmpty()) {
                result.append(Character.toUpperCase(word.charAt(0)));
                if (word.length() > 1) {
                    result.append(word.substring(1));
                }
                result.append(" ");
            }
        }
        return result.toString().trim();
    }

    /**
     * Substring tests run top to bottom and the first match wins, so "minecraft:blast_furnace"
     * becomes "a Furnace". Ids that match nothing fall through to "a container".
     */
    private static String simplifyContainerName(String fullName) {
        // Convert container type names to friendly names
        if (fullName.contains("chest")) return "a Chest";
        if (fullName.contains("barrel")) return "a Barrel";
        if (fullName.contains("shulker")) return "a Shulker Box";
        if (fullName.contains("furnace")) return "a Furnace";
        if (fullName.contains("crafting")) return "a Crafting Table";
        if (fullName.contains("anvil")) return "an Anvil";
        if (fullName.contains("enchant")) return "an Enchanting Table";
        if (fullName.contains("brewing")) return "a Brewing Stand";
        if (fullName.contains("dispenser")) return "a Dispenser";
        if (fullName.contains("hopper")) return "a Hopper";
        return "a container";
    }

    /**
     * Clears a player's tracking data and buffered events.
     */
    public static void removePlayer(UUID playerId) {
        // Resets the tick counter and biome memory, so a returning player's first biome sample is
        // recorded again without an event.
        lastBiomeMap.remove(playerId);
        tickCounters.remove(playerId);
        wasAliveLastNight.remove(playerId);
        // firstNightTriggered is kept, so the first night is reported only once
        EventBuffer.clearPlayer(playerId);
    }
}
