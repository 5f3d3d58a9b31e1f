/*
 * Tracks pending teleport requests in memory, indexed by target and then by sender, so each sender
 * holds at most one request per target. create stores a request and schedules its expiry, which
 * removes it and tells the sender if online. remove, cancelSent and clear cancel those timers as
 * they drop requests, so a stale timer can't remove a newer request. The TO or HERE type travels
 * on the request for callers to read.
 */
package net.velvato.managers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.velvato.VelvatoNeedfulPlugin;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class TpaManager {

    public enum Type { TO, HERE }

    public static final class Request {
        public final UUID sender;
        public final UUID target;
        public final Type type;
        /**
         * Set by create right after construction and cancelled whenever the request leaves the map
         * early.
         */
        public BukkitTask expireTask;

        Request(UUID sender, UUID target, Type type) {
            this.sender = sender;
            this.target = target;
            this.type = type;
        }
    }

    private final VelvatoNeedfulPlugin plugin;
    // target uuid -> (sender uuid -> request)
    private final Map<UUID, Map<UUID, Request>> incoming = new HashMap<>();

    public TpaManager(VelvatoNeedfulPlugin plugin) {
        this.plugin = plugin;
    }

    /** LuckPerms velvato.tpa.expire baz alindi; bulunamazsa config tpa.expire-seconds, o da yoksa 60 sn */
    private int expireSeconds(Player sender) {
        int v = plugin.getLuckPerms().getMetaInt(sender, "velvato.tpa.expire");
        // A negative meta value means unset; the fallback is config, then 60.
        return v < 0 ? plugin.getConfig().getInt("tpa.expire-seconds", 60) : v;
    }

    public void create(Player sender, Player target, Type type) {
        Request req = new Request(sender.getUniqueId(), target.getUniqueId(), type);
        Request old = incoming.computeIfAbsent(target.getUniqueId(), k -> new HashMap<>())
                .put(sender.getUniqueId(), req);
        // Ayni hedefe onceki istegin zamanlayicisi yeni istegi dusurmesin
        if (old != null && old.expireTask != null) old.expireTask.cancel();

        int secs = expireSeconds(sender);
        // Delay is secs * 20 ticks, e.g. 60 seconds gives 1200 ticks.
        req.expireTask = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            Map<UUID, Request> map = incoming.get(target.getUniqueId());
            // Only messages the sender if the request was still present; expiry leaves the
            // target's inner map in place even when it becomes empty.
            if (map != null && map.remove(sender.getUniqueId()) != null) {
                Player s = plugin.getServer().getPlayer(sender.getUniqueId());
                if (s != null) plugin.getMessages().send(s, "tpa.expired", Map.of("target", target.getName()));
            }
        }, secs * 20L);
    }

    public Request firstFor(UUID target) {
        Map<UUID, Request> map = incoming.get(target);
        if (map == null || map.isEmpty()) return null;
        // HashMap order, so this is any pending request, not necessarily the oldest; the isEmpty
        // check above covers maps emptied by expiry.
        return map.values().iterator().next();
    }

    public Request get(UUID target, UUID sender) {
        Map<UUID, Request> map = incoming.get(target);
        return map == null ? null : map.get(sender);
    }

    public Request remove(UUID target, UUID sender) {
        Map<UUID, Request> map = incoming.get(target);
        if (map == null) return null;
        Request req = map.remove(sender);
        if (req != null && req.expireTask != null) req.expireTask.cancel();
        // Prunes the target's emptied map.
        if (map.isEmpty()) incoming.remove(target);
        return req;
    }

    /** Verilen gonderenin tum bekleyen isteklerini iptal eder. Sayi doner */
    public int cancelSent(UUID sender) {
        int count = 0;
        Iterator<Map.Entry<UUID, Map<UUID, Request>>> it = incoming.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Map<UUID, Request>> e = it.next();
            Request req = e.getValue().remove(sender);
            if (req != null) {
                if (req.expireTask != null) req.expireTask.cancel();
                count++;
            }
            // Removing through the iterator avoids a ConcurrentModificationException while
            // pruning.
            if (e.getValue().isEmpty()) it.remove();
        }
        return count;
    }

    public void clear(UUID uuid) {
        // Drops requests sent to the player and cancels their timers, so an old timer cannot drop
        // a new request from the same sender after the player rejoins.
        Map<UUID, Request> map = incoming.remove(uuid);
        if (map != null) map.values().forEach(r -> { if (r.expireTask != null) r.expireTask.cancel(); });
        // Also withdraws every request this player sent to others.
        cancelSent(uuid);
    }
}
