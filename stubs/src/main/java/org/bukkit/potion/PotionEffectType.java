// Stand-in for the Paper API (Minecraft server): potion effect kinds.
package org.bukkit.potion;

/** Potion effect kinds. */
public enum PotionEffectType {
    JUMP_BOOST, SLOWNESS, BLINDNESS, INVISIBILITY
}
