// Stand-in for the Paper server: a mob that a player can tame.
package org.bukkit.entity;

public interface Tameable {

    boolean isTamed();
}
