// Stand-in for a Minecraft server on the Bukkit/Paper API, not a game server: it loads the plug-in named
// in plugin.yml and takes console lines (join, quit, deny, tab, a player's or the console's command, stop).
// Plug-in code and scheduled tasks run on one thread; what a player would see is printed as [NAME] text.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit, where Server is an interface, this class loads the plug-in itself from plugin.yml
 * and offers schedule and tick in place of a scheduler object.
 */
public class Server {

    private final CommandMap commandMap = new CommandMap();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender(this, "console");
    private final PrintStream out;
    private final JavaPlugin plugin;

    private record Task(long due, Runnable runnable) {
    }

    @SuppressWarnings("unchecked")
    public Server(File root, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        // Each new Server replaces the static one, whereas Bukkit's own setServer refuses a second
        // server.
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name));
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((label, properties) -> {
            PluginCommand command = new PluginCommand(label);
            command.setAliases((List<String>) properties.getOrDefault("aliases", List.of()));
            commandMap.register(name.toLowerCase(), command);
        });
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                server.print("console", "input closed: " + e.getMessage());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (boolean running = true; running; server.tick()) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            try {
                running = line == null || line.isBlank() || server.handle(line);
            } catch (Exception e) {
                server.print("console", "error: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }

    // --- Console lines; false once the server has stopped ---

    public boolean handle(String line) throws ReflectiveOperationException {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "stop" -> {
                plugin.onDisable();
                return false;
            }
            case "join" -> {
                players.put(words[1], new Player(this, words[1]));
                pluginManager.callEvent(new PlayerJoinEvent(players.get(words[1])));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(players.get(words[1])));
                players.remove(words[1]);
            }
            case "deny" -> players.get(words[1]).deny(words[2]);
            case "tab" -> {
                String[] args = words[2].substring(1).split(" ", -1);
                Player player = players.get(words[1]);
                player.sendMessage("tab: " + commandMap.getCommand(args[0]).tabComplete(player, args[0], Arrays.copyOfRange(args, 1, args.length)));
            }
            default -> {
                if (line.startsWith("/")) {
                    dispatch(console, line);
                    break;
                }
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(players.get(words[0]), line.substring(words[0].length() + 1));
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    dispatch(event.getPlayer(), event.getMessage());
                }
            }
        }
        return true;
    }

    private void dispatch(CommandSender sender, String message) {
        String[] args = message.substring(1).split(" ");
        Command command = commandMap.getCommand(args[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + args[0]);
        } else {
            command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
        }
    }

    // --- Scheduler: tasks run on the main thread once due ---

    public void schedule(Runnable runnable, long delayMillis) {
        // Delays are wall-clock milliseconds, whereas Bukkit's scheduler counts ticks.
        tasks.add(new Task(System.currentTimeMillis() + delayMillis, runnable));
    }

    public void tick() {
        long now = System.currentTimeMillis();
        for (Task task : List.copyOf(tasks)) {
            if (task.due() <= now) {
                tasks.remove(task);
                task.runnable().run();
            }
        }
    }

    // --- What the plug-in calls ---

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commandMap.getCommand(name) instanceof PluginCommand command ? command : null;
    }

    public Player getPlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public void print(String name, String text) {
        // Drops each § and the character after it, so colour codes never reach the output.
        out.println("[" + name + "] " + text.replaceAll("§.", ""));
    }
}
