/*
 * Checks what loading the mod leaves in a fresh run folder: the written client config file, a
 * registered config screen factory, and event subscribers that buffer player actions per player
 * and clear them on logout. It also rebuilds the game over an edited file to show how stored
 * values are read back.
 */
package com.ixdezo.ainarrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdezo.ainarrator.config.NarratorConfig;
import com.ixdezo.ainarrator.config.NarratorTone;
import com.ixdezo.ainarrator.context.EventBuffer;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.Test;
import standin.Game;

class ModLoadingTest extends GameTest {

    @Test
    void loadsConfigScreenFactoryAndSubscribers() throws Exception {
        Path file = runDir.resolve("config/ainarrator-client.toml");
        String written = Files.readString(file);
        // The default file carries each option's comment line and is tab-indented under its
        // section.
        assertTrue(written.contains("#Prevents spam - no narration within this time after the last one\n\tcooldown_seconds = 30"), written);
        assertTrue(written.contains("[narration]") && written.contains("llm_provider = \"OPENROUTER\""), written);
        assertTrue(game.container.getCustomExtension(IConfigScreenFactory.class).isPresent());

        // Read back: a valid value is kept, one out of its range gets the default
        Files.writeString(file, written.replace("\"EPIC\"", "\"DARK\"").replace("= 30", "= 900"));
        // A new Game on the same folder reads the edited file back into NarratorConfig.
        game = new Game(runDir);
        assertEquals(NarratorTone.DARK, NarratorConfig.CONFIG.narratorTone.get());
        assertEquals(30, NarratorConfig.CONFIG.cooldownSeconds.get());

        // One broken block shows the block-break subscriber is live again after the reload,
        // counted under the player's UUID.
        play("break Stone");
        assertEquals(1, EventBuffer.getEventCount(game.player.getUUID()));
    }

    @Test
    void logoutClearsBufferedEvents() throws Exception {
        // Logout drops both buffered events for that player.
        play("break Stone", "kill monster Zombie", "logout");
        assertEquals(0, EventBuffer.getEventCount(game.player.getUUID()));
    }
}
