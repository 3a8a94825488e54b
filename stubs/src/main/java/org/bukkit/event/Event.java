// Stand-in for the Paper API (Minecraft server): the base of all events.
package org.bukkit.event;

/** Something that happened on the server, handed to listeners. */
public abstract class Event {
}
