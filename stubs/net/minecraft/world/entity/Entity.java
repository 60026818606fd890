// Stand-in for Minecraft's entity.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public class Entity {
    private final String name;
    /** Calls of invalidateCaps(); above 0 the capabilities are invalid. */
    public int capsInvalidations;

    public Entity(String name) {
        this.name = name;
    }

    public Component m_7755_() {
        return () -> name;
    }

    public void invalidateCaps() {
        capsInvalidations++;
    }
}
