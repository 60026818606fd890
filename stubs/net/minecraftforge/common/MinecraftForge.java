// Stand-in for Forge's MinecraftForge and its event bus.
package net.minecraftforge.common;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();

    /** Calls the static @SubscribeEvent methods of the registered classes. */
    public static class EventBus {
        private final Set<Class<?>> targets = new HashSet<>();
        private final List<Method> listeners = new ArrayList<>();

        /** Subscribes the static handlers of a class once; like Forge, fails if it is @OnlyIn another side. */
        public void register(Class<?> target) {
            OnlyIn side = target.getAnnotation(OnlyIn.class);
            if (side != null && side.value() != FMLEnvironment.dist) {
                throw new IllegalStateException(target + " is @OnlyIn " + side.value());
            }
            if (!targets.add(target)) return;
            for (Method method : target.getDeclaredMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == 1) {
                    listeners.add(method);
                }
            }
        }

        /** Calls each handler whose parameter type accepts the event. */
        public void post(Object event) {
            for (Method method : listeners) {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(null, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
