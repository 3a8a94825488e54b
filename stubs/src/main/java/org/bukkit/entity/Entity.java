// Stand-in for the Paper API (Minecraft server): an entity in a world.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

/** An entity: a location, passengers, and whether it is still in the world. */
public class Entity {
    private Location location;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean valid = true;
    private boolean persistent = true;

    public Entity(Location location) {
        this.location = location.clone();
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public boolean isValid() {
        return valid;
    }

    public void remove() {
        valid = false;
    }

    public boolean addPassenger(Entity passenger) {
        return passengers.add(passenger);
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public boolean eject() {
        boolean had = !passengers.isEmpty();
        passengers.clear();
        return had;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
}
