// Stand-in for the Paper API (see README): a player in a world. An op holds every permission, others
// none. click, move, sprint and sneak are what the player's client does: each calls the event that the
// server calls for it and then, unless it is cancelled, takes effect.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private boolean op, sneaking, sprinting;
    private GameMode gameMode = GameMode.SURVIVAL;
    private float fallDistance;
    private Location respawnLocation;
    private int experience;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<String> getMessages() {
        return messages;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Op alone decides here; real non-ops still hold permissions that default to true, and
        // real ops lack those that default to false.
        return op;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public float getFallDistance() {
        return fallDistance;
    }

    public void setFallDistance(float fallDistance) {
        this.fallDistance = fallDistance;
    }

    public boolean isInWater() {
        return getLocation().getBlock().getType() == Material.WATER;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public Location getRespawnLocation() {
        return respawnLocation;
    }

    public void setRespawnLocation(Location respawnLocation) {
        this.respawnLocation = respawnLocation;
    }

    public void giveExp(int amount) {
        experience += amount;
    }

    public int getTotalExperience() {
        return experience;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        getWorld().playSound(location, sound, volume, pitch);
    }

    /** Launches a small fireball from the eyes along the facing (the one projectile launched here). */
    public <T extends Projectile> T launchProjectile(Class<T> type) {
        // Whatever class is asked for, a small fireball is made, so a type it does not fit fails
        // the cast with ClassCastException.
        T projectile = type.cast(new SmallFireball(getLocation().add(0, 1.62, 0), this));
        projectile.setVelocity(getLocation().getDirection());
        return projectile;
    }

    /** Breaks the block as this player: drops its drops unless the event turns them off or in creative. */
    public boolean breakBlock(Block block) {
        BlockBreakEvent event = Bukkit.getPluginManager().callEvent(new BlockBreakEvent(block, this));
        if (event.isCancelled()) return false;
        if (event.isDropItems() && gameMode != GameMode.CREATIVE) {
            block.getDrops(inventory.getItemInMainHand()).forEach(drop -> getWorld().dropItemNaturally(block.getLocation(), drop));
        }
        block.setType(Material.AIR);
        return true;
    }

    public void click(Action action) {
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(this, action));
    }

    public void move(Location to) {
        if (!Bukkit.getPluginManager().callEvent(new PlayerMoveEvent(this)).isCancelled()) teleport(to);
    }

    public void sprint(boolean sprinting) {
        if (!Bukkit.getPluginManager().callEvent(new PlayerToggleSprintEvent(this, sprinting)).isCancelled()) this.sprinting = sprinting;
    }

    public void sneak(boolean sneaking) {
        if (!Bukkit.getPluginManager().callEvent(new PlayerToggleSneakEvent(this, sneaking)).isCancelled()) this.sneaking = sneaking;
    }
}
