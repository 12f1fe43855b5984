// Stand-in for the Paper API (see README): a projectile (an arrow unless a subclass says otherwise).
package org.bukkit.entity;

import org.bukkit.Location;

public class Projectile extends Entity {
    private final LivingEntity shooter;

    public Projectile(Location location, LivingEntity shooter) {
        this(EntityType.ARROW, location, shooter);
    }

    protected Projectile(EntityType type, Location location, LivingEntity shooter) {
        super(type, location);
        this.shooter = shooter;
    }

    public LivingEntity getShooter() {
        return shooter;
    }
}
