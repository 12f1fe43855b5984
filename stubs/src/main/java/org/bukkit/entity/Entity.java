// Stand-in for the Paper API (see README): an entity in a world, with velocity, fire ticks and persistent data.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID id = UUID.randomUUID();
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private int fireTicks;

    /** The entity spawns at the location, in that location's world. */
    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
        location.getWorld().getEntities().add(this);
    }

    public UUID getUniqueId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        getWorld().getEntities().remove(this);
        location = to.clone();
        getWorld().getEntities().add(this);
        return true;
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public boolean isValid() {
        // Always true for a plain entity here; the real one turns false once the entity is removed
        // or dead.
        return true;
    }

    /** The valid entities of this world, this one left out, in the box of the given half sizes around it. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        // Only centre positions are compared, where the real method tests bounding boxes, so
        // larger entities are found further out there.
        return getWorld().getEntities().stream().filter(other -> other != this && other.isValid()
                && Math.abs(other.location.getX() - location.getX()) <= x
                && Math.abs(other.location.getY() - location.getY()) <= y
                && Math.abs(other.location.getZ() - location.getZ()) <= z).toList();
    }
}
