/*
 * Stand-in for the Minecraft server that hosts Bukkit plug-ins; no Bukkit, Spigot or Paper is served here.
 * It loads a plug-in jar (plugin.yml, data folder plugins/<name>/, onLoad, commands, onEnable), then reads
 * console lines: "join <name> <ip>" is a player connecting, "stop" ends, any other line is a console command.
 * Scheduled tasks run on the main thread. Usage: java -jar bukkit-standin-1.0-server.jar <plugin jar>
 */
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface implemented by the server software; here it is a class built
 * directly.
 */
public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final File pluginsFolder;

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** Loads and enables the plug-in in a jar (or classes folder), then waits for its start-up work to settle. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), loader);
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, info) ->
                commands.put(command, new PluginCommand(command, plugin, info == null ? null : (String) info.get("usage"))));
        plugin.onLoad();
        // Bukkit logs an exception from onEnable; here it propagates out of load.
        plugin.setEnabled(true);
        awaitAsyncWork();
        return plugin;
    }

    /** A player connecting: fires the event off the main thread; returns the kick message, or null when allowed. */
    public String join(String name, String ip) throws Exception {
        UUID offlineId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(name, InetAddress.getByName(ip), offlineId);
        Thread thread = new Thread(() -> pluginManager.callEvent(event), "User Authenticator");
        thread.start();
        thread.join();
        return event.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED ? null : event.getKickMessage();
    }

    /** Runs a command line as the sender, then waits for the asynchronous work it started. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        awaitAsyncWork();
    }

    /** Waits for the asynchronous work in the common pool to settle. */
    public static void awaitAsyncWork() {
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
    }

    private void console(String line, CommandSender console) throws Exception {
        String[] words = line.split("\\s+");
        if (words[0].equals("stop")) {
            awaitAsyncWork();
            scheduler.runPendingTasks();
            System.exit(0);
        } else if (words[0].equals("join") && words.length == 3) {
            String kick = join(words[1], words[2]);
            System.out.println(kick == null ? words[1] + " joined the game" : words[1] + " was kicked: " + kick);
        } else if (!line.isEmpty()) {
            dispatch(console, line);
        }
    }

    public static void main(String[] args) throws Exception {
        // Asynchronous work runs in the common pool, which the server waits on, also on a machine with few cores
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", "4");
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        Server server = new Server(new File("plugins"));
        CommandSender console = new CommandSender() {
            @Override
            public boolean isOp() {
                return true;
            }

            @Override
            public void sendMessage(String message) {
                System.out.println(message);
            }
        };
        server.load(new File(args[0]));
        System.out.println("Done. Type: join <name> <ip>, a command such as gantiproxy reload, or stop");
        new Thread(() -> {
            Scanner in = new Scanner(System.in);
            String read;
            do {
                String line = read = in.hasNextLine() ? in.nextLine().trim() : "stop";
                server.scheduler.runTask(null, () -> {
                    try {
                        server.console(line, console);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } while (!read.equals("stop"));
        }, "Console").start();
        while (true) {
            server.scheduler.nextTask().run();
        }
    }
}
