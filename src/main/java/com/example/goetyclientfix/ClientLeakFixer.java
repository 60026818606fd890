/*
 * Drops references that could keep a logged-out LocalPlayer and its ClientLevel reachable. On
 * logout it invalidates the player's and level's capabilities and unsets the player as the m_5448_
 * or m_21188_ value of entities in that level. It also nulls or empties entity-holding static
 * fields in a fixed list of classes found by reflection. The two WeakReference fields carry the
 * old player and level from logout to the login and tick handlers, which invalidate them and reset
 * the references.
 */
package com.example.goetyclientfix;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@OnlyIn(Dist.CLIENT)
public class ClientLeakFixer {
    private static final Logger LOGGER = LogManager.getLogger("GoetyClientFix");

    // 弱引用存储上一个玩家和 Level 的引用，避免阻止 GC
    private static WeakReference<LocalPlayer> lastPlayerRef = new WeakReference<>(null);
    private static WeakReference<ClientLevel> lastLevelRef = new WeakReference<>(null);

    // 定期检查计数器（每 600 tick）
    private static int tickCounter = 0;

    /**
     * 监听玩家登出事件，清理与玩家相关的引用
     */
    @SubscribeEvent
    public static void onClientPlayerLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        LocalPlayer player = event.getPlayer();
        // Without a player nothing is recorded, so the weak references keep whatever an earlier
        // logout stored.
        if (player == null) return;

        // 保存引用以便后续检查
        lastPlayerRef = new WeakReference<>(player);
        lastLevelRef = new WeakReference<>(player.f_108545_);

        // Each cleanup step is guarded separately, so a failure here still lets the level and
        // static-field steps run.
        try {
            // 步骤1：使玩家的 capabilities 失效
            player.invalidateCaps();
        } catch (Exception e) {
            LOGGER.debug("Could not invalidate client player caps: {}", e.getMessage());
        }

        // 步骤2：清理客户端 Level 中的玩家引用
        ClientLevel level = player.f_108545_;
        if (level != null) {
            // 清理所有可能缓存了该玩家引用的实体
            clearPlayerReferencesInLevel(level, player);

            // 尝试失效 level 的 caps 缓存
            try {
                level.invalidateCaps();
            } catch (Exception e) {
                // 忽略异常
            }
        }

        // 步骤3：清理 Goety 相关的静态缓存
        clearGoetyClientReferences(player);

        LOGGER.debug("ClientPlayerLogout: Cleared references for player {}", player.m_7755_().getString());
    }

    /**
     * 监听玩家登入事件，确保没有残留的旧引用
     */
    @SubscribeEvent
    public static void onClientPlayerLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        LocalPlayer oldPlayer = lastPlayerRef.get();
        // Compared by identity: when the login event carries the very same player object, it is
        // neither invalidated nor forgotten.
        if (oldPlayer != null && oldPlayer != event.getPlayer()) {
            // 如果仍有旧的玩家引用存在，强制清理
            try {
                oldPlayer.invalidateCaps();
            } catch (Exception e) {
                // 忽略
            }
            lastPlayerRef = new WeakReference<>(null);
        }

        ClientLevel oldLevel = lastLevelRef.get();
        // The old level is invalidated whenever it is still reachable, with no comparison against
        // any current level.
        if (oldLevel != null) {
            try {
                oldLevel.invalidateCaps();
            } catch (Exception e) {
                // 忽略
            }
            lastLevelRef = new WeakReference<>(null);
        }
    }

    /**
     * 每 600 tick 检查一次，若旧的 LocalPlayer 仍未被回收且不是当前玩家，则清理它
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both START and END phases each tick, so counting only END makes
        // 600 equal 600 client ticks.
        if (event.phase != TickEvent.Phase.END) return;

        // Pre-increment means ticks 1 to 599 return early and tick 600 resets the counter and runs
        // the check, about every 30 seconds at 20 ticks per second.
        if (++tickCounter < 600) return;
        tickCounter = 0;

        Minecraft mc = Minecraft.m_91087_();
        // If either field is null the counter is still reset, so the next check waits another full
        // 600 ticks.
        if (mc.f_91074_ != null && mc.f_91073_ != null) {
            LocalPlayer oldPlayer = lastPlayerRef.get();
            if (oldPlayer != null && oldPlayer != mc.f_91074_) {
                try {
                    oldPlayer.invalidateCaps();
                } catch (Exception e) {
                    // 忽略
                }
                clearGoetyClientReferences(oldPlayer);
                // Forgetting the player keeps later checks from repeating this cleanup for it.
                lastPlayerRef = new WeakReference<>(null);
                LOGGER.debug("Periodic cleanup: Invalidated lingering old LocalPlayer");
            }
        }
    }

    /**
     * 清理客户端 Level 中的玩家引用
     */
    private static void clearPlayerReferencesInLevel(ClientLevel level, LocalPlayer player) {
        // One try wraps the whole loop, so an exception on any entity skips all entities after it.
        try {
            // 遍历所有实体，查找缓存了该玩家的 mob
            for (Entity entity : level.m_104735_()) {
                // Not else-if: a Mob is also a LivingEntity, so it goes through both checks.
                if (entity instanceof Mob mob) {
                    // 如果此 mob 的目标是该玩家，则清空目标
                    if (mob.m_5448_() == player) {
                        mob.m_6710_(null);
                    }
                }

                // 清理 LivingEntity 的伤害来源
                if (entity instanceof LivingEntity living) {
                    if (living.m_21188_() == player) {
                        living.m_6703_(null);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.debug("Error clearing level references: {}", e.getMessage());
        }
    }

    /**
     * 通过反射清理 Goety 相关模组的客户端静态字段
     */
    private static void clearGoetyClientReferences(LocalPlayer player) {
        // 尝试通过反射清理可能的静态缓存
        clearStaticEntityFields("com.Polarice3.Goety.client.events.ClientEvents");
        clearStaticEntityFields("com.Polarice3.Goety.client.ClientEventHandler");
        clearStaticEntityFields("com.k1sak1.goetyawaken.client.ClientEventHandler");
        clearStaticEntityFields("com.k1sak1.goetyawaken.client.ClientEvents");
        clearStaticEntityFields("com.k1sak1.goetyawaken.client.events.ClientTrailHandler");
    }

    /**
     * 通过反射将类的静态字段中的实体引用清空
     */
    private static void clearStaticEntityFields(String className) {
        try {
            // Class.forName loads and initializes the class when the other mod is present; when it
            // is absent the ClassNotFoundException below ends this call without logging.
            Class<?> clazz = Class.forName(className);
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    Class<?> type = field.getType();
                    // 清空 Entity、Level、Player 类型的静态字段
                    if (Entity.class.isAssignableFrom(type) ||
                            ClientLevel.class.isAssignableFrom(type) ||
                            LocalPlayer.class.isAssignableFrom(type)) {
                        // setAccessible lets private fields be read and written; writing a final
                        // static field throws, which the outer catch logs and which ends the scan
                        // of this class.
                        field.setAccessible(true);
                        Object value = field.get(null);
                        if (value != null) {
                            field.set(null, null);
                            LOGGER.debug("Cleared static field {}.{}", className, field.getName());
                        }
                    }
                    // 处理静态列表缓存
                    if (List.class.isAssignableFrom(type)) {
                        field.setAccessible(true);
                        Object value = field.get(null);
                        // Only non-empty lists are inspected, and the first element decides for
                        // the whole list: [entity, other] is cleared entirely, [other, entity] is
                        // left as is.
                        if (value instanceof List<?> list && !list.isEmpty()) {
                            // 检查首个元素是否为实体或弱引用
                            Object first = list.get(0);
                            if (first instanceof Entity || first instanceof WeakReference) {
                                // An unmodifiable list throws here, and the outer catch stops the
                                // scan of the remaining fields.
                                list.clear();
                                LOGGER.debug("Cleared static list {}.{}", className, field.getName());
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // 类不存在时忽略
        } catch (Exception e) {
            LOGGER.debug("Error clearing static fields in {}: {}", className, e.getMessage());
        }
    }
}
