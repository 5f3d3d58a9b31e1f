// Stand-in for the Paper server: a hostile mob.
package org.bukkit.entity;

public class Monster extends Entity {
}
