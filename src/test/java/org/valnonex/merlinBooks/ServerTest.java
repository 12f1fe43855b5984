/*
 * Shared harness for the plugin tests. Before each test it builds a new server rooted in a JUnit
 * temp directory, loads the plugin, creates a world and places an op player at the origin. Helpers
 * then run commands as that player, chant items into the hand or armour slots, fire events and
 * read stored attribute levels and lore back. Tests can call these helpers in any order once start
 * has run.
 */
package org.valnonex.merlinBooks;

import java.io.File;
import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Each test gets a fresh stand-in server that loads MerlinBooks from its plugin.yml, and an op player. */
abstract class ServerTest {
    /**
     * JUnit gives every test a new empty directory, and the plugin's files, such as
     * plugins/MerlinBooks/config.yml, are written under it.
     */
    @TempDir
    File root;
    Server server;
    World world;
    Player player;

    @BeforeEach
    void start() throws Exception {
        server = new Server(root);
        server.loadPlugin(getClass().getClassLoader());
        world = server.createWorld("world");
        player = new Player("Merlin", new Location(world, 0, 64, 0));
        // Op status is what lets the player's /mb commands pass the permission check.
        player.setOp(true);
    }

    /** Types the line as the player and returns the last thing the player was told. */
    String type(String line) {
        server.dispatchCommand(player, line);
        // getLast throws if the player was never told anything, so this only suits commands that
        // reply.
        return player.getMessages().getLast();
    }

    /** Puts a new item in the main hand and chants each "attribute level" onto it. */
    ItemStack hold(Material material, String... chants) {
        // The returned stack is whatever is in hand after all chants; a rejected chant leaves it
        // unchanged.
        player.getInventory().setItemInMainHand(new ItemStack(material));
        for (String chant : chants) type("mb chant " + chant);
        return player.getInventory().getItemInMainHand();
    }

    /** Chants a new piece in the hand, then wears it in the armour slot (0 boots to 3 helmet). */
    void wear(int slot, Material material, String... chants) {
        ItemStack[] armor = player.getInventory().getArmorContents();
        armor[slot] = hold(material, chants);
        player.getInventory().setArmorContents(armor);
        // Emptying the hand means a test's weapon attributes come only from what it holds later.
        player.getInventory().setItemInMainHand(null);
    }

    static int level(ItemStack item, String attribute) {
        // An item without the key reads as level 0, which is how rejected chants show up.
        return item.getItemMeta().getPersistentDataContainer().getOrDefault(new NamespacedKey("merlinbooks", attribute), PersistentDataType.INTEGER, 0);
    }

    static List<String> lore(ItemStack item) {
        return item.getItemMeta().lore().stream().map(PlainTextComponentSerializer.plainText()::serialize).toList();
    }

    <T extends Event> T call(T event) {
        // Returns the same event object, so tests can inspect the state the handlers left it in.
        return server.getPluginManager().callEvent(event);
    }

    /** The host's melee hit; returns the damage as the handlers leave it. */
    double hit(Entity damager, Entity victim, double damage) {
        // Firing the event does not change the victim's health by itself, which is why a directly
        // hit target stays at 20.
        return call(new EntityDamageByEntityEvent(damager, victim, DamageCause.ENTITY_ATTACK, damage)).getDamage();
    }

    Monster zombie(double x, double z) {
        // Spawns at height 64, level with the player.
        return new Monster(EntityType.ZOMBIE, new Location(world, x, 64, z));
    }
}
