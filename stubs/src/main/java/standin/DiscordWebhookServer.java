/*
 * Stand-in for a Discord webhook, which cannot be reached here. It takes the POSTed JSON, prints each
 * embed's title and fields, keeps the message in RECEIVED and answers 204.
 * Usage: java -cp bukkit-standin-1.0-server.jar standin.DiscordWebhookServer <port>
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscordWebhookServer {

    public static final List<JsonObject> RECEIVED = new CopyOnWriteArrayList<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            JsonObject message = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            RECEIVED.add(message);
            // Discord also accepts messages without embeds, and embeds lacking a title,
            // description or fields; here any of those missing throws before the 204 is sent.
            for (JsonElement element : message.getAsJsonArray("embeds")) {
                JsonObject embed = element.getAsJsonObject();
                System.out.println("Embed: " + embed.get("title").getAsString() + " (" + embed.get("description").getAsString() + ")");
                for (JsonElement field : embed.getAsJsonArray("fields")) {
                    System.out.println("  " + field.getAsJsonObject().get("name").getAsString() + ": " + field.getAsJsonObject().get("value").getAsString());
                }
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Discord webhook stand-in answering on http://127.0.0.1:" + args[0] + "/");
    }
}
