/*
 * Exercises the /mb command on a fresh server: the help menu, sender and permission checks, the
 * chant and ebook subcommands with their error messages, item category rules, config reload and
 * tab completion. Attributes are read back through the helpers in ServerTest. These read the
 * integer stored under the merlinbooks namespace and the plain text of each lore line. Every test
 * starts from a fresh temp directory, so config edits never leak between tests.
 */
package org.valnonex.merlinBooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {
    @Test
    void helpMenuOnlyForPlayersWithPermission() {
        // With the leading slash and no arguments, the op player gets exactly the four-line help
        // menu.
        type("/merlinbooks");
        assertEquals(List.of("--- MerlinBooks Commands ---", "/mb chant <attribute> <level> - Apply attribute to held item",
                "/mb ebook <attribute> <level> - Conjure an enchanted attribute book", "/mb reload - Reload config.yml"), player.getMessages());

        ConsoleCommandSender console = new ConsoleCommandSender();
        server.dispatchCommand(console, "mb");
        // The console is turned away before any subcommand is parsed.
        assertEquals(List.of("Only players can use MerlinBooks commands."), console.getMessages());

        Player guest = new Player("Guest", new Location(world, 1, 64, 0));
        server.dispatchCommand(guest, "mb chant lifesteal 1");
        // The guest is never made op, so even a valid chant is refused with the permission
        // message.
        assertEquals(List.of("You lack the magic to forge these attributes."), guest.getMessages());
    }

    @Test
    void chantStoresLevelAndReplacesItsLoreLine() {
        ItemStack sword = hold(Material.DIAMOND_SWORD, "lifesteal 2");
        assertEquals("Applied Lifesteal 2 to your held item!", player.getMessages().getLast());
        assertEquals(2, level(sword, "lifesteal"));
        // The first lore line is coloured #aa0033.
        assertEquals("#aa0033", sword.getItemMeta().lore().getFirst().color().asHexString());

        type("mb chant cleave 1");
        type("mb chant lifesteal 3");
        assertEquals(3, level(sword, "lifesteal"));
        // Lifesteal's line was first; after re-chanting it comes after Cleave. So the old line is
        // removed and the new one appended, leaving no duplicate.
        assertEquals(List.of("Cleave 1", "Lifesteal 3"), lore(sword));
    }

    @Test
    void chantErrorsChangeNothing() {
        ItemStack sword = hold(Material.DIAMOND_SWORD);
        assertEquals("Usage: /mb chant <attribute> <level>", type("mb chant lifesteal"));
        assertEquals("Level must be a valid number.", type("mb chant lifesteal two"));
        assertEquals("Attribute 'flight' not found in config.yml!", type("mb chant flight 1"));
        assertEquals("The maximum allowed level for lifesteal is 3!", type("mb chant lifesteal 4"));
        assertEquals("The attribute 'vein_miner' cannot be applied to a DIAMOND_SWORD!", type("mb chant vein_miner 1"));
        // None of the rejected chants above gave the sword item meta.
        assertFalse(sword.hasItemMeta());
        player.getInventory().setItemInMainHand(null);
        assertEquals("You must hold an item to enchant it!", type("mb chant lifesteal 1"));
    }

    @Test
    void attributesFitTheirItemCategories() {
        // Each row holds a material, then attributes that fit it, then attributes that do not.
        String[][] fits = {
            {"DIAMOND_SWORD", "lifesteal telekinesis soulbound", "vein_miner zephyr_step vitality zeuss_strike"},
            {"DIAMOND_AXE", "cleave vein_miner volcanic_eruption", "molten_core"},
            {"DIAMOND_PICKAXE", "vein_miner telekinesis unbreakable", "lifesteal static_charge"},
            {"BOW", "zeuss_strike telekinesis", "petrify vein_miner"},
            {"DIAMOND_BOOTS", "zephyr_step void_walker vitality soulbound", "lifesteal telekinesis"},
            {"DIAMOND_CHESTPLATE", "frost_nova thorn_weaver", "cryo_dash elastic_pull"}};
        for (String[] fit : fits) {
            for (int i = 1; i <= 2; i++) {
                for (String attribute : fit[i].split(" ")) {
                    // hold puts a fresh item in hand for every attribute, so earlier chants never
                    // affect the next check.
                    ItemStack item = hold(Material.valueOf(fit[0]), attribute + " 1");
                    // An accepted attribute reads back level 1; a rejected one falls back to the
                    // level helper's default of 0.
                    assertEquals(i == 1, level(item, attribute) == 1, attribute + " on " + fit[0]);
                }
            }
        }
    }

    @Test
    void ebookLandsInInventoryOrAtFeet() {
        assertEquals("Usage: /mb ebook <attribute> <level>", type("mb ebook cleave"));
        assertEquals("Conjured a book of Cleave 2!", type("mb ebook cleave 2"));
        // The hand was empty, so the book lands in slot 0.
        ItemStack book = player.getInventory().getItem(0);
        assertEquals(Material.ENCHANTED_BOOK, book.getType());
        assertEquals(2, level(book, "cleave"));
        assertEquals(List.of("Cleave 2", "Combine in an Anvil to apply!"), lore(book));

        // Slot 0 still holds the first book and slots 1 to 35 are now dirt, leaving no room. The
        // next book, created via the book alias, is dropped at the player's feet.
        for (int slot = 1; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Material.DIRT));
        type("mb book petrify 4");
        assertEquals(4, level(world.getDroppedItems().getFirst(), "petrify"));
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        hold(Material.DIAMOND_SWORD);
        assertEquals("The maximum allowed level for cleave is 3!", type("mb chant cleave 5"));
        Path config = root.toPath().resolve("plugins/MerlinBooks/config.yml");
        // Raises cleave's max level from 3 to 5 by editing the file text the plugin wrote under
        // the test's temp root.
        Files.writeString(config, Files.readString(config).replace("cleave: {max-level: 3", "cleave: {max-level: 5"));
        assertEquals("MerlinBooks config reloaded successfully!", type("mb reload"));
        assertEquals("Applied Cleave 5 to your held item!", type("mb chant cleave 5"));
    }

    @Test
    void tabCompletesSubcommandsAttributesAndLevels() {
        // Subcommands are listed in alphabetical order, including the book alias.
        assertEquals(List.of("book", "chant", "ebook", "reload"), server.tabComplete(player, "mb "));
        // The prefix match ignores case.
        assertEquals(List.of("reload"), server.tabComplete(player, "mb R"));
        // The full attribute list has 27 entries.
        assertEquals(27, server.tabComplete(player, "mb chant ").size());
        assertEquals(List.of("chain_lightning", "cleave", "conquerors_presence", "cryo_dash"), server.tabComplete(player, "mb ebook c"));
        // Level suggestions run from 1 up to the attribute's max level, which is 4 for petrify.
        assertEquals(List.of("1", "2", "3", "4"), server.tabComplete(player, "mb book petrify "));
        assertEquals(List.of(), server.tabComplete(player, "mb chant flight "));
        player.setOp(false);
        // Once the player loses op, no completions are offered.
        assertTrue(server.tabComplete(player, "mb ").isEmpty());
    }

    @Test
    void unknownSubcommand() {
        assertEquals("Unknown subcommand. Type /mb for help.", type("mb enchant"));
    }
}
