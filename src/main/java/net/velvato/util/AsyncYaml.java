package net.velvato.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** YAML dosyalarını ana (tick) thread'i bloklamadan asenkron yazar. */
public final class AsyncYaml {

    /** Number of the newest snapshot per file; writes run one at a time under this lock. */
    private static final Map<File, Long> NEWEST = new ConcurrentHashMap<>();

    private AsyncYaml() {}

    /** Config'i ana thread'de metne çevirir, diske yazmayı
     *  zamanlayıcı üzerinden asenkron yapar. */
    public static void save(Plugin plugin, File file, FileConfiguration cfg) {
        // Serialised on the caller's thread so later edits to cfg cannot change what the async
        // task writes.
        String dump = cfg.saveToString();   // anlık metin kopyası
        long seq = NEWEST.merge(file, 1L, Long::sum);
        Runnable write = () -> {
            // Each save writes the whole file; two quick saves run as separate async tasks, so
            // they write one at a time and an older snapshot never overwrites a newer one.
            synchronized (NEWEST) {
                if (NEWEST.get(file) != seq) return;
                try {
                    Files.writeString(file.toPath(), dump, StandardCharsets.UTF_8);
                } catch (Throwable e) {
                    plugin.getLogger().warning(file.getName() + " kaydedilemedi: " + e.getMessage());
                }
            }
        };
        try {
            // Scheduling throws while the plugin is disabling, so the fallback writes
            // synchronously to avoid losing the last save.
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, write);
        } catch (Throwable disablingOrNoScheduler) {
            // Zamanlayıcı kullanılamazsa (ör. devre dışı bırakılırken) senkron yaz
            write.run();
        }
    }
}
