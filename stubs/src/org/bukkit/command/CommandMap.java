// Stand-in for Bukkit's CommandMap (a class here): commands by name, alias and prefix:name.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Bukkit's SimpleCommandMap, register never calls Command.register to bind commands to this
 * map.
 */
public class CommandMap {

    private final Map<String, Command> knownCommands = new HashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        for (String alias : command.getAliases()) {
            knownCommands.putIfAbsent(alias.toLowerCase(), command);
        }
        knownCommands.put(fallbackPrefix + ":" + command.getName().toLowerCase(), command);
        return knownCommands.putIfAbsent(command.getName().toLowerCase(), command) == null;
    }

    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase());
    }
}
