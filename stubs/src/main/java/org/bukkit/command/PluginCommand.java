// Stand-in for the Bukkit server API: a command from a plug-in's plugin.yml, run by its executor while the plug-in is enabled;
// when the executor returns false, the sender gets the command's usage line.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

    private final Plugin owner;
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner, String usage) {
        super(name);
        this.owner = owner;
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit throws CommandException for a disabled plug-in; this returns false.
        if (!owner.isEnabled() || executor == null) {
            return false;
        }
        boolean success = executor.onCommand(sender, this, label, args);
        if (!success && usage != null) {
            sender.sendMessage(usage);
        }
        return success;
    }
}
