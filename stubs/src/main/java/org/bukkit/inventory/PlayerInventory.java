// Stand-in for the Paper API (Minecraft server): a player's 36 inventory slots and held slot.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

/** A player's 36 slots (0-8 the hotbar) and the held hotbar slot. */
public class PlayerInventory {
    public static final int SIZE = 36;

    private final ItemStack[] slots = new ItemStack[SIZE];
    private int held;

    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    /** Puts a copy of {@code item} in the slot; null empties it. */
    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null ? null : item.clone();
    }

    /** Adds the items, topping up similar stacks first; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            int max = items[i].getType().getMaxStackSize();
            for (int s = 0; s < SIZE && amount > 0; s++) {
                if (items[i].isSimilar(slots[s]) && slots[s].getAmount() < max) {
                    int n = Math.min(amount, max - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + n);
                    amount -= n;
                }
            }
            for (int s = 0; s < SIZE && amount > 0; s++) {
                if (slots[s] == null) {
                    int n = Math.min(amount, max);
                    slots[s] = items[i].clone();
                    slots[s].setAmount(n);
                    amount -= n;
                }
            }
            if (amount > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    public int getHeldItemSlot() {
        return held;
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("hotbar slot " + slot);
        }
        held = slot;
    }

    /** Filled slots by index. */
    public Map<Integer, ItemStack> contents() {
        Map<Integer, ItemStack> out = new java.util.TreeMap<>();
        for (int s = 0; s < SIZE; s++) {
            if (slots[s] != null) {
                out.put(s, slots[s]);
            }
        }
        return out;
    }
}
