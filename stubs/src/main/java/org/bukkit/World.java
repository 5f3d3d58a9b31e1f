// Stand-in for the Paper server: a named world on flat terrain (stone up to grass at y 64, air above),
// with changeable blocks, one biome, entities, and chunks that are loaded or not.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;

public class World {

    public static final int GROUND = 64;

    private final String name;
    private final Biome biome;
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Set<String> unloaded = new HashSet<>();

    public World(String name, Biome biome) {
        this.name = name;
        this.biome = biome;
    }

    public String getName() {
        return name;
    }

    /**
     * Fixed for every world here, the nether one included, while Paper's heights depend on the
     * dimension.
     */
    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        Material set = blocks.get(x + "," + y + "," + z);
        if (set != null) return set;
        if (y > GROUND || y < getMinHeight()) return Material.AIR;
        return y == GROUND ? Material.GRASS_BLOCK : y == getMinHeight() ? Material.BEDROCK : Material.STONE;
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(x + "," + y + "," + z, type);
    }

    /**
     * The coordinates are ignored: the whole world has one biome.
     */
    public Biome getBiome(int x, int z) {
        return biome;
    }

    /**
     * Every chunk counts as loaded until unloadChunkRequest marks it, unlike Paper, where a chunk
     * is unloaded until something loads it.
     */
    public boolean isChunkLoaded(int x, int z) {
        return !unloaded.contains(x + "," + z);
    }

    public Chunk getChunkAt(int x, int z) {
        unloaded.remove(x + "," + z);
        return new Chunk(this, x, z);
    }

    public boolean unloadChunkRequest(int x, int z) {
        return unloaded.add(x + "," + z);
    }

    /** The living entities in loaded chunks. */
    public List<Entity> getEntities() {
        entities.removeIf(Entity::isDead);
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (isChunkLoaded(e.getLocation().getBlockX() >> 4, e.getLocation().getBlockZ() >> 4)) out.add(e);
        }
        return out;
    }

    public <T> List<T> getEntitiesByClass(Class<T> type) {
        return getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        try {
            T entity = type.getDeclaredConstructor().newInstance();
            entity.teleport(location);
            entities.add(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot spawn " + type.getSimpleName(), e);
        }
    }

    /**
     * Drops exactly at the location, without the random offset Paper adds.
     */
    public Item dropItemNaturally(Location location, ItemStack stack) {
        Item item = new Item(stack.clone());
        item.teleport(location);
        entities.add(item);
        ItemSpawnEvent event = new ItemSpawnEvent(item);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) item.remove();
        return item;
    }
}
