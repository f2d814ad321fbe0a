/*
 * A command registered at runtime for one configured server that transfers the player there when
 * run. It stores only the server key and resolves the entry through ConfigManager each time it
 * runs. A reloaded config therefore changes the target's address and message without rebuilding
 * the command, and a removed entry yields the "no longer configured" message. Before transferring,
 * it records the key as the player's last server for /serverback and starts a transfer timeout.
 */
package com.valratia;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class DynamicServerCommand extends Command {

    private final String serverKey;
    private final ServerTransfer plugin;

    public DynamicServerCommand(String name, String serverKey, ServerTransfer plugin) {
        super(name);
        this.serverKey = serverKey;
        this.plugin = plugin;
        // description and usageMessage are protected fields inherited from Bukkit's Command, set
        // directly here.
        this.description = "Connect to " + serverKey;
        this.usageMessage = "/" + name;
        this.setAliases(Collections.emptyList());
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }

        // Checks run in the same order as /server: sender type, then the transfer-enabled flag,
        // then permission.
        if (!plugin.getConfig().getBoolean("transfer-enabled", true)) {
            player.sendMessage("§cThe server transfer system is disabled.");
            return true;
        }

        if (!sender.hasPermission("servertransfer.use")) {
            sender.sendMessage("§cYou do not have permission to use this command.");
            return true;
        }

        ConfigManager.ServerEntry targetServer = plugin.getConfigManager().getServerByKey(serverKey);

        if (targetServer == null) {
            player.sendMessage("§cThis server is no longer configured.");
            return true;
        }

        // The last server and the timeout are set before the transfer call, so both are in place
        // even if transfer throws.
        ServerBackCommand.setLastServer(player.getUniqueId(), targetServer.getKey());
        plugin.getTransferTimeoutManager().startTransferTimeout(player);

        // Turns "&" colour codes into "§". Every "&" is replaced, including ones not meant as
        // codes.
        player.sendMessage(targetServer.getMessage().replace("&", "§"));

        try {
            player.transfer(targetServer.getHost(), targetServer.getPort());
        } catch (Exception e) {
            player.sendMessage("§cFailed to connect to " + targetServer.getName() + ": " + e.getMessage());
            plugin.getLogger().warning("Failed to transfer player " + player.getName() + " to " + targetServer.getIp() + ": " + e.getMessage());
        }

        return true;
    }

    @NotNull
    @Override
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
        // The command takes no arguments, so it offers no completions.
        return Collections.emptyList();
    }
}
