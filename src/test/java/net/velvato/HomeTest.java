/*
 * Tests homes: setting a home and reaching it after the warmup, deleting and its replies, the
 * paged homes menu with click-to-teleport and right-click delete, homes surviving a restart, and
 * the limit taken from the default or from velvato.home.limit permissions. Players are moved to
 * known x, z spots so that the block x after a teleport shows which home was used.
 */
package net.velvato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.velvato.gui.MenuHolder;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import standin.StandIn;

class HomeTest extends PluginTest {

    /**
     * All moves use y 65, so only x and z differ between the spots.
     */
    private Player walkTo(Player p, double x, double z) {
        StandIn.move(p, new Location(p.getWorld(), x, 65, z));
        return p;
    }

    @Test
    void setHomeThenGoHomeAfterTheWarmup() {
        Player alice = walkTo(join("alice"), 20, 20);
        alice.chat("/sethome base");
        assertEquals("[Velvato] Home base set.", last(alice));
        walkTo(alice, 0, 0).chat("/home base");
        // After 59 ticks the player is still at x 0; the 60th tick moves them to the home at x 20
        // and sends the success message.
        StandIn.tick(59);
        assertEquals(0, alice.getLocation().getBlockX());
        StandIn.tick(1);
        assertEquals(20, alice.getLocation().getBlockX());
        assertEquals("[Velvato] Teleported.", last(alice));
        // An unknown name gives the not-found reply with that name.
        alice.chat("/home nothing");
        assertEquals("[Velvato] You have no home named nothing.", last(alice));
    }

    @Test
    void delHome() {
        Player alice = join("alice");
        // A bare /sethome stores "home", which the first /delhome removes and the second reports
        // as missing.
        alice.chat("/sethome");
        alice.chat("/delhome home");
        assertEquals("[Velvato] Home home deleted.", last(alice));
        alice.chat("/delhome home");
        assertEquals("[Velvato] You have no home named home.", last(alice));
    }

    @Test
    void homeMenuTeleportsDeletesAndPages() throws Exception {
        // With one menu row and 11 homes h0 to h10, the click on slot 14 turns to page 1, which
        // starts with h8.
        config("home.menu-rows", 1);
        Player alice = walkTo(join("alice"), 30, 30);
        alice.setPermission("velvato.home.limit.unlimited", true);
        for (int i = 0; i <= 10; i++) alice.chat("/sethome h" + i);
        walkTo(alice, 0, 0).chat("/home");
        assertEquals("Your homes", PlainTextComponentSerializer.plainText().serialize(alice.getOpenInventory().getTopInventory().title()));
        StandIn.click(alice, 14, false);
        MenuHolder menu = (MenuHolder) alice.getOpenInventory().getTopInventory().getHolder();
        assertEquals(1, menu.getPage());
        assertEquals("h8", menu.actionAt(0));
        // The right click on slot 0 deletes h8, and the menu reopens on the same page with h9 now
        // first.
        StandIn.click(alice, 0, true);
        assertFalse(plugin.getHomeManager().has(alice.getUniqueId(), "h8"));
        menu = (MenuHolder) alice.getOpenInventory().getTopInventory().getHolder();
        assertEquals(1, menu.getPage());
        assertEquals("h9", menu.actionAt(0));
        // The left click on h9 teleports after the 60 tick warmup to x 30, where every home was
        // set.
        StandIn.click(alice, 0, false);
        StandIn.tick(60);
        assertEquals(30, alice.getLocation().getBlockX());
    }

    @Test
    void homesOutlastARestart() {
        Player alice = walkTo(join("alice"), 20, 20);
        alice.chat("/sethome base");
        // The home set before the restart is still found after it.
        restart();
        walkTo(alice, 0, 0).chat("/home base");
        StandIn.tick(60);
        assertEquals(20, alice.getLocation().getBlockX());
    }

    @Test
    void limitRules() {
        Player alice = join("alice");
        // The default limit is 1, so "b" is refused while re-setting "a" is allowed.
        alice.chat("/sethome a");
        alice.chat("/sethome b");
        assertEquals("[Velvato] You can't have more than 1 homes.", last(alice));
        alice.chat("/sethome a");
        assertEquals("[Velvato] Home a set.", last(alice));
        // velvato.home.limit.3 raises the limit to 3, so "d" is refused as the fourth home, and
        // the unlimited permission then lets "d" be set.
        alice.setPermission("velvato.home.limit.3", true);
        alice.chat("/sethome b");
        alice.chat("/sethome c");
        alice.chat("/sethome d");
        assertEquals("[Velvato] You can't have more than 3 homes.", last(alice));
        alice.setPermission("velvato.home.limit.unlimited", true);
        alice.chat("/sethome d");
        assertEquals("[Velvato] Home d set.", last(alice));
    }
}
