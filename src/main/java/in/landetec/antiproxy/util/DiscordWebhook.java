/*
 * Posts embeds to a Discord webhook URL: callers build EmbedObjects and add them, then call
 * execute, which serializes them with Gson as {"embeds":[...]} and sends one POST. Embeds stay in
 * the list after execute, so a second call resends them. Any HTTP status of 300 or more becomes an
 * IOException.
 */
package in.landetec.antiproxy.util;

import com.google.gson.Gson;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiscordWebhook {

    private static final Gson GSON = new Gson();
    private final String url;
    private final List<EmbedObject> embeds = new ArrayList<>();

    public DiscordWebhook(String url) {
        this.url = url;
    }

    public void addEmbed(EmbedObject embed) {
        embeds.add(embed);
    }

    public void execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("User-Agent", "Guardian-AntiProxy");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Gson reads the private fields by reflection, and by default it leaves unset (null)
            // title or description out of the JSON.
            out.write(GSON.toJson(Map.of("embeds", embeds)).getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        if (code >= 300) {
            throw new IOException("Webhook answered HTTP " + code);
        }
    }

    public static class EmbedObject {

        private String title;
        private String description;
        private int color;
        private final List<Field> fields = new ArrayList<>();

        public void setColor(Color color) {
            // getRGB carries alpha in the top byte, and the mask keeps only 24-bit RGB: opaque red
            // 0xFFFF0000 becomes 0xFF0000 = 16711680.
            this.color = color.getRGB() & 0xFFFFFF;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void addField(String name, String value, boolean inline) {
            fields.add(new Field(name, value, inline));
        }
    }

    private record Field(String name, String value, boolean inline) {
    }
}
