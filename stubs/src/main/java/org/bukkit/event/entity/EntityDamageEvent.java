// Stand-in for the Paper API (Minecraft server): an entity takes damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

/** An entity takes {@code damage} health points. */
public class EntityDamageEvent extends CancellableEvent {
    private final Entity entity;
    private final double damage;

    public EntityDamageEvent(Entity entity, double damage) {
        this.entity = entity;
        this.damage = damage;
    }

    public Entity getEntity() {
        return entity;
    }

    /**
     * The damage is fixed here; Paper's event also has setDamage.
     */
    public double getDamage() {
        return damage;
    }
}
