// Stand-in for the Paper API (Minecraft server): the blocks and items the games name.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

/** Blocks and items. Unless a constant says otherwise it is a solid block that is also an item. */
public enum Material {
    AIR(true, false, false, 0),
    WATER(true, false, false, 0),
    GLASS, TINTED_GLASS, GLASS_PANE, BEACON, BARRIER, BRICKS, QUARTZ_BLOCK, SMOOTH_STONE, SNOW_BLOCK,
    COBBLESTONE, OAK_PLANKS, SPRUCE_PLANKS, OAK_LOG, OAK_LEAVES, OAK_FENCE, LANTERN, HAY_BLOCK, BARREL,
    RED_MUSHROOM_BLOCK, MUSHROOM_STEM, DIRT_PATH, GRASS_BLOCK,
    WHITE_CONCRETE, ORANGE_CONCRETE, MAGENTA_CONCRETE, LIGHT_BLUE_CONCRETE, YELLOW_CONCRETE, LIME_CONCRETE,
    PINK_CONCRETE, GRAY_CONCRETE, LIGHT_GRAY_CONCRETE, CYAN_CONCRETE, PURPLE_CONCRETE, BLUE_CONCRETE,
    BROWN_CONCRETE, GREEN_CONCRETE, RED_CONCRETE, BLACK_CONCRETE,
    WHITE_WOOL, RED_WOOL, BLUE_WOOL, GREEN_WOOL, YELLOW_WOOL, LIGHT_BLUE_WOOL, PURPLE_WOOL, GRAY_WOOL,
    WOODEN_SWORD(false, true, false, 1),
    DIAMOND_SHOVEL(false, true, false, 1),
    ARMOR_STAND(false, true, false, 16);

    private final boolean block;
    private final boolean item;
    private final boolean solid;
    private final int maxStack;

    Material() {
        this(true, true, true, 64);
    }

    Material(boolean block, boolean item, boolean solid, int maxStack) {
        this.block = block;
        this.item = item;
        this.solid = solid;
        this.maxStack = maxStack;
    }

    /** Takes {@code minecraft:oak_log}, {@code oak_log} or {@code OAK_LOG}; null when unknown. */
    public static Material matchMaterial(String name) {
        // Unlike Paper, which turns runs of whitespace in the name into underscores, this stub
        // only strips the ends, so "oak log" gives null here.
        String id = name.strip().toUpperCase(Locale.ROOT);
        if (id.startsWith("MINECRAFT:")) {
            id = id.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(id);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return solid;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public NamespacedKey getKey() {
        return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT));
    }

    public BlockData createBlockData() {
        if (!block) {
            throw new IllegalArgumentException(this + " is not a block");
        }
        return new BlockData(this, getKey().toString());
    }
}
