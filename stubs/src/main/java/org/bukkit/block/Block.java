// Stand-in for the Paper API (see README): one block of a world; it drops one item of its own material.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    public Collection<ItemStack> getDrops(ItemStack tool) {
        // The tool is ignored: any non-air block drops one item of its own type, unlike the real
        // loot rules.
        return type.isAir() ? List.of() : List.of(new ItemStack(type));
    }

    public boolean breakNaturally(ItemStack tool) {
        if (type.isAir()) return false;
        getDrops(tool).forEach(drop -> world.dropItemNaturally(getLocation(), drop));
        type = Material.AIR;
        return true;
    }
}
