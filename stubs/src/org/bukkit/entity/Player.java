// Stand-in for Bukkit's Player (a class here): a player typed in on the stand-in server's console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends CommandSender {

    private final Set<PotionEffectType> effects = new HashSet<>();

    public Player(Server server, String name) {
        super(server, name);
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
    }

    public boolean isOnline() {
        return server.getPlayer(getUniqueId()) == this;
    }

    /**
     * Only prints; no connection is handed over.
     */
    public void transfer(String host, int port) {
        sendMessage("transferred to " + host + ":" + port);
    }

    /**
     * Keeps only the type and prints it; duration and amplifier are dropped.
     */
    public boolean addPotionEffect(PotionEffect effect) {
        if (effects.add(effect.getType())) {
            sendMessage(effect.getType().getName() + " on");
        }
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type)) {
            sendMessage(type.getName() + " off");
        }
    }
}
