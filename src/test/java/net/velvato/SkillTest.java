/*
 * Checks the skill system through block breaks, attacks and right-clicks: mining and combat XP and
 * levels, each with a message, a sound and a boss bar. It also covers mining double drops, the
 * combat damage bonus and reduction, active abilities and their cooldown, and passive haste. The
 * last tests cover the skills.enabled switch and the rule that gives no XP for blocks a player
 * placed or for breaks in creative mode. XP and levels are read back through the plug-in's skill
 * manager.
 */
package net.velvato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.velvato.managers.SkillType;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandIn;

class SkillTest extends PluginTest {

    private Player alice;
    private World world;

    @BeforeEach
    void player() {
        alice = join("alice");
        world = server.getWorld("world");
    }

    /**
     * Turns the block at (x, 64, 0) into diamond ore and returns it, so each call gives a fresh
     * ore to break.
     */
    private Block ore(int x) {
        Block b = world.getBlockAt(x, 64, 0);
        b.setType(Material.DIAMOND_ORE);
        return b;
    }

    private int miningXp() {
        return plugin.getSkillManager().xp(alice, SkillType.MINING);
    }

    @Test
    void miningLevelsUpWithABossBar() {
        // Seven ores at 15 XP each make 105 XP. 100 of it fills level 1, and the remaining 5 count
        // toward the 118 that level 2 needs, as the boss bar shows.
        for (int x = 0; x < 7; x++) StandIn.breakBlock(alice, ore(x));
        assertEquals("[Velvato] Mining level 2! %3 cift drop", last(alice));
        assertTrue(alice.sounds().contains("ENTITY_PLAYER_LEVELUP"));
        assertEquals(List.of("⛏ Mining level 2 - 5/118 XP"), alice.bossBars());
        // After 80 ticks, which is 4 seconds, the boss bar is hidden.
        StandIn.tick(80);
        assertEquals(List.of(), alice.bossBars());
        restart();
        assertEquals(2, plugin.getSkillManager().level(alice, SkillType.MINING));
    }

    @Test
    void doubleDropsButNotWithSilkTouch() throws Exception {
        // With both values at 1.0, the test expects each break without silk touch to drop twice.
        config("skills.mining.double-drop-per-level", 1.0);
        config("skills.mining.double-drop-max", 1.0);
        StandIn.breakBlock(alice, ore(0));
        ItemStack pick = new ItemStack(Material.DIAMOND_PICKAXE);
        // Silk touch turns the doubling off, so the ore at x 5 gives a single drop.
        pick.addEnchantment(Enchantment.SILK_TOUCH, 1);
        alice.getInventory().setItemInMainHand(pick);
        StandIn.breakBlock(alice, ore(5));
        List<Item> drops = world.getEntitiesByClass(Item.class);
        assertEquals(2, drops.stream().filter(i -> i.getLocation().getBlockX() == 0).count());
        assertEquals(1, drops.stream().filter(i -> i.getLocation().getBlockX() == 5).count());
    }

    @Test
    void combatBonusReductionAndXp() throws Exception {
        Player bob = join("bob");
        StandIn.attack(alice, bob, 10);
        // The 10 damage gains 0.15 and is then scaled by 0.995: 20 - 10.15 * 0.995 = 9.90075
        // health left.
        assertEquals(20 - (10 + 0.15) * 0.995, bob.getHealth(), 1e-9);
        // 10 damage gave 4 combat XP toward the 100 that level 1 needs.
        assertEquals(List.of("⚔ Combat level 1 - 4/100 XP"), alice.bossBars());
        // At 100 XP per damage point, the next hit of 1 is enough to reach level 2.
        config("skills.combat.xp-per-damage", 100);
        StandIn.attack(alice, bob, 1);
        assertTrue(alice.messages().stream().anyMatch(m -> m.startsWith("[Velvato] Combat level 2!")));
    }

    @Test
    void abilitiesThenCooldown() {
        // Sneaking while right-clicking with a sword starts the combat ability.
        alice.setSneaking(true);
        alice.getInventory().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
        StandIn.rightClick(alice);
        assertEquals("[Velvato] Combat ability active for 4 seconds!", last(alice));
        assertEquals(0, alice.getPotionEffect(PotionEffectType.STRENGTH).getAmplifier());
        // 80 ticks match the 4 seconds in the message.
        assertEquals(80, alice.getPotionEffect(PotionEffectType.SPEED).getDuration());
        StandIn.rightClick(alice);
        // A second use right away is refused and reports the time left.
        assertEquals("[Velvato] Your ability is ready again in 58 seconds.", last(alice));
        alice.getInventory().setItemInMainHand(new ItemStack(Material.IRON_PICKAXE));
        // The mining ability still starts, so the combat cooldown does not block it.
        StandIn.rightClick(alice);
        assertEquals("[Velvato] Mining ability active for 6 seconds!", last(alice));
        // Amplifier 1 is Haste II.
        assertEquals(1, alice.getPotionEffect(PotionEffectType.HASTE).getAmplifier());
    }

    @Test
    void passiveHasteFromMiningLevelFive() throws Exception {
        alice.getInventory().setItemInMainHand(new ItemStack(Material.IRON_PICKAXE));
        // Holding a pickaxe at mining level 1 gives no haste.
        StandIn.tick(40);
        assertNull(alice.getPotionEffect(PotionEffectType.HASTE));
        // 600 XP from one ore lifts alice to the level that grants passive haste. The 40 tick wait
        // gives the effect time to be applied.
        config("skills.mining.xp.DIAMOND_ORE", 600);
        StandIn.breakBlock(alice, ore(0));
        StandIn.tick(40);
        assertEquals(0, alice.getPotionEffect(PotionEffectType.HASTE).getAmplifier());
    }

    @Test
    void skillsCanBeTurnedOff() throws Exception {
        config("skills.enabled", false);
        Player bob = join("bob");
        StandIn.attack(alice, bob, 10);
        // With skills off, the 10 damage is applied unchanged.
        assertEquals(10, bob.getHealth());
        StandIn.breakBlock(alice, ore(0));
        assertEquals(0, miningXp());
    }

    @Test
    void antiFarmRule() {
        Block b = world.getBlockAt(3, 65, 3);
        // A diamond ore that alice placed gives no XP when she breaks it.
        StandIn.place(alice, b, Material.DIAMOND_ORE);
        StandIn.breakBlock(alice, b);
        assertEquals(0, miningXp());
        StandIn.place(alice, b, Material.DIAMOND_ORE);
        // The explosion removes the placed block. The ore set back without a player counts again,
        // for 15 XP.
        StandIn.explode(List.of(b));
        b.setType(Material.DIAMOND_ORE);
        StandIn.breakBlock(alice, b);
        assertEquals(15, miningXp());
        StandIn.place(alice, b, Material.DIAMOND_ORE);
        // Fire clears the placed-by-player mark the same way, adding another 15.
        StandIn.burn(b);
        b.setType(Material.DIAMOND_ORE);
        StandIn.breakBlock(alice, b);
        assertEquals(30, miningXp());
        // Breaks in creative mode give no XP.
        alice.setGameMode(GameMode.CREATIVE);
        StandIn.breakBlock(alice, ore(4));
        assertEquals(30, miningXp());
    }
}
