// Replacement for EvlaRia-Core: the sidebar shown to everyone in an arena.
package net.evlaria.core.game;

import java.util.List;

import net.kyori.adventure.text.Component;

/** The lines of an arena's sidebar. */
public final class Sidebar {
    private List<Component> lines = List.of();

    public void lines(Component... lines) {
        lines(List.of(lines));
    }

    public void lines(List<Component> lines) {
        this.lines = List.copyOf(lines);
    }

    public List<Component> lines() {
        return lines;
    }
}
