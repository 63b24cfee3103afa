/*
 * Sets up the plugin in two stages. At load time it builds the config wrapper and the HTTP lookup
 * client. At enable time it registers the player listener and the command, then picks MySQL or a
 * file-backed H2 store from "mysql.enabled", connects, and creates the players table without
 * waiting. The listener and command get this instance and reach the shared config, lookup client
 * and database through the getters. loadRequestContainer can be called again after a config reload
 * to rebuild the client.
 */
package in.landetec.antiproxy;

import in.landetec.antiproxy.backend.RequestContainer;
import in.landetec.antiproxy.commands.AntiProxyCommand;
import in.landetec.antiproxy.database.SQLDatabase;
import in.landetec.antiproxy.database.h2.H2;
import in.landetec.antiproxy.database.hikaricp.HikariConfigBuilder;
import in.landetec.antiproxy.database.mysql.MySQL;
import in.landetec.antiproxy.file.PluginConfig;
import in.landetec.antiproxy.listener.PlayerListener;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class AntiProxyPlugin extends JavaPlugin {

    private PluginConfig pluginConfig;
    private RequestContainer requestContainer;
    private SQLDatabase database;

    @Override
    public void onLoad() {
        // pluginConfig has to exist before loadRequestContainer, because that method reads api-url
        // and api-key from it.
        pluginConfig = new PluginConfig(this);
        loadRequestContainer();
    }

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
        getLogger().info("\u001b[36mGuardian AntiProxy Enabled Successfully");
        getCommand("gantiproxy").setExecutor(new AntiProxyCommand(this));
        // JavaPlugin.saveDefaultConfig copies the bundled config.yml into the data folder only
        // when the file is not already there.
        saveDefaultConfig();

        // If the key is missing, getBoolean returns false, so the H2 file in the data folder is
        // used.
        if (pluginConfig.getConfig().getBoolean("mysql.enabled")) {
            database = new MySQL(
                    HikariConfigBuilder.createDefault()
                            .build(),
                    pluginConfig.getConfig().getString("mysql.host"),
                    pluginConfig.getConfig().getInt("mysql.port"),
                    pluginConfig.getConfig().getString("mysql.database"),
                    pluginConfig.getConfig().getString("mysql.username"),
                    pluginConfig.getConfig().getString("mysql.password"),
                    pluginConfig.getConfig().getString("mysql.params")
            );
        } else {
            database = new H2(new File(getDataFolder(), "database.db"));
        }
        // If connect throws, the plugin is disabled and table creation is skipped, which leaves
        // database assigned but not connected.
        try {
            database.connect();
        } catch (Exception e) {
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // The composite key (uuid, ip) gives one row per player per address. The future is not
        // awaited, so onEnable returns before the table is confirmed to exist.
        database.executeAsync("CREATE TABLE IF NOT EXISTS `players` (`uuid` VARCHAR(36) NOT NULL, `name` VARCHAR(16) NOT NULL, `ip` VARCHAR(45) NOT NULL, `last_seen` DATETIME NOT NULL, PRIMARY KEY (`uuid`, `ip`));");
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    public RequestContainer getRequestContainer() {
        return requestContainer;
    }

    public SQLDatabase getDatabase() {
        return database;
    }

    /**
     * Builds a new client from the current api-url and api-key. The result cache is a static field
     * in RequestContainer, so earlier lookups survive the swap.
     */
    public void loadRequestContainer() {
        requestContainer = new RequestContainer(pluginConfig.getConfig().getString("api-url"), pluginConfig.getConfig().getString("api-key"));
    }
}
