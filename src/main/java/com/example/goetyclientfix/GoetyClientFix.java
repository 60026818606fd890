package com.example.goetyclientfix;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

@Mod("goetyclientfix")
public class GoetyClientFix {

    /**
     * Registering the class rather than an instance subscribes only its static handler methods.
     */
    public GoetyClientFix() {
        // 在Forge事件总线上注册ClientLeakFixer中的所有事件
        MinecraftForge.EVENT_BUS.register(ClientLeakFixer.class);
    }
}
