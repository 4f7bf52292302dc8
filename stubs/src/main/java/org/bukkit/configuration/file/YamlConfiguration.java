// Stand-in for the Bukkit API (no registry reached here serves it): a configuration in a YAML file
// (UTF-8), through SnakeYAML. A file that is not YAML with a map at its top throws on load.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                Map<?, ?> values = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
                if (values != null) {
                    config.load(values);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot load " + file, e);
            }
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        YamlConfiguration out = new YamlConfiguration();
        out.load(toMap());
        if (options().copyDefaults()) {
            for (String path : defaults.getKeys(true)) {
                if (!out.contains(path)) {
                    out.set(path, defaults.get(path));
                }
            }
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(out.toMap()), StandardCharsets.UTF_8);
    }
}
