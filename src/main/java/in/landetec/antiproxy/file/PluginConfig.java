/*
 * Binds config.yml through AbstractFile and keeps the latest instance in a static field.
 */
package in.landetec.antiproxy.file;

import in.landetec.antiproxy.AntiProxyPlugin;

public class PluginConfig extends AbstractFile {
    public static PluginConfig INSTANCE;

    public PluginConfig(AntiProxyPlugin plugin) {
        super(plugin, "config.yml", "", true);
        // INSTANCE is null until construction; each new instance replaces the previous one.
        INSTANCE = this;
    }
}
