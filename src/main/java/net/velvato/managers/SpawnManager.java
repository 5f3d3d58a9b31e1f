/*
 * Stores a single spawn location in spawn.yml under the "spawn" section, loading the file at
 * construction and creating it empty if missing. set writes the location through LocationUtil and
 * then passes the config to AsyncYaml.save. isSet only checks that the section exists, and get
 * rebuilds the location from it.
 */
package net.velvato.managers;

import java.io.File;
import java.io.IOException;

import net.velvato.VelvatoNeedfulPlugin;
import net.velvato.util.AsyncYaml;
import net.velvato.util.LocationUtil;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class SpawnManager {

    private final VelvatoNeedfulPlugin plugin;
    private final File file;
    private FileConfiguration data;

    public SpawnManager(VelvatoNeedfulPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "spawn.yml");
        load();
    }

    public void load() {
        if (!file.exists()) {
            try { file.getParentFile().mkdirs(); file.createNewFile(); }
            catch (IOException e) { plugin.getLogger().warning("spawn.yml olusturulamadi: " + e.getMessage()); }
        }
        data = YamlConfiguration.loadConfiguration(file);
    }
    public void save() { AsyncYaml.save(plugin, file, data); }

    public boolean isSet() { return data.contains("spawn"); }

    public Location get() { return LocationUtil.load(data.getConfigurationSection("spawn")); }

    public void set(Location loc) {
        // createSection replaces any earlier spawn section before the new location is written.
        LocationUtil.save(data.createSection("spawn"), loc);
        save();
    }
}
