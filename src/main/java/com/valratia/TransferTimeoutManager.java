/*
 * Tracks players whose server transfer is pending and warns any still online once a configured
 * delay passes. startTransferTimeout stores a fresh token under the player's UUID and schedules a
 * delayed task. That task acts only if its own token is still the map entry, so cancelTransfer or
 * a newer start for the same player silences it. hasPendingTransfer reports whether an entry
 * exists.
 */
package com.valratia;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TransferTimeoutManager {
    
    private final ServerTransfer plugin;
    private final Map<UUID, Object> pendingTransfers;
    private final int timeoutSeconds;
    
    public TransferTimeoutManager(ServerTransfer plugin) {
        this.plugin = plugin;
        this.pendingTransfers = new HashMap<>();
        // Read once from the config key "timeout", defaulting to 120 seconds; zero or negative
        // disables timeouts (checked in startTransferTimeout).
        this.timeoutSeconds = plugin.getConfig().getInt("timeout", 120);
    }
    
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }
    
    public void startTransferTimeout(Player player) {
        if (timeoutSeconds <= 0) return;
        
        UUID playerUUID = player.getUniqueId();
        // A new object per call acts as an identity token, so the two-argument remove later
        // removes only this transfer's entry, not a newer one.
        Object transfer = new Object();
        pendingTransfers.put(playerUUID, transfer);
        
        // The delay is in ticks at 20 per second, e.g. 120 s gives 2400 ticks.
        new BukkitRunnable() {
            @Override
            public void run() {
                // The entry is cleared before the online check, so a fired timeout ends the
                // pending state even if the player has left; a transfer cancelled on quit, or
                // replaced by a newer one, stays quiet.
                if (!pendingTransfers.remove(playerUUID, transfer)) return;
                Player onlinePlayer = Bukkit.getPlayer(playerUUID);
                if (onlinePlayer != null && onlinePlayer.isOnline()) {
                    onlinePlayer.sendMessage("§cConnection to the target server timed out. Please try again.");
                    plugin.getLogger().info("Transfer timeout for " + onlinePlayer.getName() + " - player is still on this server.");
                }
            }
        }.runTaskLater(plugin, timeoutSeconds * 20L);
    }
    
    public void cancelTransfer(UUID playerUUID) {
        pendingTransfers.remove(playerUUID);
    }
    
    public boolean hasPendingTransfer(UUID playerUUID) {
        return pendingTransfers.containsKey(playerUUID);
    }
}
