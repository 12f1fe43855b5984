/*
 * Lets server admins attach custom attributes with integer levels to items, and turns those levels
 * into combat, mining, movement and survival effects. A level is stored in the item's persistent
 * data under a key in this plugin's namespace named by the attribute id, with a matching lore
 * line. The /merlinbooks command and anvil merging with enchanted books both write it. Event
 * handlers read the level from the held item with getAttributeLevel, or from the sum over worn
 * armor with getArmorAttributeLevel, and a once-per-second timer applies passive armor effects.
 * Per-player maps keyed by UUID carry state between events: static charge built by moving and
 * spent by hitting, a grapple target stored on a hit and used on the next sneak, cooldown
 * timestamps, and soulbound items held from death until respawn.
 */
package org.valnonex.merlinBooks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.SmallFireball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.view.AnvilView;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.StringUtil;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registered in onEnable as its own listener, command executor and tab completer, so this single
 * instance holds all the shared state below.
 */
public class MerlinBooks extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * Filled in onPlayerDeath with the soulbound stacks taken out of the drops, and emptied in
     * onPlayerRespawn once they are handed back.
     */
    private final Map<UUID, List<ItemStack>> soulboundItems = new HashMap<>();
    /**
     * Each value stays between 0 and 100. It rises by one per move event while sprinting with
     * static_charge armor, and onCombat resets it to 0 when a hit spends it.
     */
    private final Map<UUID, Integer> staticCharges = new HashMap<>();
    /**
     * Maps an attacker to the last entity they hit with an elastic_pull weapon. Each such hit
     * overwrites the entry, and the next start of sneaking removes it.
     */
    private final Map<UUID, UUID> elasticTargets = new HashMap<>();
    /**
     * Holds the time in milliseconds of the last cryo dash. A missing entry reads as 0, so a
     * player's first dash is never blocked.
     */
    private final Map<UUID, Long> dashCooldowns = new HashMap<>();
    /**
     * Holds the time in milliseconds of the last inferno fireball, read the same way as
     * dashCooldowns with a 1500 ms gap.
     */
    private final Map<UUID, Long> infernoCooldowns = new HashMap<>();
    /**
     * Holds the block locations already claimed during one vein-mining pass, so no block is broken
     * twice. It also stops the nested BlockBreakEvents raised by p.breakBlock from starting a
     * second pass, and it is cleared when the pass ends.
     */
    private final Set<Location> veinMinerBlocks = new HashSet<>();
    /**
     * True only while the cleave loop in onCombat is dealing its splash hits.
     */
    private boolean cleaving;

    /**
     * One generator shared by the deflection, petrify and Zeus's strike chance rolls.
     */
    private final Random random = new Random();
    /**
     * Fixed key for the vitality max-health modifier, so the aura task can find and remove its own
     * modifier before adding a new one.
     */
    private NamespacedKey vitalityKey;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if none exists yet. Every attribute check reads the
        // "attributes.<id>" section of this config.
        saveDefaultConfig();
        // Created before the timer starts at startPassiveAuraTask, because the timer's first run
        // already uses it.
        vitalityKey = new NamespacedKey(this, "vitality_modifier");
        // Registers every @EventHandler method in this class.
        getServer().getPluginManager().registerEvents(this, this);

        // Register Commands & Tab Completion
        PluginCommand merlinBooksCmd = getCommand("merlinbooks");
        // getCommand gives null when plugin.yml does not declare the command. Then no command is
        // wired up, but the listeners and the timer still run.
        if (merlinBooksCmd != null) {
            merlinBooksCmd.setExecutor(this);
            merlinBooksCmd.setTabCompleter(this);
        }

        startPassiveAuraTask();
        getLogger().info("MerlinBooks Core Engine Enabled! Stacking Inferno Firecharges Active.");
    }

    // --- VANILLA ANVIL & ATTRIBUTE HELPERS ---

    private int getAttributeLevel(ItemStack item, String attribute) {
        // Gives 0 for a null item, an item without meta, or an item without the key, so callers
        // test for a level above 0. For example, an item chanted with "lifesteal 3" gives 3 for
        // "lifesteal".
        if (item == null || !item.hasItemMeta()) return 0;
        NamespacedKey key = new NamespacedKey(this, attribute);
        return item.getItemMeta().getPersistentDataContainer().getOrDefault(key, PersistentDataType.INTEGER, 0);
    }

    /**
     * Adds up the level over the four armor slots, and empty slots count 0. For example, vitality
     * 2 on the helmet and 1 on the boots gives 3.
     */
    private int getArmorAttributeLevel(Player p, String attribute) {
        int total = 0;
        for (ItemStack armor : p.getInventory().getArmorContents()) {
            total += getAttributeLevel(armor, attribute);
        }
        return total;
    }

    /**
     * Decides by the material's enum name, so modded or new materials follow the same suffix
     * rules. Both /mb chant and the anvil merge use it to reject items of the wrong type.
     */
    private boolean isApplicable(String attr, Material mat) {
        if (mat == null || mat == Material.AIR) return false;

        String name = mat.name();

        // Category Detection Engine
        boolean isHelmet = name.endsWith("_HELMET") || name.equals("TURTLE_HELMET");
        boolean isChestplate = name.endsWith("_CHESTPLATE");
        boolean isLeggings = name.endsWith("_LEGGINGS");
        boolean isBoots = name.endsWith("_BOOTS");
        boolean isArmor = isHelmet || isChestplate || isLeggings || isBoots;

        boolean isSword = name.endsWith("_SWORD");
        boolean isAxe = name.endsWith("_AXE");
        // Axes count as both weapon and tool, so they accept weapon attributes and tool attributes
        // alike.
        boolean isWeapon = isSword || isAxe || name.equals("TRIDENT") || name.equals("MACE");

        boolean isPickaxe = name.endsWith("_PICKAXE");
        boolean isShovel = name.endsWith("_SHOVEL");
        boolean isHoe = name.endsWith("_HOE");
        boolean isTool = isPickaxe || isShovel || isAxe || isHoe;

        boolean isBow = name.equals("BOW") || name.equals("CROSSBOW");

        // Logical Assignments
        switch (attr.toLowerCase()) {
            // Strictly Boots
            case "static_charge", "cryo_dash", "zephyr_step", "void_walker":
                // For example, static_charge on DIAMOND_BOOTS is allowed, while static_charge on a
                // DIAMOND_HELMET is refused.
                return isBoots;

            // Strictly Armor
            case "vitality", "conquerors_presence", "molten_core", "frost_nova", "deflection_aura", "thorn_weaver":
                return isArmor;

            // Tools Only
            case "vein_miner", "volcanic_eruption":
                return isTool;

            // Strictly Bows
            case "zeuss_strike":
                return isBow;

            // Hand-Held (Weapons, Tools, Bows)
            case "telekinesis":
                return isWeapon || isTool || isBow;

            // Universal Items
            case "unbreakable", "soulbound":
                // Elytra, shields, fishing rods, shears and flint and steel can take only these
                // two attributes.
                return isArmor || isWeapon || isTool || isBow || name.equals("ELYTRA") || name.equals("SHIELD") || name.equals("FISHING_ROD") || name.equals("SHEARS") || name.equals("FLINT_AND_STEEL");

            // Weapons Only (Default)
            default:
                // Every id not listed above, such as lifesteal, cleave, inferno_strike or
                // boss_bane, is limited to swords, axes, tridents and maces.
                return isWeapon;
        }
    }

    // --- GLACIAL CHILL / ICE SPIKE HELPER ---
    private void summonIceSpike(LivingEntity target, int durationTicks) {
        // Works on a column of three blocks from the entity's feet upward.
        Location loc = target.getLocation();
        Block b1 = loc.getBlock();
        Block b2 = loc.clone().add(0, 1, 0).getBlock();
        Block b3 = loc.clone().add(0, 2, 0).getBlock();

        // Notes which of the three blocks were air, so that only those get ice and only those are
        // cleared later. Any block already there is left alone.
        boolean place1 = b1.getType().isAir();
        boolean place2 = b2.getType().isAir();
        boolean place3 = b3.getType().isAir();

        if (place1) b1.setType(Material.ICE);
        if (place2) b2.setType(Material.ICE);
        if (place3) b3.setType(Material.PACKED_ICE);

        // Slowness at amplifier 255 holds the target in place for the same time the spike stands,
        // with ambient and particle flags off.
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, durationTicks, 255, false, false));
        target.getWorld().playSound(target.getLocation(), Sound.BLOCK_GLASS_BREAK, 1f, 0.5f);
        target.getWorld().spawnParticle(Particle.SNOWFLAKE, target.getLocation(), 50, 1, 2, 1, 0.1);

        // After durationTicks, each block goes back to air only if this call placed it and it
        // still holds the same ice type, so anything changed in the meantime stays. For example,
        // frost nova level 2 passes 40 ticks, which is two seconds.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            if (place1 && b1.getType() == Material.ICE) b1.setType(Material.AIR);
            if (place2 && b2.getType() == Material.ICE) b2.setType(Material.AIR);
            if (place3 && b3.getType() == Material.PACKED_ICE) b3.setType(Material.AIR);
            target.getWorld().playSound(target.getLocation(), Sound.BLOCK_GLASS_BREAK, 1f, 1.5f);
        }, durationTicks);
    }

    // --- CUSTOM COMMANDS & TAB COMPLETION ---

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Console and command blocks are refused, because every subcommand except reload needs a
        // player inventory.
        if (!(sender instanceof Player p)) {
            sender.sendMessage("Only players can use MerlinBooks commands.");
            return true;
        }

        // Check base admin permission for any /mb usage
        if (!p.hasPermission("merlinbooks.admin")) {
            p.sendMessage(Component.text("You lack the magic to forge these attributes.", NamedTextColor.RED));
            return true;
        }

        // --- HELP MENU ---
        if (args.length == 0) {
            // The help text is shown only for the bare command with no arguments.
            p.sendMessage(Component.text("--- MerlinBooks Commands ---", NamedTextColor.GOLD));
            p.sendMessage(Component.text("/mb chant <attribute> <level> ", NamedTextColor.YELLOW).append(Component.text("- Apply attribute to held item", NamedTextColor.GRAY)));
            p.sendMessage(Component.text("/mb ebook <attribute> <level> ", NamedTextColor.YELLOW).append(Component.text("- Conjure an enchanted attribute book", NamedTextColor.GRAY)));
            p.sendMessage(Component.text("/mb reload ", NamedTextColor.YELLOW).append(Component.text("- Reload config.yml", NamedTextColor.GRAY)));
            return true;
        }

        // --- RELOAD LOGIC ---
        if (args[0].equalsIgnoreCase("reload")) {
            // Nothing from the config is cached, since every check calls getConfig() when it runs,
            // so new values apply at once.
            reloadConfig();
            p.sendMessage(Component.text("MerlinBooks config reloaded successfully!", NamedTextColor.GREEN));
            return true;
        }

        // --- CHANT LOGIC ---
        if (args[0].equalsIgnoreCase("chant")) {
            // Expects args[1] to be the attribute id and args[2] the level.
            if (args.length < 3) {
                p.sendMessage(Component.text("Usage: /" + label + " chant <attribute> <level>", NamedTextColor.RED));
                return true;
            }

            String attr = args[1].toLowerCase();
            int level;
            try {
                level = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                p.sendMessage(Component.text("Level must be a valid number.", NamedTextColor.RED));
                return true;
            }

            // The attribute must exist as a key under "attributes", the same keys that tab
            // completion offers.
            if (!getConfig().contains("attributes." + attr)) {
                p.sendMessage(Component.text("Attribute '" + attr + "' not found in config.yml!", NamedTextColor.RED));
                return true;
            }

            // max-level defaults to 1 when it is missing. For example, with max-level 5, "/mb
            // chant lifesteal 6" is rejected.
            int maxLevel = getConfig().getInt("attributes." + attr + ".max-level", 1);
            if (level > maxLevel) {
                p.sendMessage(Component.text("The maximum allowed level for " + attr + " is " + maxLevel + "!", NamedTextColor.RED));
                return true;
            }

            // An empty main hand shows up as AIR, which the next check catches.
            ItemStack item = p.getInventory().getItemInMainHand();
            if (item.getType() == Material.AIR) {
                p.sendMessage(Component.text("You must hold an item to enchant it!", NamedTextColor.RED));
                return true;
            }

            // Refuses the attribute when isApplicable rules out the held item's type.
            if (!isApplicable(attr, item.getType())) {
                p.sendMessage(Component.text("The attribute '" + attr + "' cannot be applied to a " + item.getType().name() + "!", NamedTextColor.RED));
                return true;
            }

            // The meta is edited and then written back with setItemMeta below. Changes to it do
            // not show on the item until that call.
            ItemMeta meta = item.getItemMeta();
            NamespacedKey key = new NamespacedKey(this, attr);
            // Sets the level outright, replacing any earlier value rather than adding to it.
            meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, level);

            // Without a display-name, the id is used with underscores turned to spaces, for
            // example "boss_bane" becomes "boss bane". The color defaults to #FFAA00.
            String displayName = getConfig().getString("attributes." + attr + ".display-name", attr.replace("_", " "));
            String colorHex = getConfig().getString("attributes." + attr + ".color", "#FFAA00");

            List<Component> lore = meta.hasLore() && meta.lore() != null ? new ArrayList<>(meta.lore()) : new ArrayList<>();
            // Drops every lore line whose plain text contains the display name. Chanting Lifesteal
            // 3 over Lifesteal 2 therefore leaves one line instead of two.
            lore.removeIf(c -> PlainTextComponentSerializer.plainText().serialize(c).contains(displayName));
            lore.add(Component.text(displayName + " " + level).color(TextColor.fromHexString(colorHex)));

            meta.lore(lore);
            item.setItemMeta(meta);

            p.sendMessage(Component.text("Applied " + displayName + " " + level + " to your held item!", NamedTextColor.GREEN));
            return true;
        }

        // --- EBOOK LOGIC ---
        if (args[0].equalsIgnoreCase("ebook") || args[0].equalsIgnoreCase("book")) {
            if (args.length < 3) {
                p.sendMessage(Component.text("Usage: /" + label + " ebook <attribute> <level>", NamedTextColor.RED));
                return true;
            }

            String attr = args[1].toLowerCase();
            int level;
            try {
                level = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                p.sendMessage(Component.text("Level must be a valid number.", NamedTextColor.RED));
                return true;
            }

            if (!getConfig().contains("attributes." + attr)) {
                p.sendMessage(Component.text("Attribute '" + attr + "' not found in config.yml!", NamedTextColor.RED));
                return true;
            }

            int maxLevel = getConfig().getInt("attributes." + attr + ".max-level", 1);
            if (level > maxLevel) {
                p.sendMessage(Component.text("The maximum allowed level for " + attr + " is " + maxLevel + "!", NamedTextColor.RED));
                return true;
            }

            // The book carries the same data key and level that chant would set. onAnvilPrepare
            // reads that key, while the lore is only for display.
            ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
            ItemMeta meta = book.getItemMeta();
            NamespacedKey key = new NamespacedKey(this, attr);
            meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, level);

            String displayName = getConfig().getString("attributes." + attr + ".display-name", attr.replace("_", " "));
            String colorHex = getConfig().getString("attributes." + attr + ".color", "#FFAA00");

            List<Component> lore = new ArrayList<>();
            lore.add(Component.text(displayName + " " + level).color(TextColor.fromHexString(colorHex)));
            lore.add(Component.text("Combine in an Anvil to apply!", NamedTextColor.GRAY));
            meta.lore(lore);

            book.setItemMeta(meta);

            // Give book to player
            HashMap<Integer, ItemStack> leftover = p.getInventory().addItem(book);
            if (!leftover.isEmpty()) {
                p.getWorld().dropItem(p.getLocation(), book);
            }

            p.sendMessage(Component.text("Conjured a book of " + displayName + " " + level + "!", NamedTextColor.LIGHT_PURPLE));
            p.playSound(p.getLocation(), Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1f, 1f);
            return true;
        }

        // If they typed a wrong subcommand
        p.sendMessage(Component.text("Unknown subcommand. Type /" + label + " for help.", NamedTextColor.RED));
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // completions receives the filtered matches, while commands holds every candidate for the
        // current argument.
        List<String> completions = new ArrayList<>();
        List<String> commands = new ArrayList<>();

        // Returns an empty list instead of null, so players without the permission get no
        // suggestions, not even the default player names.
        if (!sender.hasPermission("merlinbooks.admin")) return completions;

        if (args.length == 1) {
            // Suggest subcommands
            commands.addAll(Arrays.asList("chant", "ebook", "book", "reload"));
            // copyPartialMatches keeps the candidates that start with the typed text, ignoring
            // case. For example, "ch" gives "chant".
            StringUtil.copyPartialMatches(args[0], commands, completions);
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("chant") || args[0].equalsIgnoreCase("ebook") || args[0].equalsIgnoreCase("book"))) {
            // Suggest attributes from config
            if (getConfig().contains("attributes")) {
                // getKeys(false) lists only the top-level attribute ids, not their settings.
                commands.addAll(getConfig().getConfigurationSection("attributes").getKeys(false));
            }
            StringUtil.copyPartialMatches(args[1], commands, completions);
        } else if (args.length == 3 && (args[0].equalsIgnoreCase("chant") || args[0].equalsIgnoreCase("ebook") || args[0].equalsIgnoreCase("book"))) {
            // Suggest levels based on max config level
            String attr = args[1].toLowerCase();
            if (getConfig().contains("attributes." + attr)) {
                // Offers every level from 1 to max-level. For example, max-level 3 gives 1, 2 and
                // 3.
                int max = getConfig().getInt("attributes." + attr + ".max-level", 5);
                for (int i = 1; i <= max; i++) {
                    commands.add(String.valueOf(i));
                }
            }
            StringUtil.copyPartialMatches(args[2], commands, completions);
        }

        // Sorts as text, so with more than nine levels "10" comes before "2".
        Collections.sort(completions);
        return completions;
    }

    // --- VANILLA ANVIL LISTENER (LEVEL MERGING & XP COST) ---

    @EventHandler
    public void onAnvilPrepare(PrepareAnvilEvent e) {
        // Slot 0 is the item being upgraded and slot 1 is the sacrifice.
        ItemStack target = e.getInventory().getItem(0);
        ItemStack sacrifice = e.getInventory().getItem(1);

        if (target == null || target.getType() == Material.AIR) return;
        // Only enchanted books with meta are handled. For any other pair the vanilla anvil result
        // stays as it is.
        if (sacrifice == null || sacrifice.getType() != Material.ENCHANTED_BOOK || !sacrifice.hasItemMeta()) return;

        ItemMeta sacrificeMeta = sacrifice.getItemMeta();
        boolean hasCustomEnchant = false;
        // Works on a clone, so the item in slot 0 stays unchanged until the player takes the
        // result.
        ItemStack result = target.clone();
        ItemMeta resultMeta = result.getItemMeta();
        if (resultMeta == null) return;

        List<Component> resultLore = resultMeta.hasLore() && resultMeta.lore() != null ? new ArrayList<>(resultMeta.lore()) : new ArrayList<>();

        // Keys made with NamespacedKey(this, ...) use the lowercased plugin name as their
        // namespace, so this picks out this plugin's attributes and skips everything else on the
        // book.
        for (NamespacedKey key : sacrificeMeta.getPersistentDataContainer().getKeys()) {
            if (key.getNamespace().equals(getName().toLowerCase())) {

                String attr = key.getKey();
                // Book keys with no entry in the current config are skipped.
                if (!getConfig().contains("attributes." + attr)) continue;

                // Validate item category using the helper
                if (!isApplicable(attr, target.getType())) continue;

                // Set only once at least one attribute has merged. If none did, the event is left
                // alone.
                hasCustomEnchant = true;

                // The target's level is 0 if it lacks the attribute, and a book key that cannot be
                // read counts as level 1.
                int currentLevel = resultMeta.getPersistentDataContainer().getOrDefault(key, PersistentDataType.INTEGER, 0);
                int sacrificeLevel = sacrificeMeta.getPersistentDataContainer().getOrDefault(key, PersistentDataType.INTEGER, 1);
                int newLevel;

                // Equal levels go up by one, as vanilla enchantments do, so 2 and 2 give 3.
                // Unequal levels keep the higher, so 1 and 3 give 3. A bare item with a level 2
                // book gives 2.
                if (currentLevel == sacrificeLevel) {
                    newLevel = currentLevel + 1;
                } else {
                    newLevel = Math.max(currentLevel, sacrificeLevel);
                }

                int maxLevel = getConfig().getInt("attributes." + attr + ".max-level", 1);
                // The result is capped at max-level. For example, with max-level 3, 3 and 3 would
                // give 4 but end at 3.
                if (newLevel > maxLevel) newLevel = maxLevel;

                resultMeta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, newLevel);

                String displayName = getConfig().getString("attributes." + attr + ".display-name", attr.replace("_", " "));
                String colorHex = getConfig().getString("attributes." + attr + ".color", "#FFAA00");

                // Replaces the old lore line for this attribute, as chant does.
                resultLore.removeIf(c -> PlainTextComponentSerializer.plainText().serialize(c).contains(displayName));
                resultLore.add(Component.text(displayName + " " + newLevel).color(TextColor.fromHexString(colorHex)));
            }
        }

        if (hasCustomEnchant) {
            // The edited meta is written into the clone only when at least one attribute merged.
            resultMeta.lore(resultLore);
            result.setItemMeta(resultMeta);
            // Replaces whatever output vanilla worked out for this pair.
            e.setResult(result);

            // Runs on the next tick, after this event has finished, and raises the anvil's cost to
            // at least 5 levels. A higher cost is left as it is.
            getServer().getScheduler().runTask(this, () -> {
                if (e.getView() instanceof AnvilView anvilView && anvilView.getRepairCost() < 5) {
                    anvilView.setRepairCost(5);
                }
            });
        }
    }

    // --- PASSIVE AURA ENGINE (EVERY SECOND) ---
    private void startPassiveAuraTask() {
        // Starts with no delay and repeats every 20 ticks, about once a second. The effects below
        // last 40 or 60 ticks, longer than one period, so they never lapse between runs and fade
        // out soon after the armor comes off.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {

                // 1. Zephyr Step (Speed / Jump Boost)
                int zephyr = getArmorAttributeLevel(p, "zephyr_step");
                // The amplifier is the summed level minus one, so a total of 2 gives Speed II and
                // Jump Boost II.
                if (zephyr > 0) {
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, zephyr - 1, false, false));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 40, zephyr - 1, false, false));
                }

                // 2. Conqueror's Presence (Aura Weakness & Slowness)
                int conqueror = getArmorAttributeLevel(p, "conquerors_presence");
                if (conqueror > 0) {
                    double radius = conqueror * 5.0;
                    for (Entity e : p.getNearbyEntities(radius, radius, radius)) {
                        // Only Monster entities are hit, so animals and players are left alone.
                        if (e instanceof Monster target) {
                            target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 60, conqueror - 1));
                            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 0));
                        }
                    }
                }

                // 3. Vitality (Apply Max HP Modifier gracefully)
                int vitality = getArmorAttributeLevel(p, "vitality");
                AttributeInstance healthAttr = p.getAttribute(Attribute.GENERIC_MAX_HEALTH);
                if (healthAttr != null) {
                    // The old modifier is removed on every run first. A changed level, or a drop
                    // to 0, then takes effect and the modifier never stacks.
                    healthAttr.removeModifier(vitalityKey); // Clear old bonus safely
                    if (vitality > 0) {
                        // Adds 4 health, two hearts, per level. For example, a total vitality of 3
                        // adds 12 max health.
                        AttributeModifier mod = new AttributeModifier(vitalityKey, vitality * 4.0, AttributeModifier.Operation.ADD_NUMBER);
                        healthAttr.addModifier(mod);
                    }
                }
            }
        }, 0L, 20L);
    }

    // --- SPELL CASTER ---
    @EventHandler
    public void onWeaponSwing(PlayerInteractEvent e) {
        // Matches both LEFT_CLICK_AIR and LEFT_CLICK_BLOCK.
        if (e.getAction().name().contains("LEFT_CLICK")) {
            Player p = e.getPlayer();
            ItemStack weapon = p.getInventory().getItemInMainHand();

            // Inferno Strike Projectile Seed
            int inferno = getAttributeLevel(weapon, "inferno_strike");
            if (inferno > 0) {
                long lastCast = infernoCooldowns.getOrDefault(p.getUniqueId(), 0L);
                // A cast needs strictly more than 1500 ms since the last fireball. The timestamp
                // is updated only when a fireball is actually fired.
                if (System.currentTimeMillis() - lastCast > 1500) { // 1.5 second cooldown

                    SmallFireball fireball = p.launchProjectile(SmallFireball.class);
                    fireball.setIsIncendiary(false); // No block fire placement

                    NamespacedKey key = new NamespacedKey(this, "inferno_strike");
                    // Tags the fireball with the level at launch, so onCombat can add fire and
                    // damage on impact however the held item changes afterwards.
                    fireball.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, inferno);

                    p.getWorld().playSound(p.getLocation(), Sound.ENTITY_GHAST_SHOOT, 0.5f, 1.2f);
                    infernoCooldowns.put(p.getUniqueId(), System.currentTimeMillis());
                }
            }
        }
    }

    // --- NATURAL & ATTRIBUTE SURVIVAL INTERCEPTORS ---
    @EventHandler
    public void onItemDamage(PlayerItemDamageEvent e) {
        // Cancels every durability loss for an item that carries unbreakable at any level, armor
        // included.
        if (getAttributeLevel(e.getItem(), "unbreakable") > 0) e.setCancelled(true);
    }

    @EventHandler
    public void onVoidDamage(EntityDamageEvent e) {
        // Only players falling into the void are handled. Other causes and other entities take
        // normal damage.
        if (e.getCause() == EntityDamageEvent.DamageCause.VOID && e.getEntity() instanceof Player p) {
            if (getArmorAttributeLevel(p, "void_walker") > 0) {
                e.setCancelled(true);

                // Respawn point if set, otherwise the world spawn
                Location spawn;

                // A player's own respawn point, such as a bed, wins over the world spawn.
                if (p.getRespawnLocation() != null) {
                    spawn = p.getRespawnLocation();
                } else {
                    spawn = p.getWorld().getSpawnLocation();
                }

                p.teleport(spawn);
                p.sendMessage(Component.text("The Void Walker boots pulled you back from the abyss!", NamedTextColor.DARK_PURPLE));
            }
        }
    }

    // Soulbound items leave the drops first, so that no other handler, such as telekinesis, takes
    // them.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDeath(PlayerDeathEvent e) {
        // Runs at LOWEST priority, before onMobKillTelekinesis sees this same death.
        Player p = e.getEntity();
        List<ItemStack> kept = new ArrayList<>();
        Iterator<ItemStack> iter = e.getDrops().iterator();
        while (iter.hasNext()) {
            ItemStack drop = iter.next();
            // Moves each soulbound drop into kept. Removing through the iterator lets the drop
            // list change while it is being walked.
            if (getAttributeLevel(drop, "soulbound") > 0) {
                kept.add(drop);
                iter.remove(); // Removes loot from death drops safely
            }
        }
        // Stored only when something was kept, and it replaces any list still held for this
        // player.
        if (!kept.isEmpty()) soulboundItems.put(p.getUniqueId(), kept);
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent e) {
        // Fetch saved items from the in-memory map
        Player p = e.getPlayer();
        // Each saved stack goes back through addItem, then the entry is removed so the items are
        // never given twice.
        if (soulboundItems.containsKey(p.getUniqueId())) {
            for (ItemStack item : soulboundItems.get(p.getUniqueId())) {
                p.getInventory().addItem(item); // Restore items to Inventory
            }
            soulboundItems.remove(p.getUniqueId());
            p.sendMessage(Component.text("Your Soulbound items stayed with you.", NamedTextColor.GOLD));
        }
    }

    @EventHandler
    public void onMobKillTelekinesis(EntityDeathEvent e) {
        // getKiller is set only when a player is credited with the kill, so deaths from other
        // causes are left alone.
        if (e.getEntity().getKiller() != null) {
            Player p = e.getEntity().getKiller();
            ItemStack hand = p.getInventory().getItemInMainHand();
            // All drops and XP go straight to the killer when the main-hand item has telekinesis.
            // Drops that don't fit in the inventory fall as usual.
            if (getAttributeLevel(hand, "telekinesis") > 0) {
                List<ItemStack> leftover = new ArrayList<>();
                for(ItemStack drop : e.getDrops()) {
                    // addItem hands back what did not fit, and all of those leftovers are gathered
                    // here.
                    leftover.addAll(p.getInventory().addItem(drop).values()); // Drops directly to player
                }
                // The drops become just the leftovers, so only items that did not fit fall to the
                // ground.
                e.getDrops().clear();
                e.getDrops().addAll(leftover);
                // The XP is given straight to the killer and the drop set to zero, so no orbs
                // spawn.
                p.giveExp(e.getDroppedExp()); // Auto absorb XP
                e.setDroppedExp(0);
            }
        }
    }

    // --- TOOL ENGINE (SMELTING, TELEKINESIS, VEIN MINING) ---
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        // Cancelled breaks and creative mode are skipped, so none of these attributes apply there.
        Player p = e.getPlayer();
        if (e.isCancelled() || p.getGameMode() == GameMode.CREATIVE) return;

        ItemStack hand = p.getInventory().getItemInMainHand();
        Block b = e.getBlock();

        int telekinesis = getAttributeLevel(hand, "telekinesis");
        int eruption = getAttributeLevel(hand, "volcanic_eruption");
        int veinMiner = getAttributeLevel(hand, "vein_miner");

        // 1. VOLCANIC ERUPTION
        if (eruption > 0) {
            // Vanilla drops are turned off first. They are turned back on below only for a block
            // with no smelt result when the tool has no telekinesis.
            e.setDropItems(false);

            // Each listed block yields exactly one smelted item, for example IRON_ORE gives one
            // IRON_INGOT. Every other block has no smelt result.
            Material dropType = switch (b.getType()) {
                case IRON_ORE, DEEPSLATE_IRON_ORE -> Material.IRON_INGOT;
                case GOLD_ORE, DEEPSLATE_GOLD_ORE -> Material.GOLD_INGOT;
                case COPPER_ORE, DEEPSLATE_COPPER_ORE -> Material.COPPER_INGOT;
                case SAND, RED_SAND -> Material.GLASS;
                case COBBLESTONE, STONE -> Material.SMOOTH_STONE;
                case CLAY -> Material.TERRACOTTA;
                default -> null;
            };

            if (dropType != null) {
                ItemStack smelted = new ItemStack(dropType, 1);
                // A smelted item goes to the inventory with telekinesis and falls at the block
                // otherwise.
                if (telekinesis > 0) {
                    // What doesn't fit in the inventory drops in place.
                    for (ItemStack left : p.getInventory().addItem(smelted).values()) b.getWorld().dropItemNaturally(b.getLocation(), left);
                } else {
                    b.getWorld().dropItemNaturally(b.getLocation(), smelted);
                }
                b.getWorld().spawnParticle(Particle.LAVA, b.getLocation(), 5);
            } else {
                // Blocks with no smelt result keep their normal drops, collected by telekinesis
                // when the tool has it.
                if (telekinesis > 0) handleTelekinesisBlock(p, b);
                else e.setDropItems(true);
            }
        }
        // 2. TELEKINESIS
        else if (telekinesis > 0) {
            // With telekinesis alone, the normal drops go to the inventory.
            e.setDropItems(false);
            handleTelekinesisBlock(p, b);
        }

        // 3. VEIN MINER
        if (veinMiner > 0 && b.getType().name().contains("ORE") && !veinMinerBlocks.contains(b.getLocation())) {
            // Vein mining only starts on blocks whose material name contains "ORE". The first
            // block is claimed so nested events for its neighbours cannot start a pass of their
            // own.
            veinMinerBlocks.add(b.getLocation());
            // Allows 10 extra blocks per level. For example, level 2 breaks up to 20 blocks
            // besides the first.
            int limit = veinMiner * 10;
            Queue<Block> queue = new LinkedList<>();
            queue.add(b);
            int broken = 0;

            // Does a breadth-first search over all 26 neighbours of each block, matching only the
            // exact material first broken, so plain and deepslate ores do not mix. The offset
            // 0,0,0 is the current block itself, which is already claimed and so skipped.
            while(!queue.isEmpty() && broken < limit) {
                Block current = queue.poll();
                for(int x=-1; x<=1; x++) {
                    for(int y=-1; y<=1; y++) {
                        for(int z=-1; z<=1; z++) {
                            Block adj = current.getRelative(x,y,z);
                            if (broken < limit && adj.getType() == b.getType() && !veinMinerBlocks.contains(adj.getLocation())) {
                                veinMinerBlocks.add(adj.getLocation());
                                queue.add(adj);

                                // With telekinesis or eruption, p.breakBlock raises a
                                // BlockBreakEvent for each vein block, so smelting and pickup run
                                // for it too. Otherwise breakNaturally drops the block as mined
                                // with the held tool.
                                if (telekinesis > 0 || eruption > 0) p.breakBlock(adj);
                                else adj.breakNaturally(hand);
                                // Counted inside the innermost loop, so the search stops as soon
                                // as the limit is reached, even partway through a neighbourhood.
                                broken++;
                            }
                        }
                    }
                }
            }
            // Clearing the set ends the pass, so the next ore broken can start a new one.
            veinMinerBlocks.clear();
        }
    }

    private void handleTelekinesisBlock(Player p, Block b) {
        // The drops are worked out from the held tool, so its enchantments apply to the drop
        // table. What doesn't fit in the inventory drops in place.
        for (ItemStack drop : b.getDrops(p.getInventory().getItemInMainHand())) {
            for (ItemStack left : p.getInventory().addItem(drop).values()) b.getWorld().dropItemNaturally(b.getLocation(), left);
        }
    }

    // --- MASTER COMBAT CORE ---
    @EventHandler
    public void onCombat(EntityDamageByEntityEvent e) {
        // Events already cancelled by an earlier handler get none of these effects.
        if (e.isCancelled()) return;

        // 1. Inferno Strike Projectile Hit Logic
        if (e.getDamager() instanceof SmallFireball fireball && fireball.getShooter() instanceof Player p) {
            // Only fireballs launched by onWeaponSwing carry this key, so other small fireballs
            // shot by players get no bonus.
            NamespacedKey key = new NamespacedKey(this, "inferno_strike");
            if (fireball.getPersistentDataContainer().has(key, PersistentDataType.INTEGER)) {
                int infernoLevel = fireball.getPersistentDataContainer().get(key, PersistentDataType.INTEGER);

                if (e.getEntity() instanceof LivingEntity target) {
                    // --- FIRE STACKING LOGIC ---
                    // Grab current fire ticks. If it's -1 (not burning), consider it 0.
                    int currentFire = Math.max(0, target.getFireTicks());
                    // Add 2 seconds (40 ticks) per level
                    int addedTicks = infernoLevel * 40;
                    // For example, level 2 on a target with 60 fire ticks left gives 60 + 80 = 140
                    // ticks, plus 4 extra damage.
                    target.setFireTicks(currentFire + addedTicks);

                    // Bonus damage per level
                    e.setDamage(e.getDamage() + infernoLevel * 2.0);
                }
            }
        }

        // 2. DEFENSIVE ATTRIBUTES (REACTIVE)
        if (e.getEntity() instanceof Player defender) {

            // Molten Core (Thorns Fire Aura)
            int molten = getArmorAttributeLevel(defender, "molten_core");
            // Each level adds three seconds, 60 ticks, of fire to a living attacker. Projectiles
            // do not count, since they are not LivingEntity.
            if (molten > 0 && e.getDamager() instanceof LivingEntity attacker) {
                attacker.setFireTicks(attacker.getFireTicks() + (molten * 60));
            }

            // Frost Nova (AOE damage + ice spike)
            int frostNova = getArmorAttributeLevel(defender, "frost_nova");
            // Fires only on hits above 4 damage. Every living entity within 3 blocks per level,
            // other players included, takes 2 damage per level and is held in an ice spike for one
            // second per level. Because the defender is passed as the source, each of those hits
            // raises its own damage event, in which the defender counts as attacker for the weapon
            // section below.
            if (frostNova > 0 && e.getDamage() > 4.0) {
                defender.getWorld().spawnParticle(Particle.SNOWFLAKE, defender.getLocation(), 50, 2, 0.5, 2, 0.1);
                double radius = frostNova * 3.0;
                for (Entity entity : defender.getNearbyEntities(radius, radius, radius)) {
                    if (entity instanceof LivingEntity le && !entity.equals(defender)) {
                        le.damage(frostNova * 2.0, defender);
                        summonIceSpike(le, frostNova * 20);
                    }
                }
            }

            // Deflection Aura (Blocks Projectiles randomly)
            int deflection = getArmorAttributeLevel(defender, "deflection_aura");
            // The chance is 10% per level, so level 3 gives 30% and level 10 or more always
            // deflects.
            if (deflection > 0 && e.getDamager() instanceof Projectile proj) {
                if (random.nextDouble() < (deflection * 0.1)) { // 10% chance per level
                    e.setCancelled(true); // Negate projectile completely
                    proj.setVelocity(proj.getVelocity().multiply(-1).add(new Vector(0, 0.5, 0)));
                    defender.getWorld().playSound(defender.getLocation(), Sound.ITEM_SHIELD_BLOCK, 1.0f, 1.5f);
                }
            }

            // Thorn Weaver (Counterattack damage + Poison ticks)
            int thorn = getArmorAttributeLevel(defender, "thorn_weaver");
            if (thorn > 0 && e.getDamager() instanceof LivingEntity attacker) {
                attacker.damage(thorn * 1.5); // Thorns damage
                attacker.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 60, 0));
            }
        }

        // 3. WEAPON MASTER HIT SEQUENCE (OFFENSIVE)
        if (e.getDamager() instanceof Player attacker && e.getEntity() instanceof LivingEntity target) {
            // Runs only when the damager is the player itself, so only melee hits count. Arrows
            // and other projectiles are the damager there, not the player. Effects that read
            // e.getDamage() see the bonuses added before them: chain lightning sees the base hit,
            // while seismic slam, lifesteal and cleave also see thunderclap and static charge, and
            // boss bane multiplies all of it.
            ItemStack weapon = attacker.getInventory().getItemInMainHand();

            // -- GLACIAL CHILL (Slow effect + ice spike) --
            int glacial = getAttributeLevel(weapon, "glacial_chill");
            // The target is held in an ice spike for one second, 20 ticks, per level.
            if (glacial > 0) {
                summonIceSpike(target, glacial * 20);
            }

            // -- CHAIN LIGHTNING --
            int chain = getAttributeLevel(weapon, "chain_lightning");
            // Up to one entity per level within 4 blocks of the target takes half the hit's
            // damage. The target is not among its own nearby entities, and which ones are picked
            // follows the list's order.
            if (chain > 0) {
                int bounces = 0;
                for (Entity ent : target.getNearbyEntities(4, 4, 4)) {
                    if (bounces >= chain) break;
                    if (ent instanceof LivingEntity le && !ent.equals(attacker)) {
                        le.damage(e.getDamage() * 0.5);
                        le.getWorld().spawnParticle(Particle.WAX_ON, le.getLocation().add(0, 1, 0), 10); // Visual arc particle
                        bounces++;
                    }
                }
            }

            // -- THUNDERCLAP (Falling strike + lightning) --
            int thunder = getAttributeLevel(weapon, "thunderclap");
            // Counts as a falling strike when the attacker's fall distance is above 0 and they are
            // out of water. The lightning is effect-only and deals no damage, and the hit gets 3
            // extra damage per level.
            if (thunder > 0) {
                if (attacker.getFallDistance() > 0 && !attacker.isInWater()) {
                    target.getWorld().strikeLightningEffect(target.getLocation());
                    e.setDamage(e.getDamage() + (thunder * 3.0));
                }
            }

            // -- STATIC CHARGE (Discharge stored power) --
            int staticCharge = getAttributeLevel(attacker.getInventory().getBoots(), "static_charge");
            // The level comes only from the boots. The bonus is charge × 0.1 × level, so a full
            // charge of 100 with level 2 adds 20 damage.
            if (staticCharge > 0) {
                int charge = staticCharges.getOrDefault(attacker.getUniqueId(), 0);
                if (charge > 0) {
                    e.setDamage(e.getDamage() + (charge * 0.1 * staticCharge));
                    staticCharges.put(attacker.getUniqueId(), 0); // Wipe charge safely
                    attacker.getWorld().playSound(attacker.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.5f, 2f);
                }
            }

            // -- GALE FORCE (High velocity shove) --
            int gale = getAttributeLevel(weapon, "gale_force");
            // Sets the target's velocity outright along the attacker's facing. For example, level
            // 2 gives horizontal parts of 1.6 times the direction and an upward 0.8.
            if (gale > 0) {
                Vector dir = attacker.getLocation().getDirection().normalize();
                target.setVelocity(new Vector(dir.getX() * (gale * 0.8), 0.4 + (gale * 0.2), dir.getZ() * (gale * 0.8)));
            }

            // -- SEISMIC SLAM (Sneaking Slam AoE launching) --
            int seismic = getAttributeLevel(weapon, "seismic_slam");
            // Works only while the attacker sneaks. Living entities within 2 blocks per level of
            // the target, other than the attacker and the target itself, are thrown up by 0.8 and
            // take half the hit's damage.
            if (seismic > 0 && attacker.isSneaking()) {
                double radius = seismic * 2.0;
                target.getWorld().spawnParticle(Particle.EXPLOSION, target.getLocation(), 1);
                for (Entity ent : target.getNearbyEntities(radius, radius, radius)) {
                    if (ent instanceof LivingEntity le && !ent.equals(attacker)) {
                        le.setVelocity(new Vector(0, 0.8, 0));
                        le.damage(e.getDamage() * 0.5);
                    }
                }
            }

            // -- PETRIFY (Total Freeze / stone) --
            // Slowness at amplifier 255 prevents movement
            int petrify = getAttributeLevel(weapon, "petrify");
            // The chance is 5% per level, so level 4 gives 20%.
            if (petrify > 0) {
                if (random.nextDouble() < (petrify * 0.05)) { // Chance scales
                    target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 255)); // Max freeze
                    attacker.sendMessage(Component.text("Target Petrified!", NamedTextColor.GRAY));
                }
            }

            // -- LIFESTEAL (Heals a share of the attack damage) --
            int lifesteal = getAttributeLevel(weapon, "lifesteal");
            // Heals 5% of the hit's damage per level, capped at max health. For example, 10 damage
            // with level 2 heals 1.
            if (lifesteal > 0) {
                double heal = e.getDamage() * (lifesteal * 0.05);
                AttributeInstance maxHealthAttr = attacker.getAttribute(Attribute.GENERIC_MAX_HEALTH);
                if (maxHealthAttr != null) {
                    double maxHealth = maxHealthAttr.getValue();
                    attacker.setHealth(Math.min(maxHealth, attacker.getHealth() + heal));
                    attacker.getWorld().spawnParticle(Particle.HEART, attacker.getLocation().add(0, 1, 0), 3);
                }
            }

            // -- CLEAVE (Damages nearby living entities) --
            int cleave = getAttributeLevel(weapon, "cleave");
            // Every living entity within 3 blocks of the target takes 20% of the hit's damage per
            // level. For example, level 3 and 10 damage give 6 each.
            if (cleave > 0 && !cleaving) {
                cleaving = true;
                double radius = 3.0;
                for (Entity ent : target.getNearbyEntities(radius, radius, radius)) {
                    if (ent instanceof LivingEntity le && !ent.equals(attacker)) {
                        // Passing the attacker as source raises a new damage event for each
                        // neighbour, which runs this handler again for that hit. That hit does
                        // not cleave again, or the target and a neighbour would cleave each other
                        // without end.
                        le.damage(e.getDamage() * (cleave * 0.2), attacker);
                    }
                }
                cleaving = false;
            }

            // -- BOSS BANE (Bonus against bosses and high-health mobs) --
            int bane = getAttributeLevel(weapon, "boss_bane");
            // A target counts as a boss by type, or by base max health of 100 or more. Each level
            // adds 20%, so level 2 multiplies the damage by 1.4.
            if (bane > 0) {
                AttributeInstance targetHealthAttr = target.getAttribute(Attribute.GENERIC_MAX_HEALTH);
                boolean isBoss = target.getType() == EntityType.WITHER ||
                        target.getType() == EntityType.ENDER_DRAGON ||
                        target.getType() == EntityType.WARDEN ||
                        target.getType() == EntityType.ELDER_GUARDIAN ||
                        (targetHealthAttr != null && targetHealthAttr.getBaseValue() >= 100);

                if (isBoss) {
                    e.setDamage(e.getDamage() * (1.0 + (bane * 0.2)));
                }
            }

            // -- ELASTIC PULL (Grapple setup store called by sneak trigger later) --
            if (getAttributeLevel(weapon, "elastic_pull") > 0) {
                // Only the latest target is kept. onSneak uses it and then removes it.
                elasticTargets.put(attacker.getUniqueId(), target.getUniqueId());
            }
        }
    }

    // --- QOL TRACKERS (DASH, STATIC CHARGE, MOVEMENT LISTENERS) ---

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        // Move events arrive with each movement update, so the charge builds with movement events
        // rather than with time.
        Player p = e.getPlayer();
        // Static Charge (Charges by sprinting)
        if (p.isSprinting()) {
            // Charges from the summed armor level, while onCombat spends it only when the boots
            // themselves carry static_charge.
            int staticCharge = getArmorAttributeLevel(p, "static_charge");
            if (staticCharge > 0) {
                int current = staticCharges.getOrDefault(p.getUniqueId(), 0);
                if (current < 100) staticCharges.put(p.getUniqueId(), current + 1); // Charge up
            }
        }
    }

    @EventHandler
    public void onSprintDash(PlayerToggleSprintEvent e) {
        Player p = e.getPlayer();
        if (e.isSprinting()) {
            // Cryo Dash (Propel in sight direction logic)
            int dash = getArmorAttributeLevel(p, "cryo_dash");
            // Fires only when sprinting starts and more than 3000 ms have passed since the last
            // dash.
            if (dash > 0) {
                long lastDash = dashCooldowns.getOrDefault(p.getUniqueId(), 0L);
                if (System.currentTimeMillis() - lastDash > 3000) { // 3 second recharge timer

                    // The look direction is scaled to 1.5, then the vertical part is set to 0.4.
                    // Looking steeply up or down therefore shortens the push forward but never
                    // changes the lift.
                    Vector dashVec = p.getLocation().getDirection().normalize().multiply(1.5).setY(0.4);
                    p.setVelocity(dashVec);

                    p.getWorld().playSound(p.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.5f);
                    p.getWorld().spawnParticle(Particle.SNOWFLAKE, p.getLocation(), 30, 0.5, 0.5, 0.5, 0.05);
                    dashCooldowns.put(p.getUniqueId(), System.currentTimeMillis());
                }
            }
        }
    }

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent e) {
        Player p = e.getPlayer();
        if (e.isSneaking()) {
            // Elastic Pull Retraction Math Check
            if (elasticTargets.containsKey(p.getUniqueId())) {
                // Acts only when sneaking starts and a target was stored by an elastic_pull hit.
                UUID targetId = elasticTargets.get(p.getUniqueId());
                Entity target = Bukkit.getEntity(targetId);

                // The target must still exist, be valid and be in the player's world, because
                // distance cannot be measured across worlds.
                if (target != null && target.isValid() && target.getWorld().equals(p.getWorld())) {
                    double dist = p.getLocation().distance(target.getLocation());
                    if (dist < 20.0) {
                        // The pull points from the target toward the player at speed 1.5, with 0.3
                        // added upward.
                        Vector pull = p.getLocation().toVector().subtract(target.getLocation().toVector()).normalize().multiply(1.5);
                        target.setVelocity(pull.add(new Vector(0, 0.3, 0)));
                        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_FISHING_BOBBER_RETRIEVE, 1f, 1f);
                    }
                }
                // Removed whether or not the pull happened, so each hit allows at most one pull.
                elasticTargets.remove(p.getUniqueId());
            }
        }
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent e) {
        if (e.getEntity().getShooter() instanceof Player p) {
            // Applies to any projectile a player shoots. The level comes from whatever the shooter
            // holds in the main hand when it lands.
            ItemStack bow = p.getInventory().getItemInMainHand();
            int zeus = getAttributeLevel(bow, "zeuss_strike");
            if (zeus > 0) {
                Location hitLoc = e.getHitEntity() != null ? e.getHitEntity().getLocation() : (e.getHitBlock() != null ? e.getHitBlock().getLocation() : null);
                // Aims at the hit entity if there is one, otherwise the hit block. The chance is
                // 15% per level, so level 3 gives 45%.
                if (hitLoc != null && random.nextDouble() < (zeus * 0.15)) {
                    hitLoc.getWorld().strikeLightningEffect(hitLoc);
                    if (e.getHitEntity() instanceof LivingEntity le) {
                        // Does 4 damage per level with the shooter as source, which raises a new
                        // damage event that onCombat handles with the shooter as attacker.
                        le.damage(zeus * 4.0, p);
                    }
                }
            }
        }
    }
}
