package com.ixdezo.ainarrator;

import static org.junit.jupiter.api.Assertions.fail;

import com.ixdezo.ainarrator.config.NarratorConfig;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;
import standin.LlmServer;

/**
 * Loads the mod in the stand-in game, in a fresh run folder for each test, with the stand-in LLM
 * server answering as OpenRouter and as Ollama.
 */
abstract class GameTest {

    static final String KEY = "sk-or-v1-test-key";
    static final List<String> MODELS = List.of("google/gemini-2.0-flash-001", "mistral/mistral-small", "llama3.2");
    static LlmServer server;

    @TempDir
    Path runDir;
    Game game;

    @BeforeAll
    static void startServer() throws Exception {
        server = new LlmServer(0, KEY, MODELS);
        System.setProperty("ainarrator.openrouter.url", "http://localhost:" + server.port() + "/api/v1");
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void loadMod() throws Exception {
        game = new Game(runDir);
        NarratorConfig.CONFIG.ollamaUrl.set("http://localhost:" + server.port() + "/v1");
    }

    void play(String... lines) throws Exception {
        for (String line : lines) {
            game.run(line);
        }
    }

    /** The strings the open screen draws, top to bottom. */
    List<String> screen() {
        return game.frame().drawn.stream().map(GuiGraphics.Text::text).toList();
    }

    /** Ticks the game until the condition holds, for at most ten seconds. */
    void tickUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            game.tick(1);
        }
        if (!condition.getAsBoolean()) {
            fail("condition not reached; screen: " + (game.minecraft.screen != null ? screen() : "none")
                    + ", chat: " + game.player.chat);
        }
    }
}
