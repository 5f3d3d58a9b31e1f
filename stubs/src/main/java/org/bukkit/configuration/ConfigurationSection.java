// Stand-in for the Paper server: a configuration section over ordered maps, with dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class ConfigurationSection {

    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    /** This section's path from the root, with a trailing dot; empty for the root. */
    private final String prefix;
    /** Only the root's is read: where the one-argument getters look when a path is missing. */
    protected ConfigurationSection defaults;

    protected ConfigurationSection() {
        root = this;
        prefix = "";
    }

    private ConfigurationSection(ConfigurationSection parent, String key) {
        root = parent.root;
        prefix = parent.prefix + key + ".";
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection sec) {
                sec.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        return keys;
    }

    public Object get(String path) {
        return get(path, root.defaults == null ? null : root.defaults.get(prefix + path, null));
    }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return map.getOrDefault(path, def);
        }
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection sec
                ? sec.get(path.substring(dot + 1), def) : def;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            if (!(map.get(key) instanceof ConfigurationSection)) {
                if (value == null) return;
                createSection(key);
            }
            ((ConfigurationSection) map.get(key)).set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> values) {
            ConfigurationSection sec = createSection(path);
            values.forEach((k, v) -> sec.set(String.valueOf(k), v));
        } else if (value instanceof List<?> list) {
            // A plain map with a type in a list is an ItemStack written to a file.
            List<Object> items = new ArrayList<>();
            // Any map with a type key becomes an ItemStack here, whereas Bukkit deserializes only
            // maps tagged with the == class key.
            for (Object o : list) items.add(o instanceof Map<?, ?> m && m.containsKey("type") ? ItemStack.deserialize(m) : o);
            map.put(path, items);
        } else {
            map.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            ConfigurationSection sec = map.get(key) instanceof ConfigurationSection s ? s : createSection(key);
            return sec.createSection(path.substring(dot + 1));
        }
        ConfigurationSection sec = new ConfigurationSection(this, path);
        map.put(path, sec);
        return sec;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold a section at the path, this returns that defaults section
        // itself, so writes to it change the defaults; Bukkit instead creates a new section at the
        // path.
        return get(path) instanceof ConfigurationSection sec ? sec : null;
    }

    public String getString(String path) {
        return string(get(path), null);
    }

    public String getString(String path, String def) {
        return string(get(path, def), def);
    }

    private static String string(Object value, String def) {
        // A section yields the default here, while Bukkit's getString returns the toString of any
        // non-null value.
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String path) {
        return get(path) instanceof Number n ? n.intValue() : 0;
    }

    public int getInt(String path, int def) {
        return get(path, null) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path, null) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path, null) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, null) instanceof Boolean b ? b : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) if (o != null) out.add(o.toString());
        }
        return out;
    }

    /** The values as plain maps, lists and ItemStack maps, for writing. */
    protected Map<String, Object> values() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((key, value) -> {
            if (value instanceof ConfigurationSection sec) {
                out.put(key, sec.values());
            } else if (value instanceof List<?> list) {
                out.put(key, list.stream().map(o -> o instanceof ItemStack is ? is.serialize() : o).toList());
            } else {
                out.put(key, value);
            }
        });
        return out;
    }
}
