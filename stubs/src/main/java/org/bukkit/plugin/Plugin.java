// Stand-in for the Paper API (Minecraft server): a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

/** A plug-in the server has loaded. */
public interface Plugin {
    String getName();

    Logger getLogger();

    boolean isEnabled();

    Server getServer();

    File getDataFolder();
}
