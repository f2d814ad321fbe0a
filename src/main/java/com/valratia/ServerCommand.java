/*
 * Handles /server. With no argument it lists the configured targets, with one argument it
 * transfers the player to the matching target, and it offers key completions for the first
 * argument. Checks run in the order sender type, transfer-enabled flag, permission. A name is
 * looked up first as a config key and then as a command, both case-insensitively. A match records
 * the last server and starts the transfer timeout before the transfer call.
 */
package com.valratia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerCommand implements CommandExecutor, TabCompleter {

    private final ServerTransfer plugin;

    public ServerCommand(ServerTransfer plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }

        if (!plugin.getConfig().getBoolean("transfer-enabled", true)) {
            player.sendMessage("§cThe server transfer system is disabled.");
            return true;
        }

        if (!sender.hasPermission("servertransfer.use")) {
            sender.sendMessage("§cYou do not have permission to use this command.");
            return true;
        }

        if (args.length == 0) {
            // This is a copy of the entries. It is empty when there is no servers section or every
            // entry was skipped for lacking an ip.
            Map<String, ConfigManager.ServerEntry> servers = plugin.getConfigManager().getServerEntries();
            if (servers.isEmpty()) {
                player.sendMessage("§cNo servers are configured. Contact an administrator.");
                return true;
            }

            player.sendMessage("§6§lAcmecraft §7- Available Servers:");
            // Iteration follows HashMap order, so the listing need not match the order in config.
            for (ConfigManager.ServerEntry entry : servers.values()) {
                player.sendMessage("§7- §e/" + entry.getCommand() + " §7- " + entry.getName());
            }
            player.sendMessage("§7Usage: §e/server <name> or §e/<command>");
            return true;
        }

        // The lookups lowercase again anyway, but the lowercased input is also what the not-found
        // message echoes.
        String input = args[0].toLowerCase();

        // Keys take priority over commands. If entry A's key equals entry B's command, "/server"
        // with that name goes to A.
        ConfigManager.ServerEntry targetServer = plugin.getConfigManager().getServerByKey(input);

        if (targetServer == null) {
            targetServer = plugin.getConfigManager().getServerByCommand(input);
        }

        if (targetServer == null) {
            player.sendMessage("§cServer '" + input + "' not found. Use /server to list available servers.");
            return true;
        }

        ServerBackCommand.setLastServer(player.getUniqueId(), targetServer.getKey());
        // As in the per-server command, these run before transfer so they still apply if the
        // transfer throws.
        plugin.getTransferTimeoutManager().startTransferTimeout(player);

        player.sendMessage(targetServer.getMessage().replace("&", "§"));

        try {
            player.transfer(targetServer.getHost(), targetServer.getPort());
        } catch (Exception e) {
            player.sendMessage("§cFailed to connect to " + targetServer.getName() + ": " + e.getMessage());
            plugin.getLogger().warning("Failed to transfer player " + player.getName() + " to " + targetServer.getIp() + ": " + e.getMessage());
        }

        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            String partial = args[0].toLowerCase();

            for (ConfigManager.ServerEntry entry : plugin.getConfigManager().getServerEntries().values()) {
                // Matches a prefix of either key or command but always suggests the key, which
                // onCommand resolves first. With key "survival" and command "sv", typing "sv"
                // suggests "survival"; an empty partial matches every entry.
                if (entry.getKey().toLowerCase().startsWith(partial) || entry.getCommand().toLowerCase().startsWith(partial)) {
                    completions.add(entry.getKey());
                }
            }

            return completions;
        }
        // Returning an empty list rather than null stops Bukkit from falling back to player-name
        // completion for later arguments.
        return List.of();
    }
}
