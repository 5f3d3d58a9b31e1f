// Stand-in for the Paper server: an entity with its place, age, name and whether it is removed.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final UUID uuid;
    private Location location;
    private int ticksLived;
    private boolean dead;
    private String customName;

    public Entity() {
        this(UUID.randomUUID());
    }

    protected Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** Stand-in only: puts the entity somewhere without a teleport (a walk, a spawn). */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public boolean teleport(Location to) {
        setLocation(to);
        return true;
    }

    public int getTicksLived() {
        // This never grows by itself here, while the server's counts up each tick.
        return ticksLived;
    }

    public void setTicksLived(int ticks) {
        ticksLived = ticks;
    }

    public void remove() {
        dead = true;
    }

    public boolean isDead() {
        return dead;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }
}
