/*
 * Runs the gantiproxy command through PluginRunner against a plug-in loaded from a fresh folder.
 * It covers player and address look-ups over joins the plug-in has stored, reload picking up a
 * config.yml edited on disk, and no reply to non-ops or to a sub-command with no argument.
 */
package in.landetec.antiproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AntiProxyCommandTest {

    @Test
    void checkplayerAndCheckipListStoredJoins(@TempDir File folder) throws Exception {
        PluginRunner runner = new PluginRunner(folder);
        runner.server.join("Steve", "127.0.4.1");
        runner.server.join("Steve", "127.0.4.2");
        runner.server.join("Bob", "127.0.4.2");

        List<String> rows = runner.send(true, "gantiproxy checkplayer Steve");
        assertEquals(10, rows.size());
        assertEquals(PluginRunner.GOLD_LINE, rows.get(9));
        assertTrue(rows.containsAll(List.of(PluginRunner.GOLD_LINE, "Name: Steve", "IP: 127.0.4.1", "IP: 127.0.4.2")));
        assertTrue(rows.get(2).matches("UUID: [0-9a-f-]{36}"));
        assertTrue(rows.get(4).startsWith("Last Seen: " + LocalDate.now()));

        rows = runner.send(true, "gantiproxy checkip 127.0.4.2");
        assertEquals(10, rows.size());
        assertTrue(rows.containsAll(List.of("Name: Steve", "Name: Bob")));
    }

    @Test
    void reloadReadsChangedConfigFromDisk(@TempDir File folder) throws Exception {
        // Nothing listens on port 1, so the look-up fails and the join is let through.
        PluginRunner runner = new PluginRunner(folder, "api-url", "http://127.0.0.1:1/v2");
        assertNull(runner.server.join("Alex", "192.0.2.60"), "an unreachable API lets the player in");

        // The running plug-in keeps its old settings until reload reads the rewritten file.
        PluginRunner.writeConfig(folder, "kick-message", "Reloaded %type%");
        assertEquals(List.of("Reloaded!!"), runner.send(true, "gantiproxy reload"));
        assertEquals("Reloaded VPN", runner.server.join("Alex", "192.0.2.60"));
    }

    @Test
    void nonOpAndMissingArgumentGetNothing(@TempDir File folder) throws Exception {
        PluginRunner runner = new PluginRunner(folder);

        assertEquals(List.of(), runner.send(false, "gantiproxy reload"));
        // Neither a reply nor a usage line comes back when the player or address is missing.
        assertEquals(List.of(), runner.send(true, "gantiproxy checkplayer"));
        assertEquals(List.of(), runner.send(true, "gantiproxy checkip"));
    }
}
