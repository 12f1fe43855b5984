// Stand-in for the Paper API (see README): a world of blocks (AIR until set) and entities. There is no
// client or renderer, so each sound, particle, lightning effect and dropped item prints one line and is
// kept in getEffects(); dropped items are also kept in getDroppedItems().
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ItemStack> droppedItems = new ArrayList<>();
    private final List<String> effects = new ArrayList<>();

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    public List<ItemStack> getDroppedItems() {
        return droppedItems;
    }

    public List<String> getEffects() {
        return effects;
    }

    private void show(String effect) {
        effects.add(effect);
        System.out.println("[" + name + "] " + effect);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound " + sound + " at " + location);
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        show(count + " " + particle + " at " + location);
    }

    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double speed) {
        // The offsets and speed are ignored here, so this prints the same effect line as the plain
        // overload.
        spawnParticle(particle, location, count);
    }

    public void strikeLightningEffect(Location location) {
        show("lightning at " + location);
    }

    public void dropItem(Location location, ItemStack item) {
        droppedItems.add(item);
        show("dropped " + item + " at " + location);
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        // The drop lands at the exact location with no random scatter, unlike the real method, and
        // neither method here spawns or returns an item entity.
        dropItem(location, item);
    }
}
