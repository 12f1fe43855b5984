// Stand-in for the Paper API (see README): called when an anvil's slots change, with the result it offers.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

public class PrepareAnvilEvent extends Event {
    private final AnvilView view;
    private ItemStack result;

    public PrepareAnvilEvent(AnvilView view, ItemStack result) {
        this.view = view;
        this.result = result;
    }

    public AnvilView getView() {
        return view;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
