// Stand-in for the Paper API (Minecraft server): a potion effect on an entity.
package org.bukkit.potion;

/** An effect of {@code type} for {@code duration} ticks (-1: infinite) at {@code amplifier}. */
public record PotionEffect(PotionEffectType getType, int getDuration, int getAmplifier,
                           boolean ambient, boolean particles, boolean icon) {

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this(type, duration, amplifier, ambient, particles, particles);
    }
}
