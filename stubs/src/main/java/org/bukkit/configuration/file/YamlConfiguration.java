// Stand-in for the Paper API (Minecraft server): a YAML file read with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.Reader;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/** A YAML document; nested keys are addressed as dotted paths. */
public class YamlConfiguration {
    private final Map<?, ?> root;

    private YamlConfiguration(Map<?, ?> root) {
        this.root = root;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        Object doc = new Yaml().load(reader);
        return new YamlConfiguration(doc instanceof Map<?, ?> m ? m : Map.of());
    }

    /** The paths of the top-level keys, or with {@code deep} of every key at any depth. */
    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        collect(root, "", deep, out);
        return out;
    }

    private static void collect(Map<?, ?> map, String prefix, boolean deep, Set<String> out) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String path = prefix + e.getKey();
            out.add(path);
            if (deep && e.getValue() instanceof Map<?, ?> child) {
                collect(child, path + ".", true, out);
            }
        }
    }

    /** The value at a dotted path (a Map for a section), or null. */
    public Object get(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = map.get(part);
        }
        return node;
    }
}
