package net.velvato.listeners;

import net.velvato.VelvatoNeedfulPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/** Cikan oyuncunun bekleyen isinlanmasini, TPA isteklerini ve skill barlarini temizler. */
public final class PlayerStateListener implements Listener {

    private final VelvatoNeedfulPlugin plugin;

    public PlayerStateListener(VelvatoNeedfulPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        var id = event.getPlayer().getUniqueId();
        // No reason path: the player is leaving, so no cancel message is sent.
        plugin.getWarmupManager().cancel(id, null);
        // This drops requests in both directions; the quit test checks that neither player keeps
        // one.
        plugin.getTpaManager().clear(id);
        // Skill bars are tied to this player's id and end with the session.
        plugin.getSkillManager().clear(id);
    }
}
