// Stand-in for the Paper server: its start and the actions of its players and world, which fire
// the events the real server would. Used by the start (Main) and the tests.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandIn {

    private static Server server;

    private StandIn() {}

    /**
     * Starts a server in the folder with the worlds world and world_nether (and the LuckPerms
     * stand-in if asked), then loads and enables the plug-in that plugin.yml names.
     */
    public static Server start(File folder, boolean luckPerms) {
        server = new Server();
        Bukkit.setServer(server);
        server.addWorld(new World("world", Biome.PLAINS));
        server.addWorld(new World("world_nether", Biome.NETHER_WASTES));
        if (luckPerms) load(new LuckPermsStandIn(), new PluginDescriptionFile("LuckPerms"), folder);
        try (Reader reader = new InputStreamReader(
                StandIn.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            PluginDescriptionFile description = new PluginDescriptionFile(reader);
            load((JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance(),
                    description, folder);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the plug-in", e);
        }
        return server;
    }

    private static void load(JavaPlugin plugin, PluginDescriptionFile description, File folder) {
        plugin.init(server, description, new File(folder, "plugins/" + description.getName()));
        server.register(plugin, description);
        server.getPluginManager().addPlugin(plugin);
        server.getPluginManager().enablePlugin(plugin);
    }

    /** Disables the plug-ins, the last loaded first. */
    public static void stop() {
        Plugin[] plugins = server.getPluginManager().getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) server.getPluginManager().disablePlugin(plugins[i]);
    }

    /** Runs server ticks: the scheduler's tasks, and the age of the entities in loaded chunks. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.getScheduler().tick();
            for (World world : server.getWorlds()) {
                world.getEntities().forEach(e -> e.setTicksLived(e.getTicksLived() + 1));
            }
        }
    }

    /** Ticks at 20 a second in real time, as the running server does. */
    public static void waitSeconds(double seconds) {
        for (int i = 0; i < seconds * 20; i++) {
            tick(1);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    public static Player join(String name) {
        // No PlayerJoinEvent is fired, unlike Paper, which fires one when a player joins.
        Player player = new Player(name, new Location(server.getWorld("world"), 0.5, World.GROUND + 1, 0.5));
        server.addPlayer(player);
        return player;
    }

    public static void quit(Player player) {
        call(new PlayerQuitEvent(player));
        player.closeInventory();
        player.setOnline(false);
        server.removePlayer(player);
    }

    /** A click on a slot of the player's open view: the top inventory's slots come first. */
    public static void click(Player player, int slot, boolean shift) {
        InventoryView view = player.getOpenInventory();
        int top = view.getTopInventory().getSize();
        call(new InventoryClickEvent(view, player, slot < top ? view.getTopInventory() : view.getBottomInventory(),
                slot < top ? slot : slot - top, shift));
    }

    public static void move(Player player, Location to) {
        if (!call(new PlayerMoveEvent(player, player.getLocation(), to)).isCancelled()) player.setLocation(to);
    }

    public static void attack(Player attacker, Player victim, double damage) {
        hit(attacker, victim, damage);
    }

    public static void shoot(Player shooter, Player victim, double damage) {
        hit(new Arrow(shooter), victim, damage);
    }

    private static void hit(Entity damager, Player victim, double damage) {
        EntityDamageByEntityEvent event = call(new EntityDamageByEntityEvent(damager, victim, damage));
        if (!event.isCancelled()) victim.damage(event.getDamage());
    }

    /** Outside creative mode the block drops what the tool in the main hand gets from it. */
    public static void breakBlock(Player player, Block block) {
        if (call(new BlockBreakEvent(block, player)).isCancelled()) return;
        if (player.getGameMode() != GameMode.CREATIVE) {
            // No BlockDropItemEvent is fired for these drops, unlike Paper, which fires one after
            // the break.
            for (ItemStack drop : block.getDrops(player.getInventory().getItemInMainHand())) {
                block.getWorld().dropItemNaturally(block.getLocation(), drop);
            }
        }
        block.setType(Material.AIR);
    }

    public static void place(Player player, Block block, Material type) {
        Material before = block.getType();
        // The item in hand is not used up, unlike Paper, which takes one outside creative mode.
        block.setType(type);
        if (call(new BlockPlaceEvent(block, player)).isCancelled()) block.setType(before);
    }

    /** TNT goes off: the blocks are destroyed. */
    public static void explode(List<Block> blocks) {
        // Nothing drops, unlike Paper, where exploded blocks drop by the event's yield.
        if (!call(new EntityExplodeEvent(blocks)).isCancelled()) blocks.forEach(b -> b.setType(Material.AIR));
    }

    public static void burn(Block block) {
        if (!call(new BlockBurnEvent(block)).isCancelled()) block.setType(Material.AIR);
    }

    /** A right-click in the air: the server asks for the main hand, then the off hand. */
    public static void rightClick(Player player) {
        call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND));
        call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND));
    }
}
