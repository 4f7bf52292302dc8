// Stand-in for the Bukkit API (no registry reached here serves it): who runs a command.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);
}
