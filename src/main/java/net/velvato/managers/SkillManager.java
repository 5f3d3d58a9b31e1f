/*
 * Runs two player skills, combat and mining, keeping level and XP in PlayerDataManager and turning
 * levels into perk values partly read from config. addXp applies XP, carries overflow across
 * several levels, sends a level-up message and refreshes a boss bar per player and skill, which a
 * delayed task hides a few seconds later. A repeating task gives mining Haste to players holding a
 * pickaxe. Bars and hide-task ids live in two maps keyed "uuid:skill", and clear empties them for
 * one player.
 */
package net.velvato.managers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.velvato.VelvatoNeedfulPlugin;
import net.velvato.util.Text;
import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class SkillManager {

    private final VelvatoNeedfulPlugin plugin;

    /**
     * A bar stays here after being hidden, so later XP gains reuse it.
     */
    private final Map<String, BossBar> bars = new HashMap<>();      // "uuid:skill" -> bar
    /**
     * Lets a new gain cancel the pending hide and schedule a fresh one.
     */
    private final Map<String, Integer> hideTasks = new HashMap<>(); // "uuid:skill" -> task id

    public SkillManager(VelvatoNeedfulPlugin plugin) { this.plugin = plugin; }

    public boolean enabled() { return plugin.getConfig().getBoolean("skills.enabled", true); }
    public int maxLevel() { return plugin.getConfig().getInt("skills.max-level", 20); }

    /** Bir sonraki seviyeye xpBase * factor^(level-1). Tasmayi onlemek icin ust sinira cekilir. */
    public int requiredXp(int level) {
        // With defaults 100 and 1.18, level 1 needs 100, level 2 needs 118 and level 3 needs
        // round(139.24) = 139; base is at least 1 and factor at least 1, so the need never drops
        // as level rises.
        double base = Math.max(1, plugin.getConfig().getDouble("skills.xp-base", 100));
        double factor = plugin.getConfig().getDouble("skills.xp-factor", 1.18);
        if (factor < 1.0) factor = 1.0;
        double v = base * Math.pow(factor, Math.max(0, level - 1));
        // High levels or factors exceed int range, so the value is clamped before the cast.
        if (v > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) Math.round(v);
    }

    public int level(Player p, SkillType s) {
        // Stored values below 1 read as level 1.
        return Math.max(1, plugin.getPlayerData().getSkillLevel(p.getUniqueId(), s.key()));
    }
    public int xp(Player p, SkillType s) { return plugin.getPlayerData().getSkillXp(p.getUniqueId(), s.key()); }

    /** XP ekler; birden fazla seviyeyi atlatabilir. */
    public void addXp(Player p, SkillType s, int amount) {
        if (!enabled() || amount <= 0) return;
        UUID id = p.getUniqueId();
        int lvl = level(p, s);
        int max = maxLevel();
        // At max level no XP is stored; the bar is only shown full.
        if (lvl >= max) { showBar(p, s, true); return; }
        int xp = xp(p, s) + amount;
        boolean leveledUp = false;
        // Example: level 1 with 50 XP gaining 200 has 250; 250 - 100 = 150 at level 2, 150 - 118 =
        // 32 at level 3, and 32 < 139 stops the loop.
        while (lvl < max && xp >= requiredXp(lvl)) {
            xp -= requiredXp(lvl);
            lvl++;
            leveledUp = true;
        }
        // XP left over on reaching max level is dropped, so the bar shows MAX.
        if (lvl >= max) xp = 0;
        plugin.getPlayerData().setSkillLevel(id, s.key(), lvl);
        plugin.getPlayerData().setSkillXp(id, s.key(), xp);
        if (leveledUp) onLevelUp(p, s, lvl);
        // showBar reads level and XP back from player data, so both setters must run before it.
        showBar(p, s, leveledUp);
    }

    private void onLevelUp(Player p, SkillType s, int newLevel) {
        String key = s == SkillType.COMBAT ? "skill.levelup-combat" : "skill.levelup-mining";
        plugin.getMessages().send(p, key, Map.of("level", String.valueOf(newLevel), "perk", perkText(s, newLevel)));
        // Sound errors are ignored so a level-up still completes.
        try { p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f); } catch (Throwable ignored) {}
    }

    private void showBar(Player p, SkillType s, boolean leveled) {
        UUID id = p.getUniqueId();
        int lvl = level(p, s), max = maxLevel(), xp = xp(p, s);
        // At max the need is 1 and progress 1; otherwise progress is xp / need clamped to 0..1.
        int need = lvl >= max ? 1 : requiredXp(lvl);
        float progress = lvl >= max ? 1f : Math.max(0f, Math.min(1f, (float) xp / need));
        String icon = s == SkillType.COMBAT ? "⚔" : "⛏";
        String path = s == SkillType.COMBAT ? "skill.bar-combat" : "skill.bar-mining";
        String title = plugin.getMessages().raw(path)
                .replace("%icon%", icon).replace("%level%", String.valueOf(lvl))
                .replace("%xp%", lvl >= max ? "MAX" : String.valueOf(xp))
                .replace("%need%", lvl >= max ? "MAX" : String.valueOf(need));

        String barKey = id + ":" + s.key();
        BossBar bar = bars.get(barKey);
        BossBar.Color color = s == SkillType.COMBAT ? BossBar.Color.RED : BossBar.Color.GREEN;
        if (bar == null) {
            bar = BossBar.bossBar(Text.parse(title), progress, color, BossBar.Overlay.NOTCHED_10);
            bars.put(barKey, bar);
            p.showBossBar(bar);
        } else {
            bar.name(Text.parse(title));
            bar.color(color);
            bar.progress(progress);
            p.showBossBar(bar);
        }

        // Cancels the previous hide timer so the bar stays up for the full time after the latest
        // gain.
        Integer prev = hideTasks.remove(barKey);
        if (prev != null) plugin.getServer().getScheduler().cancelTask(prev);
        int seconds = plugin.getConfig().getInt("skills.bar-show-seconds", 4);
        // Runs on the main thread after seconds * 20 ticks and skips hiding if the player is
        // offline.
        int taskId = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            BossBar b = bars.get(barKey);
            Player pl = plugin.getServer().getPlayer(id);
            if (b != null && pl != null) pl.hideBossBar(b);
            hideTasks.remove(barKey);
        }, seconds * 20L).getTaskId();
        hideTasks.put(barKey, taskId);
    }

    /** Her 2 saniyede elinde kazma olanlara madencilik seviyesine gore pasif Haste verir. */
    public void startPassiveTask() {
        // Runs every 40 ticks with 60-tick Haste, so the effect overlaps until the next run and
        // lapses shortly after the pickaxe leaves the main hand; ambient, with no particles or
        // icon.
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            if (!enabled()) return;
            for (Player p : plugin.getServer().getOnlinePlayers()) {
                ItemStack it = p.getInventory().getItemInMainHand();
                if (it == null || !it.getType().name().endsWith("_PICKAXE")) continue;
                int h = miningPassiveHaste(level(p, SkillType.MINING));
                if (h < 0) continue;
                p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 60, h, true, false, false));
            }
        }, 40L, 40L);
    }

    /**
     * Hides each skill bar if the player is online and cancels any pending hide task.
     */
    public void clear(UUID id) {
        Player p = plugin.getServer().getPlayer(id);
        for (SkillType s : SkillType.values()) {
            String barKey = id + ":" + s.key();
            BossBar b = bars.remove(barKey);
            if (b != null && p != null) p.hideBossBar(b);
            Integer t = hideTasks.remove(barKey);
            if (t != null) plugin.getServer().getScheduler().cancelTask(t);
        }
    }


    public double miningDoubleDropChance(int level) {
        double per = plugin.getConfig().getDouble("skills.mining.double-drop-per-level", 0.015);
        double max = plugin.getConfig().getDouble("skills.mining.double-drop-max", 0.5);
        // Linear with a cap: with defaults, level 20 gives 0.3, level 33 gives 0.495 and level 34
        // is capped at 0.5.
        return Math.min(max, level * per);
    }
    /** Madencilik pasifi: 5+ Haste I, 15+ Haste II. */
    public int miningPassiveHaste(int level) { return level >= 15 ? 1 : level >= 5 ? 0 : -1; }

    /** Savas: seviye basina bonus hasar. */
    public double combatBonusDamage(int level) { return level * 0.15; }
    /** Savas: yuzde %0.5/seviye, %15 ust sinir. */
    public double combatDamageReduction(int level) { return Math.min(0.15, level * 0.005); }


    public int abilityCooldown(SkillType s, int level) {
        int base = plugin.getConfig().getInt(s == SkillType.COMBAT ? "skills.combat.ability-cooldown-base" : "skills.mining.ability-cooldown-base", 60);
        // Base minus 2 per level with a floor of 10; base 60 at level 20 gives 20, and from level
        // 25 on it stays 10.
        return Math.max(10, base - level * 2);
    }
    public int abilityDuration(SkillType s, int level) {
        // Integer division: combat at level 20 gives 4 + 6 = 10, mining at level 20 gives 25.
        return s == SkillType.COMBAT ? (4 + level / 3) : (5 + level);
    }

    public String perkText(SkillType s, int level) {
        if (s == SkillType.COMBAT) {
            // Locale.US keeps a decimal point, e.g. level 20 gives "+3.00 hasar".
            StringBuilder sb = new StringBuilder("+" + String.format(Locale.US, "%.2f", combatBonusDamage(level)) + " hasar");
            if (level >= 15) sb.append(", Cigliq: Guc II"); else sb.append(", Cigliq: Guc I");
            if (level >= 10) sb.append("+Absorpsiyon");
            return sb.toString();
        } else {
            // Shows the chance as a whole percent, e.g. 0.3 becomes "%30 cift drop".
            StringBuilder sb = new StringBuilder("%" + Math.round(miningDoubleDropChance(level) * 100) + " cift drop");
            int h = miningPassiveHaste(level);
            if (h == 1) sb.append(", pasif Haste II"); else if (h == 0) sb.append(", pasif Haste I");
            if (level >= 8) sb.append(", Cosqu: Gece Gorusu");
            return sb.toString();
        }
    }
}
