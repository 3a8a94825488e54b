// Replacement for EvlaRia-Core: the definition of a team of a game type.
package net.evlaria.core.game;

import net.kyori.adventure.text.format.NamedTextColor;

/** A team of a game type: id, colour and display name. */
public record TeamSpec(String id, NamedTextColor color, String name) {
    public static TeamSpec of(String id, NamedTextColor color, String name) {
        return new TeamSpec(id, color, name);
    }
}
