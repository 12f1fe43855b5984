// Stand-in for the Paper API (see README): an entity with health, a max-health attribute and potion
// effects. damage() calls the damage event the server would and, unless it is cancelled, takes its damage.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health = 20;
    private Player killer;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        // No range check here, where the real setHealth throws for values below zero or above the
        // max health.
        this.health = health;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // The argument is ignored: every attribute asked for is the same max-health instance.
        return maxHealth;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    public Player getKiller() {
        return killer;
    }

    @Override
    public boolean isValid() {
        return health > 0;
    }

    public void damage(double amount) {
        damage(amount, null);
    }

    public void damage(double amount, Entity source) {
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, DamageCause.CUSTOM, amount)
                : new EntityDamageByEntityEvent(source, this, source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK, amount);
        if (Bukkit.getPluginManager().callEvent(event).isCancelled()) return;
        if (source instanceof Player player) killer = player;
        health = Math.max(0, health - event.getDamage());
    }
}
