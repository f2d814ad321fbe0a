/*
 * Plugin entry point that wires the components together on enable and releases the user database
 * on disable. The order matters: the config is saved if absent and reloaded before ConfigManager
 * reads it, and the database is opened before AuthManager is built on it. Commands and the
 * listener are registered only after every manager exists, because their handlers reach the
 * managers through this class's getters. Per-server commands are added reflectively to the
 * server's command map from the loaded entries, and reloadPlugin repeats that after rereading
 * config.
 */
package com.valratia;

import java.lang.reflect.Field;
import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.plugin.java.JavaPlugin;

public class ServerTransfer extends JavaPlugin {

    /**
     * Set on enable and cleared on disable, so getInstance returns null while the plugin is not
     * enabled.
     */
    private static ServerTransfer instance;
    private ConfigManager configManager;
    private TransferTimeoutManager transferTimeoutManager;
    private UserDatabase userDatabase;
    private AuthManager authManager;

    @Override
    public void onEnable() {
        instance = this;

        saveDefaultConfig();
        reloadConfig();

        configManager = new ConfigManager(this);
        transferTimeoutManager = new TransferTimeoutManager(this);
        userDatabase = new UserDatabase(this);
        userDatabase.open();
        authManager = new AuthManager(this, userDatabase);

        // getCommand returns null for a command not declared in plugin.yml, so requireNonNull
        // turns that into an exception during enable.
        Objects.requireNonNull(getCommand("server")).setExecutor(new ServerCommand(this));
        Objects.requireNonNull(getCommand("serverback")).setExecutor(new ServerBackCommand(this));

        // One instance serves all three commands; it branches on the command name.
        AuthCommand authCommand = new AuthCommand(this);
        Objects.requireNonNull(getCommand("register")).setExecutor(authCommand);
        Objects.requireNonNull(getCommand("login")).setExecutor(authCommand);
        Objects.requireNonNull(getCommand("2fa")).setExecutor(authCommand);

        getServer().getPluginManager().registerEvents(new AuthListener(this), this);

        registerDynamicCommands();

        getLogger().log(Level.INFO, "Acmecraft has been enabled!");
        getLogger().log(Level.INFO, "Loaded " + configManager.getServerEntries().size() + " server(s) from config.");
        getLogger().log(Level.INFO, "Login system: " + (authManager.isEnabled() ? "enabled" : "disabled"));
    }

    @Override
    public void onDisable() {
        getLogger().log(Level.INFO, "Acmecraft has been disabled!");

        // The null check covers a disable that follows an enable which failed before the database
        // was created.
        if (userDatabase != null) {
            userDatabase.close();
        }

        instance = null;
    }

    private void registerDynamicCommands() {
        // The flag is read only at registration time. DynamicServerCommand checks it again on
        // every run, so turning it off later still blocks the per-server commands.
        if (!getConfig().getBoolean("transfer-enabled", true)) {
            getLogger().info("Transfer system disabled - skipping dynamic command registration.");
            return;
        }

        try {
            // The server's command map is not exposed through the API, so it is read reflectively
            Field commandMapField = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            // The cast assumes the field holds a CommandMap; any other value would throw
            // ClassCastException, which the catch below does not handle.
            CommandMap commandMap = (CommandMap) commandMapField.get(Bukkit.getServer());

            for (ConfigManager.ServerEntry entry : configManager.getServerEntries().values()) {
                String cmdName = entry.getCommand().toLowerCase();
                DynamicServerCommand dynamicCmd = new DynamicServerCommand(cmdName, entry.getKey(), this);
                // The lowercased plugin name is the fallback prefix, so "/<plugin>:<command>"
                // still works when another plugin already owns the bare name.
                commandMap.register(getName().toLowerCase(), dynamicCmd);
                getLogger().info("Registered dynamic command: /" + cmdName + " -> " + entry.getKey());
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // /server and /serverback keep working when this fails; only the per-server shortcut
            // commands are absent.
            getLogger().warning("Could not register dynamic commands: " + e.getMessage());
        }
    }

    public void reloadPlugin() {
        // reload rereads config.yml and rebuilds the entry maps, then commands are registered for
        // the entries as they now stand.
        configManager.reload();
        registerDynamicCommands();
        getLogger().info("Acmecraft has been reloaded!");
    }

    public static ServerTransfer getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public TransferTimeoutManager getTransferTimeoutManager() {
        return transferTimeoutManager;
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    public UserDatabase getUserDatabase() {
        return userDatabase;
    }
}
