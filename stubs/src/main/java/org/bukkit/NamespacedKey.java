// Stand-in for the Paper API (see README): a key whose namespace is the plug-in's name in lower case.
package org.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Neither part is checked for allowed characters here, unlike the real class, which rejects
 * invalid keys.
 */
public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(JavaPlugin plugin, String key) {
        this(plugin.getName().toLowerCase(), key);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }
}
