// Stand-in for the Bukkit API (no registry reached here serves it): a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
