// Stand-in for the Paper API (see README): the server console, which holds every permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        // Always true, even for permissions that default to false, which the real console lacks.
        return true;
    }

    @Override
    public List<String> getMessages() {
        return messages;
    }
}
