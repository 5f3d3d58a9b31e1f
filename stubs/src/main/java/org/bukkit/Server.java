// Stand-in for the Paper server: its worlds, online players, plug-ins, commands and scheduler.
// Messages to players and the log are printed through one output that the start sets.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<String> log = new ArrayList<>();
    private Consumer<String> output = line -> { };

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /**
     * Names match case-sensitively here, while Paper's server looks worlds up by their lower-cased
     * name.
     */
    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    public Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * Any size is accepted here, while Paper throws IllegalArgumentException unless the size is a
     * multiple of 9 from 9 to 54.
     */
    public Inventory createInventory(InventoryHolder holder, int size) {
        return new Inventory(holder, size, Component.text("Chest"));
    }


    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    /** By name or alias. */
    public PluginCommand getPluginCommand(String label) {
        return commands.get(label.toLowerCase());
    }

    /** Runs a command line (without its slash); an unknown command gets a reply. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** What plugin.yml's default says of the node (true, false, op, not op), or null. */
    public String getPermissionDefault(String node) {
        return permissionDefaults.get(node);
    }

    // ---- stand-in only

    public void addWorld(World world) {
        worlds.put(world.getName(), world);
    }

    public void addPlayer(Player player) {
        players.put(player.getUniqueId(), player);
    }

    public void removePlayer(Player player) {
        players.remove(player.getUniqueId());
    }

    /** The commands and permission defaults of a plug-in's plugin.yml. */
    public void register(Plugin plugin, PluginDescriptionFile description) {
        description.getCommands().forEach((name, keys) -> {
            Object aliases = keys.getOrDefault("aliases", List.of());
            List<String> names = aliases instanceof List<?> l ? l.stream().map(String::valueOf).toList() : List.of(String.valueOf(aliases));
            PluginCommand command = new PluginCommand(name, String.valueOf(keys.getOrDefault("usage", "/" + name)), plugin);
            // Only the bare name and aliases are registered here, without the label prefixed with
            // the plug-in's name that Paper also accepts.
            commands.put(name.toLowerCase(), command);
            names.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(), command));
        });
        description.getPermissions().forEach((node, keys) -> {
            if (keys.containsKey("default")) permissionDefaults.put(node, String.valueOf(keys.get("default")).toLowerCase());
        });
    }

    public void setOutput(Consumer<String> output) {
        this.output = output;
    }

    public void print(String line) {
        output.accept(line);
    }

    public void log(String line) {
        log.add(line);
        print(line);
    }

    public List<String> getLog() {
        return log;
    }
}
