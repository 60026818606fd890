// Stand-in for Minecraft's client level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class ClientLevel {
    public final List<Entity> entities = new ArrayList<>();
    /** Calls of invalidateCaps(); above 0 the capabilities are invalid. */
    public int capsInvalidations;

    public Iterable<Entity> m_104735_() {
        return entities;
    }

    public void invalidateCaps() {
        capsInvalidations++;
    }
}
