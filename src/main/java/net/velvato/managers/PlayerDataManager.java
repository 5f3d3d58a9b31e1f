/*
 * Keeps per-player values in one YAML config keyed by the player's UUID, such as
 * "<uuid>.skill.mining.level": the TPA toggle, kit and ability cooldowns, skill levels and XP, a
 * back location and combat end times. Each setter changes the in-memory config and raises a dirty
 * flag. A repeating async task calls flush, which writes the file only when the flag was set,
 * while save writes right away. Getters read the in-memory config with a default for absent keys,
 * so a change is visible before it reaches disk.
 */
package net.velvato.managers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.velvato.VelvatoNeedfulPlugin;
import net.velvato.util.LocationUtil;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PlayerDataManager {

    private final VelvatoNeedfulPlugin plugin;
    /**
     * playerdata.yml inside the plugin's data folder.
     */
    private final File file;
    private FileConfiguration data;

    /**
     * Set by every setter and cleared by flush or save; atomic because flush runs on an async
     * scheduler thread. Setters, load, flush and save are synchronized, so flush never serializes
     * or writes the config while the main thread changes it.
     */
    private final AtomicBoolean dirty = new AtomicBoolean(false);
    /**
     * Scheduler id of the auto-flush task; -1 means none is running.
     */
    private int flushTaskId = -1;

    public PlayerDataManager(VelvatoNeedfulPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "playerdata.yml");
        // load runs before startAutoFlush so data is not null when the first flush fires.
        load();
        startAutoFlush();
    }

    public synchronized void load() {
        if (!file.exists()) {
            // A missing file is created empty; a creation failure is only logged and loading goes
            // on.
            try { file.getParentFile().mkdirs(); file.createNewFile(); }
            catch (IOException e) { plugin.getLogger().warning("playerdata.yml olusturulamadi: " + e.getMessage()); }
        }
        data = YamlConfiguration.loadConfiguration(file);
    }

    private void startAutoFlush() {
        // Delay and period are both 20 * 30 = 600 ticks, so the first flush comes 30 seconds after
        // construction and then every 30 seconds.
        flushTaskId = plugin.getServer().getScheduler()
                .runTaskTimerAsynchronously(plugin, this::flush, 20L * 30, 20L * 30)
                .getTaskId();
    }

    public void stopAutoFlush() {
        // Resetting the id makes a second call do nothing.
        if (flushTaskId != -1) plugin.getServer().getScheduler().cancelTask(flushTaskId);
        flushTaskId = -1;
    }

    /** Degisiklik varsa anlik goruntuyu alip diske yazar; otomatik gorevle asenkron cagrilir. */
    public synchronized void flush() {
        // Takes the flag atomically, so a change made after this point sets it again and is
        // written by the next run.
        if (!dirty.compareAndSet(true, false)) return;
        try {
            // Serializes the whole config to a string and writes it in one call, replacing the
            // file contents.
            Files.writeString(file.toPath(), data.saveToString());
        } catch (Throwable e) {
            // Raises the flag again so the next timer run retries the write.
            dirty.set(true);
            plugin.getLogger().warning("playerdata.yml kaydedilemedi: " + e.getMessage());
        }
    }

    /** Bloklayici kaydetme. */
    public synchronized void save() {
        // The flag is cleared first because this call writes every pending change.
        dirty.set(false);
        try { data.save(file); }
        catch (IOException e) { plugin.getLogger().warning("playerdata.yml kaydedilemedi: " + e.getMessage()); }
    }

    private void markDirty() { dirty.set(true); }

    // --- TPA toggle ---
    public boolean isTpaEnabled(UUID uuid) {
        // Defaults to true, so a player with no stored value accepts requests.
        return data.getBoolean(uuid + ".tpa-toggle", true);
    }

    public synchronized void setTpaEnabled(UUID uuid, boolean enabled) {
        data.set(uuid + ".tpa-toggle", enabled);
        markDirty();
    }

    // --- Kit cooldown ---
    public long kitCooldownEnd(UUID uuid, String kit) {
        // The kit name is lower-cased so "Starter" and "starter" share one key; 0 means no
        // cooldown.
        return data.getLong(uuid + ".kit-cooldown." + kit.toLowerCase(), 0L);
    }

    public synchronized void setKitCooldownEnd(UUID uuid, String kit, long endMillis) {
        data.set(uuid + ".kit-cooldown." + kit.toLowerCase(), endMillis);
        markDirty();
    }

    // --- Oyuncu yetenek (skill) seviyeleri + XP ---
    public int getSkillLevel(UUID uuid, String skill) {
        // A player without data reads as level 1 here and as 0 XP below.
        return data.getInt(uuid + ".skill." + skill + ".level", 1);
    }
    public synchronized void setSkillLevel(UUID uuid, String skill, int level) {
        data.set(uuid + ".skill." + skill + ".level", level);
        markDirty();
    }
    public int getSkillXp(UUID uuid, String skill) {
        return data.getInt(uuid + ".skill." + skill + ".xp", 0);
    }
    public synchronized void setSkillXp(UUID uuid, String skill, int xp) {
        data.set(uuid + ".skill." + skill + ".xp", xp);
        markDirty();
    }

    // --- Yetenek (ability) cooldown (kalici) ---
    /** Bitis zamani (epoch ms); 0 ise yok. */
    public long cooldownEnd(UUID uuid, String key) {
        return data.getLong(uuid + ".cooldown." + key, 0L);
    }
    public synchronized void setCooldownEnd(UUID uuid, String key, long endMillis) {
        data.set(uuid + ".cooldown." + key, endMillis);
        markDirty();
    }
    public synchronized void clearCooldowns(UUID uuid) {
        // Setting the parent path to null removes every ability cooldown key under it at once.
        data.set(uuid + ".cooldown", null);
        markDirty();
    }

    // --- Back: son bilinen konum ---
    public synchronized void setBackLocation(UUID uuid, Location loc) {
        // A null location, or one without a world, clears the stored back location instead of
        // saving it.
        if (loc == null || loc.getWorld() == null) { data.set(uuid + ".back", null); markDirty(); return; }
        // createSection replaces any earlier back section, so old keys don't linger.
        ConfigurationSection sec = data.createSection(uuid + ".back");
        LocationUtil.save(sec, loc);
        markDirty();
    }

    public Location getBackLocation(UUID uuid) {
        return LocationUtil.load(data.getConfigurationSection(uuid + ".back"));
    }

    public synchronized void clearBackLocation(UUID uuid) { data.set(uuid + ".back", null); markDirty(); }

    // --- Combat log: kalici bitis zamanlari ---
    public long combatDeathEnd(UUID uuid) { return data.getLong(uuid + ".combat.death-end", 0L); }
    public synchronized void setCombatDeathEnd(UUID uuid, long endMillis) { data.set(uuid + ".combat.death-end", endMillis); markDirty(); }

    public long combatCmdEnd(UUID uuid) { return data.getLong(uuid + ".combat.cmd-end", 0L); }
    public synchronized void setCombatCmdEnd(UUID uuid, long endMillis) { data.set(uuid + ".combat.cmd-end", endMillis); markDirty(); }

    /**
     * Removes both combat end times together.
     */
    public synchronized void clearCombat(UUID uuid) { data.set(uuid + ".combat", null); markDirty(); }
}
