/*
 * Checks warps, spawn and /back: setting, moving, deleting and using warps, their icons and menu,
 * and persistence over a restart. It also covers the warmup, which a move cancels and a permission
 * skips, and the search for a safe spot near an unsafe target. Warp access is tested through
 * permission nodes and through a custom permission in warps.yml. Teleports wait 60 ticks, the 3
 * second warmup, before positions are checked, and positions are compared by block x.
 */
package net.velvato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandIn;

class WarpTest extends PluginTest {

    /**
     * Moves a player as walking would, which the warmup rules react to.
     */
    private static void walk(Player p, double x, double y, double z) {
        StandIn.move(p, new Location(p.getWorld(), x, y, z));
    }

    /**
     * Joins an op admin at the given spot. velvato.warmup.bypass is set false so that the admin's
     * own teleports wait through the warmup too.
     */
    private Player admin(double x, double y, double z) {
        Player admin = join("admin");
        admin.setOp(true);
        admin.setPermission("velvato.warmup.bypass", false);
        walk(admin, x, y, z);
        return admin;
    }

    @Test
    void setWarpAndWarpThere() {
        admin(100, 65, 100).chat("/setwarp market");
        Player alice = join("alice");
        alice.chat("/warp market");
        // Alice has no bypass, so the warp waits 3 seconds.
        assertEquals("[Velvato] Teleporting in 3 seconds. Don't move!", last(alice));
        StandIn.tick(60);
        assertEquals(100, alice.getLocation().getBlockX());
        assertEquals("[Velvato] Teleported.", last(alice));
        // Besides the message, the teleport sends an action bar text and plays a sound.
        assertEquals("*whoosh*", alice.actionBars().get(0));
        assertEquals("ENTITY_ENDERMAN_TELEPORT", alice.sounds().get(0));
    }

    @Test
    void setWarpAgainMovesItAndKeepsItsIcon() {
        Player admin = admin(100, 65, 100);
        admin.chat("/setwarp market");
        admin.chat("/velvato warpicon market diamond_block");
        assertEquals("[Velvato] Icon of warp market is now DIAMOND_BLOCK.", last(admin));
        admin.chat("/velvato warpicon market nothing");
        assertEquals("[Velvato] Unknown material: nothing.", last(admin));
        // Setting market again from (50, 65, 50) moves the warp. The menu still shows its
        // DIAMOND_BLOCK icon and its name.
        walk(admin, 50, 65, 50);
        admin.chat("/setwarp market");
        admin.chat("/warp");
        ItemStack icon = admin.getOpenInventory().getTopInventory().getItem(0);
        assertEquals(Material.DIAMOND_BLOCK, icon.getType());
        assertEquals("market", PlainTextComponentSerializer.plainText().serialize(icon.getItemMeta().displayName()));
        StandIn.click(admin, 0, false);
        StandIn.tick(60);
        assertEquals(50, admin.getLocation().getBlockX());
    }

    @Test
    void delWarp() {
        Player admin = admin(0, 65, 0);
        admin.chat("/setwarp market");
        admin.chat("/delwarp market");
        assertEquals("[Velvato] Warp market deleted.", last(admin));
        // After deletion, both using and deleting the warp report that it does not exist.
        admin.chat("/warp market");
        assertEquals("[Velvato] There is no warp named market.", last(admin));
        admin.chat("/delwarp market");
        assertEquals("[Velvato] There is no warp named market.", last(admin));
    }

    @Test
    void spawnAndBack() {
        Player alice = join("alice");
        alice.chat("/spawn");
        assertEquals("[Velvato] No spawn has been set.", last(alice));
        // /back has nowhere to go until a teleport has happened.
        alice.chat("/back");
        assertEquals("[Velvato] You have no location to go back to.", last(alice));
        admin(7, 65, 7).chat("/setspawn");
        walk(alice, 20, 65, 20);
        // Teleporting to spawn at x 7 stores x 20 as the place /back returns to.
        alice.chat("/spawn");
        StandIn.tick(60);
        assertEquals(7, alice.getLocation().getBlockX());
        alice.chat("/back");
        StandIn.tick(60);
        assertEquals(20, alice.getLocation().getBlockX());
    }

    @Test
    void warpsAndSpawnOutlastARestart() {
        Player admin = admin(100, 65, 100);
        admin.chat("/setwarp market");
        admin.chat("/setspawn");
        // The warp and the spawn, both at x 100, must be read back after the restart.
        restart();
        Player alice = join("alice");
        alice.chat("/warp market");
        StandIn.tick(60);
        assertEquals(100, alice.getLocation().getBlockX());
        walk(alice, 0, 65, 0);
        alice.chat("/spawn");
        StandIn.tick(60);
        assertEquals(100, alice.getLocation().getBlockX());
    }

    @Test
    void warmupRules() throws Exception {
        Player admin = admin(100, 65, 100);
        admin.chat("/setwarp market");
        Player alice = join("alice");
        alice.chat("/warp market");
        Location at = alice.getLocation();
        // The test turns her head and shifts her 0.3 blocks, then walks her to (3, 65, 3). The
        // cancel message is expected after that walk.
        StandIn.move(alice, new Location(at.getWorld(), at.getX() + 0.3, at.getY(), at.getZ(), 90f, 10f));
        walk(alice, 3, 65, 3);
        assertEquals("[Velvato] Teleport cancelled because you moved.", last(alice));
        // After 100 ticks she is still at x 3, so the cancelled teleport never happens.
        StandIn.tick(100);
        assertEquals(3, alice.getLocation().getBlockX());

        alice.setPermission("velvato.warmup.bypass", true);
        alice.chat("/warp market");
        // With the bypass the teleport is immediate; the check runs without any ticks.
        assertEquals(100, alice.getLocation().getBlockX());
        alice.setPermission("velvato.warmup.bypass", false);
        // A warmup of 0 makes the later warps immediate too.
        config("settings.warmup-seconds", 0);

        // An unsafe target moves to the nearest safe spot; none within 8 blocks is refused.
        walk(admin, 40, 0, 40);
        // Warp deep is set at y 0.
        admin.chat("/setwarp deep");
        // Stone in the market block makes that spot unsafe. The test expects alice at (99, 65)
        // instead.
        server.getWorld("world").setType(100, 65, 100, Material.STONE);
        alice.chat("/warp market");
        assertEquals(99, alice.getLocation().getBlockX());
        assertEquals(65, alice.getLocation().getBlockY());
        alice.chat("/warp deep");
        // No safe spot is near deep, so the warp is refused and alice stays at x 99.
        assertEquals("[Velvato] No safe spot was found there.", last(alice));
        assertEquals(99, alice.getLocation().getBlockX());
    }

    @Test
    void warpAccessRules() throws Exception {
        admin(100, 65, 100).chat("/setwarp market");
        Player alice = join("alice");
        // With no nodes set, a player may use the warp.
        assertTrue(plugin.getWarpManager().canUse(alice, "market"));
        alice.setPermission("velvato.warp.use", false);
        alice.chat("/warp market");
        assertEquals("[Velvato] You don't have access to this warp.", last(alice));
        // The per-warp node allows use even with velvato.warp.use denied.
        alice.setPermission("velvato.warp.market", true);
        assertTrue(plugin.getWarpManager().canUse(alice, "market"));
        alice.setPermission("velvato.warp.use", true);
        alice.setPermission("velvato.warp.market", false);
        // The per-warp node set to false denies use even with velvato.warp.use granted.
        assertEquals(false, plugin.getWarpManager().canUse(alice, "market"));

        // A custom permission in warps.yml means velvato.warp.market no longer grants access,
        // whether the warp is used from the menu or by command.
        edit("warps.yml", "warps.market.permission", "shop.vip");
        alice.setPermission("velvato.warp.market", true);
        alice.chat("/warp");
        StandIn.click(alice, 0, false);
        assertEquals("[Velvato] You don't have access to this warp.", last(alice));
        alice.setPermission("shop.vip", true);
        alice.chat("/warp market");
        StandIn.tick(60);
        assertEquals(100, alice.getLocation().getBlockX());
    }
}
