package net.velvato;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

/** Starts the stand-in server with the plug-in in a fresh folder; each test joins players and acts. */
public abstract class PluginTest {

    /**
     * JUnit gives each test a new empty folder, so no data is carried over between tests.
     */
    @TempDir
    protected File folder;
    protected Server server;
    protected VelvatoNeedfulPlugin plugin;

    /**
     * With luckPerms true, a LuckPerms plug-in is loaded too, as LuckPermsTest needs.
     */
    protected void start(boolean luckPerms) {
        server = StandIn.start(folder, luckPerms);
        plugin = (VelvatoNeedfulPlugin) server.getPluginManager().getPlugin("VelvatoNeedful");
    }

    protected Player join(String name) {
        // The first join starts a server without LuckPerms, so start(true) must come before any
        // join.
        if (server == null) start(false);
        return StandIn.join(name);
    }

    @AfterEach
    void stop() {
        // A test that never joined or edited has no server to stop.
        if (server != null) StandIn.stop();
    }

    /** Edits a file of the data folder as an admin would, then /velvato reload from the console. */
    protected void edit(String file, String path, Object value) throws IOException {
        if (server == null) start(false);
        // A tick first, so that the plug-in's pending asynchronous saves reach the disk.
        StandIn.tick(1);
        File f = new File(plugin.getDataFolder(), file);
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(f);
        yml.set(path, value);
        yml.save(f);
        server.dispatchCommand(server.getConsoleSender(), "velvato reload");
    }

    protected void config(String path, Object value) throws IOException {
        edit("config.yml", path, value);
    }

    /** Disables and enables the plug-in, as a plug-in manager would. */
    protected void restart() {
        // The same plug-in instance is disabled and enabled again; no new one is made.
        server.getPluginManager().disablePlugin(plugin);
        server.getPluginManager().enablePlugin(plugin);
    }

    protected static String last(Player p) {
        List<String> m = p.messages();
        // An empty string when no message arrived, so an assertion fails on the value and does not
        // throw.
        return m.isEmpty() ? "" : m.get(m.size() - 1);
    }
}
