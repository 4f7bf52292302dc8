// Stand-in for the Bukkit API (no registry reached here serves it): a configuration in a YAML file
// (UTF-8), through SnakeYAML. A file that is not YAML with a map at its top throws from load, and
// loadConfiguration logs it and gives an empty configuration, as the server does.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.load(file);
            } catch (IOException | InvalidConfigurationException e) {
                Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        try {
            Map<?, ?> values = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            if (values != null) {
                load(values);
            }
        } catch (YAMLException | ClassCastException e) {
            throw new InvalidConfigurationException("Cannot load " + file, e);
        }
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
