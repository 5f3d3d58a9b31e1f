/*
 * Exercises random teleport: the world menu and its icons, and a teleport into a ring around a
 * configured center followed by a cooldown. It also checks that the radius is kept in rtp.yml over
 * a restart. Last come the findSafe rules: a blocked biome, columns that are fully blocked, and a
 * configured world the server does not have. Alice picks a world by clicking a menu slot: slot 0
 * is world, slot 1 the nether, and a world added to the config takes slot 2.
 */
package net.velvato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandIn;

class RtpTest extends PluginTest {

    private Player admin;
    private Player alice;

    @BeforeEach
    void players() {
        admin = join("admin");
        admin.setOp(true);
        alice = join("alice");
    }

    @Test
    void menuShowsTheWorldsAndTheirIcons() {
        admin.chat("/velvato rtpicon world diamond_block");
        assertEquals("[Velvato] Icon of world world is now DIAMOND_BLOCK.", last(admin));
        admin.chat("/velvato rtpicon world nothing");
        assertEquals("[Velvato] Unknown material: nothing.", last(admin));
        alice.chat("/rtp");
        Inventory menu = alice.getOpenInventory().getTopInventory();
        assertEquals(Material.DIAMOND_BLOCK, menu.getItem(0).getType());
        // The nether entry, untouched by the command, shows NETHERRACK and the name Nether.
        assertEquals(Material.NETHERRACK, menu.getItem(1).getType());
        assertEquals("Nether", PlainTextComponentSerializer.plainText().serialize(menu.getItem(1).getItemMeta().displayName()));
    }

    @Test
    void aClickTeleportsIntoTheRingThenCoolsDown() throws Exception {
        config("rtp.center-x", 1000);
        alice.chat("/rtp");
        StandIn.click(alice, 0, false);
        // The first message alice gets is the search notice, sent on the click itself.
        assertEquals("[Velvato] Looking for a safe spot...", alice.messages().get(0));
        StandIn.tick(60);
        Location at = alice.getLocation();
        // Distance is measured in block coordinates from the center (1000, 0). The test accepts 98
        // to 5000 blocks.
        double dist = Math.hypot(at.getBlockX() - 1000, at.getBlockZ());
        assertTrue(dist >= 98 && dist <= 5000, "distance " + dist);
        // The test expects her to land at y 65.
        assertEquals(65, at.getBlockY());
        assertEquals("[Velvato] Teleported.", last(alice));
        alice.chat("/rtp");
        StandIn.click(alice, 0, false);
        // The cooldown starts with the teleport and is 30 seconds when nothing overrides it.
        assertEquals("[Velvato] Please wait 30 seconds.", last(alice));
    }

    @Test
    void radiusIsKeptInRtpYml() {
        // A radius that is not a number gets the usage text.
        admin.chat("/velvato rtpradius many");
        assertTrue(last(admin).startsWith("[Velvato] Usage: /velvato"));
        admin.chat("/velvato rtpradius 300");
        assertEquals("[Velvato] Random teleport radius set to 300.", last(admin));
        restart();
        // Without LuckPerms, radiusFor gives the radius read back from rtp.yml.
        assertEquals(300, plugin.getRtpManager().radiusFor(alice));
    }

    @Test
    void findSafeRules() throws Exception {
        World world = server.getWorld("world");
        // Blocking the nether biome makes findSafe return null for that world, while the overworld
        // still has a spot.
        config("rtp.blocked-biomes", List.of("nether"));
        assertNull(plugin.getRtpManager().findSafe(alice, server.getWorld("world_nether")));
        assertNotNull(plugin.getRtpManager().findSafe(alice, world));

        admin.chat("/velvato rtpradius 1");
        // These five columns are every block column within distance 1 of (0, 0). Filling them with
        // stone from y 65 up to one below the height limit leaves no safe spot.
        int[][] columns = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] c : columns) {
            for (int y = 65; y < world.getMaxHeight() - 1; y++) world.setType(c[0], y, c[1], Material.STONE);
        }
        alice.chat("/rtp");
        StandIn.click(alice, 0, false);
        assertEquals("[Velvato] No safe spot found after 50 attempts.", last(alice));

        // A configured world the server does not have takes menu slot 2, and the search gives up
        // without a single attempt.
        config("rtp.worlds.nowhere.name", "Nowhere");
        alice.chat("/rtp");
        StandIn.click(alice, 2, false);
        assertEquals("[Velvato] No safe spot found after 0 attempts.", last(alice));
    }
}
