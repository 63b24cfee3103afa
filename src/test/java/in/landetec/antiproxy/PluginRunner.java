/*
 * Prepares a plug-in folder for each test. It copies the built config.yml with chosen settings
 * changed and the API address aimed at a local ProxyCheck server, then loads the plug-in from
 * target/classes and records its log messages. Tests can then run commands as an op or not and
 * collect the replies.
 */
package in.landetec.antiproxy;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.yaml.snakeyaml.Yaml;

import standin.ProxyCheck;

/** Test helper: the plug-in loaded by the stand-in server from a fresh folder, its config.yml pointed at the proxycheck stand-in. */
class PluginRunner {

    static final String GOLD_LINE = "\u00a76" + "-".repeat(30);
    /**
     * Started once and shared by every runner in the JVM, so each config points at the same port.
     */
    private static HttpServer proxyCheck;
    final Server server;
    final AntiProxyPlugin plugin;
    /**
     * Log records can arrive from the join thread and the common pool, hence a thread-safe list.
     */
    final List<String> logs = new CopyOnWriteArrayList<>();

    /** settings: pairs of a dotted config path and its value. */
    PluginRunner(File folder, Object... settings) throws Exception {
        // Written before load, so the plug-in's saveDefaultConfig finds the file and keeps it.
        writeConfig(folder, settings);
        server = new Server(new File(folder, "plugins"));
        plugin = (AntiProxyPlugin) server.load(new File("target/classes"));
        // Attached after load, so messages logged during start-up are not captured.
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                logs.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    @SuppressWarnings("unchecked")
    static void writeConfig(File folder, Object... settings) throws IOException {
        if (proxyCheck == null) {
            proxyCheck = ProxyCheck.start(0);
        }
        Map<String, Object> config = new Yaml().load(Files.readString(Path.of("target/classes/config.yml")));
        // Set before the pairs are applied, so a test can still override api-url.
        config.put("api-url", "http://127.0.0.1:" + proxyCheck.getAddress().getPort() + "/v2");
        for (int i = 0; i < settings.length; i += 2) {
            // For mysql.password the keys are mysql and password: the loop walks into the mysql
            // section and puts password there, so every section on the path must already exist in
            // the default config.
            String[] keys = ((String) settings[i]).split("\\.");
            Map<String, Object> section = config;
            for (int k = 0; k < keys.length - 1; k++) {
                section = (Map<String, Object>) section.get(keys[k]);
            }
            section.put(keys[keys.length - 1], settings[i + 1]);
        }
        File file = new File(folder, "plugins/GuardianAntiProxy/config.yml");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml().dump(config));
    }

    /** Runs a command line as an op or a plain player; returns the messages it got once its work has settled. */
    static List<String> send(Server server, boolean op, String line) {
        List<String> messages = new CopyOnWriteArrayList<>();
        server.dispatch(new CommandSender() {
            @Override
            public boolean isOp() {
                return op;
            }

            @Override
            public void sendMessage(String message) {
                messages.add(message);
            }
        }, line);
        return messages;
    }

    List<String> send(boolean op, String line) {
        return send(server, op, line);
    }
}
