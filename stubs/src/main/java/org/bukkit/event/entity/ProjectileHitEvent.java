// Stand-in for the Paper API (see README): a projectile hits an entity or else a block.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;

public class ProjectileHitEvent extends Event {
    private final Projectile entity;
    private final Entity hitEntity;
    private final Block hitBlock;

    public ProjectileHitEvent(Projectile entity, Entity hitEntity, Block hitBlock) {
        this.entity = entity;
        this.hitEntity = hitEntity;
        this.hitBlock = hitBlock;
    }

    public Projectile getEntity() {
        return entity;
    }

    public Entity getHitEntity() {
        return hitEntity;
    }

    public Block getHitBlock() {
        return hitBlock;
    }
}
