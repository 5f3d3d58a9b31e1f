/*
 * Drives the kit commands and the kit menu through chat and menu clicks, and reads each result
 * from a player's last message, inventory or menu lore. Before each test an op saves a kit named
 * starter from an iron sword in slot 0 and 16 bread in slot 1. Tests that need a cooldown or a
 * custom permission write it into kits.yml through edit, which also reloads the plug-in. The tests
 * cover access, unknown kits, creating a kit again, deletion, the menu, persistence over a restart
 * and refusals.
 */
package net.velvato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandIn;

class KitTest extends PluginTest {

    private Player admin;
    private Player alice;

    /**
     * Runs before each test. The admin joins first, because the first join starts the server.
     * Alice joins after the kit exists and holds no kit permission.
     */
    @BeforeEach
    void starterKit() {
        admin = join("admin");
        admin.setOp(true);
        admin.getInventory().addItem(new ItemStack(Material.IRON_SWORD), new ItemStack(Material.BREAD, 16));
        // Saves the admin's current inventory as the kit. The tests expect the kit to hand out
        // these items in the same slots, the sword in slot 0 and the bread in slot 1.
        admin.chat("/createkit starter");
        alice = join("alice");
    }

    /**
     * Returns the plain text of the first lore line of an item in the menu alice has open. It
     * throws if the slot is empty or the item has no lore, so call it only after /kit has opened
     * the menu.
     */
    private String lore(int slot) {
        ItemStack item = alice.getOpenInventory().getTopInventory().getItem(slot);
        return PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().lore().get(0));
    }

    @Test
    void createKitAndTakeIt() {
        // The save confirmation from the setup step is still the admin's last message.
        assertEquals("[Velvato] Kit starter saved from your inventory.", last(admin));
        alice.chat("/kit starter");
        // The kit exists, but alice lacks velvato.kit.starter, so she is refused before anything
        // is given.
        assertEquals("[Velvato] You don't have access to this kit.", last(alice));
        alice.setPermission("velvato.kit.starter", true);
        alice.chat("/kit starter");
        assertEquals("[Velvato] You received kit starter.", last(alice));
        assertEquals(Material.IRON_SWORD, alice.getInventory().getItem(0).getType());
        assertEquals(16, alice.getInventory().getItem(1).getAmount());
        alice.chat("/kit nothing");
        assertEquals("[Velvato] There is no kit named nothing.", last(alice));
    }

    @Test
    void createKitAgainKeepsIconAndCooldown() throws Exception {
        // A 60 second cooldown is set before the kit is created again, to show that creating it
        // again keeps the cooldown.
        edit("kits.yml", "kits.starter.cooldown", 60);
        admin.chat("/velvato kiticon starter diamond_block");
        assertEquals("[Velvato] Icon of kit starter is now DIAMOND_BLOCK.", last(admin));
        admin.chat("/velvato kiticon starter nothing");
        assertEquals("[Velvato] Unknown material: nothing.", last(admin));
        admin.getInventory().clear();
        admin.getInventory().addItem(new ItemStack(Material.DIAMOND_PICKAXE));
        // Creating the kit again from an inventory holding only a pickaxe replaces the items. As
        // checked below, it keeps the DIAMOND_BLOCK icon and the 60 second cooldown.
        admin.chat("/createkit starter");
        // Access comes through the wildcard node rather than velvato.kit.starter.
        alice.setPermission("velvato.kit.*", true);
        alice.chat("/kit");
        assertEquals(Material.DIAMOND_BLOCK, alice.getOpenInventory().getTopInventory().getItem(0).getType());
        StandIn.click(alice, 0, false);
        assertEquals(Material.DIAMOND_PICKAXE, alice.getInventory().getItem(0).getType());
        // Slot 1 is empty, so the old bread was not kept.
        assertNull(alice.getInventory().getItem(1));
        assertEquals("Bekleme: 60s", lore(0));
    }

    @Test
    void delKit() {
        admin.chat("/delkit starter");
        assertEquals("[Velvato] Kit starter deleted.", last(admin));
        admin.chat("/delkit starter");
        assertEquals("[Velvato] There is no kit named starter.", last(admin));
    }

    @Test
    void kitMenuShowsAccessAndGivesOnClick() {
        alice.chat("/kit");
        // Before the permission is granted, the first lore line differs from the one shown once
        // access exists.
        assertEquals("Bu kiti kullanma iznin yok", lore(0));
        alice.setPermission("velvato.kit.starter", true);
        alice.chat("/kit");
        assertEquals("Almak icin tikla", lore(0));
        StandIn.click(alice, 0, false);
        assertEquals("[Velvato] You received kit starter.", last(alice));
        assertEquals(Material.IRON_SWORD, alice.getInventory().getItem(0).getType());
        // The lore is the same after taking the kit, since this test sets no cooldown.
        assertEquals("Almak icin tikla", lore(0));
    }

    @Test
    void kitsAndCooldownsOutlastARestart() throws Exception {
        edit("kits.yml", "kits.starter.cooldown", 60);
        alice.setPermission("velvato.kit.starter", true);
        // Taking the kit starts alice's 60 second cooldown. The restart disables and enables the
        // plug-in, so both the kit and the cooldown must come back from disk.
        alice.chat("/kit starter");
        restart();
        alice.getInventory().clear();
        alice.chat("/kit starter");
        // No ticks pass, so the full 60 seconds remain.
        assertEquals("[Velvato] You can take kit starter again in 60 seconds.", last(alice));
        Player bob = join("bob");
        bob.setPermission("velvato.kit.starter", true);
        // Bob is not held by alice's cooldown, so cooldowns are kept per player. His 16 bread show
        // that the kit contents were reloaded.
        bob.chat("/kit starter");
        assertEquals(16, bob.getInventory().getItem(1).getAmount());
    }

    @Test
    void giveKitRefusals() throws Exception {
        // A custom permission in kits.yml replaces velvato.kit.starter for this kit, so alice's
        // existing grant is no longer enough.
        edit("kits.yml", "kits.starter.permission", "vip.kits");
        alice.setPermission("velvato.kit.starter", true);
        alice.chat("/kit starter");
        assertEquals("[Velvato] You don't have access to this kit.", last(alice));
        alice.setPermission("vip.kits", true);
        edit("kits.yml", "kits.starter.cooldown", 30);
        // 35 stacks of 64 stone fill slots 0 to 34. That leaves slot 35 as the only free one of
        // 36, one short of the two slots the kit needs.
        for (int i = 0; i < 35; i++) alice.getInventory().addItem(new ItemStack(Material.STONE, 64));
        alice.chat("/kit starter");
        assertEquals("[Velvato] Your inventory doesn't have room for this kit.", last(alice));
        // Slots 34 and 35 are unchanged, so a refused kit puts nothing into the inventory.
        assertEquals(Material.STONE, alice.getInventory().getItem(35 - 1).getType());
        assertNull(alice.getInventory().getItem(35));
        alice.getInventory().clear();
        // This take succeeds right after the refusal for lack of room, so that refusal did not
        // start the cooldown.
        alice.chat("/kit starter");
        assertEquals("[Velvato] You received kit starter.", last(alice));
        alice.chat("/kit starter");
        // The take just before started the cooldown, and the full 30 seconds remain.
        assertEquals("[Velvato] You can take kit starter again in 30 seconds.", last(alice));
    }
}
