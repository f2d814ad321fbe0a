// Stand-in for Bukkit's PotionEffectType: the effects the plug-in names.
package org.bukkit.potion;

public class PotionEffectType {

    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
