/*
 * Tests the plugin's start-up and shared behaviour. It covers the files written on first start,
 * filling in missing config keys while keeping the values already there, and the fallback from a
 * partial message file to the bundled one. It also covers /velvato reload needing admin and
 * applying a changed language, the common usage, offline-player and player-only replies, and
 * quitting quietly clearing a warmup and the TPA requests sent and received.
 */
package net.velvato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import standin.StandIn;

class CoreTest extends PluginTest {

    @Test
    void firstStartWritesTheFilesAndLogsLuckPerms() {
        // The flag given to start selects which of the two start-up log lines is expected, here
        // the one checked below, against the other in the next test.
        start(true);
        assertTrue(new File(folder, "plugins/VelvatoNeedful/config.yml").isFile());
        assertTrue(new File(folder, "plugins/VelvatoNeedful/messages_en.yml").isFile());
        assertTrue(server.getLog().contains("[VelvatoNeedful] LuckPerms: bagli"));
    }

    @Test
    void aConfigLackingKeysGetsOnlyThose() throws Exception {
        File cfg = new File(folder, "plugins/VelvatoNeedful/config.yml");
        cfg.getParentFile().mkdirs();
        // Only home.default-limit is on disk; after start the value 7 is kept and the missing keys
        // are added with their defaults, such as 6 menu rows and a skill max level of 20.
        Files.writeString(cfg.toPath(), "home:\n  default-limit: 7\n");
        start(false);
        assertTrue(server.getLog().contains("[VelvatoNeedful] LuckPerms: yok (config varsayilanlari kullanilacak)"));
        YamlConfiguration disk = YamlConfiguration.loadConfiguration(cfg);
        assertEquals(7, disk.getInt("home.default-limit"));
        assertEquals(6, disk.getInt("home.menu-rows"));
        assertEquals(20, disk.getInt("skills.max-level"));
    }

    @Test
    void turkishMessagesFallBackToTheBundledFile() throws Exception {
        File dir = new File(folder, "plugins/VelvatoNeedful");
        dir.mkdirs();
        Files.writeString(new File(dir, "config.yml").toPath(), "language: tr\n");
        // This file sets an empty prefix and only spawn.not-set, so /spawn replies with exactly
        // that text, while /back, missing here, comes from the bundled messages.
        Files.writeString(new File(dir, "messages_tr.yml").toPath(), "prefix: ''\nspawn:\n  not-set: Spawn yok\n");
        Player alice = join("alice");
        alice.chat("/spawn");
        assertEquals("Spawn yok", last(alice));
        alice.chat("/back");
        assertEquals("Geri donebilecegin bir konum yok.", last(alice));
    }

    @Test
    void reloadNeedsAdminAndAppliesTheConfig() throws Exception {
        Player alice = join("alice");
        alice.chat("/velvato reload");
        assertEquals("[Velvato] You don't have permission to do that.", last(alice));
        File cfg = new File(plugin.getDataFolder(), "config.yml");
        // The language is switched on disk before reload, so the reply already in the new language
        // shows that reload read the file before answering.
        Files.writeString(cfg.toPath(), Files.readString(cfg.toPath()).replace("language: en", "language: tr"));
        alice.setOp(true);
        alice.chat("/velvato reload");
        assertEquals("[Velvato] Ayarlar ve veriler yeniden yuklendi.", last(alice));
    }

    @Test
    void sharedRepliesOfTheCommands() {
        Player alice = join("alice");
        // A bare /tpa hits the NEEDS_ARG usage reply, and /tpa nobody hits the offline-target
        // reply.
        alice.chat("/tpa");
        assertEquals("[Velvato] Usage: /tpa <player>", last(alice));
        alice.chat("/tpa nobody");
        assertEquals("[Velvato] Player nobody is not online.", last(alice));
        // The console's reply is checked in the server log.
        server.dispatchCommand(server.getConsoleSender(), "spawn");
        assertEquals("[CONSOLE] [Velvato] Only players can use this command.", server.getLog().get(server.getLog().size() - 1));
    }

    @Test
    void quittingDropsWarmupAndRequestsSilently() {
        Player alice = join("alice");
        Player bob = join("bob");
        // Requests in both directions plus a started /home warmup give the quit something to clear
        // on every side.
        alice.chat("/tpa bob");
        bob.chat("/tpa alice");
        alice.chat("/sethome h");
        alice.chat("/home h");
        int seen = alice.messages().size();
        StandIn.quit(alice);
        // Quitting adds no message, so neither a cancel message nor any TPA notice is sent.
        assertEquals(seen, alice.messages().size());
        assertEquals(false, plugin.getWarmupManager().isWarmingUp(alice.getUniqueId()));
        // Both lookups are null: the request the quitting player sent and the one that player
        // received are both gone.
        assertEquals(null, plugin.getTpaManager().firstFor(bob.getUniqueId()));
        assertEquals(null, plugin.getTpaManager().firstFor(alice.getUniqueId()));
    }
}
