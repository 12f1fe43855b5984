// Stand-in for the Paper server (see README): loads a plug-in from its plugin.yml, hands it typed
// commands, events and ticks. Its main is the start: one op player types the lines of standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.command.PluginCommand;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<World> worlds = new ArrayList<>();

    /** The server keeps its plug-ins' data under root/plugins and replaces any earlier server. */
    public Server(File root) {
        this.root = root;
        Bukkit.server = this;
    }

    /** Creates the plugin.yml's main class, registers its commands and aliases, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name), loader);
        var declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((label, properties) -> {
            PluginCommand command = new PluginCommand();
            commands.put(label, command);
            ((List<String>) properties.getOrDefault("aliases", List.of())).forEach(alias -> commands.put(alias, command));
        });
        plugin.onEnable();
        return plugin;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World createWorld(String name) {
        World world = new World(name);
        worlds.add(world);
        return world;
    }

    private Stream<Entity> entities() {
        return worlds.stream().flatMap(world -> world.getEntities().stream());
    }

    public Collection<Player> getOnlinePlayers() {
        return entities().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public Entity getEntity(UUID id) {
        return entities().filter(entity -> entity.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    private static String[] words(String line) {
        return line.replaceFirst("^/", "").split(" ", -1);
    }

    /** Runs a typed line, such as "mb chant lifesteal 2", as the sender. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = words(line.strip());
        // Only plugin.yml labels and aliases are looked up; the real command map also resolves
        // names prefixed with the plug-in's name and a colon.
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command \"" + words[0] + "\".");
            return false;
        }
        // The executor's result is returned and nothing more is sent, where a real command also
        // sends its usage message when the executor returns false.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for the last word of a partly typed line, such as "mb chant ". */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = words(line);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getTabCompleter() == null) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.loadPlugin(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        Player player = new Player("Merlin", new Location(server.createWorld("world"), 0, 64, 0));
        player.setOp(true);
        player.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_SWORD));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // After each typed line the scheduler runs 20 ticks at once, where a real server ticks on
        // its own about 20 times a second.
        for (String line; (line = in.readLine()) != null; server.scheduler.tick(20)) {
            if (!line.isBlank()) server.dispatchCommand(player, line);
        }
    }
}
