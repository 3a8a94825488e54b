// Stand-in for the Paper API (Minecraft server): a stack of items.
package org.bukkit.inventory;

import java.util.Map;
import java.util.TreeMap;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of one material, with its meta and enchantments. */
public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta = new ItemMeta();
    /**
     * Kept apart from the meta, so setItemMeta leaves them in place; in Paper enchantments live in
     * the item meta and are replaced along with it.
     */
    private Map<Enchantment, Integer> enchantments = new TreeMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ItemMeta getItemMeta() {
        return meta.clone();
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta.clone();
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    /** Same material, meta and enchantments: the two stack together. */
    public boolean isSimilar(ItemStack o) {
        return o != null && o.type == type && o.meta.equals(meta) && o.enchantments.equals(enchantments);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta.clone();
        copy.enchantments = new TreeMap<>(enchantments);
        return copy;
    }

    @Override
    public String toString() {
        String name = meta.displayName() == null ? ""
                : " \"" + PlainTextComponentSerializer.plainText().serialize(meta.displayName()) + "\"";
        return amount + " " + type.name().toLowerCase() + name + (enchantments.isEmpty() ? "" : " " + enchantments);
    }
}
