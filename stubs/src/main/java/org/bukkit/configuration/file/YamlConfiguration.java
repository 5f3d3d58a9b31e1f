// Stand-in for the Paper server: YAML configuration over SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options);
    }

    /** A missing or broken file gives an empty configuration, as on the server. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (yaml().load(reader) instanceof Map<?, ?> values) {
                values.forEach((k, v) -> config.set(String.valueOf(k), v));
            }
        } catch (YAMLException ignored) {
            // left empty
        }
        return config;
    }

    @Override
    public String saveToString() {
        // Comments from the loaded file are not kept, unlike Paper, which writes them back.
        Map<String, Object> values = values();
        return values.isEmpty() ? "" : yaml().dump(values);
    }
}
