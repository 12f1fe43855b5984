// Stand-in for the Paper API (see README).
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

public record AttributeModifier(NamespacedKey key, double amount, Operation operation) {
    public enum Operation {
        ADD_NUMBER
    }

    public NamespacedKey getKey() {
        return key;
    }

    public double getAmount() {
        return amount;
    }
}
