/*
 * Tests combat tagging: who a hit or a shot tags and who is exempt, the countdown action bars and
 * the single end message, and which commands may run while tagged. It also checks that teleports
 * are refused while tagged, that quitting while tagged drops the inventory and kills the player,
 * and that death ends the tag. The tag is probed through /back, whose reply mentions combat only
 * while the player is tagged.
 */
package net.velvato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandIn;

class CombatTest extends PluginTest {

    private Player alice;
    private Player bob;

    @BeforeEach
    void players() {
        alice = join("alice");
        bob = join("bob");
    }

    /**
     * A player with no back location gets the "back.none" reply instead, so the text "in combat"
     * tells the two states apart.
     */
    private static boolean tagged(Player p) {
        p.chat("/back");
        return last(p).contains("in combat");
    }

    @Test
    void hitsTagBothPlayers() throws Exception {
        // A melee hit tags both sides, while a shot is only checked for the shooter.
        StandIn.attack(alice, bob, 2);
        assertTrue(tagged(alice) && tagged(bob));
        Player carol = join("carol");
        StandIn.shoot(carol, alice, 2);
        assertTrue(tagged(carol));
        Player dave = join("dave");
        // Hitting oneself, holding velvato.combat.bypass, or having combat-tag.enabled set false
        // each leaves the player untagged.
        StandIn.attack(dave, dave, 2);
        assertFalse(tagged(dave));
        dave.setPermission("velvato.combat.bypass", true);
        StandIn.attack(carol, dave, 2);
        assertFalse(tagged(dave));
        config("combat-tag.enabled", false);
        Player erin = join("erin");
        StandIn.attack(erin, dave, 2);
        assertFalse(tagged(erin));
    }

    @Test
    void countdownThenEndedOnce() throws Exception {
        // With a 2 second tag and a 3 second command block, 4.5 seconds is enough to see both bars
        // at 1s, exactly one end message and no tag left.
        config("combat-tag.death-seconds", 2);
        config("combat-tag.command-seconds", 3);
        StandIn.attack(alice, bob, 2);
        StandIn.waitSeconds(4.5);
        assertTrue(bob.actionBars().stream().anyMatch(s -> s.startsWith("In combat: 1s")));
        assertTrue(bob.actionBars().stream().anyMatch(s -> s.startsWith("Commands blocked: 1s")));
        assertEquals(1, bob.messages().stream().filter(s -> s.endsWith("You are no longer in combat.")).count());
        assertFalse(tagged(bob));
    }

    @Test
    void commandRule() throws Exception {
        // The list holds the alias tpyes and the command tpdeny; /tpaccept stays blocked while
        // /tpyes and /tpno get through to the no-request reply.
        config("combat-tag.allowed-commands", List.of("tpyes", "tpdeny"));
        StandIn.attack(alice, bob, 2);
        bob.chat("/spawn");
        // The 20 second wait in this reply comes from the default command-seconds, since this test
        // does not set it.
        assertEquals("[Velvato] You can't use commands in combat. Wait 20 seconds.", last(bob));
        bob.chat("/tpaccept");
        assertTrue(last(bob).contains("in combat"));
        bob.chat("/tpyes");
        assertEquals("[Velvato] You have no pending teleport request.", last(bob));
        bob.chat("/tpno");
        assertEquals("[Velvato] You have no pending teleport request.", last(bob));
        bob.setPermission("velvato.combat.bypass", true);
        bob.chat("/spawn");
        assertEquals("[Velvato] No spawn has been set.", last(bob));
    }

    @Test
    void noWarmupWhileTagged() throws Exception {
        // /spawn is allowed here, so the refusal comes from the teleport check, not from the
        // command rule.
        config("combat-tag.allowed-commands", List.of("spawn"));
        Player admin = join("admin");
        admin.setOp(true);
        admin.chat("/setspawn");
        StandIn.attack(alice, bob, 2);
        bob.chat("/spawn");
        assertEquals("[Velvato] You can't teleport while in combat.", last(bob));
    }

    @Test
    void combatLoggingDropsTheItemsAndKills() {
        // Moving the player to x 10 first shows that the dropped items land where the player
        // logged out.
        StandIn.move(bob, new Location(bob.getWorld(), 10, 65, 10));
        bob.getInventory().addItem(new ItemStack(Material.IRON_SWORD), new ItemStack(Material.BREAD, 5));
        StandIn.attack(alice, bob, 2);
        StandIn.quit(bob);
        List<Item> items = server.getWorld("world").getEntitiesByClass(Item.class);
        // The sword stack and the bread stack become two item entities, the first of them the
        // sword; afterwards the inventory is empty, health is 0 and the attacker is told.
        assertEquals(2, items.size());
        assertEquals(10, items.get(0).getLocation().getBlockX());
        assertEquals(Material.IRON_SWORD, items.get(0).getItemStack().getType());
        assertEquals(null, bob.getInventory().getItem(0));
        assertEquals(0, bob.getHealth());
        assertEquals("[Velvato] bob logged out in combat and was killed.", last(alice));
    }

    @Test
    void deathClearsTheTag() {
        StandIn.attack(alice, bob, 2);
        // The 100 damage hit kills, and the death clears the tag the first hit set.
        StandIn.attack(alice, bob, 100);
        assertFalse(tagged(bob));
    }
}
