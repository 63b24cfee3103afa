/*
 * Joins players through the pre-login event with addresses the local ProxyCheck server answers
 * for. It checks the kick message for each verdict, the whitelist and blacklist, an unknown proxy
 * type, the stored last_seen time, a lost database and the Discord alert for a flagged join.
 */
package in.landetec.antiproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.DiscordWebhookServer;

// Each join uses its own address: the plug-in caches look-ups across tests
class PlayerListenerTest {

    private static final String KICK = "\u00a7cYou may not join through this connection: ";

    @Test
    void kicksProxyAddressAndLetsCleanAddressIn(@TempDir File folder) throws Exception {
        PluginRunner runner = new PluginRunner(folder);

        assertEquals(KICK + "VPN", runner.server.join("Alex", "192.0.2.40"));
        // Taken just before the join, so a last_seen truncated to the date would be hours off and
        // fail the one-minute check.
        long now = System.currentTimeMillis();
        assertNull(runner.server.join("Sam", "127.0.3.1"));
        Timestamp lastSeen = runner.plugin.getDatabase().query("SELECT last_seen FROM players WHERE name = ?",
                statement -> statement.setString(1, "Sam"), resultSet -> resultSet.next() ? resultSet.getTimestamp(1) : null);
        assertTrue(Math.abs(lastSeen.getTime() - now) < 60_000, "last_seen keeps the time of day: " + lastSeen);
        // queryAsync hands back the ResultSet itself, so it must not be closed before the caller
        // reads it.
        ResultSet rows = runner.plugin.getDatabase().queryAsync("SELECT name FROM players WHERE ip = ?", statement -> statement.setString(1, "127.0.3.1")).get();
        assertTrue(rows.next(), "a raw result set stays open for its reader");
    }

    @Test
    void whitelistBlacklistTypeListAndDatabaseDown(@TempDir File folder) throws Exception {
        PluginRunner runner = new PluginRunner(folder, "name-whitelist", List.of("Trusted"), "name-blacklist", List.of("bad"));
        Server server = runner.server;

        assertNull(server.join("Trusted", "192.0.2.50"));
        // The entry bad blocks BadGuy, so the name match ignores case and needs only part of the
        // name.
        assertEquals(KICK + "Blocked name", server.join("BadGuy", "127.0.3.2"));
        assertEquals(KICK + "Hosting", server.join("Hoster", "198.51.100.50"));
        // A type the plug-in does not know kicks as Unknown and is logged with the type it got.
        assertEquals(KICK + "Unknown", server.join("Pigeon", "203.0.113.50"));
        assertTrue(runner.logs.contains("Unknown VPN Type: Satellite"));

        // With the database disconnected, the join is refused with a retry message instead of
        // being let through.
        runner.plugin.getDatabase().disconnect();
        assertEquals("\u00a7cPlease wait some time before trying to join again.", server.join("Late", "127.0.3.3"));
    }

    @Test
    void flaggedJoinPostsDiscordEmbedAndSurvivesUnreachableWebhook(@TempDir File folder) throws Exception {
        // Port 0 picks any free port; RECEIVED is static, so it is cleared before this test's
        // posts.
        HttpServer discord = DiscordWebhookServer.start(0);
        DiscordWebhookServer.RECEIVED.clear();
        PluginRunner runner = new PluginRunner(folder, "discord.enabled", true,
                "discord.webhook", "http://127.0.0.1:" + discord.getAddress().getPort() + "/");

        assertNotNull(runner.server.join("Alex", "192.0.2.30"));
        // The webhook is posted from the common pool, so the check waits for that work first.
        Server.awaitAsyncWork();
        assertEquals(1, DiscordWebhookServer.RECEIVED.size());
        JsonObject embed = DiscordWebhookServer.RECEIVED.get(0).getAsJsonArray("embeds").get(0).getAsJsonObject();
        assertEquals(0xFF0000, embed.get("color").getAsInt());
        assertEquals(List.of("Alex", "192.0.2.30", "Netherlands", "100", "\u200b", "VPN"), embed.getAsJsonArray("fields").asList().stream()
                .map(JsonElement::getAsJsonObject).map(field -> field.get("value").getAsString()).toList());

        // Once the webhook server is stopped, the flagged join still gets its kick and the failure
        // is only logged.
        discord.stop(0);
        assertNotNull(runner.server.join("Alex", "192.0.2.31"));
        Server.awaitAsyncWork();
        assertTrue(runner.logs.contains("Unable to send webhook request"));
    }
}
