// Stand-in for the Paper API (see README).
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        // Bukkit's three-argument constructor makes the effect not ambient, but here it is
        // ambient.
        this(type, duration, amplifier, true, true);
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getAmplifier() {
        return amplifier;
    }
}
