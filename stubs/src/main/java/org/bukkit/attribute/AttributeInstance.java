// Stand-in for the Paper API (see README): a base value plus ADD_NUMBER modifiers, one per key.
package org.bukkit.attribute;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class AttributeInstance {
    private final Map<NamespacedKey, AttributeModifier> modifiers = new HashMap<>();
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getValue() {
        return baseValue + modifiers.values().stream().mapToDouble(AttributeModifier::getAmount).sum();
    }

    public void addModifier(AttributeModifier modifier) {
        // A repeated key replaces the old modifier here; the real attribute throws instead.
        modifiers.put(modifier.getKey(), modifier);
    }

    public void removeModifier(NamespacedKey key) {
        modifiers.remove(key);
    }
}
