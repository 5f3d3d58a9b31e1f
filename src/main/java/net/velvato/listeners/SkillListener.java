/*
 * Grants skill XP and applies skill perks for mining and player-versus-player combat. Breaking a
 * block whose material has a positive skills.mining.xp.<MATERIAL> value grants that XP and may
 * double its drops, unless the spot is in the placed set. That set is kept only in memory and
 * fills as players place XP-worth blocks. It is emptied again by breaks, explosions and burns.
 * Hits between players have their damage changed by the attacker's combat bonus and the victim's
 * reduction, and the attacker earns XP from the final damage. Sneaking and right-clicking with a
 * sword or pickaxe starts a timed potion ability, gated by a cooldown for each skill.
 */
package net.velvato.listeners;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.velvato.VelvatoNeedfulPlugin;
import net.velvato.managers.SkillManager;
import net.velvato.managers.SkillType;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class SkillListener implements Listener {

    private final VelvatoNeedfulPlugin plugin;

    /** Locations of player-placed XP blocks; breaking them gives no mining XP. */
    private final Set<String> placed = new HashSet<>();

    public SkillListener(VelvatoNeedfulPlugin plugin) { this.plugin = plugin; }

    /**
     * Example: "world,10,64,-3". Block coordinates are used, so all positions inside one block
     * share a key.
     */
    private String key(Location l) {
        return l.getWorld().getName() + "," + l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ();
    }

    // ---------- anti-farm ----------
    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        String mat = event.getBlock().getType().name();
        // Only materials that can give mining XP are tracked, which keeps the set smaller.
        if (plugin.getConfig().getInt("skills.mining.xp." + mat, 0) <= 0) return;
        // After more than 200,000 entries the whole set is dropped, so blocks placed before that
        // can give XP again.
        if (placed.size() > 200_000) placed.clear(); // simple bound, memory safety
        placed.add(key(event.getBlock().getLocation()));
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent e) {
        // Blocks destroyed this way are unmarked, so a block that later appears at the same spot
        // is not treated as player-placed.
        for (var b : e.blockList()) placed.remove(key(b.getLocation()));
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent e) {
        for (var b : e.blockList()) placed.remove(key(b.getLocation()));
    }

    @EventHandler(ignoreCancelled = true)
    public void onBurn(BlockBurnEvent e) {
        placed.remove(key(e.getBlock().getLocation()));
    }

    // ---------- mining ----------
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        if (!plugin.getSkillManager().enabled()) return;
        Player p = event.getPlayer();
        if (p.getGameMode() == GameMode.CREATIVE) return;
        Block b = event.getBlock();
        String k = key(b.getLocation());
        // remove() both tests the mark and clears it, so the block gives no XP and its spot is
        // free for the next block.
        if (placed.remove(k)) return; // anti-farm: player-placed block, no XP

        String mat = b.getType().name();
        int xp = plugin.getConfig().getInt("skills.mining.xp." + mat, 0);
        if (xp <= 0) return;

        SkillManager sm = plugin.getSkillManager();
        sm.addXp(p, SkillType.MINING, xp);

        ItemStack tool = p.getInventory().getItemInMainHand();
        // Silk touch turns off the double-drop, so silk-touched blocks cannot be duplicated.
        boolean silk = tool != null && tool.containsEnchantment(Enchantment.SILK_TOUCH);
        double roll = ThreadLocalRandom.current().nextDouble();
        // The roll is in [0,1). With a chance of 0.1, about one break in ten also drops a second
        // set of getDrops(tool) on top of the normal drops.
        if (!silk && roll < sm.miningDoubleDropChance(sm.level(p, SkillType.MINING))) {
            for (var drop : b.getDrops(tool)) b.getWorld().dropItemNaturally(b.getLocation(), drop);
        }
    }

    // ---------- combat ----------
    @EventHandler(ignoreCancelled = true)
    public void onCombat(EntityDamageByEntityEvent event) {
        if (!plugin.getSkillManager().enabled()) return;
        if (!(event.getEntity() instanceof Player victim)) return;
        Player attacker;
        if (event.getDamager() instanceof Player p) attacker = p;
        else if (event.getDamager() instanceof Projectile proj
                && proj.getShooter() instanceof Player s) attacker = s;
        else return;
        if (attacker.equals(victim)) return;

        SkillManager sm = plugin.getSkillManager();
        double dmg = event.getDamage();
        // Example: base 6, attacker bonus 1, victim reduction 0.2 gives (6 + 1) * 0.8 = 5.6. A
        // reduction above 1 would go negative, which the clamp below stops.
        dmg += sm.combatBonusDamage(sm.level(attacker, SkillType.COMBAT));
        dmg *= (1.0 - sm.combatDamageReduction(sm.level(victim, SkillType.COMBAT)));
        if (dmg < 0) dmg = 0;
        // At normal priority, later handlers such as the MONITOR combat tagger see this changed
        // damage.
        event.setDamage(dmg);

        double mult = plugin.getConfig().getDouble("skills.combat.xp-per-damage", 0.4);
        // With 5.6 damage and 0.4 per damage, round(2.24) is 2. Any hit, even with zero damage,
        // gives at least 1 XP.
        int gain = (int) Math.max(1, Math.round(dmg * mult));
        sm.addXp(attacker, SkillType.COMBAT, gain);
    }

    // ---------- abilities (shift + right-click with a sword or pickaxe in main hand) ----------
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (!plugin.getSkillManager().enabled()) return;
        if (!event.getAction().isRightClick()) return;
        // Interact events fire once for each hand, so the off-hand event is ignored to start the
        // ability only once per click.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player p = event.getPlayer();
        if (!p.isSneaking()) return;

        ItemStack item = p.getInventory().getItemInMainHand();
        if (item == null) return;
        String type = item.getType().name();
        // Matching the material name suffix covers every sword and pickaxe tier.
        if (type.endsWith("_SWORD")) {
            useAbility(p, SkillType.COMBAT);
        } else if (type.endsWith("_PICKAXE")) {
            useAbility(p, SkillType.MINING);
        }
    }

    private void useAbility(Player p, SkillType s) {
        SkillManager sm = plugin.getSkillManager();
        String cdKey = "skill.ability." + s.key();
        long rem = plugin.getCooldownManager().remainingSeconds(p, cdKey);
        if (rem > 0) {
            plugin.getMessages().send(p, "skill.ability-cooldown", Map.of("time", String.valueOf(rem)));
            return;
        }
        int lvl = sm.level(p, s);
        int dur = sm.abilityDuration(s, lvl);
        // Durations are in seconds and converted at 20 ticks per second.
        int durTicks = dur * 20;
        if (s == SkillType.COMBAT) {
            // Amplifier 0 is level I, so Strength II starts at combat level 15.
            int strength = lvl >= 15 ? 1 : 0;
            p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, durTicks, strength, true, true));
            p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, durTicks, 0, true, true));
            if (lvl >= 10) p.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, durTicks, 0, true, true));
            plugin.getMessages().send(p, "skill.ability-combat", Map.of("dur", String.valueOf(dur)));
            sound(p, Sound.ENTITY_RAVAGER_ROAR);
        } else {
            // Integer division: level 6 gives amplifier 1 (Haste II), level 7 gives 2, level 14
            // gives 3.
            int haste = 1 + (lvl / 7);
            p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, durTicks, haste, true, true));
            // Night vision lasts 200 ticks (10 s) longer than the ability and shows no particles.
            if (lvl >= 8) p.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, durTicks + 200, 0, true, false));
            plugin.getMessages().send(p, "skill.ability-mining", Map.of("dur", String.valueOf(dur)));
            sound(p, Sound.BLOCK_ANVIL_USE);
        }
        // The cooldown is set only after the effects and message, and only when the ability
        // actually fired.
        plugin.getCooldownManager().set(p, cdKey, sm.abilityCooldown(s, lvl));
    }

    private void sound(Player p, Sound s) {
        // Failures are swallowed, so a sound problem cannot stop the cooldown from being set
        // afterwards.
        try { p.playSound(p.getLocation(), s, 1f, 1f); } catch (Throwable ignored) {}
    }
}
