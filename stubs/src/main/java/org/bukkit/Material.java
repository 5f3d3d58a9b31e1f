// Stand-in for the Paper server: a short list of materials with their solidity and stack size.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false), STONE(true), GRASS_BLOCK(true), BEDROCK(true), NETHERRACK(true), LAVA(false),
    COAL_ORE(true), IRON_ORE(true), GOLD_ORE(true), DIAMOND_ORE(true), EMERALD_ORE(true), ANCIENT_DEBRIS(true),
    DIAMOND_BLOCK(true), CHEST(true), RED_BED(true), ARROW(false), PAPER(false), BREAD(false),
    ENDER_PEARL(false, 16), IRON_SWORD(false, 1), IRON_PICKAXE(false, 1), DIAMOND_PICKAXE(false, 1);

    private final boolean solid;
    private final int maxStackSize;

    Material(boolean solid) {
        this(solid, 64);
    }

    Material(boolean solid, int maxStackSize) {
        this.solid = solid;
        this.maxStackSize = maxStackSize;
    }

    public boolean isSolid() {
        return solid;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** The material of a name such as "diamond_block" or "minecraft:stone"; null when there is none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
