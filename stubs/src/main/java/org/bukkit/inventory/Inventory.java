// Stand-in for the Paper API (see README): numbered slots, null when empty.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {
    private final ItemStack[] items;

    public Inventory(int size) {
        items = new ItemStack[size];
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    /** Puts each item into the first free slot; what finds none is returned under its argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            // Only empty slots are used here, whereas Bukkit's addItem first tops up matching
            // partial stacks and splits stacks above the maximum size.
            int free = Arrays.asList(items).indexOf(null);
            if (free < 0) leftover.put(i, add[i]);
            else items[free] = add[i];
        }
        return leftover;
    }
}
