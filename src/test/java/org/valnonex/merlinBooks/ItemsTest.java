/*
 * Covers item-level behaviour on a fresh server: anvil merging of books into items, passive armour
 * effects applied on scheduler ticks, durability and void protection, soulbound return on respawn,
 * and the block and kill drop handling of telekinesis, volcanic eruption and vein miner. Items are
 * chanted through the /mb command, and results are read from slots, dropped items or returned
 * events. Slot 0 is the main hand, which is why captured drops land in slot 1 onward.
 */
package org.valnonex.merlinBooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class ItemsTest extends ServerTest {
    private ItemStack book(String chant) {
        // The hand is emptied so the conjured book lands in the main hand slot and can be read
        // straight from there.
        player.getInventory().setItemInMainHand(null);
        type("mb ebook " + chant);
        return player.getInventory().getItemInMainHand();
    }

    /**
     * Places the item in anvil slot 0 and the sacrifice in slot 1, then returns the event after
     * the handlers have had a chance to replace the given result.
     */
    private PrepareAnvilEvent anvil(ItemStack item, ItemStack sacrifice, int repairCost, ItemStack result) {
        AnvilView view = new AnvilView();
        view.getTopInventory().setItem(0, item);
        view.getTopInventory().setItem(1, sacrifice);
        view.setRepairCost(repairCost);
        return call(new PrepareAnvilEvent(view, result));
    }

    private Block place(int x, int y, int z, Material type) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(type);
        return block;
    }

    private void fillInventory() {
        // Leaves only slot 0, the main hand, so the inventory has no room for anything new and
        // captured drops fall back to the world.
        for (int slot = 1; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Material.DIRT));
    }

    @Test
    void anvilMergesBookLevelIntoACopy() {
        // Each row gives the sword's level, the book's level and the expected result. Trace: 0 and
        // 2 give 2; equal 2 and 2 give 3; 1 and 3 or 3 and 1 give 3; 3 and 3 stay at 3, cleave's
        // maximum.
        int[][] merges = {{0, 2, 2}, {2, 2, 3}, {1, 3, 3}, {3, 1, 3}, {3, 3, 3}};
        for (int[] merge : merges) {
            ItemStack sword = merge[0] == 0 ? hold(Material.DIAMOND_SWORD) : hold(Material.DIAMOND_SWORD, "cleave " + merge[0]);
            ItemStack result = anvil(sword, book("cleave " + merge[1]), 0, null).getResult();
            assertEquals(merge[2], level(result, "cleave"), Arrays.toString(merge));
            assertEquals(List.of("Cleave " + merge[2]), lore(result));
            // The sword in slot 0 keeps its old level, so the result is a separate copy.
            assertEquals(merge[0], level(sword, "cleave"));
        }
    }

    @Test
    void anvilLeavesResultForUnfitBookOrOtherSacrifice() {
        ItemStack vanilla = new ItemStack(Material.DIAMOND_SWORD);
        ItemStack sword = hold(Material.DIAMOND_SWORD);
        // An unfit book (vein_miner on a sword) leaves the given result untouched, as does a
        // non-book sacrifice that carries cleave.
        assertSame(vanilla, anvil(sword, book("vein_miner 1"), 0, vanilla).getResult());
        assertSame(vanilla, anvil(sword, hold(Material.DIAMOND_PICKAXE, "cleave 1"), 0, vanilla).getResult());
    }

    @Test
    void anvilRaisesRepairCostToFiveOneTickLater() {
        PrepareAnvilEvent cheap = anvil(hold(Material.DIAMOND_SWORD), book("cleave 1"), 2, null);
        PrepareAnvilEvent dear = anvil(hold(Material.DIAMOND_SWORD), book("cleave 1"), 8, null);
        // The cost is not changed during the event itself.
        assertEquals(2, cheap.getView().getRepairCost());
        server.getScheduler().tick(1);
        // One tick later a cost of 2 is raised to 5, while a cost of 8 is left alone.
        assertEquals(5, cheap.getView().getRepairCost());
        assertEquals(8, dear.getView().getRepairCost());
    }

    @Test
    void zephyrStepGivesSpeedAndJumpBoost() {
        wear(0, Material.DIAMOND_BOOTS, "zephyr_step 2");
        // After 20 ticks, level 2 gives amplifier 1 for both speed and jump boost.
        server.getScheduler().tick(20);
        assertEquals(1, player.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        assertEquals(1, player.getPotionEffect(PotionEffectType.JUMP_BOOST).getAmplifier());
    }

    @Test
    void conquerorsPresenceWeakensNearMonstersOnly() {
        wear(2, Material.DIAMOND_CHESTPLATE, "conquerors_presence 2");
        // Zombies at 9 and 11 blocks bracket the reach, and the cow checks that only monsters are
        // affected.
        Monster near = zombie(9, 0), far = zombie(11, 0);
        LivingEntity cow = new LivingEntity(EntityType.COW, new Location(world, 2, 64, 0));
        server.getScheduler().tick(20);
        assertEquals(1, near.getPotionEffect(PotionEffectType.WEAKNESS).getAmplifier());
        assertEquals(0, near.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        assertNull(far.getPotionEffect(PotionEffectType.WEAKNESS));
        assertNull(cow.getPotionEffect(PotionEffectType.WEAKNESS));
    }

    @Test
    void vitalityAddsMaxHealthWithoutStacking() {
        wear(0, Material.DIAMOND_BOOTS, "vitality 2");
        wear(2, Material.DIAMOND_CHESTPLATE, "vitality 2");
        server.getScheduler().tick(40);
        // Two level 2 pieces give 36, which is 16 added once rather than 32.
        assertEquals(36, player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        player.getInventory().setArmorContents(new ItemStack[4]);
        server.getScheduler().tick(20);
        // With the armour removed, max health is back to 20 after the next 20 ticks.
        assertEquals(20, player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
    }

    @Test
    void unbreakableItemTakesNoDurabilityDamage() {
        assertTrue(call(new PlayerItemDamageEvent(player, hold(Material.DIAMOND_SWORD, "unbreakable 1"))).isCancelled());
        assertFalse(call(new PlayerItemDamageEvent(player, hold(Material.DIAMOND_SWORD))).isCancelled());
    }

    @Test
    void voidWalkerPullsBackFromTheVoid() {
        wear(0, Material.DIAMOND_BOOTS, "void_walker 1");
        player.teleport(new Location(world, 5, -70, 5));
        // Void damage while wearing the boots is cancelled, and with no respawn point set the
        // player goes to world spawn.
        assertTrue(call(new EntityDamageEvent(player, DamageCause.VOID, 4)).isCancelled());
        assertEquals(world.getSpawnLocation(), player.getLocation());
        assertEquals("The Void Walker boots pulled you back from the abyss!", player.getMessages().getLast());

        Location bed = new Location(world, 30, 70, 30);
        player.setRespawnLocation(bed);
        call(new EntityDamageEvent(player, DamageCause.VOID, 4));
        // Once a respawn location is set, the rescue uses it instead of spawn.
        assertEquals(bed, player.getLocation());
        assertFalse(call(new EntityDamageEvent(player, DamageCause.CUSTOM, 4)).isCancelled());

        Player bare = new Player("Bare", new Location(world, 0, -70, 0));
        // A player without the boots gets no rescue.
        assertFalse(call(new EntityDamageEvent(bare, DamageCause.VOID, 4)).isCancelled());
    }

    @Test
    void soulboundItemsComeBackOnceAfterRespawn() {
        ItemStack sword = hold(Material.DIAMOND_SWORD, "soulbound 1");
        ItemStack dirt = new ItemStack(Material.DIRT);
        PlayerDeathEvent death = call(new PlayerDeathEvent(player, new ArrayList<>(List.of(sword, dirt)), 0));
        // The soulbound sword is taken out of the drops; the dirt stays.
        assertEquals(List.of(dirt), death.getDrops());

        player.getInventory().setItemInMainHand(null);
        call(new PlayerRespawnEvent(player));
        // The very same sword object comes back to slot 0, along with a message.
        assertSame(sword, player.getInventory().getItem(0));
        assertEquals("Your Soulbound items stayed with you.", player.getMessages().getLast());

        player.getInventory().setItemInMainHand(null);
        call(new PlayerRespawnEvent(player));
        // A second respawn gives nothing, so each death returns the items only once.
        assertNull(player.getInventory().getItem(0));
    }

    private EntityDeathEvent killZombie() {
        Monster mob = zombie(2, 0);
        // Hits the mob for 30 as the player before firing the death event with one iron ingot and
        // 5 experience.
        mob.damage(30, player);
        return call(new EntityDeathEvent(mob, new ArrayList<>(List.of(new ItemStack(Material.IRON_INGOT))), 5));
    }

    @Test
    void telekinesisKillGivesDropsAndExperience() {
        hold(Material.DIAMOND_SWORD, "telekinesis 1");
        EntityDeathEvent death = killZombie();
        assertTrue(death.getDrops().isEmpty());
        assertEquals(0, death.getDroppedExp());
        // The 5 experience goes to the player and the ingot to slot 1, next to the sword in slot
        // 0.
        assertEquals(5, player.getTotalExperience());
        assertEquals(Material.IRON_INGOT, player.getInventory().getItem(1).getType());

        hold(Material.DIAMOND_SWORD);
        death = killZombie();
        assertEquals(1, death.getDrops().size());
        assertEquals(5, death.getDroppedExp());
        // Without telekinesis the drops and experience stay on the event, and the player's total
        // is still the earlier 5.
        assertEquals(5, player.getTotalExperience());

        hold(Material.DIAMOND_SWORD, "telekinesis 1");
        fillInventory();
        // With the inventory full, the ingot stays in the drops.
        assertEquals("[1 IRON_INGOT]", killZombie().getDrops().toString());
    }

    @Test
    void telekinesisPutsBlockDropsInInventory() {
        hold(Material.DIAMOND_PICKAXE, "telekinesis 1");
        assertTrue(player.breakBlock(place(3, 60, 3, Material.STONE)));
        assertEquals(Material.AIR, world.getBlockAt(3, 60, 3).getType());
        // The stone goes to slot 1 and nothing is dropped in the world.
        assertEquals(Material.STONE, player.getInventory().getItem(1).getType());
        assertTrue(world.getDroppedItems().isEmpty());

        fillInventory();
        player.breakBlock(place(3, 60, 3, Material.STONE));
        assertEquals("[1 STONE]", world.getDroppedItems().toString());
    }

    @Test
    void volcanicEruptionSmeltsDrops() {
        hold(Material.DIAMOND_PICKAXE, "volcanic_eruption 1");
        player.breakBlock(place(0, 60, 0, Material.IRON_ORE));
        player.breakBlock(place(1, 60, 0, Material.SAND));
        player.breakBlock(place(2, 60, 0, Material.DIRT));
        // Iron ore smelts to an ingot and sand to glass, while dirt passes through unchanged.
        assertEquals("[1 IRON_INGOT, 1 GLASS, 1 DIRT]", world.getDroppedItems().toString());

        hold(Material.DIAMOND_PICKAXE, "volcanic_eruption 1", "telekinesis 1");
        player.breakBlock(place(0, 60, 0, Material.IRON_ORE));
        player.breakBlock(place(2, 60, 0, Material.DIRT));
        assertEquals("[1 IRON_INGOT, 1 DIRT]", Arrays.stream(player.getInventory().getContents()).skip(1).limit(2).toList().toString());
        // The three drops from the first part are still in the world, and the captured ones went
        // to slots 1 and 2.
        assertEquals(3, world.getDroppedItems().size());

        fillInventory();
        player.breakBlock(place(0, 60, 0, Material.IRON_ORE));
        // With the inventory full, the smelted ingot is dropped instead.
        assertEquals("1 IRON_INGOT", world.getDroppedItems().getLast().toString());
    }

    @Test
    void volcanicEruptionLeavesCreativeAndCancelledBreaksAlone() {
        hold(Material.DIAMOND_PICKAXE, "volcanic_eruption 1", "telekinesis 1");
        BlockBreakEvent cancelled = new BlockBreakEvent(place(0, 60, 0, Material.IRON_ORE), player);
        cancelled.setCancelled(true);
        // A cancelled break keeps its default of dropping items.
        assertTrue(call(cancelled).isDropItems());
        player.setGameMode(GameMode.CREATIVE);
        player.breakBlock(place(1, 60, 0, Material.IRON_ORE));
        assertTrue(world.getDroppedItems().isEmpty());
        // A creative break gives no drops in the world or the inventory.
        assertNull(player.getInventory().getItem(1));
    }

    @Test
    void veinMinerBreaksAtMostLevelTimesTenMore() {
        // Builds a 3 by 3 by 3 cube of 27 iron ore.
        for (int x = 10; x <= 12; x++) for (int y = 60; y <= 62; y++) for (int z = 10; z <= 12; z++) place(x, y, z, Material.IRON_ORE);
        hold(Material.DIAMOND_PICKAXE, "vein_miner 1");
        player.breakBlock(world.getBlockAt(11, 61, 11));
        // Level 1 breaks the mined block plus 10 more, giving 11 drops.
        assertEquals(11, world.getDroppedItems().size());

        place(0, 60, 0, Material.STONE);
        place(1, 60, 0, Material.STONE);
        player.breakBlock(world.getBlockAt(0, 60, 0));
        // Stone is not vein mined, so its stone neighbour stays.
        assertEquals(Material.STONE, world.getBlockAt(1, 60, 0).getType());

        for (int x = 0; x < 3; x++) place(x, 50, 0, Material.GOLD_ORE);
        player.breakBlock(world.getBlockAt(0, 50, 0));
        assertEquals(Material.AIR, world.getBlockAt(2, 50, 0).getType());
        // Trace: 11 from the cube, plus 1 from the stone, plus 3 from the gold line, gives 15.
        assertEquals(15, world.getDroppedItems().size());
    }

    @Test
    void veinMinerSmeltsIntoInventoryWithEruptionAndTelekinesis() {
        for (int x = 0; x < 3; x++) place(x, 60, 0, Material.IRON_ORE);
        hold(Material.DIAMOND_PICKAXE, "vein_miner 1", "volcanic_eruption 1", "telekinesis 1");
        player.breakBlock(world.getBlockAt(0, 60, 0));
        assertEquals("[1 IRON_INGOT, 1 IRON_INGOT, 1 IRON_INGOT]", Arrays.stream(player.getInventory().getContents()).skip(1).limit(3).toList().toString());
        // All three smelted ingots fill slots 1 to 3 and nothing reaches the world.
        assertTrue(world.getDroppedItems().isEmpty());
    }
}
