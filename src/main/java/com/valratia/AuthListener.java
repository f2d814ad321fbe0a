/*
 * Enforces the login lock through three player events. When the auth manager is enabled, a joining
 * player is blinded and told to log in or to register, depending on whether an account exists.
 * Until the manager reports them authenticated, each command whose label it does not allow is
 * cancelled. Quitting always logs the player out and cancels any transfer timeout pending for
 * their UUID.
 */
package com.valratia;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class AuthListener implements Listener {

    private final ServerTransfer plugin;

    public AuthListener(ServerTransfer plugin) {
        this.plugin = plugin;
    }

    // --- Join: blindness until login ---

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        AuthManager authManager = plugin.getAuthManager();
        if (!authManager.isEnabled()) {
            return;
        }

        Player player = event.getPlayer();
        // A duration of Integer.MAX_VALUE ticks keeps the blindness for the whole stay unless
        // something removes it.
        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1));
        if (authManager.hasAccount(player)) {
            player.sendMessage("§ePlease log in with §f/login <password>");
        } else {
            player.sendMessage("§ePlease register with §f/register <password> <confirm-password>");
        }
    }

    // --- Command lock before login ---

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        AuthManager authManager = plugin.getAuthManager();
        if (!authManager.isEnabled() || authManager.isAuthenticated(event.getPlayer())) {
            return;
        }

        // Drops the leading slash and keeps the first word, so '/l secret1' is checked as 'l', the
        // alias as typed, not the command's main name.
        String label = event.getMessage().substring(1).split(" ")[0];
        if (!authManager.isAllowedWhileUnauthenticated(label)) {
            event.setCancelled(true);
            event.getPlayer().sendMessage("§cPlease log in or register first.");
        }
    }

    // --- Quit: logout ---

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getAuthManager().logout(event.getPlayer());
        plugin.getTransferTimeoutManager().cancelTransfer(event.getPlayer().getUniqueId());
    }
}
