// Stand-in for the Paper API (Minecraft server): the static access point to the running server.
package org.bukkit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.block.data.BlockData;

/** Static access to the one running {@link Server}. */
public final class Bukkit {
    private static final Pattern STATE = Pattern.compile(
            "(?:([a-z0-9_.-]+):)?([a-z0-9_/.-]+)(\\[(?:[a-z0-9_]+=[a-z0-9_]+(?:,[a-z0-9_]+=[a-z0-9_]+)*)?])?");

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /** Makes {@code s} the running server. */
    public static void setServer(Server s) {
        server = s;
    }

    /** Parses {@code namespace:id[props]}; an unknown block or a malformed state throws. */
    public static BlockData createBlockData(String state) {
        Matcher m = STATE.matcher(state);
        if (!m.matches() || (m.group(1) != null && !m.group(1).equals("minecraft"))) {
            throw new IllegalArgumentException("Could not parse data: " + state);
        }
        Material material = Material.matchMaterial(m.group(2));
        if (material == null || !material.isBlock()) {
            throw new IllegalArgumentException("Unknown block: " + state);
        }
        return new BlockData(material, "minecraft:" + m.group(2) + (m.group(3) == null ? "" : m.group(3)));
    }
}
