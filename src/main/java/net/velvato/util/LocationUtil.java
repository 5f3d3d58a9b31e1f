package net.velvato.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;

/** Konumlari YAML bolumlerine yazar/okur ve guvenli durma noktasi arar. */
public final class LocationUtil {

    private LocationUtil() {}

    public static void save(ConfigurationSection sec, Location loc) {
        // The location must have a world, because its name is what gets stored.
        sec.set("world", loc.getWorld().getName());
        sec.set("x", loc.getX());
        sec.set("y", loc.getY());
        sec.set("z", loc.getZ());
        // Yaw and pitch are stored as doubles and cast back to float by load.
        sec.set("yaw", (double) loc.getYaw());
        sec.set("pitch", (double) loc.getPitch());
    }

    /** Null for a missing section or a world that is not loaded. */
    public static Location load(ConfigurationSection sec) {
        if (sec == null) return null;
        World world = Bukkit.getWorld(sec.getString("world", ""));
        if (world == null) return null;
        // A missing coordinate or angle reads as 0.
        return new Location(world, sec.getDouble("x", 0), sec.getDouble("y", 0), sec.getDouble("z", 0),
                (float) sec.getDouble("yaw", 0), (float) sec.getDouble("pitch", 0));
    }

    /** Feet and head blocks passable, the block below solid and not lava. */
    public static boolean isSafe(Location loc) {
        World w = loc.getWorld();
        int x = loc.getBlockX(), y = loc.getBlockY(), z = loc.getBlockZ();
        // Only the block coordinates count, so the fractional part of the location is ignored.
        Block below = w.getBlockAt(x, y - 1, z);
        return w.getBlockAt(x, y, z).isPassable() && w.getBlockAt(x, y + 1, z).isPassable()
                && below.getType().isSolid() && below.getType() != Material.LAVA;
    }

    /** The highest safe standing spot of the column, at the block's centre; null when there is none. */
    public static Location findSafeY(World world, int x, int z) {
        // Starting at maxHeight - 2 keeps the head block y + 1 below the top. Stopping above
        // minHeight keeps the block below in range. For example, with heights -64 to 320, y runs
        // from 318 down to -63. Scanning top-down returns the highest spot first.
        for (int y = world.getMaxHeight() - 2; y > world.getMinHeight(); y--) {
            Location loc = new Location(world, x + 0.5, y, z + 0.5);
            if (isSafe(loc)) return loc;
        }
        return null;
    }

    /** The safe spot nearest to x, y, z within the radius; null when there is none. */
    public static Location findNearestSafe(World world, int x, int y, int z, int radius) {
        Location best = null;
        // Starting just past radius² means only points within the sphere count; for example,
        // radius 3 gives 10. Because the comparison is strict, the first spot found wins a tie.
        int bestDist = radius * radius + 1;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int dist = dx * dx + dy * dy + dz * dz;
                    int ty = y + dy;
                    // These are the same height bounds as findSafeY, so y - 1 and y + 1 stay
                    // inside the world.
                    if (dist >= bestDist || ty <= world.getMinHeight() || ty >= world.getMaxHeight() - 1) continue;
                    Location loc = new Location(world, x + dx + 0.5, ty, z + dz + 0.5);
                    if (isSafe(loc)) {
                        best = loc;
                        bestDist = dist;
                    }
                }
            }
        }
        return best;
    }
}
