// Stand-in for OpenRouter's API and a local Ollama server, on this machine. It lists its models
// as OpenRouter does (GET /api/v1/models) and answers chat completions in the OpenAI shape, both
// OpenRouter's (POST /api/v1/chat/completions, with its one API key) and Ollama's (POST
// /v1/chat/completions, no key). Each reply is one sentence computed from the prompt it got.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LlmServer {

    private final HttpServer server;
    private final String apiKey;
    private final List<String> models;

    public LlmServer(int port, String apiKey, List<String> models) throws IOException {
        this.apiKey = apiKey;
        this.models = models;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/models", exchange -> reply(exchange, 200, modelList()));
        server.createContext("/api/v1/chat/completions", exchange -> chat(exchange, true));
        server.createContext("/v1/chat/completions", exchange -> chat(exchange, false));
        server.start();
    }

    /** Arguments: port (11434), the OpenRouter API key it accepts, then the model ids it has. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 11434;
        String key = args.length > 1 ? args[1] : "sk-or-v1-standin";
        List<String> models = args.length > 2 ? List.of(args).subList(2, args.length)
                : List.of("google/gemini-2.0-flash-001", "meta-llama/llama-3.3-70b-instruct", "llama3.2");
        new LlmServer(port, key, models);
        System.out.println("Stand-in LLM server on port " + port + ", key " + key + ", models " + models);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject modelList() {
        JsonArray data = new JsonArray();
        for (String id : models) {
            JsonObject model = new JsonObject();
            model.addProperty("id", id);
            // Each entry has only id, name and description, while OpenRouter's model list also
            // gives fields such as pricing and context_length.
            model.addProperty("name", id.replace("/", ": "));
            model.addProperty("description", "Served by the stand-in LLM server");
            data.add(model);
        }
        JsonObject list = new JsonObject();
        list.add("data", data);
        return list;
    }

    private void chat(HttpExchange exchange, boolean openRouter) throws IOException {
        if (openRouter && !("Bearer " + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, error("Invalid API key"));
            return;
        }
        JsonObject request = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String model = request.get("model").getAsString();
        if (!models.contains(model)) {
            reply(exchange, 404, error("Model '" + model + "' not found"));
            return;
        }
        // Only the last message's content is read, and fields such as stream, temperature and
        // max_tokens are ignored, so a streaming request still gets one plain JSON body, unlike
        // OpenRouter and Ollama, which answer it with server-sent events.
        JsonArray messages = request.getAsJsonArray("messages");
        String prompt = messages.get(messages.size() - 1).getAsJsonObject().get("content").getAsString();

        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", sentence(prompt));
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        // The completion carries only model and choices, without the id, finish_reason and usage
        // fields that the real OpenAI-shaped APIs return.
        JsonObject completion = new JsonObject();
        completion.addProperty("model", model);
        completion.add("choices", choices);
        reply(exchange, 200, completion);
    }

    /** From a narration prompt, its Style, seconds and event lines; from any other, its first line. */
    static String sentence(String prompt) {
        String style = null;
        String seconds = "";
        List<String> events = new ArrayList<>();
        for (String line : prompt.split("\n")) {
            if (line.startsWith("Style: ")) {
                style = line.substring(7).trim().toLowerCase();
            } else if (line.startsWith("In the last ")) {
                seconds = line.split(" ")[3];
            } else if (line.startsWith("- ")) {
                events.add(Character.toLowerCase(line.charAt(2)) + line.substring(3));
            }
        }
        if (style == null) {
            return "Greetings, traveller, you asked: " + prompt.lines().findFirst().orElse("");
        }
        return "The " + style + " narrator tells how, in the last " + seconds + " seconds, the player "
                + String.join(", then ", events) + ".";
    }

    private static JsonObject error(String text) {
        JsonObject detail = new JsonObject();
        detail.addProperty("message", text);
        JsonObject error = new JsonObject();
        error.add("error", detail);
        return error;
    }

    private static void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
