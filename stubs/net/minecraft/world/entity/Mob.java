// Stand-in for Minecraft's mob: its target.
package net.minecraft.world.entity;

/**
 * Minecraft's Mob is abstract, unlike this stub.
 */
public class Mob extends LivingEntity {
    private LivingEntity target;

    public Mob(String name) {
        super(name);
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(LivingEntity entity) {
        target = entity;
    }
}
