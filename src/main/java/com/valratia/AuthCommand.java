/*
 * Routes the register, login and 2fa player commands to the shared AuthManager. Senders that are
 * not players are turned away first, and nothing runs when the login system is disabled in config.
 * Registration and a password-only login end by calling handlePostLogin. A login for an account
 * with 2FA instead leaves the player waiting, and a later /2fa <code> completes it. Once the
 * player is authenticated, the same /2fa command sets or removes the code, so which branch runs
 * depends on AuthManager session state and not on the arguments alone.
 */
package com.valratia;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class AuthCommand implements CommandExecutor {

    /**
     * Used to reach the AuthManager afresh on each call, so the manager in use is always the one
     * the plugin currently holds.
     */
    private final ServerTransfer plugin;

    public AuthCommand(ServerTransfer plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        // The pattern match both filters out console or command-block senders and binds the Player
        // used by every handler below.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }

        if (!plugin.getAuthManager().isEnabled()) {
            player.sendMessage("§cThe login system is disabled on this server.");
            return true;
        }

        // Dispatch uses the registered command name rather than the typed label, so any alias
        // reaches the same case. Lowercasing is needed because the switch compares exact strings.
        switch (command.getName().toLowerCase()) {
            case "register" -> handleRegister(player, args);
            case "login"    -> handleLogin(player, args);
            case "2fa"      -> handleTwoFactor(player, args);
            default         -> player.sendMessage("§cUnknown auth command.");
        }

        // Returning true in every path stops Bukkit from also printing the plugin.yml usage text;
        // each handler sends its own usage message instead.
        return true;
    }

    // --- /register <password> <confirm-password> ---

    private void handleRegister(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage("§cUsage: /register <password> <confirm-password>");
            return;
        }

        String password = args[0];
        String confirm = args[1];

        // The match is checked before the length, so a short mistyped pair reports the mismatch
        // rather than the length rule.
        if (!password.equals(confirm)) {
            player.sendMessage("§cPasswords do not match.");
            return;
        }

        // Length counts Java chars: "abc" is rejected and "abcd" is accepted.
        if (password.length() < 4) {
            player.sendMessage("§cPassword must be at least 4 characters long.");
            return;
        }

        // Checked here to give a specific message. register repeats this check and would return
        // false, which would otherwise show only the generic failure text.
        if (plugin.getAuthManager().hasAccount(player)) {
            player.sendMessage("§cYou already have an account. Use /login <password>.");
            return;
        }

        // A successful register also adds the player to the authenticated set, so handlePostLogin
        // only has to lift the blindness effect.
        if (plugin.getAuthManager().register(player, password)) {
            player.sendMessage("§aAccount registered successfully! You are now logged in.");
            plugin.getAuthManager().handlePostLogin(player);
        } else {
            player.sendMessage("§cFailed to register. Please try again.");
        }
    }

    // --- /login <password> ---

    private void handleLogin(Player player, String[] args) {
        if (args.length < 1) {
            player.sendMessage("§cUsage: /login <password>");
            return;
        }

        // The account check comes before the password so a missing account gets the register hint;
        // login would return false for a null user and show "Incorrect password" instead.
        if (!plugin.getAuthManager().hasAccount(player)) {
            player.sendMessage("§cYou don't have an account. Use /register <password> <confirm-password>.");
            return;
        }

        String password = args[0];
        // login returns true for a correct password whether or not 2FA is set. Only the
        // isAwaitingTwoFactor call that follows tells the two apart, so it must come after login.
        if (plugin.getAuthManager().login(player, password)) {
            if (plugin.getAuthManager().isAwaitingTwoFactor(player)) {
                player.sendMessage("§eEnter your 6-digit 2FA code: §f/2fa <code>");
            } else {
                player.sendMessage("§aLogged in successfully!");
                plugin.getAuthManager().handlePostLogin(player);
            }
        } else {
            player.sendMessage("§cIncorrect password.");
        }
    }

    // --- /2fa set <code> | /2fa remove | /2fa <code> ---

    private void handleTwoFactor(Player player, String[] args) {
        // If player is already logged in and wants to set/remove 2FA
        if (plugin.getAuthManager().isAuthenticated(player)) {
            // Management branch: reached only by players already in the authenticated set.
            if (args.length < 1) {
                player.sendMessage("§cUsage: /2fa set <code> or /2fa remove");
                return;
            }

            // Only the action word is lowercased, so "SET" and "Remove" work; the code argument
            // needs no case handling because it must be digits.
            String action = args[0].toLowerCase();

            if (action.equals("remove")) {
                plugin.getAuthManager().removeTwoFactor(player);
                player.sendMessage("§a2FA has been removed from your account.");
                return;
            }

            if (action.equals("set")) {
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /2fa set <6-digit-code>");
                    return;
                }

                String code = args[1];
                // String.matches must match the whole string, so "12345" and "1234567" both fail.
                // Java's \d matches ASCII digits only by default.
                if (!code.matches("\\d{6}")) {
                    player.sendMessage("§cThe 2FA code must be exactly 6 digits.");
                    return;
                }

                plugin.getAuthManager().setTwoFactor(player, code);
                player.sendMessage("§a2FA enabled! Your code is: §e" + code + " §a(remember it!)");
                return;
            }

            // Any action word other than set or remove falls through to here.
            player.sendMessage("§cUsage: /2fa set <code> or /2fa remove");
            return;
        }

        // Otherwise, this is the 2FA validation step during login
        if (args.length < 1) {
            player.sendMessage("§cUsage: /2fa <code>");
            return;
        }

        // Players who are not authenticated reach this step. verifyTwoFactor returns false unless
        // the player is in the awaiting set, so a /2fa sent before a correct password shows
        // "Incorrect 2FA code".
        String code = args[0];
        if (!code.matches("\\d{6}")) {
            player.sendMessage("§cThe 2FA code must be exactly 6 digits.");
            return;
        }

        // On success the player moves from awaiting to authenticated. On a wrong code they stay
        // awaiting and can retry.
        if (plugin.getAuthManager().verifyTwoFactor(player, code)) {
            player.sendMessage("§a2FA verified! You are now logged in.");
            plugin.getAuthManager().handlePostLogin(player);
        } else {
            player.sendMessage("§cIncorrect 2FA code.");
        }
    }
}
