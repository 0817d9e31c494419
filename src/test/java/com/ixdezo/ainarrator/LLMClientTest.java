/*
 * Calls LLMClient directly against the local server that GameTest starts and points OpenRouter at
 * through the ainarrator.openrouter.url property, switching provider, key and model through
 * NarratorConfig between calls. Each future is joined so its outcome is checked in order. Failures
 * arrive as a null narration or an unsuccessful TestResult carrying the server's error text, never
 * as a thrown exception.
 */
package com.ixdezo.ainarrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdezo.ainarrator.config.LLMProvider;
import com.ixdezo.ainarrator.config.NarratorConfig;
import com.ixdezo.ainarrator.llm.LLMClient;
import com.ixdezo.ainarrator.llm.OpenRouterModel;

import org.junit.jupiter.api.Test;

class LLMClientTest extends GameTest {

    /**
     * The server's reply retells the style and the listed actions, which is what the expected
     * narrations below rely on.
     */
    private static final String PROMPT = "Style: DARK\nIn the last 30 seconds, the player did the following:\n"
            + "- Broke 3 Stone blocks\n- Killed Zombie";

    @Test
    void narratesThroughEachProvider() {
        // The provider defaults to OpenRouter, which sends the key as a bearer header; the Ollama
        // calls afterwards send none and still succeed.
        NarratorConfig.CONFIG.openRouterApiKey.set(KEY);
        assertEquals("The dark narrator tells how, in the last 30 seconds, the player broke 3 Stone blocks, then killed Zombie.",
                LLMClient.generateNarration(PROMPT).join());

        NarratorConfig.CONFIG.llmProvider.set(LLMProvider.OLLAMA);
        assertTrue(LLMClient.generateNarration(PROMPT).join().contains("broke 3 Stone blocks, then killed Zombie"));
        LLMClient.TestResult result = LLMClient.testConnection().join();
        assertTrue(result.success);
        // On success the reply text is replaced by the provider's display name and the Ollama
        // model name.
        assertEquals("Connected to Ollama (llama3.2)", result.message);
    }

    @Test
    void wrongKeyAndUnknownModelFailWithTheServersMessage() {
        // Narration and connection test share one request path: a 401 makes the narration null and
        // the test report the status with the body's error.message.
        NarratorConfig.CONFIG.openRouterApiKey.set("sk-or-v1-other");
        assertNull(LLMClient.generateNarration(PROMPT).join());
        LLMClient.TestResult result = LLMClient.testConnection().join();
        assertFalse(result.success);
        assertEquals("HTTP 401: Invalid API key", result.message);

        NarratorConfig.CONFIG.openRouterApiKey.set(KEY);
        // An unknown model id gives a 404 whose message errorMessage pulls from the error body.
        NarratorConfig.CONFIG.selectedModelId.set("nobody/nothing");
        assertNull(LLMClient.generateNarration(PROMPT).join());
        assertEquals("HTTP 404: Model 'nobody/nothing' not found", LLMClient.testConnection().join().message);
    }

    @Test
    void unreachableServerFailsTheTest() {
        NarratorConfig.CONFIG.llmProvider.set(LLMProvider.OLLAMA);
        // Nothing is expected to listen on port 1, so the refused connection reaches exceptionally
        // and is reported by its exception class name.
        NarratorConfig.CONFIG.ollamaUrl.set("http://localhost:1/v1");
        LLMClient.TestResult result = LLMClient.testConnection().join();
        assertFalse(result.success);
        assertTrue(result.message.startsWith("Request failed: ConnectException"), result.message);
    }

    @Test
    void readsTheModelList() {
        // Ids come back in the server's order, and names come from each entry's name field.
        var models = LLMClient.fetchAvailableModels().join();
        assertEquals(MODELS, models.stream().map(OpenRouterModel::getId).toList());
        assertEquals("google: gemini-2.0-flash-001", models.get(0).getName());
    }
}
