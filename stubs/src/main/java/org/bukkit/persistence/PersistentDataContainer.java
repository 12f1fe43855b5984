// Stand-in for the Paper API (see README): typed values under namespaced keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        values.put(key, value);
    }

    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) {
        return type.type().isInstance(values.get(key));
    }

    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        // A key that holds a value of another type gives null here, whereas Bukkit's get throws
        // IllegalArgumentException.
        return has(key, type) ? type.type().cast(values.get(key)) : null;
    }

    public <T> T getOrDefault(NamespacedKey key, PersistentDataType<T> type, T def) {
        return has(key, type) ? get(key, type) : def;
    }

    public Set<NamespacedKey> getKeys() {
        return new HashSet<>(values.keySet());
    }

    public void copyTo(PersistentDataContainer other, boolean replace) {
        values.forEach((key, value) -> {
            if (replace || !other.values.containsKey(key)) other.values.put(key, value);
        });
    }
}
