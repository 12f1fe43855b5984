// Stand-in for the Paper API (see README): an item's persistent data and lore.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private final PersistentDataContainer data = new PersistentDataContainer();
    private List<Component> lore;

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        data.copyTo(copy.data, true);
        copy.lore(lore);
        return copy;
    }
}
