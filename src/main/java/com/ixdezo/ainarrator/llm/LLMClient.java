package com.ixdezo.ainarrator.llm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdezo.ainarrator.config.LLMProvider;
import com.ixdezo.ainarrator.config.NarratorConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Talks to the configured LLM provider. OpenRouter and Ollama are both reached through the
 * OpenAI-compatible chat completions API; every call is asynchronous.
 */
public class LLMClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(LLMClient.class);
    private static final Gson GSON = new Gson();
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();
    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    /**
     * The JVM system property ainarrator.openrouter.url replaces this base, so that a run can
     * point at another server.
     */
    private static final String OPENROUTER_URL = "https://openrouter.ai/api/v1";

    // Matches the default of llm_model_id in NarratorConfig
    private static final OpenRouterModel DEFAULT_MODEL = new OpenRouterModel(
            "google/gemini-2.0-flash-001", "Google: Gemini 2.0 Flash", "Fast and inexpensive default model");

    /**
     * Outcome of a request. On success the message is the answer, otherwise the reason it failed.
     */
    public static class TestResult {
        public final boolean success;
        public final String message;

        public TestResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    /**
     * Asks the configured provider for a narration.
     *
     * @return the reply's text, trimmed, or null when the request failed (the reason is logged)
     */
    public static CompletableFuture<String> generateNarration(String prompt) {
        return complete(prompt).thenApply(result -> {
            if (result.success) {
                return result.message;
            }
            LOGGER.warn("Narration request failed: {}", result.message);
            return null;
        });
    }

    /**
     * Sends a short prompt along the same path as a narration and says which provider and model
     * answered, or why none did.
     */
    public static CompletableFuture<TestResult> testConnection() {
        LLMProvider provider = NarratorConfig.CONFIG.llmProvider.get();
        String model = modelId(provider);
        return complete("Reply with a one-line greeting.").thenApply(result -> result.success
                ? new TestResult(true, "Connected to " + provider + " (" + model + ")")
                : result);
    }

    /**
     * Lists the models OpenRouter offers; an empty list when they cannot be fetched.
     */
    public static CompletableFuture<List<OpenRouterModel>> fetchAvailableModels() {
        HttpRequest request = HttpRequest.newBuilder(URI.create(openRouterUrl() + "/models"))
                .timeout(TIMEOUT)
                .GET()
                .build();
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() / 100 != 2) {
                        throw new IllegalStateException("HTTP " + response.statusCode());
                    }
                    List<OpenRouterModel> models = new ArrayList<>();
                    for (JsonElement element : JsonParser.parseString(response.body())
                            .getAsJsonObject().getAsJsonArray("data")) {
                        JsonObject model = element.getAsJsonObject();
                        String id = model.get("id").getAsString();
                        models.add(new OpenRouterModel(id, text(model, "name", id), text(model, "description", "")));
                    }
                    return models;
                })
                .exceptionally(error -> {
                    LOGGER.warn("Could not fetch OpenRouter models: {}", describe(error));
                    return List.of();
                });
    }

    /**
     * The model selected when nothing else is known.
     */
    public static OpenRouterModel getDefaultModel() {
        return DEFAULT_MODEL;
    }

    /**
     * Sends one chat completion with the prompt as the user's message.
     */
    private static CompletableFuture<TestResult> complete(String prompt) {
        LLMProvider provider = NarratorConfig.CONFIG.llmProvider.get();
        String baseUrl = provider == LLMProvider.OLLAMA ? NarratorConfig.CONFIG.ollamaUrl.get() : openRouterUrl();
        String apiKey = NarratorConfig.CONFIG.openRouterApiKey.get();

        JsonObject message = new JsonObject();
        message.addProperty("role", "user");
        message.addProperty("content", prompt);
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject body = new JsonObject();
        body.addProperty("model", modelId(provider));
        body.add("messages", messages);

        // The request is built inside the chain, so a malformed URL ends as a failed result too
        return CompletableFuture.completedFuture(baseUrl)
                .thenCompose(url -> {
                    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + "/chat/completions"))
                            .timeout(TIMEOUT)
                            .header("Content-Type", "application/json")
                            .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)));
                    if (provider == LLMProvider.OPENROUTER) {
                        request.header("Authorization", "Bearer " + apiKey);
                    }
                    return HTTP.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString());
                })
                .thenApply(response -> {
                    if (response.statusCode() / 100 != 2) {
                        return new TestResult(false, "HTTP " + response.statusCode() + ": " + errorMessage(response.body()));
                    }
                    String content = JsonParser.parseString(response.body()).getAsJsonObject()
                            .getAsJsonArray("choices").get(0).getAsJsonObject()
                            .getAsJsonObject("message").get("content").getAsString();
                    return new TestResult(true, content.trim());
                })
                .exceptionally(error -> new TestResult(false, "Request failed: " + describe(error)));
    }

    private static String modelId(LLMProvider provider) {
        return provider == LLMProvider.OLLAMA
                ? NarratorConfig.CONFIG.ollamaModelName.get()
                : NarratorConfig.CONFIG.selectedModelId.get();
    }

    private static String openRouterUrl() {
        return System.getProperty("ainarrator.openrouter.url", OPENROUTER_URL);
    }

    /**
     * Reads error.message from an OpenAI-style error body, or gives the body as it is.
     */
    private static String errorMessage(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject()
                    .getAsJsonObject("error").get("message").getAsString();
        } catch (RuntimeException e) {
            return body;
        }
    }

    private static String text(JsonObject object, String key, String fallback) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    private static String describe(Throwable error) {
        Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
        return cause.getMessage() != null
                ? cause.getClass().getSimpleName() + ": " + cause.getMessage()
                : cause.getClass().getSimpleName();
    }
}
