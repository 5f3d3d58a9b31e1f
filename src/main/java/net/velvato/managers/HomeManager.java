/*
 * Keeps named homes per player in homes.yml under homes.<uuid>.<name>. The file is loaded into
 * memory when the manager is built and written back asynchronously after each set or delete. Names
 * are lowercased on lookup, write and delete, so "Base" and "base" refer to one entry. The home
 * limit comes from LuckPerms or a config fallback, and atLimit compares it with the player's
 * current home count.
 */
package net.velvato.managers;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import net.velvato.VelvatoNeedfulPlugin;
import net.velvato.util.AsyncYaml;
import net.velvato.util.LocationUtil;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class HomeManager {

    private final VelvatoNeedfulPlugin plugin;
    private final File file;
    private FileConfiguration data;

    public HomeManager(VelvatoNeedfulPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "homes.yml");
        load();
    }

    public void load() {
        if (!file.exists()) {
            // If creating the file fails, only a warning is logged and loading still goes ahead
            // below.
            try { file.getParentFile().mkdirs(); file.createNewFile(); } catch (IOException e) {
                plugin.getLogger().warning("homes.yml olusturulamadi: " + e.getMessage());
            }
        }
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public void save() { AsyncYaml.save(plugin, file, data); }

    private String base(UUID u) { return "homes." + u; }

    public Set<String> getHomeNames(UUID u) {
        var sec = data.getConfigurationSection(base(u));
        return sec == null ? Collections.emptySet() : sec.getKeys(false);
    }

    public int count(UUID u) { return getHomeNames(u).size(); }

    public boolean has(UUID u, String name) {
        return data.contains(base(u) + "." + name.toLowerCase());
    }

    public Location get(UUID u, String name) {
        var sec = data.getConfigurationSection(base(u) + "." + name.toLowerCase());
        return LocationUtil.load(sec);
    }

    public void set(UUID u, String name, Location loc) {
        // createSection replaces any existing home of the same name, so set both creates and
        // overwrites.
        var sec = data.createSection(base(u) + "." + name.toLowerCase());
        LocationUtil.save(sec, loc);
        save();
    }

    public void delete(UUID u, String name) {
        data.set(base(u) + "." + name.toLowerCase(), null);
        save();
    }

    /** Home limit from LuckPerms if it resolves one, otherwise home.default-limit. */
    public int limit(Player player) {
        int resolved = plugin.getLuckPerms().resolveHomeLimit(player);
        // A negative result means LuckPerms gave no limit. Zero is kept as a real limit, which
        // makes atLimit true even for a player with no homes.
        if (resolved >= 0) return resolved;
        return plugin.getConfig().getInt("home.default-limit", 1);
    }

    public boolean atLimit(Player player) {
        return count(player.getUniqueId()) >= limit(player);
    }
}
