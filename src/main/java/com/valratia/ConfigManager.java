/*
 * Builds the in-memory list of transfer targets from the plugin's "servers" config section and
 * answers lookups by entry key or by command name. loadServers clears and refills two maps: one
 * holds entries under their lowercased config key, and the other indexes lowercased commands to
 * that key, so a command lookup passes through both. It runs once from the constructor and again
 * through reload, which rereads config.yml first. The getters hand out copies of the maps.
 */
package com.valratia;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final ServerTransfer plugin;
    private final Map<String, ServerEntry> serverEntries = new HashMap<>();
    private final Map<String, String> commandToKey = new HashMap<>();

    /**
     * Holds one target as configured. The ip string keeps an optional ":port", which getHost and
     * getPort split on demand.
     */
    public static class ServerEntry {
        private final String key;
        private final String name;
        private final String command;
        private final String ip;
        private final String message;

        public ServerEntry(String key, String name, String command, String ip, String message) {
            this.key = key;
            this.name = name;
            this.command = command;
            this.ip = ip;
            this.message = message;
        }

        public String getKey() { return key; }
        public String getName() { return name; }
        public String getCommand() { return command; }
        public String getIp() { return ip; }
        public String getMessage() { return message; }

        public String getHost() {
            // "lobby:25570" gives host "lobby" and port 25570. "lobby" alone gives port 25565, and
            // so does "lobby:abc" through the NumberFormatException path.
            if (ip.contains(":")) {
                return ip.split(":")[0];
            }
            return ip;
        }

        public int getPort() {
            if (ip.contains(":")) {
                try {
                    return Integer.parseInt(ip.split(":")[1]);
                } catch (NumberFormatException e) {
                    return 25565;
                }
            }
            return 25565;
        }
    }

    public ConfigManager(ServerTransfer plugin) {
        this.plugin = plugin;
        loadServers();
    }

    public void loadServers() {
        // Clearing first means entries deleted from config disappear on reload instead of
        // lingering.
        serverEntries.clear();
        commandToKey.clear();

        FileConfiguration config = plugin.getConfig();
        ConfigurationSection serversSection = config.getConfigurationSection("servers");

        if (serversSection == null) {
            plugin.getLogger().warning("No 'servers' section found in config.yml");
            return;
        }

        // getKeys(false) returns only the direct children of "servers", one per target.
        for (String key : serversSection.getKeys(false)) {
            ConfigurationSection serverSection = serversSection.getConfigurationSection(key);
            if (serverSection == null) continue;

            // Name and command both default to the section key, so a minimal entry needs only an
            // ip.
            String name = serverSection.getString("name", key);
            String command = serverSection.getString("command", key);
            String ip = serverSection.getString("ip", "");
            String message = serverSection.getString("message", "&aConnecting to " + name + "...");

            // Skipped entries go into neither map, so they cannot be listed or looked up.
            if (ip.isEmpty()) {
                plugin.getLogger().warning("Server entry '" + key + "' has no IP configured. Skipping.");
                continue;
            }

            ServerEntry entry = new ServerEntry(key, name, command, ip, message);
            // Keys are lowercased on insert to match the lowercasing in the getters. If two
            // entries share a command, the one processed later overwrites the command index.
            serverEntries.put(key.toLowerCase(), entry);
            commandToKey.put(command.toLowerCase(), key.toLowerCase());

            plugin.getLogger().info("Loaded server: " + key + " (/" + command + " -> " + ip + ")");
        }
    }

    public void reload() {
        plugin.reloadConfig();
        loadServers();
    }

    public ServerEntry getServerByKey(String key) {
        return serverEntries.get(key.toLowerCase());
    }

    public ServerEntry getServerByCommand(String command) {
        String key = commandToKey.get(command.toLowerCase());
        // Returns null for an unknown command, and the key lookup below assumes the two maps were
        // filled together.
        if (key == null) return null;
        return serverEntries.get(key);
    }

    /**
     * A new map is built on each call, so callers can iterate or edit it without touching the
     * lookups. The ServerEntry objects themselves are shared.
     */
    public Map<String, ServerEntry> getServerEntries() {
        return new HashMap<>(serverEntries);
    }

    public Map<String, String> getCommandToKey() {
        return new HashMap<>(commandToKey);
    }
}
