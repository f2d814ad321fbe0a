// Stand-in for Bukkit's CommandSender (a class here): prints what it is sent on the server's console.
package org.bukkit.command;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Server;

public class CommandSender {

    protected final Server server;
    private final String name;
    private final Set<String> denied = new HashSet<>();

    public CommandSender(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        server.print(name, message);
    }

    public boolean hasPermission(String permission) {
        return !denied.contains(permission);
    }

    public void deny(String permission) {
        denied.add(permission);
    }
}
