/*
 * Starts the plug-in the way a server would and checks what start-up leaves behind: a written
 * config.yml, an H2 file database with an empty players table and a working command. A second test
 * needs a live MariaDB and checks that joins land there and that a failed connection leaves the
 * plug-in disabled.
 */
package in.landetec.antiproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in.landetec.antiproxy.database.mysql.MySQL;

import java.io.File;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AntiProxyPluginTest {

    @Test
    void startWritesConfigConnectsH2AndAnswersCommand(@TempDir File folder) throws Exception {
        Server server = new Server(new File(folder, "plugins"));
        AntiProxyPlugin plugin = (AntiProxyPlugin) server.load(new File("target/classes"));
        File data = new File(folder, "plugins/GuardianAntiProxy");

        assertTrue(plugin.isEnabled());
        assertTrue(new File(data, "config.yml").isFile());
        assertTrue(new File(data, "database.db.mv.db").isFile());
        // The middle lambda binds no parameters; the last maps the single count row, or gives -1
        // if no row came back.
        assertEquals(Integer.valueOf(0), plugin.getDatabase().query("SELECT COUNT(*) FROM `players`", statement -> {
        }, resultSet -> resultSet.next() ? resultSet.getInt(1) : -1));
        // An unknown player gets only the two gold border lines.
        assertEquals(List.of(PluginRunner.GOLD_LINE, PluginRunner.GOLD_LINE), PluginRunner.send(server, true, "gantiproxy checkplayer Nobody"));
    }

    // Needs MariaDB on 127.0.0.1:3306 (root, empty password, database test); .ci/run starts it
    @Test
    void storesJoinsInMySQLAndDisablesWhenConnectFails(@TempDir File folder) throws Exception {
        PluginRunner runner = new PluginRunner(folder, "mysql.enabled", true, "mysql.database", "test");
        // The MariaDB database keeps rows between runs, so each run joins under a fresh name.
        String name = "Sql" + System.nanoTime() % 1_000_000_000;

        assertInstanceOf(MySQL.class, runner.plugin.getDatabase());
        assertNull(runner.server.join(name, "127.0.5.1"));
        assertTrue(runner.send(true, "gantiproxy checkplayer " + name).containsAll(List.of("Name: " + name, "IP: 127.0.5.1")));

        // Its own folder keeps this runner's config from overwriting the first one's.
        PluginRunner wrongPassword = new PluginRunner(new File(folder, "wrong"), "mysql.enabled", true, "mysql.database", "test", "mysql.password", "wrong");
        assertFalse(wrongPassword.plugin.isEnabled());
    }
}
