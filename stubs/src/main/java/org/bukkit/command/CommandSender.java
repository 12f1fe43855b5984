// Stand-in for the Paper API (see README): a sender keeps and prints the plain text of what it is told.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public interface CommandSender {
    String getName();

    boolean hasPermission(String permission);

    List<String> getMessages();

    default void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        getMessages().add(text);
        System.out.println("[to " + getName() + "] " + text);
    }

    default void sendMessage(String message) {
        sendMessage(Component.text(message));
    }
}
