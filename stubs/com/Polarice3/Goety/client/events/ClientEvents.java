// Stand-in for another mod's client class whose static entity caches the mod clears by name.
package com.Polarice3.Goety.client.events;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class ClientEvents {
    public static Entity lastEntity;
    public static final List<Object> entities = new ArrayList<>();
}
