// Stand-in for Minecraft's living entity: the mob that last hurt it.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
    private LivingEntity lastHurtByMob;

    public LivingEntity(String name) {
        super(name);
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public void m_6703_(LivingEntity entity) {
        lastHurtByMob = entity;
    }
}
