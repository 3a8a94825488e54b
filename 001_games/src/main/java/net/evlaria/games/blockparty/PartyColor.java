package net.evlaria.games.blockparty;

import java.util.Locale;

/**
 * The 16 concrete colours the game places. A floor is always made of these: gallery
 * images are mapped to this palette ({@link ColorFloor#fromImage}), and pattern floors
 * generate tiles in it directly.
 */
public enum PartyColor {
    WHITE(0xF9FFFE),
    ORANGE(0xF9801D),
    MAGENTA(0xC74EBD),
    LIGHT_BLUE(0x3AB3DA),
    YELLOW(0xFED83D),
    LIME(0x80C71F),
    PINK(0xF38BAA),
    GRAY(0x474F52),
    LIGHT_GRAY(0x9D9D97),
    CYAN(0x169C9C),
    PURPLE(0x8932B8),
    BLUE(0x3C44AA),
    BROWN(0x835432),
    GREEN(0x5E7C16),
    RED(0xB02E26),
    BLACK(0x1D1D21);

    public static final int COUNT = 16;

    private static final PartyColor[] VALUES = values();

    /** Representative colour as 0xRRGGBB. */
    public final int rgb;

    PartyColor(int rgb) {
        this.rgb = rgb;
    }

    /** The colour with ordinal {@code index}, wrapped into range. */
    public static PartyColor of(int index) {
        return VALUES[Math.floorMod(index, COUNT)];
    }

    /** Lowercase id ("light_blue"). Keys the {@code block-party.color.*} translations. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The concrete block id, e.g. "minecraft:light_blue_concrete". */
    public String concreteId() {
        return "minecraft:" + id() + "_concrete";
    }

    /**
     * Maps a block id such as "minecraft:light_blue_concrete" to its colour by prefix,
     * ignoring any namespace. "blue" vs "light_blue" is resolved by longest match. Null
     * when the id starts with no colour name.
     */
    public static PartyColor fromBlockId(String blockId) {
        String id = blockId.strip().toLowerCase(Locale.ROOT);
        int colon = id.indexOf(':');
        if (colon >= 0) id = id.substring(colon + 1);
        PartyColor best = null;
        for (PartyColor c : VALUES) {
            if (!id.startsWith(c.id() + "_")) continue;
            if (best == null || c.id().length() > best.id().length()) best = c;
        }
        return best;
    }
}
