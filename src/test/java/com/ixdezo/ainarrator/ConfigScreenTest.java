/*
 * Drives the mod's config screen through scripted lines given to play (open it with "config",
 * click a widget by its text, type into a field, press a key) and checks the strings the frame
 * draws, the values left in NarratorConfig and the TOML file that Save writes. Each test starts
 * from the fresh run folder and config that GameTest sets up, so the screen opens on OpenRouter
 * with the default tone, frequency and cooldown. The model list and Test Connection finish
 * asynchronously, so those checks poll with tickUntil instead of asserting right after the click.
 */
package com.ixdezo.ainarrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdezo.ainarrator.config.LLMProvider;
import com.ixdezo.ainarrator.config.NarrationFrequency;
import com.ixdezo.ainarrator.config.NarratorConfig;
import com.ixdezo.ainarrator.config.NarratorTone;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The config screen as the factory registered by the mod creates it, read from what it draws. */
class ConfigScreenTest extends GameTest {

    @Test
    void opensWithTheCurrentProvidersFields() throws Exception {
        play("config");
        // The expected list is the whole frame in drawing order: each setting's label row followed
        // by its widget's text, then the three buttons, with the title drawn last; the model
        // selector still shows its loading text in this first frame.
        assertEquals(List.of("AI Provider:", "AI Provider: OpenRouter", "OpenRouter API Key:", "sk-or-v1-...",
                "AI Model:", "Loading models...", "Narration Settings", "Tone:", "Narrator Tone: Epic",
                "Frequency:", "Frequency: Medium", "Cooldown (seconds):", "30",
                "Test Connection", "Save", "Cancel", "AI Narrator Configuration"), screen());
    }

    @Test
    void providerSwapsFieldsAndSelectorsCycleIntoConfig() throws Exception {
        // Each click on a cycling button moves it one value on (OpenRouter to Ollama, Epic to
        // Dark, Medium to Frequent), and the assertions below show the new value is already in
        // NarratorConfig without pressing Save.
        play("config", "click AI Provider: OpenRouter", "click Narrator Tone", "click Frequency: Medium");
        List<String> shown = screen();
        assertTrue(shown.containsAll(List.of("AI Provider: Ollama", "Ollama Server URL:", "Model Name:", "llama3.2",
                "Narrator Tone: Dark", "Frequency: Frequent")), shown::toString);
        // Switching to Ollama replaces the API key row with the URL and model name rows instead of
        // adding them alongside it.
        assertFalse(shown.contains("OpenRouter API Key:"));
        assertEquals(LLMProvider.OLLAMA, NarratorConfig.CONFIG.llmProvider.get());
        assertEquals(NarratorTone.DARK, NarratorConfig.CONFIG.narratorTone.get());
        assertEquals(NarrationFrequency.FREQUENT, NarratorConfig.CONFIG.narrationFrequency.get());

        // The button now reads Ollama, so the click must name that text; one more click wraps back
        // to OpenRouter and its key row returns.
        play("click AI Provider: Ollama");
        assertTrue(screen().contains("OpenRouter API Key:"));
    }

    @Test
    void modelSelectorCyclesThroughOpenRoutersModels() throws Exception {
        play("config");
        // Waits until the asynchronous model fetch from the local server has replaced the loading
        // text.
        tickUntil(() -> screen().contains("Model: google: gemini-2.0-flash-001"));
        // "Model:" picks the selector by the start of its text; one click moves to the next listed
        // model, and the id, not the display name, is stored.
        play("click Model:");
        assertTrue(screen().contains("Model: mistral: mistral-small"));
        assertEquals("mistral/mistral-small", NarratorConfig.CONFIG.selectedModelId.get());
    }

    @Test
    void testConnectionValidatesThenReportsTheResult() throws Exception {
        play("config");
        // Validation runs before any request: a cooldown that is not a number, then one below 5,
        // each stop with a status line; fields keep what was typed, so the cooldown is set to 300,
        // the top of the range, before the key checks.
        expectStatus("Invalid cooldown value", "type Cooldown (seconds) = abc", "click Test Connection");
        expectStatus("Cooldown must be 5-300 seconds", "type Cooldown (seconds) = 4", "click Test Connection");
        // Pressing enter gives the same statuses as clicking Test Connection.
        expectStatus("Please enter an API key", "type Cooldown (seconds) = 300", "type API Key =", "key enter");
        expectStatus("Invalid format (should start with sk-or-v1-)", "type API Key = or-key", "key enter");
        // A well-formed but wrong key passes validation, so "Testing" shows first and the server's
        // 401 text arrives on a later tick behind a cross.
        expectStatus("Testing", "type API Key = sk-or-v1-wrong", "key enter");
        tickUntil(() -> screen().contains("✗ HTTP 401: Invalid API key"));
        // With the right key the result names the provider and the model id that answered.
        play("type API Key = " + KEY, "click Test Connection");
        tickUntil(() -> screen().contains("✓ Connected to OpenRouter (google/gemini-2.0-flash-001)"));

        // The button still reads OpenRouter, so this click switches to Ollama, whose URL and model
        // name are then checked empty-first in the same way.
        play("click AI Provider: OpenRouter");
        expectStatus("Please enter Ollama URL", "type Ollama URL =", "key enter");
        // The URL points at the same local server under /v1, which answers as Ollama.
        expectStatus("Please enter model name", "type Ollama URL = http://localhost:" + server.port() + "/v1",
                "type Model Name =", "key enter");
        play("type Model Name = llama3.2", "key enter");
        tickUntil(() -> screen().contains("✓ Connected to Ollama (llama3.2)"));
    }

    @Test
    void saveValidatesWritesAndReturnsWhileCancelAndEscapeDoNotWrite() throws Exception {
        // The text of this file after the first save is the baseline that Cancel and Escape must
        // leave untouched.
        Path file = runDir.resolve("config/ainarrator-client.toml");
        // 301 is one past the top of the range, so Save refuses and the screen stays open.
        expectStatus("Cooldown must be 5-300 seconds", "config", "type Cooldown (seconds) = 301", "click Save");
        play("type Cooldown (seconds) = 45", "type API Key = " + KEY, "click Save");
        // Right after Save the config screen is still showing; the return to the Mods screen
        // happens on a later tick, hence the polling.
        assertEquals("AI Narrator Configuration", game.minecraft.screen.getTitle().getString());
        tickUntil(() -> game.minecraft.screen.getTitle().getString().equals("Mods"));
        String saved = Files.readString(file);
        assertTrue(saved.contains("cooldown_seconds = 45") && saved.contains(KEY), saved);

        // Changes the tone and cooldown and cancels, then changes the tone and presses Escape;
        // both go back to Mods, and the final comparison shows neither wrote the file.
        play("config", "click Narrator Tone", "type Cooldown (seconds) = 60", "click Cancel");
        assertEquals("Mods", game.minecraft.screen.getTitle().getString());
        play("config", "click Narrator Tone", "key escape");
        assertEquals("Mods", game.minecraft.screen.getTitle().getString());
        assertEquals(saved, Files.readString(file));
    }

    @Test
    void unfocusedApiKeyIsMasked() throws Exception {
        // While the key field has focus its whole text is drawn.
        play("config", "type API Key = sk-or-v1-0123456789");
        assertTrue(screen().contains("sk-or-v1-0123456789"));
        // Typing into the cooldown field takes focus from the key, which is then drawn with its
        // sk-or-v1- prefix kept and nine asterisks in place of the ten characters after it.
        play("type Cooldown (seconds) = 30");
        assertTrue(screen().contains("sk-or-v1-*********"), () -> screen().toString());
        play("click Save");
        // Save stores the real key, not the masked text.
        assertEquals("sk-or-v1-0123456789", NarratorConfig.CONFIG.openRouterApiKey.get());
    }

    /**
     * Runs the lines, then looks for the status anywhere in the frame; the supplier builds the
     * frame listing only when the assertion fails.
     */
    private void expectStatus(String status, String... lines) throws Exception {
        play(lines);
        assertTrue(screen().contains(status), () -> screen().toString());
    }
}
