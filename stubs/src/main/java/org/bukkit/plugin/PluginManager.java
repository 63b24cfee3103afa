// Stand-in for the Bukkit server API: listener registry and plug-in switch of the stand-in server.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final List<Map.Entry<Plugin, Listener>> listeners = new CopyOnWriteArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(Map.entry(plugin, listener));
    }

    public void disablePlugin(Plugin plugin) {
        listeners.removeIf(entry -> entry.getKey() == plugin);
        ((JavaPlugin) plugin).setEnabled(false);
    }

    /**
     * Handlers run in registration order, ignoring EventPriority, and only public methods count;
     * Bukkit sorts by priority and also finds non-public handlers.
     */
    public void callEvent(Object event) {
        for (Map.Entry<Plugin, Listener> entry : listeners) {
            for (Method method : entry.getValue().getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(entry.getValue(), event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
