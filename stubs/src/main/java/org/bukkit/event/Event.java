// Stand-in for the Bukkit API (no registry reached here serves it): something that happened, handed to listeners.
package org.bukkit.event;

public abstract class Event {
}
