/*
 * Runs the gantiproxy command for operators only. "reload" rereads the config and rebuilds the
 * lookup client. "checkplayer <name>" and "checkip <ip>" query the players table on a background
 * thread and print each matching row between two divider lines. Non-operators and missing
 * arguments get a silent true, so Bukkit shows no usage text. An unknown subcommand returns false,
 * which makes Bukkit show the command's usage.
 */
package in.landetec.antiproxy.commands;

import com.google.common.base.Strings;

import in.landetec.antiproxy.AntiProxyPlugin;

import java.time.format.DateTimeFormatter;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class AntiProxyCommand implements CommandExecutor {

    /**
     * Shows last_seen to the second on a 24-hour clock.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final AntiProxyPlugin plugin;

    public AntiProxyCommand(AntiProxyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
        // A non-op sender gets no reply at all. Returning true stops Bukkit from printing usage.
        if (!commandSender.isOp()) {
            return true;
        }
        if (args.length == 0) {
            return true;
        }
        if (args[0].equalsIgnoreCase("reload")) {
            plugin.getPluginConfig().reload();
            // The config has to be reloaded first so the rebuilt client picks up the new api-url
            // and api-key.
            plugin.loadRequestContainer();
            commandSender.sendMessage("Reloaded!!");
        } else if (args[0].equalsIgnoreCase("checkplayer")) {
            if (args.length == 1) {
                return true;
            }
            // The name is bound as a parameter, not spliced into the SQL. The callback runs on
            // CompletableFuture's pool thread, so messages are sent from there. An SQLException is
            // only printed, and the sender then sees nothing.
            plugin.getDatabase().queryAsync("SELECT * FROM players WHERE name = ?;", statement -> {
                statement.setString(1, args[1]);
            }, resultSet -> {
                // "&6" becomes the gold colour code ahead of a line of 30 dashes.
                commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6" + Strings.repeat("-", 30)));
                // If nothing matches, only the two divider lines appear.
                while (resultSet.next()) {
                    commandSender.sendMessage("Name: " + resultSet.getString("name"));
                    commandSender.sendMessage("UUID: " + resultSet.getString("uuid"));
                    commandSender.sendMessage("IP: " + resultSet.getString("ip"));
                    commandSender.sendMessage("Last Seen: " + DATE_FORMAT.format(resultSet.getTimestamp("last_seen").toLocalDateTime()));
                }
                commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6" + Strings.repeat("-", 30)));
            });
        } else if (args[0].equalsIgnoreCase("checkip")) {
            if (args.length == 1) {
                return true;
            }
            // Same layout as checkplayer but filtered on the stored ip column, so one address can
            // list several players or rows.
            plugin.getDatabase().queryAsync("SELECT * FROM players WHERE ip = ?;", statement -> {
                statement.setString(1, args[1]);
            }, resultSet -> {
                commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6" + Strings.repeat("-", 30)));
                while (resultSet.next()) {
                    commandSender.sendMessage("Name: " + resultSet.getString("name"));
                    commandSender.sendMessage("UUID: " + resultSet.getString("uuid"));
                    commandSender.sendMessage("IP: " + resultSet.getString("ip"));
                    commandSender.sendMessage("Last Seen: " + DATE_FORMAT.format(resultSet.getTimestamp("last_seen").toLocalDateTime()));
                }
                commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6" + Strings.repeat("-", 30)));
            });
        } else {
            return false;
        }
        return true;
    }
}
