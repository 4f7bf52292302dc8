// Stand-in for the Bukkit API (no registry reached here serves it): a player; the server says where
// its messages go and what it may do.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public abstract class Player extends HumanEntity implements CommandSender {

    protected Player(String name, UUID id, Location location) {
        super(name, id, location);
    }
}
