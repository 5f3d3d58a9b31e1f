/*
 * Starts the plugin and owns every manager. On enable it copies the bundled config if none exists
 * and adds any missing default keys to the disk copy. It then connects the LuckPerms hook and
 * creates each manager with a reference back to the plugin, and registers commands and listeners.
 * The managers are reached through the getters below. On disable it closes open plugin menus,
 * clears per-player skill and combat state, and saves stored data. reloadAll keeps the same
 * manager instances and has them reread config and files.
 */
package net.velvato;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.velvato.commands.CommandRouter;
import net.velvato.gui.MenuHolder;
import net.velvato.gui.Menus;
import net.velvato.hooks.LuckPermsHook;
import net.velvato.listeners.CombatListener;
import net.velvato.listeners.MenuListener;
import net.velvato.listeners.PlayerStateListener;
import net.velvato.listeners.SkillListener;
import net.velvato.listeners.TeleportInterruptListener;
import net.velvato.managers.BackManager;
import net.velvato.managers.CombatManager;
import net.velvato.managers.CooldownManager;
import net.velvato.managers.HomeManager;
import net.velvato.managers.ItemCleanupManager;
import net.velvato.managers.KitManager;
import net.velvato.managers.KitService;
import net.velvato.managers.PlayerDataManager;
import net.velvato.managers.RtpManager;
import net.velvato.managers.SkillManager;
import net.velvato.managers.SpawnManager;
import net.velvato.managers.TpaManager;
import net.velvato.managers.WarmupManager;
import net.velvato.managers.WarpManager;
import net.velvato.util.Messages;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * VelvatoNeedfulPlugin — tum modulleri ayaga kaldiran cekirdek sinif.
 *
 * LuckPerms yoksa config varsayilanlari kullanilir.
 */
public final class VelvatoNeedfulPlugin extends JavaPlugin {

    /**
     * These fields stay null until onEnable assigns them. onDisable null-checks the ones it uses,
     * so it still runs if enabling stopped partway.
     */
    private Messages messages;
    private LuckPermsHook luckPerms;
    private CooldownManager cooldownManager;
    private WarmupManager warmupManager;
    private BackManager backManager;
    private HomeManager homeManager;
    private WarpManager warpManager;
    private SpawnManager spawnManager;
    private RtpManager rtpManager;
    private TpaManager tpaManager;
    private KitManager kitManager;
    private KitService kitService;
    private PlayerDataManager playerData;
    private SkillManager skillManager;
    private CombatManager combatManager;
    private ItemCleanupManager itemCleanupManager;
    private Menus menus;

    @Override
    public void onEnable() {
        // Bukkit writes the bundled config.yml only when no file exists yet. An existing file is
        // left untouched, so keys added to the bundled copy later must be merged in by the next
        // step.
        saveDefaultConfig();
        // Diskteki config'te eksik olan anahtarlar varsayilanlardan eklenir
        // (mevcut ayarlara dokunulmaz).
        mergeDefaults("config.yml");
        // Reloads so that getConfig() sees any keys mergeDefaults just wrote to disk.
        reloadConfig();

        // LuckPerms en basta baglanir.
        luckPerms = new LuckPermsHook();
        // The hook is initialised before any manager is built, and isAvailable() only chooses the
        // log wording here.
        luckPerms.init();
        getLogger().info("LuckPerms: " + (luckPerms.isAvailable()
                ? "bagli" : "yok (config varsayilanlari kullanilacak)"));

        messages = new Messages(this);
        playerData = new PlayerDataManager(this);
        cooldownManager = new CooldownManager(this);
        backManager = new BackManager(this);
        warmupManager = new WarmupManager(this);
        homeManager = new HomeManager(this);
        warpManager = new WarpManager(this);
        spawnManager = new SpawnManager(this);
        rtpManager = new RtpManager(this);
        tpaManager = new TpaManager(this);
        kitManager = new KitManager(this);
        kitService = new KitService(this);
        skillManager = new SkillManager(this);
        combatManager = new CombatManager(this);
        itemCleanupManager = new ItemCleanupManager(this);
        menus = new Menus(this);

        // The router and the listeners are created after every manager field is assigned, so the
        // getters they can call already return built instances.
        new CommandRouter(this).registerAll();

        getServer().getPluginManager().registerEvents(new MenuListener(this), this);
        getServer().getPluginManager().registerEvents(new TeleportInterruptListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerStateListener(this), this);
        getServer().getPluginManager().registerEvents(new SkillListener(this), this);
        getServer().getPluginManager().registerEvents(new CombatListener(this), this);
        // Item temizleyici olay dinleyicisi
        getServer().getPluginManager().registerEvents(itemCleanupManager, this);

        // Repeating work starts last, after all managers and listeners exist.
        skillManager.startPassiveTask();
        combatManager.startTask();
        itemCleanupManager.start();
        getLogger().info("VelvatoNeedfulPlugin aktif edildi.");
    }

    @Override
    public void onDisable() {
        // Acik menuleri kapat, skill ve combat durumlarini temizle.
        getServer().getOnlinePlayers().forEach(p -> {
            // Only menus built by Menus, whose top inventory holder is a MenuHolder, are closed.
            // Any other open inventory is left alone.
            if (p.getOpenInventory().getTopInventory().getHolder() instanceof MenuHolder) {
                p.closeInventory();
            }
            if (skillManager != null) {
                skillManager.clear(p.getUniqueId());
            }
            if (combatManager != null) {
                combatManager.clear(p.getUniqueId());
            }
        });

        if (homeManager != null) {
            homeManager.save();
        }
        if (warpManager != null) {
            warpManager.save();
        }
        if (kitManager != null) {
            kitManager.save();
        }
        if (spawnManager != null) {
            spawnManager.save();
        }
        if (playerData != null) {
            // Auto-flush is stopped before the final save writes the player data.
            playerData.stopAutoFlush();
            playerData.save();
        }
        if (itemCleanupManager != null) {
            itemCleanupManager.stop();
        }
        getLogger().info("VelvatoNeedfulPlugin kapatildi.");
    }

    /** Config ve verileri diskten yeniden okur. */
    public void reloadAll() {
        reloadConfig();
        messages.reload();
        homeManager.load();
        warpManager.load();
        kitManager.load();
        spawnManager.load();
        playerData.load();
        rtpManager.load();
        luckPerms.init();
        // Temizleyiciyi yeni ayarlarla yeniden baslat.
        if (itemCleanupManager != null) {
            itemCleanupManager.stop();
            itemCleanupManager.start();
        }
    }

    /**
     * Paketle gelen bir kaynagin varsayilan surumunden, diskteki dosyada bulunmayan
     * tum anahtarlari ekler (ic ice bolumler dahil).
     *
     * <ul>
     *   <li>Yalnizca EKSIK anahtarlar eklenir; mevcut ayarlar korunur.
     *   <li>Dosya yalnizca bir anahtar eklendiyse yeniden kaydedilir.
     * </ul>
     */
    private void mergeDefaults(String resource) {
        File file = new File(getDataFolder(), resource);
        InputStream def = getResource(resource);
        // Nothing is merged when the jar has no such resource or the data folder has no copy of
        // the file.
        if (def == null || !file.exists()) {
            return; // paket dosyasi yok VEYA ilk kurulum (saveDefaultConfig halletti)
        }
        YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                new InputStreamReader(def, StandardCharsets.UTF_8));
        YamlConfiguration disk = YamlConfiguration.loadConfiguration(file);
        boolean changed = false;
        // ic ice bolumler dahil TUM yaprak anahtarlari gez
        for (String key : defaults.getKeys(true)) {
            // Sections are skipped and only leaf values are copied. Setting a leaf path creates
            // its parent sections. For example, if the disk file has warp.menu-title but not
            // warp.menu-rows, only warp.menu-rows is added, with its default value, and the
            // existing title is kept.
            if (defaults.isConfigurationSection(key) || disk.contains(key)) {
                continue;
            }
            disk.set(key, defaults.get(key));
            changed = true;
        }
        if (changed) {
            try {
                disk.save(file);
                getLogger().info(resource + ": eksik anahtarlar eklendi.");
            } catch (IOException e) {
                getLogger().warning(resource + " guncellenemedi: " + e.getMessage());
            }
        }
    }

    // ---- getter'lar ----

    public Messages getMessages() {
        // Each getter returns null if it is called before onEnable has assigned its field.
        return messages;
    }

    public LuckPermsHook getLuckPerms() {
        return luckPerms;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public WarmupManager getWarmupManager() {
        return warmupManager;
    }

    public BackManager getBackManager() {
        return backManager;
    }

    public HomeManager getHomeManager() {
        return homeManager;
    }

    public WarpManager getWarpManager() {
        return warpManager;
    }

    public SpawnManager getSpawnManager() {
        return spawnManager;
    }

    public RtpManager getRtpManager() {
        return rtpManager;
    }

    public TpaManager getTpaManager() {
        return tpaManager;
    }

    public KitManager getKitManager() {
        return kitManager;
    }

    public KitService getKitService() {
        return kitService;
    }

    public PlayerDataManager getPlayerData() {
        return playerData;
    }

    public SkillManager getSkillManager() {
        return skillManager;
    }

    public CombatManager getCombatManager() {
        return combatManager;
    }

    public ItemCleanupManager getItemCleanupManager() {
        return itemCleanupManager;
    }

    public Menus getMenus() {
        return menus;
    }
}
