/*
 * Keeps player accounts in a SQLite file, users.db in the plug-in's data folder, with one row per
 * UUID holding a name, a password hash and an optional 2FA code. open() sets the connection and
 * creates the table, and the query methods need it to have succeeded. SQL errors are logged and
 * turned into null, false or no effect instead of being thrown.
 */
package com.valratia;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class UserDatabase {

    private final ServerTransfer plugin;
    private Connection connection;

    public UserDatabase(ServerTransfer plugin) {
        this.plugin = plugin;
    }

    // --- Connection ---

    public void open() {
        File file = new File(plugin.getDataFolder(), "users.db");
        try {
            // SQLite creates users.db if it is absent but not its folder, so the data folder must
            // already exist.
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            try (Statement statement = connection.createStatement()) {
                // two_factor_code has no NOT NULL, so a row made by createUser keeps it NULL until
                // a code is set.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS users (uuid TEXT PRIMARY KEY, name TEXT NOT NULL, "
                        + "password_hash TEXT NOT NULL, two_factor_code TEXT)");
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not open " + file + ": " + e.getMessage());
        }
    }

    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not close users.db: " + e.getMessage());
        }
    }

    // --- Users ---

    public User getUser(String uuid, String name) {
        // Matches on UUID or name; with no ORDER BY, when the two match different rows only the
        // first row SQLite returns is used.
        try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM users WHERE uuid = ? OR name = ?")) {
            statement.setString(1, uuid);
            statement.setString(2, name);
            try (ResultSet result = statement.executeQuery()) {
                if (!result.next()) {
                    // No row and a failed query both give null, so callers cannot tell them apart.
                    return null;
                }
                // User takes the name before the uuid, the reverse of the table's column order.
                return new User(result.getString("name"), result.getString("uuid"),
                        result.getString("password_hash"), result.getString("two_factor_code"));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not load user " + name + ": " + e.getMessage());
            return null;
        }
    }

    public boolean createUser(String name, String uuid, String passwordHash) {
        // A UUID already stored breaks the primary key, which lands in the catch and returns
        // false.
        try (PreparedStatement statement = connection.prepareStatement("INSERT INTO users (uuid, name, password_hash) VALUES (?, ?, ?)")) {
            statement.setString(1, uuid);
            statement.setString(2, name);
            statement.setString(3, passwordHash);
            statement.executeUpdate();
            return true;
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not create user " + name + ": " + e.getMessage());
            return false;
        }
    }

    public void setTwoFactorCode(String uuid, String code) {
        // An unknown UUID updates no row and logs nothing.
        try (PreparedStatement statement = connection.prepareStatement("UPDATE users SET two_factor_code = ? WHERE uuid = ?")) {
            statement.setString(1, code);
            statement.setString(2, uuid);
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not set the 2FA code of " + uuid + ": " + e.getMessage());
        }
    }
}
