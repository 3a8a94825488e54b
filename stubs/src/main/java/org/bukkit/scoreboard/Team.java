// Stand-in for the Paper API (Minecraft server): a scoreboard team.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A scoreboard team: entries and options. */
public class Team {
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);

    public Team(String name) {
        this.name = name;
    }

    public void setOption(Option option, OptionStatus status) {
        options.put(option, status);
    }

    public void addEntry(String entry) {
        // Here the entry stays in its other team, unlike Paper.
        entries.add(entry);
    }

    public boolean removeEntry(String entry) {
        return entries.remove(entry);
    }

    /** Team options. */
    public enum Option {
        NAME_TAG_VISIBILITY
    }

    /** Option values. */
    public enum OptionStatus {
        ALWAYS, NEVER
    }
}
