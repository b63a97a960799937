/* Stand-in for the Bukkit server API, for building and running the plug-in without a server; not part of the plug-in. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** YAML files read and written by SnakeYAML; serializable values are tagged "==" with their class. */
public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE_KEY = "==";

    /** A missing, unreadable or empty file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            // An unreadable file is dropped silently here, while Bukkit logs the error before
            // returning the empty configuration.
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                // Malformed YAML throws from this call, unlike Bukkit, which logs it and returns
                // an empty configuration.
                if (new Yaml().load(reader) instanceof Map<?, ?> map) {
                    config.read(map);
                }
            } catch (IOException e) {
                // Loaded as empty, as the callers expect.
            }
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(write(this), writer);
        }
    }

    private void read(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            values.put(String.valueOf(entry.getKey()), read(entry.getValue()));
        }
    }

    private static Object read(Object value) {
        if (!(value instanceof Map<?, ?> map)) {
            return value;
        }
        if (map.get(TYPE_KEY) instanceof String type) {
            try {
                return Class.forName(type).getMethod("deserialize", Map.class).invoke(null, map);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot read a value of type " + type, e);
            }
        }
        YamlConfiguration section = new YamlConfiguration();
        section.read(map);
        return section;
    }

    private static Map<String, Object> write(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            if (value instanceof ConfigurationSection child) {
                value = write(child);
            } else if (value instanceof ConfigurationSerializable serializable) {
                Map<String, Object> tagged = new LinkedHashMap<>();
                tagged.put(TYPE_KEY, value.getClass().getName());
                tagged.putAll(serializable.serialize());
                value = tagged;
            }
            map.put(key, value);
        }
        return map;
    }
}
