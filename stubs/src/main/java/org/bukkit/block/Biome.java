// Stand-in for the Paper server: a few biomes.
package org.bukkit.block;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum Biome {
    PLAINS, DESERT, FOREST, OCEAN, DEEP_OCEAN, RIVER, NETHER_WASTES;

    public NamespacedKey getKey() {
        return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT));
    }
}
