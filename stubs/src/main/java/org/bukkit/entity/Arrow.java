// Stand-in for the Paper server: an arrow and who shot it.
package org.bukkit.entity;

public class Arrow extends Entity implements Projectile {

    private final Entity shooter;

    public Arrow(Entity shooter) {
        this.shooter = shooter;
    }

    @Override
    public Entity getShooter() {
        return shooter;
    }
}
