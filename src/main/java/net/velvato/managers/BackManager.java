/*
 * Stores, reads and clears each player's back location through the plugin's player data, keyed by
 * UUID.
 */
package net.velvato.managers;

import java.util.UUID;

import net.velvato.VelvatoNeedfulPlugin;

import org.bukkit.Location;

/** Stores each player's "/back" location in player data. */
public final class BackManager {

    private final VelvatoNeedfulPlugin plugin;

    public BackManager(VelvatoNeedfulPlugin plugin) { this.plugin = plugin; }

    public void record(UUID u, Location loc) {
        // A null location is ignored, so a location that is already stored is kept rather than
        // overwritten.
        if (loc == null) return;
        plugin.getPlayerData().setBackLocation(u, loc);
    }

    public Location get(UUID u) { return plugin.getPlayerData().getBackLocation(u); }

    public void clear(UUID u) { plugin.getPlayerData().clearBackLocation(u); }
}
