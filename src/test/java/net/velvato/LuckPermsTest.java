/*
 * Checks that LuckPerms meta values, read per player, override both permission nodes and file
 * settings. It covers the home limit, the kit and random teleport cooldowns, the random teleport
 * radius and how long a teleport request lasts. The server starts with the LuckPerms plug-in so
 * the test can call setMeta on it directly.
 */
package net.velvato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.LuckPermsStandIn;
import standin.StandIn;

class LuckPermsTest extends PluginTest {

    @Test
    void metaWinsOverPermissionsAndConfig() throws Exception {
        start(true);
        LuckPermsStandIn luckPerms = (LuckPermsStandIn) server.getPluginManager().getPlugin("LuckPerms");
        Player alice = join("alice");
        Player bob = join("bob");
        alice.setPermission("velvato.home.limit.5", true);
        // Meta 2 wins over the velvato.home.limit.5 node, so the third /sethome is refused.
        luckPerms.setMeta(alice.getUniqueId(), "velvato.home.limit", "2");
        for (String home : new String[] {"a", "b", "c"}) alice.chat("/sethome " + home);
        assertEquals("[Velvato] You can't have more than 2 homes.", last(alice));
        luckPerms.setMeta(alice.getUniqueId(), "velvato.home.limit", "0");
        alice.chat("/sethome c");
        assertEquals("[Velvato] You can't have more than 0 homes.", last(alice));
        // A value that is not a number is passed over, so home c is allowed as a third home.
        luckPerms.setMeta(alice.getUniqueId(), "velvato.home.limit", "many");
        alice.chat("/sethome c");
        assertEquals("[Velvato] Home c set.", last(alice));

        Player admin = join("admin");
        admin.setOp(true);
        admin.getInventory().addItem(new ItemStack(Material.BREAD));
        admin.chat("/createkit starter");
        edit("kits.yml", "kits.starter.cooldown", 60);
        // Meta 5 replaces the 60 second cooldown from kits.yml.
        luckPerms.setMeta(alice.getUniqueId(), "velvato.kit.starter.cooldown", "5");
        alice.setPermission("velvato.kit.starter", true);
        alice.chat("/kit starter");
        alice.chat("/kit starter");
        assertEquals("[Velvato] You can take kit starter again in 5 seconds.", last(alice));

        admin.chat("/velvato rtpradius 3000");
        // Meta 50 replaces the radius of 3000. The check below allows one block of slack.
        luckPerms.setMeta(alice.getUniqueId(), "velvato.rtp.radius", "50");
        luckPerms.setMeta(alice.getUniqueId(), "velvato.rtp.cooldown", "7");
        alice.chat("/rtp");
        StandIn.click(alice, 0, false);
        // 60 ticks, 3 seconds at 20 ticks per second, let the teleport finish.
        StandIn.tick(60);
        assertTrue(Math.hypot(alice.getLocation().getX(), alice.getLocation().getZ()) <= 51);
        alice.chat("/rtp");
        StandIn.click(alice, 0, false);
        assertEquals("[Velvato] Please wait 7 seconds.", last(alice));

        luckPerms.setMeta(alice.getUniqueId(), "velvato.tpa.expire", "2");
        alice.chat("/tpa bob");
        // Meta 2 seconds equals 40 ticks, after which the request has expired.
        StandIn.tick(40);
        assertEquals("[Velvato] Your teleport request to bob expired.", last(alice));
    }
}
