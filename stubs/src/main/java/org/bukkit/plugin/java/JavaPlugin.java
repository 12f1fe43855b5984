// Stand-in for the Paper API (see README): a plug-in's name, data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private String name;
    private File dataFolder;
    private ClassLoader loader;
    private ConfigurationSection config;

    /** Called by the server that loads the plug-in, before onEnable. */
    public final void init(String name, File dataFolder, ClassLoader loader) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.loader = loader;
    }

    public void onEnable() {
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public PluginCommand getCommand(String name) {
        return getServer().getPluginCommand(name);
    }

    /** Copies config.yml from the plug-in's jar into its data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        // A jar with no config.yml makes Files.copy fail on a null stream here, whereas Bukkit's
        // saveDefaultConfig throws IllegalArgumentException for a missing resource.
        try (InputStream in = loader.getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ConfigurationSection getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        try (InputStream in = file.exists() ? new FileInputStream(file) : InputStream.nullInputStream()) {
            Map<?, ?> map = new Yaml().load(in);
            // Only the file on disk is read here, whereas Bukkit also loads the jar's config.yml
            // as defaults for keys the file lacks.
            config = new ConfigurationSection(map == null ? Map.of() : map);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
