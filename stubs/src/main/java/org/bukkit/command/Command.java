// Stand-in for the Paper API (see README).
package org.bukkit.command;

public class Command {
}
