/*
 * Drives each combat attribute through the event handlers the plugin registers on a fresh server.
 * Every test chants attributes onto a held weapon or worn armour piece, then fires melee,
 * projectile, click, sneak, sprint or movement events. It then checks damage, health, velocity,
 * fire ticks, potion effects, blocks or messages. Untouched zombies and the player stay at 20
 * health, so each drop below 20 is the damage an attribute dealt.
 */
package org.valnonex.merlinBooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.SmallFireball;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class CombatTest extends ServerTest {
    /**
     * Compares by the length of the difference vector with a 1e-9 tolerance, so tiny
     * floating-point error in computed velocities does not fail a test. The clone matters because
     * subtract changes the vector it is called on.
     */
    private static void assertVector(double x, double y, double z, Vector actual) {
        assertEquals(0, actual.clone().subtract(new Vector(x, y, z)).length(), 1e-9, "velocity");
    }

    /**
     * Re-scans the world's entities on every call, so a size check counts only the fireballs
     * present at that moment.
     */
    private List<SmallFireball> fireballs() {
        return world.getEntities().stream().filter(SmallFireball.class::isInstance).map(SmallFireball.class::cast).toList();
    }

    /**
     * Teleports to the origin at height 64 with zero pitch. Yaw 90 is used so that the expected
     * shoves in these tests point along negative x.
     */
    private void face(float yaw) {
        player.teleport(new Location(world, 0, 64, 0, yaw, 0));
    }

    @Test
    void infernoStrikeLaunchesOneTaggedFireballPerCooldown() {
        hold(Material.DIAMOND_SWORD, "inferno_strike 3");
        // A right click must launch nothing. Of the two left clicks that follow, only the first
        // produces a fireball, which is the cooldown being asserted.
        player.click(Action.RIGHT_CLICK_AIR);
        assertTrue(fireballs().isEmpty());
        player.click(Action.LEFT_CLICK_AIR);
        player.click(Action.LEFT_CLICK_BLOCK);
        assertEquals(1, fireballs().size());
        assertFalse(fireballs().getFirst().isIncendiary());
    }

    @Test
    void infernoFireballStacksFireAndDamage() {
        hold(Material.DIAMOND_SWORD, "inferno_strike 3");
        player.click(Action.LEFT_CLICK_AIR);
        // Trace: the fireball launched by the sword takes the burning zombie from 50 to 170 fire
        // ticks (120 added) and turns 4 damage into 10 (20 to 10 health). A fireball built here
        // instead adds no fire, and the other zombie loses exactly 4.
        Monster burning = zombie(3, 0), other = zombie(-3, 0);
        burning.setFireTicks(50);
        burning.damage(4, fireballs().getFirst());
        assertEquals(170, burning.getFireTicks());
        assertEquals(10, burning.getHealth());
        other.damage(4, new SmallFireball(player.getLocation(), player));
        assertEquals(0, other.getFireTicks());
        assertEquals(16, other.getHealth());
    }

    @Test
    void glacialChillFreezesAndMeltsItsOwnIce() {
        hold(Material.DIAMOND_SWORD, "glacial_chill 2");
        Monster target = zombie(3, 0);
        world.getBlockAt(3, 65, 0).setType(Material.STONE);
        hit(player, target, 2);
        // Slowness lasts 40 ticks at amplifier 255, with the ambient and particle flags off.
        assertEquals(new PotionEffect(PotionEffectType.SLOWNESS, 40, 255, false, false), target.getPotionEffect(PotionEffectType.SLOWNESS));
        // Ice replaces the target's own block at y 64. Stone at y 65 is left as it is, and packed
        // ice appears at y 66.
        assertEquals(Material.ICE, world.getBlockAt(3, 64, 0).getType());
        assertEquals(Material.STONE, world.getBlockAt(3, 65, 0).getType());
        assertEquals(Material.PACKED_ICE, world.getBlockAt(3, 66, 0).getType());
        // Swapping the packed ice for dirt before the melt shows that the melt does not overwrite
        // a block someone else has changed since.
        world.getBlockAt(3, 66, 0).setType(Material.DIRT);
        // At 39 ticks the ice is still there; it turns to air on tick 40, matching the slowness
        // duration.
        server.getScheduler().tick(39);
        assertEquals(Material.ICE, world.getBlockAt(3, 64, 0).getType());
        server.getScheduler().tick(1);
        assertEquals(Material.AIR, world.getBlockAt(3, 64, 0).getType());
        assertEquals(Material.STONE, world.getBlockAt(3, 65, 0).getType());
        assertEquals(Material.DIRT, world.getBlockAt(3, 66, 0).getType());
    }

    @Test
    void chainLightningHitsAtMostLevelOthersNeverTheAttacker() {
        hold(Material.DIAMOND_SWORD, "chain_lightning 2");
        Monster target = zombie(3, 0);
        // Three candidates for a level 2 chain. Only the count is asserted: two of them drop to 15
        // (5 each from a 10 damage hit) and one stays at 20.
        List<Monster> others = List.of(zombie(5, 0), zombie(3, 2), zombie(6, 1));
        hit(player, target, 10);
        assertEquals(2, others.stream().filter(mob -> mob.getHealth() == 15).count());
        assertEquals(1, others.stream().filter(mob -> mob.getHealth() == 20).count());
        assertEquals(20, player.getHealth());
    }

    @Test
    void thunderclapAddsDamageOnlyWhenFalling() {
        hold(Material.DIAMOND_SWORD, "thunderclap 2");
        // Standing still, a hit of 5 stays 5. After a 2-block fall distance, level 2 returns 11,
        // so 6 is added, and only one lightning effect is recorded across both hits.
        assertEquals(5, hit(player, zombie(3, 0), 5));
        player.setFallDistance(2);
        assertEquals(11, hit(player, zombie(3, 0), 5));
        assertEquals(1, world.getEffects().stream().filter(effect -> effect.startsWith("lightning")).count());
    }

    @Test
    void staticChargeBuildsWhileSprintingAndDischargesOnHit() {
        wear(0, Material.DIAMOND_BOOTS, "static_charge 2");
        // Establishes a starting position before sprinting is switched on.
        player.move(new Location(world, 1, 64, 0));
        player.sprint(true);
        for (int i = 0; i < 10; i++) player.move(new Location(world, i, 64, 0));
        // Ten sprinting moves add 2 to a 4 damage hit. The next hit returns a plain 4, so the
        // charge is spent on discharge.
        assertEquals(6, hit(player, zombie(3, 0), 4), 1e-9);
        assertEquals(4, hit(player, zombie(3, 0), 4));
        // 150 more sprinting moves, even to the same spot, turn a zero damage hit into 20.
        for (int i = 0; i < 150; i++) player.move(new Location(world, 0, 64, 0));
        assertEquals(20, hit(player, zombie(3, 0), 0), 1e-9);
    }

    @Test
    void galeForceShovesAlongHorizontalFacing() {
        hold(Material.DIAMOND_SWORD, "gale_force 2");
        face(90);
        Monster target = zombie(-3, 0);
        hit(player, target, 1);
        // Facing yaw 90 sends the target 1.6 along negative x with a 0.8 lift and no z part.
        assertVector(-1.6, 0.8, 0, target.getVelocity());
    }

    @Test
    void seismicSlamLaunchesNeighboursOnlyWhenSneaking() {
        hold(Material.DIAMOND_SWORD, "seismic_slam 2");
        Monster target = zombie(3, 0), near = zombie(6, 0);
        // Without sneaking, the zombie 3 blocks past the target is untouched.
        hit(player, target, 6);
        assertEquals(20, near.getHealth());
        player.sneak(true);
        hit(player, target, 6);
        // While sneaking, the neighbour is lifted 0.8 straight up and loses 3 health, while the
        // attacker's own velocity stays zero.
        assertVector(0, 0.8, 0, near.getVelocity());
        assertEquals(17, near.getHealth());
        assertVector(0, 0, 0, player.getVelocity());
    }

    @Test
    void petrifyFreezesTargetByChance() {
        hold(Material.DIAMOND_SWORD, "petrify 4");
        Monster target = zombie(3, 0);
        // Petrify works by chance, so the hits repeat until slowness appears, bounded at 200
        // tries.
        for (int i = 0; i < 200 && target.getPotionEffect(PotionEffectType.SLOWNESS) == null; i++) hit(player, target, 1);
        assertEquals(new PotionEffect(PotionEffectType.SLOWNESS, 60, 255), target.getPotionEffect(PotionEffectType.SLOWNESS));
        assertEquals("Target Petrified!", player.getMessages().getLast());
    }

    @Test
    void lifestealHealsUpToMaxHealth() {
        hold(Material.DIAMOND_SWORD, "lifesteal 2");
        player.setHealth(10);
        hit(player, zombie(3, 0), 10);
        // At 10 health, a 10 damage hit heals 1.
        assertEquals(11, player.getHealth(), 1e-9);
        player.setHealth(19.5);
        hit(player, zombie(3, 0), 10);
        // Starting at 19.5, the heal stops at the 20 maximum instead of reaching 20.5.
        assertEquals(20, player.getHealth());
    }

    @Test
    void cleaveHitsNeighboursNotTheAttacker() {
        hold(Material.DIAMOND_SWORD, "cleave 2");
        // The near zombie stands 2 blocks from the target and the far one 4.
        Monster target = zombie(2, 0), near = zombie(4, 0), far = zombie(6, 0);
        hit(player, target, 10);
        assertEquals(16, near.getHealth(), 1e-9);
        // The target stays at 20 because hit only fires the event and returns its damage. Only the
        // near neighbour loses 4.
        assertEquals(20, target.getHealth());
        assertEquals(20, far.getHealth());
        assertEquals(20, player.getHealth());
    }

    @Test
    void bossBaneMultipliesDamageAgainstBosses() {
        hold(Material.DIAMOND_SWORD, "boss_bane 2");
        Monster tank = zombie(3, 0);
        // Raising the base max health to 100 is what makes an ordinary zombie count as a boss for
        // this test.
        tank.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(100);
        // Level 2 turns 10 into 14 against a wither and against the 100 health zombie, while a
        // normal zombie gets no bonus.
        assertEquals(14, hit(player, new Monster(EntityType.WITHER, new Location(world, 3, 64, 3)), 10), 1e-9);
        assertEquals(14, hit(player, tank, 10), 1e-9);
        assertEquals(10, hit(player, zombie(3, 3), 10));
    }

    @Test
    void elasticPullPullsTheLastTargetOnceOnSneak() {
        hold(Material.DIAMOND_SWORD, "elastic_pull 1");
        Monster target = zombie(5, 0);
        hit(player, target, 1);
        // Starting to sneak pulls the last zombie hit toward the player: 1.5 along negative x with
        // a 0.3 lift.
        player.sneak(true);
        assertVector(-1.5, 0.3, 0, target.getVelocity());
        target.setVelocity(new Vector(0, 0, 0));
        // Sneaking again without a new hit pulls nothing, so each hit allows one pull.
        player.sneak(false);
        player.sneak(true);
        assertVector(0, 0, 0, target.getVelocity());

        // Neither a zombie 25 blocks away nor a dead one gets pulled.
        Monster far = zombie(25, 0), dead = zombie(3, 0);
        for (Monster missed : List.of(far, dead)) {
            hit(player, missed, 1);
            // This runs on every pass, so the dead zombie is already at zero health when it is hit
            // in the second pass.
            dead.setHealth(0);
            player.sneak(false);
            player.sneak(true);
            assertVector(0, 0, 0, missed.getVelocity());
        }
    }

    @Test
    void cancelledHitGetsNoBonus() {
        hold(Material.DIAMOND_SWORD, "lifesteal 3", "boss_bane 3");
        player.setHealth(10);
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, new Monster(EntityType.WITHER, new Location(world, 3, 64, 0)), DamageCause.ENTITY_ATTACK, 10);
        event.setCancelled(true);
        // A cancelled event keeps its 10 damage, and lifesteal heals nothing, even with boss bane
        // against a wither.
        assertEquals(10, call(event).getDamage());
        assertEquals(10, player.getHealth());
    }

    @Test
    void moltenCoreSetsAttackerOnFire() {
        wear(2, Material.DIAMOND_CHESTPLATE, "molten_core 2");
        Monster attacker = zombie(2, 0);
        hit(attacker, player, 3);
        // Level 2 sets the attacker burning for 120 ticks.
        assertEquals(120, attacker.getFireTicks());
    }

    @Test
    void frostNovaAnswersHitsAboveFour() {
        wear(2, Material.DIAMOND_CHESTPLATE, "frost_nova 2");
        Monster attacker = zombie(2, 0), bystander = zombie(-5, 0), far = zombie(8, 0);
        // A hit of exactly 4 triggers nothing; the nova needs more than 4.
        hit(attacker, player, 4);
        assertEquals(20, attacker.getHealth());
        hit(attacker, player, 5);
        // A hit of 5 costs the attacker and the bystander 5 blocks away 4 each, leaves the zombie
        // 8 away untouched, and puts ice at the bystander's block.
        assertEquals(16, attacker.getHealth());
        assertEquals(16, bystander.getHealth());
        assertEquals(20, far.getHealth());
        assertEquals(Material.ICE, world.getBlockAt(-5, 64, 0).getType());
    }

    @Test
    void deflectionAuraSendsProjectilesBack() {
        Material[] pieces = {Material.DIAMOND_BOOTS, Material.DIAMOND_LEGGINGS, Material.DIAMOND_CHESTPLATE, Material.DIAMOND_HELMET};
        // Slots 0 to 3 are boots, leggings, chestplate and helmet, each with level 3.
        for (int slot = 0; slot < 4; slot++) wear(slot, pieces[slot], "deflection_aura 3");
        Monster skeleton = new Monster(EntityType.SKELETON, new Location(world, 10, 64, 0));
        Projectile arrow = new Projectile(new Location(world, 1, 65, 0), skeleton);
        arrow.setVelocity(new Vector(-2, 0, 0));
        assertTrue(call(new EntityDamageByEntityEvent(arrow, player, DamageCause.PROJECTILE, 5)).isCancelled());
        // The cancelled arrow's velocity of -2 along x is reversed to 2 and gains a 0.5 lift.
        assertVector(2, 0.5, 0, arrow.getVelocity());
        // A plain melee hit from the same skeleton is not cancelled, so only projectiles are
        // turned back.
        assertFalse(call(new EntityDamageByEntityEvent(skeleton, player, DamageCause.ENTITY_ATTACK, 5)).isCancelled());
    }

    @Test
    void thornWeaverHurtsAndPoisonsAttacker() {
        wear(2, Material.DIAMOND_CHESTPLATE, "thorn_weaver 2");
        Monster attacker = zombie(2, 0);
        hit(attacker, player, 3);
        // The attacker takes 3 damage back and gets poison at amplifier 0.
        assertEquals(17, attacker.getHealth());
        assertEquals(0, attacker.getPotionEffect(PotionEffectType.POISON).getAmplifier());
    }

    @Test
    void cryoDashOnSprintStartWithCooldown() {
        wear(0, Material.DIAMOND_BOOTS, "cryo_dash 1");
        face(90);
        player.sprint(true);
        // Starting to sprint while facing yaw 90 dashes the player 1.5 along negative x with a 0.4
        // lift.
        assertVector(-1.5, 0.4, 0, player.getVelocity());
        player.setVelocity(new Vector(0, 0, 0));
        player.sprint(false);
        // An immediate second sprint start does nothing because of the cooldown.
        player.sprint(true);
        assertVector(0, 0, 0, player.getVelocity());
    }

    @Test
    void zeussStrikeLightningOnEntityOrBlock() {
        hold(Material.BOW, "zeuss_strike 4");
        Projectile arrow = new Projectile(player.getLocation(), player);
        Monster target = zombie(3, 0), bystander = zombie(20, 20);
        // The strike is chance-based, so entity hits repeat up to 100 times until the target's
        // health changes. It lands at 4, which is 16 damage.
        for (int i = 0; i < 100 && target.getHealth() == 20; i++) call(new ProjectileHitEvent(arrow, target, null));
        assertEquals(4, target.getHealth());
        for (int i = 0; i < 100; i++) call(new ProjectileHitEvent(arrow, null, world.getBlockAt(20, 63, 20)));
        // A block hit strikes at the block's own coordinates, yet the zombie standing on that
        // block keeps 20 health.
        assertTrue(world.getEffects().contains("lightning at world 20.0 63.0 20.0"));
        assertEquals(20, bystander.getHealth());
    }
}
