/*
 * Sends a player back to the last server they reached through /server or a per-server command. The
 * last server is kept per player UUID in a static map that those commands fill through
 * setLastServer, so every instance shares it and it lasts only as long as the class stays loaded.
 * The stored value is a config key that is looked up again at use, and a key that no longer
 * resolves is dropped from the map.
 */
package com.valratia;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ServerBackCommand implements CommandExecutor {

    private final ServerTransfer plugin;
    /**
     * Static, so DynamicServerCommand and ServerCommand can write to it without holding an
     * instance.
     */
    private static final Map<UUID, String> lastServers = new HashMap<>();

    public ServerBackCommand(ServerTransfer plugin) {
        this.plugin = plugin;
    }

    public static void setLastServer(UUID playerUUID, String serverKey) {
        lastServers.put(playerUUID, serverKey);
    }

    public static String getLastServer(UUID playerUUID) {
        return lastServers.get(playerUUID);
    }

    public static void removeLastServer(UUID playerUUID) {
        lastServers.remove(playerUUID);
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

        String lastServerKey = getLastServer(player.getUniqueId());

        // Null when the player has not transferred since the class was loaded, or when their entry
        // was dropped below.
        if (lastServerKey == null) {
            player.sendMessage("§cNo previous server found. Use /server <name> first.");
            return true;
        }

        ConfigManager.ServerEntry lastServer = plugin.getConfigManager().getServerByKey(lastServerKey);

        if (lastServer == null) {
            player.sendMessage("§cYour previous server is no longer configured.");
            // Dropping the key means the next attempt shows "No previous server" rather than
            // repeating this message.
            removeLastServer(player.getUniqueId());
            return true;
        }

        // The stored key is left unchanged because it already names this target.
        player.sendMessage(lastServer.getMessage().replace("&", "§"));

        try {
            // Exceptions from transfer are reported to the player and logged rather than
            // propagated to Bukkit.
            player.transfer(lastServer.getHost(), lastServer.getPort());
        } catch (Exception e) {
            player.sendMessage("§cFailed to connect back to " + lastServer.getName() + ": " + e.getMessage());
            plugin.getLogger().warning("Failed to transfer player " + player.getName() + " back to " + lastServer.getIp() + ": " + e.getMessage());
        }

        return true;
    }
}
