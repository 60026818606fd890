/*
 * Forge mod entry point whose constructor registers ClientLeakFixer's static event handlers on the
 * Forge event bus, only on the physical client.
 */
package com.example.goetyclientfix;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("goetyclientfix")
public class GoetyClientFix {

    public GoetyClientFix() {
        // 在Forge事件总线上注册ClientLeakFixer中的所有事件
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MinecraftForge.EVENT_BUS.register(ClientLeakFixer.class);
        }
    }
}
