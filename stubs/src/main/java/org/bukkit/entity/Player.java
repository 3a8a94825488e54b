// Stand-in for the Paper API (Minecraft server): a connected player, its client input and what it is shown.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.BoundingBox;

/**
 * A player. What the player is shown prints one plain-text line to standard output; the
 * client-input methods ({@link #swing()}, {@link #useItem()}, {@link #breakBlock}, {@link #placeBlock},
 * {@link #damage}) fire the events a client's input fires.
 */
public class Player extends Entity {
    private static final double MAX_HEALTH = 20.0;

    private final UUID id = UUID.randomUUID();
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final EnumMap<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Set<Entity> hidden = new HashSet<>();
    private Locale locale = Locale.ENGLISH;
    private double health = MAX_HEALTH;
    private float fallDistance;
    private boolean sneaking;
    private boolean allowFlight;
    private String actionBar;

    public Player(String name, Location at) {
        super(at);
        this.name = name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Eye height is a fixed 1.62 even while sneaking; Paper lowers it with the pose.
     */
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    public BoundingBox getBoundingBox() {
        Location l = getLocation();
        return new BoundingBox(l.getX() - 0.3, l.getY(), l.getZ() - 0.3, l.getX() + 0.3, l.getY() + 1.8, l.getZ() + 0.3);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public double getHealth() {
        return health;
    }

    /**
     * Stores any value, even negative or above 20; Paper throws IllegalArgumentException outside
     * zero to the maximum health.
     */
    public void setHealth(double health) {
        this.health = health;
    }

    /**
     * The attribute asked for is ignored and each call builds a new instance from 20, so changes
     * to it are lost; Paper returns the player's own instance for that attribute.
     */
    public AttributeInstance getAttribute(Attribute attribute) {
        return new AttributeInstance(MAX_HEALTH);
    }

    public void setFallDistance(float distance) {
        this.fallDistance = distance;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public List<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }

    public void hideEntity(Plugin plugin, Entity entity) {
        hidden.add(entity);
    }

    public Locale locale() {
        return locale;
    }

    public void locale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Does nothing here; in Paper the sound is played to this player's client.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) {
    }

    public void sendMessage(Component message) {
        show("chat: " + plain(message));
    }

    /** Printed only when the text changes. */
    public void sendActionBar(Component message) {
        String text = plain(message);
        if (!text.equals(actionBar)) {
            actionBar = text;
            show("actionbar: " + text);
        }
    }

    public void showTitle(Title title) {
        show("title: " + plain(title.title()) + " / " + plain(title.subtitle()));
    }

    /**
     * Paper sends these to the client; here they are printed to standard output after the name.
     */
    private void show(String line) {
        System.out.println(name + " " + line);
    }

    private static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }

    private static <T extends Event> T call(T event) {
        return Bukkit.getServer().getPluginManager().callEvent(event);
    }

    /** Swings the arm. */
    public void swing() {
        call(new PlayerAnimationEvent(this, PlayerAnimationType.ARM_SWING));
    }

    /** Right-clicks the air with the held item. */
    public void useItem() {
        call(new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND));
    }

    /** Breaks a block; true when it became air. */
    public boolean breakBlock(int x, int y, int z) {
        Block b = getWorld().getBlockAt(x, y, z);
        if (b.getType().isAir() || call(new BlockDamageEvent(this, b)).isCancelled()
                || call(new BlockBreakEvent(b, this)).isCancelled()) {
            return false;
        }
        b.setType(Material.AIR, true);
        return true;
    }

    /** Places a block from the inventory into an empty position; true when it stayed. */
    public boolean placeBlock(int x, int y, int z, Material type) {
        Block b = getWorld().getBlockAt(x, y, z);
        int slot = -1;
        // Finds the first stack of the material in any of the 36 slots, not the held one a client
        // placement would use.
        for (int s = 0; s < PlayerInventory.SIZE && slot < 0; s++) {
            ItemStack item = inventory.getItem(s);
            slot = item != null && item.getType() == type ? s : -1;
        }
        if (slot < 0 || !type.isBlock() || !b.getType().isAir()) {
            return false;
        }
        BlockData old = b.getBlockData();
        b.setType(type, true);
        if (call(new BlockPlaceEvent(b, this)).isCancelled()) {
            b.setBlockData(old, true);
            return false;
        }
        ItemStack item = inventory.getItem(slot);
        item.setAmount(item.getAmount() - 1);
        if (item.getAmount() == 0) {
            inventory.setItem(slot, null);
        }
        return true;
    }

    /** Takes {@code amount} damage unless a listener cancels it. */
    public void damage(double amount) {
        Cancellable e = call(new EntityDamageEvent(this, amount));
        if (!e.isCancelled()) {
            health = Math.max(0, health - amount);
        }
    }
}
