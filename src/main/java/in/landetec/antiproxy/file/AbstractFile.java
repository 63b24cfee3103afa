/*
 * Binds one YAML file under the plug-in's data folder, copies its bundled default on first use
 * when asked, and loads it; reload replaces the held configuration with a fresh read.
 */
package in.landetec.antiproxy.file;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class AbstractFile {

    private final File file;
    private FileConfiguration config;

    public AbstractFile(JavaPlugin plugin, String name, String folder, boolean copyDefault) {
        // For example, ("en.yml", "lang") gives lang/en.yml, and an empty folder keeps just the
        // name.
        String path = folder.isEmpty() ? name : folder + "/" + name;
        this.file = new File(plugin.getDataFolder(), path);
        if (copyDefault && !file.exists()) {
            plugin.saveResource(path, false);
        }
        reload();
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public void reload() {
        config = YamlConfiguration.loadConfiguration(file);
    }
}
