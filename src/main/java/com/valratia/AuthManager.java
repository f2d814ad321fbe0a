package com.valratia;

import org.mindrot.jbcrypt.BCrypt;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public class AuthManager {

    private final ServerTransfer plugin;
    private final UserDatabase database;

    // Players who are currently authenticated this session
    private final Set<UUID> authenticated = new HashSet<>();

    // Players who have entered the correct password but haven't finished 2FA
    private final Set<UUID> awaitingTwoFactor = new HashSet<>();

    public AuthManager(ServerTransfer plugin, UserDatabase database) {
        this.plugin = plugin;
        this.database = database;
    }

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("login-enabled", true);
    }

    public boolean isAuthenticated(Player player) {
        return authenticated.contains(player.getUniqueId());
    }

    public boolean isAwaitingTwoFactor(Player player) {
        return awaitingTwoFactor.contains(player.getUniqueId());
    }

    public boolean hasAccount(Player player) {
        return database.getUser(player.getUniqueId().toString(), player.getName()) != null;
    }

    // --- Registration ---

    public boolean register(Player player, String password) {
        if (hasAccount(player)) {
            return false;
        }

        String hash = BCrypt.hashpw(password, BCrypt.gensalt(12));
        boolean created = database.createUser(player.getName(), player.getUniqueId().toString(), hash);

        if (created) {
            authenticated.add(player.getUniqueId());
        }

        return created;
    }

    // --- Login ---

    /**
     * Verifies the password. Returns true if the password is correct.
     * If the user has 2FA enabled, they are added to awaitingTwoFactor instead
     * of being fully authenticated.
     */
    public boolean login(Player player, String password) {
        User user = database.getUser(player.getUniqueId().toString(), player.getName());
        if (user == null) {
            return false;
        }

        if (!BCrypt.checkpw(password, user.getPasswordHash())) {
            return false;
        }

        if (user.hasTwoFactor()) {
            awaitingTwoFactor.add(player.getUniqueId());
            return true; // password correct, but still need 2FA
        }

        // No 2FA - fully authenticated
        authenticated.add(player.getUniqueId());
        return true;
    }

    /**
     * Completes the 2FA login step. Returns true if the code is correct.
     */
    public boolean verifyTwoFactor(Player player, String code) {
        if (!awaitingTwoFactor.contains(player.getUniqueId())) {
            return false;
        }

        User user = database.getUser(player.getUniqueId().toString(), player.getName());
        if (user == null || !user.hasTwoFactor()) {
            awaitingTwoFactor.remove(player.getUniqueId());
            return false;
        }

        if (user.getTwoFactorCode().equals(code)) {
            awaitingTwoFactor.remove(player.getUniqueId());
            authenticated.add(player.getUniqueId());
            return true;
        }

        return false;
    }

    // --- 2FA Management ---

    public void setTwoFactor(Player player, String code) {
        database.setTwoFactorCode(player.getUniqueId().toString(), code);
    }

    public void removeTwoFactor(Player player) {
        database.setTwoFactorCode(player.getUniqueId().toString(), null);
    }

    // --- Session Management ---

    public void logout(Player player) {
        authenticated.remove(player.getUniqueId());
        awaitingTwoFactor.remove(player.getUniqueId());
    }

    // --- Restriction Helpers ---

    /**
     * Returns true if the given command is allowed for users who are not yet authenticated.
     */
    public boolean isAllowedWhileUnauthenticated(String commandLabel) {
        String cmd = commandLabel.toLowerCase();
        return cmd.equals("login") || cmd.equals("l")
                || cmd.equals("register") || cmd.equals("reg")
                || cmd.equals("2fa");
    }

    // --- Blindness Effect ---

    public void handlePostLogin(Player player) {
        player.removePotionEffect(PotionEffectType.BLINDNESS);
    }
}
