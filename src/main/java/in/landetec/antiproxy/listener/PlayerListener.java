/*
 * Screens each joining player in the asynchronous pre-login stage. onPlayerJoin refuses everyone
 * while the database is missing or disconnected, upserts the player's record, and applies the
 * configured name whitelist and blacklist. It then asks the request container for the address's
 * proxy status. Positive results go to flag, which denies the login and can post a Discord embed;
 * lookup errors let the player in.
 */
package in.landetec.antiproxy.listener;

import in.landetec.antiproxy.AntiProxyPlugin;
import in.landetec.antiproxy.backend.model.ProxyStatus;
import in.landetec.antiproxy.backend.model.ResponseContainer;
import in.landetec.antiproxy.backend.model.VPNType;
import in.landetec.antiproxy.util.DiscordWebhook;

import java.awt.Color;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class PlayerListener implements Listener {

    private final AntiProxyPlugin plugin;

    public PlayerListener(AntiProxyPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(AsyncPlayerPreLoginEvent event) {
        // Without a working database the login is denied outright rather than let through
        // unchecked.
        if (plugin.getDatabase() == null || !plugin.getDatabase().isConnected()) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + "Please wait some time before trying to join again.");
            return;
        }

        try {
            // When the insert hits an existing key, only name and last_seen are refreshed, so the
            // stored ip keeps its first value. Because this runs before the whitelist check,
            // whitelisted names are recorded too. A SQLException is only printed, and the login
            // continues.
            plugin.getDatabase().update("INSERT INTO players (uuid, name, ip, last_seen) VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE name = ?, last_seen = ?;", statement -> {
                statement.setString(1, event.getUniqueId().toString());
                statement.setString(2, event.getName());
                statement.setString(3, event.getAddress().getHostAddress());
                statement.setTimestamp(4, new Timestamp(System.currentTimeMillis()));

                statement.setString(5, event.getName());
                statement.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The whitelist test is an exact, case-sensitive match, and it skips both the blacklist
        // and the proxy lookup.
        if (plugin.getPluginConfig().getConfig().getStringList("name-whitelist").contains(event.getName())) {
            return;
        }

        for (String name : plugin.getPluginConfig().getConfig().getStringList("name-blacklist")) {
            // This is a case-insensitive substring test, so the entry "bot" blocks "XBot_12" as
            // well as "bot".
            if (event.getName().toLowerCase().contains(name.toLowerCase())) {
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', plugin.getPluginConfig().getConfig().getString("kick-message").replace("%type%", plugin.getPluginConfig().getConfig().getString("name-blacklist-message"))));
                return;
            }
        }

        try {

            ResponseContainer query = plugin.getRequestContainer().fetchStatus(event.getAddress().getHostAddress());
            if (query == null) {
                return;
            }

            // A confirmed proxy is always kicked. Any other result is kicked only when its VPNType
            // constant name appears in the config's "type" list.
            if (query.getProxy() == ProxyStatus.YES) {
                flag(event, query,  plugin.getPluginConfig().getConfig().getString("kick-message"));
            } else {
                if (!plugin.getPluginConfig().getConfig().getStringList("type").contains(query.getType().name())) {
                    return;
                }
                flag(event, query,  plugin.getPluginConfig().getConfig().getString("kick-message"));
            }
        } catch (Exception exception) {
            // The check fails open: any exception from the lookup or from flag is logged, and the
            // login goes ahead.
            plugin.getLogger().log(Level.WARNING, "Unable to check " + event.getName() + ", letting them in", exception);
        }

    }

    private void flag(AsyncPlayerPreLoginEvent event, ResponseContainer query, String message) {
        // Here %type% takes the display name from getName, not the constant name that the config
        // list is matched against.
        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', message.replace("%type%", query.getType().getName())));
        if (query.getType() == VPNType.UNKNOWN) {
            plugin.getLogger().log(Level.WARNING, "Unknown VPN Type: " + query.getJson().get("type").getAsString());
        }
        if (plugin.getPluginConfig().getConfig().getBoolean("discord.enabled")) {
            // The webhook's HTTP call runs as a separate scheduler task, so the login result does
            // not wait on it.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                DiscordWebhook webhook = new DiscordWebhook(plugin.getPluginConfig().getConfig().getString("discord.webhook"));
                DiscordWebhook.EmbedObject embedObject = new DiscordWebhook.EmbedObject();
                embedObject.setColor(Color.RED);
                embedObject.setTitle("VPN/Proxy Detected");
                embedObject.setDescription("A player has connected using sus ip Among us sus imposter");
                embedObject.addField("Player", event.getName(), true);
                embedObject.addField("IP", event.getAddress().getHostAddress(), true);
                embedObject.addField("Country", query.getCountry(), true);
                embedObject.addField("IPReputation", query.getRisk() + "", true);
                embedObject.addField("\u200b", "\u200b", true);
                embedObject.addField("Type", query.getType().getName(), true);
                webhook.addEmbed(embedObject);
                try {
                    webhook.execute();
                } catch (Exception exception) {
                    // Only this line is logged; the exception itself is dropped.
                    plugin.getLogger().info("Unable to send webhook request");
                }
            });
        }

    }

}
