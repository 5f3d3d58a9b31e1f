// Stand-in for the Paper server: one block position of a world.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    public boolean isPassable() {
        return !getType().isSolid();
    }

    public Biome getBiome() {
        return world.getBiome(x, z);
    }

    /** What breaking it drops: the block itself. */
    public Collection<ItemStack> getDrops(ItemStack tool) {
        // The tool is ignored and the block drops itself, unlike Paper, where the tool and the
        // block decide the drops.
        return getType() == Material.AIR ? List.of() : List.of(new ItemStack(getType()));
    }
}
