// Stand-in for the Paper API (see README).
package org.bukkit.entity;

import org.bukkit.Location;

public class SmallFireball extends Projectile {
    private boolean incendiary = true;

    public SmallFireball(Location location, LivingEntity shooter) {
        super(EntityType.SMALL_FIREBALL, location, shooter);
    }

    public boolean isIncendiary() {
        return incendiary;
    }

    public void setIsIncendiary(boolean incendiary) {
        this.incendiary = incendiary;
    }
}
