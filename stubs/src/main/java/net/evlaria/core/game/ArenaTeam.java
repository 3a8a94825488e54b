// Replacement for EvlaRia-Core: a team in one arena.
package net.evlaria.core.game;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

/** A team in one arena and the players assigned to it. */
public final class ArenaTeam {
    private final TeamSpec spec;
    private final List<UUID> members = new ArrayList<>();

    ArenaTeam(TeamSpec spec) {
        this.spec = spec;
    }

    public String id() {
        return spec.id();
    }

    /** The name in the team colour. */
    public Component name() {
        return Component.text(spec.name(), spec.color());
    }

    public List<UUID> members() {
        return List.copyOf(members);
    }

    void add(UUID player) {
        members.add(player);
    }
}
