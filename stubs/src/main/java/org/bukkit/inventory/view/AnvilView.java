// Stand-in for the Paper API (see README): an open anvil, slots 0 and 1 its inputs, with its repair cost.
package org.bukkit.inventory.view;

import org.bukkit.inventory.Inventory;

public class AnvilView {
    private final Inventory topInventory = new Inventory(3);
    private int repairCost;

    public Inventory getTopInventory() {
        return topInventory;
    }

    public int getRepairCost() {
        return repairCost;
    }

    public void setRepairCost(int repairCost) {
        this.repairCost = repairCost;
    }
}
