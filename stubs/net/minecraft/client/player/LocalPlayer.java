// Stand-in for Minecraft's client player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Minecraft's LocalPlayer subclasses Player, not LivingEntity directly.
 */
public class LocalPlayer extends LivingEntity {
    public final ClientLevel f_108545_;

    public LocalPlayer(String name, ClientLevel level) {
        super(name);
        f_108545_ = level;
    }
}
