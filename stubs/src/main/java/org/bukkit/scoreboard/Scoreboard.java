// Stand-in for the Paper API (Minecraft server): a scoreboard holding teams.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

/** A scoreboard: its teams by name. */
public class Scoreboard {
    private final Map<String, Team> teams = new HashMap<>();

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team " + name + " already exists");
        }
        Team team = new Team(name);
        teams.put(name, team);
        return team;
    }
}
