/*
 * Tracks one hider's chosen prop, hit count and sneak-to-lock state. Each call to update advances
 * the sneak counter or checks the lock, and the lock it sets or clears governs choose, lockOrigin
 * and lockProgress.
 */
package net.evlaria.games.prophunt;

public final class HiderState {

    private int prop;
    private int hits;
    private int sneakTicks;
    private boolean locked;
    private double lockX;
    private double lockZ;
    private int[] lockOrigin;

    public enum Change {
        NONE, LOCKED, UNLOCKED
    }

    public HiderState(int prop) {
        this.prop = prop;
    }

    public int prop() {
        return prop;
    }

    /**
     * Returns true only when the prop actually changes; it is refused while locked or when the
     * index is already chosen.
     */
    public boolean choose(int index) {
        if (locked || index == prop) {
            return false;
        }
        prop = index;
        return true;
    }

    public int hits() {
        return hits;
    }

    public boolean hit() {
        // Returns true once hits reaches HuntRules.HITS_TO_FIND and on every later hit, since hits
        // is never reset.
        return ++hits >= HuntRules.HITS_TO_FIND;
    }

    public boolean locked() {
        return locked;
    }

    public int[] lockOrigin() {
        // Null unless locked; otherwise the snapped origin computed when the lock began.
        return lockOrigin;
    }

    /**
     * Sneaking long enough locks the prop in place; moving away from the lock point
     * horizontally unlocks it again.
     */
    public Change update(double x, double y, double z, boolean sneaking, PropShape shape) {
        if (locked) {
            // Only horizontal distance counts; y is ignored here.
            double dx = x - lockX;
            double dz = z - lockZ;
            // squared unlock distance
            if (dx * dx + dz * dz > HuntRules.UNLOCK_DISTANCE * HuntRules.UNLOCK_DISTANCE) {
                locked = false;
                lockOrigin = null;
                sneakTicks = 0;
                return Change.UNLOCKED;
            }
            return Change.NONE;
        }
        // Any non-sneaking call resets the count, so locking needs HuntRules.LOCK_TICKS
        // consecutive sneaking calls.
        sneakTicks = sneaking ? sneakTicks + 1 : 0;
        if (sneakTicks >= HuntRules.LOCK_TICKS) {
            locked = true;
            lockX = x;
            lockZ = z;
            lockOrigin = HuntRules.snap(x, y, z, shape.sizeX(), shape.sizeZ());
            sneakTicks = 0;
            return Change.LOCKED;
        }
        return Change.NONE;
    }

    public float lockProgress() {
        // The float cast avoids integer division; if LOCK_TICKS were 40, ten sneaking calls would
        // give 0.25.
        return locked ? 1F : Math.min(1F, sneakTicks / (float) HuntRules.LOCK_TICKS);
    }
}
