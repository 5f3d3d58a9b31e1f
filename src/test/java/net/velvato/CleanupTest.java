/*
 * Tests the timed cleanup of dropped items and hostile mobs, using a 10 second interval, a 3
 * second warning and a 5 second minimum age set before each test. The tests check the countdown
 * warnings and sounds, which entities are spared, the manual /velvato cleanup command and how it
 * affects the countdown, the enabled switch, and items lying in unloaded chunks in two worlds.
 */
package net.velvato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandIn;

class CleanupTest extends PluginTest {

    private Player alice;
    private World world;

    @BeforeEach
    void setUp() throws Exception {
        // Op status lets this player run /velvato cleanup, and this player also receives the
        // warnings and sounds that the tests count.
        alice = join("alice");
        alice.setOp(true);
        world = server.getWorld("world");
        config("item-cleanup.interval-seconds", 10);
        config("item-cleanup.warn-seconds", 3);
        config("item-cleanup.min-age-seconds", 5);
    }

    private Item drop(World w, int x) {
        return w.dropItemNaturally(new Location(w, x, 65, x), new ItemStack(Material.BREAD));
    }

    private Monster mob(String name) {
        Monster m = world.spawn(new Location(world, 5, 65, 5), Monster.class);
        m.setCustomName(name);
        return m;
    }

    @Test
    void timedCleanupWarnsThenRemovesOldItemsAndMobs() {
        Item old = drop(world, 1);
        Monster oldMob = mob(null);
        Monster named = mob("Bob");
        oldMob.setTicksLived(2000);
        named.setTicksLived(2000);
        // 180 ticks is 9 of the 10 seconds, so the last warning reads 1 second and three hat
        // sounds have played, at 3, 2 and 1 seconds left.
        StandIn.tick(180);
        // Created with one second left, these fall under the 5 second minimum age when the
        // clearing comes and must survive.
        Item young = drop(world, 2);
        Monster youngMob = mob(null);
        assertEquals("[Velvato] Dropped items will be cleared in 1 seconds.", last(alice));
        assertEquals(3, alice.sounds().stream().filter("block.note_block.hat"::equals).count());
        StandIn.tick(20);
        assertTrue(old.isDead() && oldMob.isDead());
        assertFalse(young.isDead() || youngMob.isDead() || named.isDead());
        assertTrue(alice.messages().contains("[Velvato] Cleared 1 dropped items."));
        assertEquals("[Velvato] Cleared 1 hostile mobs.", last(alice));
    }

    @Test
    void cleanupCommandRunsNowAndRestartsTheCountdown() {
        // Halfway through the interval; the command clears at once and the reply counts 2.
        StandIn.tick(100);
        drop(world, 1).setTicksLived(2000);
        mob(null).setTicksLived(2000);
        alice.chat("/velvato cleanup");
        assertEquals("[Velvato] Cleared 2 dropped items.", last(alice));
        StandIn.tick(100);
        // Another 100 ticks would reach the 3 second warning window if the countdown had not
        // restarted, so no "will be cleared" message is expected.
        assertFalse(alice.messages().stream().anyMatch(m -> m.contains("will be cleared")));
    }

    @Test
    void disabledUntilReloadedOn() throws Exception {
        // With the switch off, 400 ticks (two intervals) leave the item in place, and switching it
        // on removes the item within one interval.
        config("item-cleanup.enabled", false);
        Item item = drop(world, 1);
        StandIn.tick(400);
        assertFalse(item.isDead());
        config("item-cleanup.enabled", true);
        StandIn.tick(200);
        assertTrue(item.isDead());
    }

    @Test
    void unloadedChunksAtTheSameCoordinatesInTwoWorlds() {
        World nether = server.getWorld("world_nether");
        // x = z = 1000 lies in chunk 62 (1000 >> 4), so unloading chunk 62, 62 in both worlds puts
        // each item in an unloaded chunk with the same coordinates.
        Item here = drop(world, 1000);
        Item there = drop(nether, 1000);
        world.unloadChunkRequest(62, 62);
        nether.unloadChunkRequest(62, 62);
        alice.chat("/velvato cleanup");
        assertTrue(here.isDead() && there.isDead());
        assertEquals("[Velvato] Cleared 2 dropped items.", last(alice));
        // The cleanup removes both items and counts 2, yet the chunk is still unloaded afterwards.
        assertFalse(world.isChunkLoaded(62, 62));
    }
}
