// Stand-in for the Paper API (see README): 36 slots, slot 0 in the main hand, and four armour slots
// (boots, leggings, chestplate, helmet).
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private ItemStack[] armor = new ItemStack[4];

    public PlayerInventory() {
        super(36);
    }

    public ItemStack getItemInMainHand() {
        // The main hand is always slot 0 here, whereas Bukkit uses the player's selected hotbar
        // slot.
        ItemStack item = getItem(0);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    public void setArmorContents(ItemStack[] armor) {
        this.armor = armor.clone();
    }

    public ItemStack getBoots() {
        return armor[0];
    }
}
