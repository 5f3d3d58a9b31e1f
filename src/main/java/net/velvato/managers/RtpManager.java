/*
 * Picks random teleport destinations and resolves RTP settings from three layers: a LuckPerms meta
 * value per player, then overrides kept in rtp.yml, then config.yml defaults. The default radius
 * and per-world icon names can be changed at runtime and are written straight to rtp.yml, which
 * radiusFor and getIconName read on each call. findSafe combines the resolved radius with config
 * limits and tries random points in a ring around a center until one has a safe Y and an allowed
 * biome.
 */
package net.velvato.managers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.velvato.VelvatoNeedfulPlugin;
import net.velvato.util.LocationUtil;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Varsayilan yaricap ve ikon override'lari rtp.yml dosyasinda tutulur; yoksa config degerleri kullanilir.
 */
public final class RtpManager {

    private final VelvatoNeedfulPlugin plugin;
    private final File file;
    private FileConfiguration store;

    public RtpManager(VelvatoNeedfulPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "rtp.yml");
        load();
    }

    public void load() {
        if (!file.exists()) {
            // A missing file is created empty so later saves have a target; failure is only
            // logged.
            try { file.getParentFile().mkdirs(); file.createNewFile(); } catch (IOException e) {
                plugin.getLogger().warning("rtp.yml olusturulamadi: " + e.getMessage());
            }
        }
        store = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Synchronous write, run after each setter.
     */
    private void save() { try { store.save(file); } catch (IOException e) { plugin.getLogger().warning("rtp.yml kaydedilemedi: " + e.getMessage()); } }

    /** LuckPerms velvato.rtp.cooldown baz alindi; bulunamazsa config, yoksa 30. */
    public int getCooldown(Player player) {
        int v = plugin.getLuckPerms().getMetaInt(player, "velvato.rtp.cooldown");
        // A negative meta value is taken as unset; the config fallback is clamped to at least 0.
        return v < 0 ? Math.max(0, plugin.getConfig().getInt("rtp.cooldown-seconds", 30)) : v;
    }

    /** LuckPerms velvato.rtp.radius baz alindi; bulunamazsa rtp.yml deger, yoksa config, yoksa 5000. */
    public int radiusFor(Player player) {
        int v = plugin.getLuckPerms().getMetaInt(player, "velvato.rtp.radius");
        // A meta value of 0 becomes 1, so the returned radius is always positive.
        if (v >= 0) return Math.max(1, v);

        if (store.contains("default-radius")) return Math.max(1, store.getInt("default-radius"));
        return Math.max(1, plugin.getConfig().getInt("rtp.default-radius", 5000));
    }

    /** rtp.yml'a kaydeder; sunucu yeniden baslatilmasi gerekmiyor (radiusFor() cagrisinda okunuyor). */
    public void setDefaultRadius(int radius) {
        store.set("default-radius", Math.max(1, radius));
        save();
    }

    /** Ikon Material adi — rtp.yml override; yoksa config, yoksa fallback. */
    public String getIconName(String worldKey, String fallback) {
        String v = store.getString("icons." + worldKey);
        // An rtp.yml icon wins over config's rtp.worlds.<key>.icon, and the caller's fallback is
        // used when neither exists.
        return v != null ? v : plugin.getConfig().getString("rtp.worlds." + worldKey + ".icon", fallback);
    }

    public void setIcon(String worldKey, String materialName) {
        store.set("icons." + worldKey, materialName);
        save();
    }

    /**
     * Rastgele guvenli bir Y olan bir konum dondurur; bulamazsa null.
     */
    public Location findSafe(Player player, World w) {
        if (w == null) return null;
        int radius = radiusFor(player);
        int minR = Math.max(0, plugin.getConfig().getInt("rtp.min-radius", 100));
        // Keeps the minimum below the radius; e.g. radius 50 with min-radius 100 gives minR 49, so
        // distances range over 49..50.
        if (minR >= radius) minR = Math.max(0, radius - 1);
        int attempts = Math.max(1, plugin.getConfig().getInt("rtp.max-attempts", 50));
        int cx = plugin.getConfig().getInt("rtp.center-x", 0);
        int cz = plugin.getConfig().getInt("rtp.center-z", 0);

        List<String> blocked = plugin.getConfig().getStringList("rtp.blocked-biomes");
        ThreadLocalRandom rnd = ThreadLocalRandom.current();

        for (int i = 0; i < attempts; i++) {
            // nextInt's upper bound is exclusive, so the +1 makes the radius itself reachable.
            int dist = (minR == radius) ? minR : rnd.nextInt(minR, radius + 1);
            double angle = rnd.nextDouble() * Math.PI * 2;
            // The cast truncates toward zero; e.g. dist 1000 at angle 0 gives x = cx + 1000 and z
            // = cz.
            int x = cx + (int) (Math.cos(angle) * dist);
            int z = cz + (int) (Math.sin(angle) * dist);
            // A column without a safe Y uses up one attempt and the loop tries another point.
            Location safe = LocationUtil.findSafeY(w, x, z);
            if (safe == null) continue;

            // The biome key path is upper-cased, e.g. "deep_ocean" becomes "DEEP_OCEAN", to
            // compare with the upper-cased entries.
            String biome = safe.getBlock().getBiome().getKey().getKey().toUpperCase();
            if (isBlockedBiome(biome, blocked)) continue;
            return safe;
        }
        // Reached only when every attempt failed.
        return null;
    }

    private boolean isBlockedBiome(String biome, List<String> blocked) {
        if (blocked == null) return false;
        // Substring match: an entry "ocean" blocks DEEP_OCEAN and WARM_OCEAN as well.
        for (String b : blocked) if (biome.contains(b.toUpperCase())) return true;
        return false;
    }
}
