/*
 * Routes every command declared in the plugin description to one executor that checks in a fixed
 * order. It first refuses admin commands to senders without velvato.admin, then answers with the
 * usage line when a command listed in NEEDS_ARG came with no arguments. After that it hands
 * /velvato to the admin branch, which also works from the console, and requires a Player for
 * everything else. Commands are dispatched by their lower-cased name to the plugin's managers, and
 * replies go through the plugin's message sender by path. Every teleport goes through the warmup
 * manager, and typed /home or /warp with a name reuse the menu's click handlers.
 */
package net.velvato.commands;

import java.util.Map;
import java.util.Set;

import net.velvato.VelvatoNeedfulPlugin;
import net.velvato.listeners.MenuListener;
import net.velvato.managers.HomeManager;
import net.velvato.managers.TpaManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;

/** plugin.yml'deki tum komutlarin tek yurutucusu. */
public final class CommandRouter implements CommandExecutor {

    /** Commands that need velvato.admin. */
    private static final Set<String> ADMIN = Set.of("velvato", "setwarp", "delwarp", "setspawn", "createkit", "delkit");
    /** Commands that take a name or a player as their first argument and do nothing without it. */
    private static final Set<String> NEEDS_ARG = Set.of("delhome", "setwarp", "delwarp", "tpa", "tpahere",
            "createkit", "delkit", "velvato");

    /**
     * Source of every manager and of the message sender, looked up through its getters on each
     * use.
     */
    private final VelvatoNeedfulPlugin plugin;
    /** A typed /warp or /home runs the same checks as a click in their menu. */
    private final MenuListener menuActions;

    /**
     * The MenuListener built here is only used as a call target for typed /home and /warp; the
     * router never registers it for events.
     */
    public CommandRouter(VelvatoNeedfulPlugin plugin) {
        this.plugin = plugin;
        this.menuActions = new MenuListener(plugin);
    }

    /**
     * Must run for any command to reach onCommand; names whose PluginCommand lookup returns null
     * are skipped.
     */
    public void registerAll() {
        for (String name : plugin.getDescription().getCommands().keySet()) {
            PluginCommand command = plugin.getCommand(name);
            if (command != null) command.setExecutor(this);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The registered name, not the typed label, is used, so an alias runs the same case as its
        // command; lower-casing matches the lower-case entries of ADMIN and NEEDS_ARG.
        String name = command.getName().toLowerCase();
        // The permission check comes before the usage check, so a non-admin typing a bare /setwarp
        // is told about permission, not usage.
        if (ADMIN.contains(name) && !sender.hasPermission("velvato.admin")) {
            plugin.getMessages().send(sender, "general.no-permission");
            return true;
        }
        // This guard is what makes the later args[0] reads safe for these commands; for example a
        // bare /tpa replies with the usage text "/tpa <player>".
        if (args.length == 0 && NEEDS_ARG.contains(name)) {
            plugin.getMessages().send(sender, "general.usage", Map.of("usage", command.getUsage()));
            return true;
        }
        // Handled before the Player check so the console can run /velvato.
        if (name.equals("velvato")) {
            admin(sender, command, args);
            return true;
        }
        // The console gets the player-only reply for everything below, for example for "spawn".
        if (!(sender instanceof Player player)) {
            plugin.getMessages().send(sender, "general.player-only");
            return true;
        }
        // The default branch returns false, which Bukkit answers with the command's usage message.
        switch (name) {
            // A bare /sethome uses the name "home", so a later /delhome home removes it.
            case "sethome" -> setHome(player, args.length > 0 ? args[0] : "home");
            // With no name the homes menu opens; with a name the typed name goes straight to the
            // menu's home handler.
            case "home" -> {
                if (args.length == 0) plugin.getMenus().openHomes(player);
                else menuActions.handleHome(player, args[0], false, 0);
            }
            case "delhome" -> {
                // The existence check comes first so a missing name gets not-found rather than a
                // silent delete; both replies echo the name as typed.
                if (!plugin.getHomeManager().has(player.getUniqueId(), args[0])) {
                    plugin.getMessages().send(player, "home.not-found", Map.of("name", args[0]));
                    return true;
                }
                plugin.getHomeManager().delete(player.getUniqueId(), args[0]);
                plugin.getMessages().send(player, "home.deleted", Map.of("name", args[0]));
            }
            case "setwarp" -> {
                plugin.getWarpManager().create(args[0], player.getLocation());
                // The reply shows the name lower-cased, while the not-found replies below echo it
                // as typed.
                plugin.getMessages().send(player, "warp.set", Map.of("name", args[0].toLowerCase()));
            }
            case "delwarp" -> {
                if (!plugin.getWarpManager().exists(args[0])) {
                    plugin.getMessages().send(player, "warp.not-found", Map.of("name", args[0]));
                    return true;
                }
                plugin.getWarpManager().delete(args[0]);
                plugin.getMessages().send(player, "warp.deleted", Map.of("name", args[0].toLowerCase()));
            }
            case "warp" -> {
                if (args.length == 0) plugin.getMenus().openWarps(player);
                else menuActions.handleWarp(player, args[0]);
            }
            case "setspawn" -> {
                plugin.getSpawnManager().set(player.getLocation());
                plugin.getMessages().send(player, "spawn.set");
            }
            // A null from the spawn or back manager means nothing is stored, and teleport then
            // sends the given path instead, such as "spawn.not-set".
            case "spawn" -> teleport(player, plugin.getSpawnManager().get(), "spawn.not-set");
            case "back" -> teleport(player, plugin.getBackManager().get(player.getUniqueId()), "back.none");
            // args[0] is present because tpa and tpahere are in NEEDS_ARG.
            case "tpa" -> request(player, args[0], TpaManager.Type.TO);
            case "tpahere" -> request(player, args[0], TpaManager.Type.HERE);
            // tpaccept and tpdeny are not in NEEDS_ARG, so the whole args array is passed on and
            // may be empty.
            case "tpaccept" -> answer(player, args, true);
            case "tpdeny" -> answer(player, args, false);
            // The count returned by cancelSent is sent even when it is zero.
            case "tpacancel" -> plugin.getMessages().send(player, "tpa.cancelled",
                    Map.of("count", String.valueOf(plugin.getTpaManager().cancelSent(player.getUniqueId()))));
            case "tpatoggle" -> {
                // The new state is the stored one flipped, written back before the reply picks the
                // on or off message.
                boolean enabled = !plugin.getPlayerData().isTpaEnabled(player.getUniqueId());
                plugin.getPlayerData().setTpaEnabled(player.getUniqueId(), enabled);
                plugin.getMessages().send(player, enabled ? "tpa.toggled-on" : "tpa.toggled-off");
            }
            case "createkit" -> {
                // The player's inventory contents at this moment become the kit.
                plugin.getKitManager().create(args[0], player.getInventory().getContents());
                plugin.getMessages().send(player, "kit.created", Map.of("name", args[0].toLowerCase()));
            }
            case "delkit" -> {
                if (!plugin.getKitManager().exists(args[0])) {
                    plugin.getMessages().send(player, "kit.not-found", Map.of("name", args[0]));
                    return true;
                }
                plugin.getKitManager().delete(args[0]);
                plugin.getMessages().send(player, "kit.deleted", Map.of("name", args[0].toLowerCase()));
            }
            case "kit" -> {
                if (args.length == 0) plugin.getMenus().openKits(player);
                else plugin.getKitService().giveKit(player, args[0]);
            }
            // Arguments are ignored; /rtp always opens the menu.
            case "rtp" -> plugin.getMenus().openRtp(player);
            default -> {
                return false;
            }
        }
        // True for every handled case, including the early returns, so Bukkit prints no usage
        // message.
        return true;
    }

    private void setHome(Player player, String name) {
        HomeManager homes = plugin.getHomeManager();
        // A name the player already has is overwritten even at the limit.
        if (!homes.has(player.getUniqueId(), name) && homes.atLimit(player)) {
            plugin.getMessages().send(player, "home.limit-reached", Map.of("limit", String.valueOf(homes.limit(player))));
            return;
        }
        // Both a new name and an existing name end here; the reply shows the name lower-cased.
        homes.set(player.getUniqueId(), name, player.getLocation());
        plugin.getMessages().send(player, "home.set", Map.of("name", name.toLowerCase()));
    }

    /**
     * Does not move the player at once; a non-null target starts a warmup, and a null target sends
     * missingPath instead.
     */
    private void teleport(Player player, Location to, String missingPath) {
        if (to == null) {
            plugin.getMessages().send(player, missingPath);
            return;
        }
        // The success message goes to the player that the warmup manager passes to the callback
        // when it finishes.
        plugin.getWarmupManager().begin(player, to, p -> plugin.getMessages().send(p, "teleport.success"));
    }

    private void request(Player sender, String targetName, TpaManager.Type type) {
        // Only an online player whose whole name matches is found; a partial name gets
        // player-not-found.
        Player target = plugin.getServer().getPlayerExact(targetName);
        if (target == null) {
            plugin.getMessages().send(sender, "general.player-not-found", Map.of("player", targetName));
            return;
        }
        // The checks run in order: offline target, self-request, and then a target whose requests
        // are turned off, each with its own reply.
        if (target.equals(sender)) {
            plugin.getMessages().send(sender, "tpa.self");
            return;
        }
        if (!plugin.getPlayerData().isTpaEnabled(target.getUniqueId())) {
            plugin.getMessages().send(sender, "tpa.disabled", Map.of("player", target.getName()));
            return;
        }
        plugin.getTpaManager().create(sender, target, type);
        // HERE selects the "-here" message variants for both the sender and the target.
        boolean here = type == TpaManager.Type.HERE;
        plugin.getMessages().send(sender, here ? "tpa.sent-here" : "tpa.sent", Map.of("player", target.getName()));
        plugin.getMessages().send(target, here ? "tpa.received-here" : "tpa.received", Map.of("player", sender.getName()));
    }

    /** /tpaccept and /tpdeny: the named sender's request, or the first one waiting. */
    private void answer(Player target, String[] args, boolean accept) {
        TpaManager tpa = plugin.getTpaManager();
        TpaManager.Request req;
        if (args.length > 0) {
            Player from = plugin.getServer().getPlayerExact(args[0]);
            // The named player must be online; the request is looked up by target first and then
            // by sender id.
            req = from == null ? null : tpa.get(target.getUniqueId(), from.getUniqueId());
        } else {
            req = tpa.firstFor(target.getUniqueId());
        }
        // A request whose sender is no longer online is answered as if there were none.
        Player sender = req == null ? null : plugin.getServer().getPlayer(req.sender);
        if (sender == null) {
            plugin.getMessages().send(target, "tpa.none");
            return;
        }
        // The request is removed before the replies and the teleport, so a second /tpaccept finds
        // nothing.
        tpa.remove(req.target, req.sender);
        String path = accept ? "tpa.accepted" : "tpa.denied";
        // Both sides get the same path, each filled with the other player's name.
        plugin.getMessages().send(target, path, Map.of("player", sender.getName()));
        plugin.getMessages().send(sender, path, Map.of("player", target.getName()));
        if (!accept) return;
        // TO: the sender goes to the target; HERE: the target goes to the sender.
        Player mover = req.type == TpaManager.Type.TO ? sender : target;
        Player dest = mover == sender ? target : sender;
        // The destination is the other player's location at accept time; the warmup carries the
        // mover there even if that player walks on.
        teleport(mover, dest.getLocation(), "tpa.none");
    }

    /** /velvato reload | cleanup | rtpradius <n> | warpicon <warp> <material> | kiticon <kit> <material> | rtpicon <world> <material> */
    private void admin(CommandSender sender, Command command, String[] args) {
        // args[0] exists because velvato is in NEEDS_ARG.
        String sub = args[0].toLowerCase();
        // This is the minimum length of args including the subcommand; an unknown subcommand gets
        // Integer.MAX_VALUE, so it always fails the check and gets usage, and "/velvato rtpradius"
        // has length 1 < 2.
        int needed = switch (sub) {
            case "reload", "cleanup" -> 1;
            case "rtpradius" -> 2;
            case "warpicon", "kiticon", "rtpicon" -> 3;
            default -> Integer.MAX_VALUE;
        };
        if (args.length < needed) {
            plugin.getMessages().send(sender, "general.usage", Map.of("usage", command.getUsage()));
            return;
        }
        switch (sub) {
            case "reload" -> {
                plugin.reloadAll();
                plugin.getMessages().send(sender, "general.reloaded");
            }
            // The reply shows the count returned by runNow.
            case "cleanup" -> plugin.getMessages().send(sender, "cleanup.cleared",
                    Map.of("count", String.valueOf(plugin.getItemCleanupManager().runNow())));
            case "rtpradius" -> {
                int radius;
                try {
                    // A non-numeric radius such as "ten" gets the usage reply and nothing is
                    // changed.
                    radius = Integer.parseInt(args[1]);
                } catch (NumberFormatException e) {
                    plugin.getMessages().send(sender, "general.usage", Map.of("usage", command.getUsage()));
                    return;
                }
                plugin.getRtpManager().setDefaultRadius(radius);
                // The raw value goes to the manager, but the reply shows at least 1, so "-5" is
                // reported as 1.
                plugin.getMessages().send(sender, "rtp.radius-set", Map.of("radius", String.valueOf(Math.max(1, radius))));
            }
            // Only warpicon, kiticon and rtpicon reach here, since every other subcommand failed
            // the length check, and all three have args[1] and args[2].
            default -> setIcon(sender, sub, args[1], args[2]);
        }
    }

    private void setIcon(CommandSender sender, String sub, String target, String materialName) {
        // Warps and kits must already exist; the rtp target is passed on without any check.
        if (sub.equals("warpicon") && !plugin.getWarpManager().exists(target)) {
            plugin.getMessages().send(sender, "warp.not-found", Map.of("name", target));
            return;
        }
        if (sub.equals("kiticon") && !plugin.getKitManager().exists(target)) {
            plugin.getMessages().send(sender, "kit.not-found", Map.of("name", target));
            return;
        }
        // Bukkit's matchMaterial ignores case, so "diamond" and "DIAMOND" both resolve; an unknown
        // name gives null and the invalid-material reply.
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            plugin.getMessages().send(sender, "general.invalid-material", Map.of("material", materialName));
            return;
        }
        String path;
        switch (sub) {
            case "warpicon" -> {
                plugin.getWarpManager().setIcon(target, material);
                path = "warp.icon-set";
            }
            case "kiticon" -> {
                plugin.getKitManager().setIcon(target, material);
                path = "kit.icon-set";
            }
            default -> {
                // The rtp manager gets the material's enum name as a string, not the Material.
                plugin.getRtpManager().setIcon(target, material.name());
                path = "rtp.icon-set";
            }
        }
        // The reply shows the target lower-cased and the canonical enum name of the material.
        plugin.getMessages().send(sender, path, Map.of("name", target.toLowerCase(), "material", material.name()));
    }
}
