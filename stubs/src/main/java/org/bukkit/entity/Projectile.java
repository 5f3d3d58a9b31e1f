// Stand-in for the Paper server: something shot, such as an arrow.
package org.bukkit.entity;

public interface Projectile {

    /**
     * Returns an Entity here; Bukkit returns a ProjectileSource.
     */
    Entity getShooter();
}
