/*
 * Loads player-facing texts from messages_<language>.yml in the plugin folder. On first use it
 * copies the bundled file there, and it uses the bundled copy as defaults for keys the local file
 * lacks. send looks up a key, substitutes %name% placeholders, prepends the prefix and parses the
 * result with Text. The constructor calls reload, which must run again after the language or the
 * file changes.
 */
package net.velvato.util;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.velvato.VelvatoNeedfulPlugin;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** messages_tr.yml / messages_en.yml dosyalarından dil okur. */
public final class Messages {

    private final VelvatoNeedfulPlugin plugin;
    private FileConfiguration cfg;
    private String prefix;

    public Messages(VelvatoNeedfulPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // Any value other than tr or en, after trimming and lowercasing, falls back to en; for
        // example, " TR" becomes tr.
        String lang = plugin.getConfig().getString("language", "en").trim().toLowerCase();
        if (!lang.equals("tr") && !lang.equals("en")) lang = "en";

        String fileName = "messages_" + lang + ".yml";
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            plugin.saveResource(fileName, false);
        }
        cfg = YamlConfiguration.loadConfiguration(file);

        InputStream defStream = plugin.getResource(fileName);
        if (defStream != null) {
            cfg.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defStream, StandardCharsets.UTF_8)));
        }
        // The prefix is read once per reload and added in front of every sent message.
        prefix = cfg.getString("prefix", "");
    }

    /** Ham dil satırını döndürür. Yoksa yolun kendisini döndürür. */
    public String raw(String path) {
        String s = cfg.getString(path);
        return s == null ? path : s;
    }

    public void send(CommandSender to, String path, Map<String, String> ph) {
        String msg = cfg.getString(path);
        // An unknown key is sent as the key text itself, with the prefix, so missing entries stay
        // visible.
        if (msg == null) msg = path;
        msg = apply(msg, ph);
        to.sendMessage(Text.parse(prefix + msg));
    }

    public void send(CommandSender to, String path) {
        send(to, path, Map.of());
    }

    private String apply(String msg, Map<String, String> ph) {
        for (Map.Entry<String, String> e : ph.entrySet()) {
            // Replacement is literal: with time=3, "%time%" becomes "3".
            msg = msg.replace("%" + e.getKey() + "%", e.getValue());
        }
        return msg;
    }
}
