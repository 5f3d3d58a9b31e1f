package net.velvato.hooks;

import java.util.OptionalInt;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

/**
 * Reads limits from a user's cached LuckPerms meta.
 *
 * Home limit priority:
 *   1. velvato.home.limit meta
 *   2. velvato.home.limit.<n> / velvato.home.limit.unlimited permission nodes
 *   3. -1 when neither is present
 *
 * Cached meta is only available for users currently loaded by LuckPerms.
 */
public final class LuckPermsHook {

    /**
     * Stays null when LuckPerms is absent or its provider cannot be obtained; every lookup checks
     * this and falls back to -1.
     */
    private LuckPerms api;

    public void init() {
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null) {
            try {
                this.api = LuckPermsProvider.get();
            } catch (Throwable t) {
                api = null;
            }
        }
    }

    public boolean isAvailable() { return api != null; }

    private CachedMetaData meta(Player player) {
        if (api == null) return null;
        // Returns null for users LuckPerms has not loaded, so offline players always read as
        // missing meta.
        User user = api.getUserManager().getUser(player.getUniqueId());
        if (user == null) return null;
        return user.getCachedData().getMetaData();
    }

    /** Returns the integer meta value for key, or -1 if missing. */
    public int getMetaInt(Player player, String key) {
        CachedMetaData m = meta(player);
        if (m == null) return -1;
        String v = m.getMetaValue(key);
        if (v == null) return -1;
        // Non-numeric text reads the same as a missing key, so a value like "ten" yields -1.
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return -1; }
    }

    /** Resolves the home limit from meta and permission nodes; -1 = no override. */
    public int resolveHomeLimit(Player player) {
        // 1) meta key
        int m = getMetaInt(player, "velvato.home.limit");
        // A meta value of 0 counts as a real limit and wins over any permission node.
        if (m >= 0) return m;

        // 2) permission nodes velvato.home.limit.<n>
        if (player.hasPermission("velvato.home.limit.unlimited")) return Integer.MAX_VALUE;
        int best = -1;
        final String prefix = "velvato.home.limit.";
        for (PermissionAttachmentInfo pai : player.getEffectivePermissions()) {
            if (!pai.getValue()) continue;
            String s = pai.getPermission().toLowerCase();
            if (!s.startsWith(prefix)) continue;
            String num = s.substring(prefix.length());
            if (num.equals("unlimited")) return Integer.MAX_VALUE;
            // The highest numeric node wins: holding limit.3 and limit.10 gives 10. Nodes with
            // non-numeric suffixes are skipped.
            try { best = Math.max(best, Integer.parseInt(num)); } catch (NumberFormatException ignored) {}
        }
        return best;
    }

    /** Resolve a numeric meta with a caller-provided key. */
    public OptionalInt resolveOptional(Player player, String metaKey) {
        int v = getMetaInt(player, metaKey);
        // Negative meta values cannot be told apart from a missing key, so both give an empty
        // result.
        return v >= 0 ? OptionalInt.of(v) : OptionalInt.empty();
    }
}
