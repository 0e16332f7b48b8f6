// Stand-in for Forge's event buses: calls each registered static @SubscribeEvent method whose parameter takes the event.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class EventBus {
    /** Game events (ticks, chat, rendering, players). */
    public static final EventBus FORGE = new EventBus();
    /** Mod lifecycle events (key mappings, renderer layers). */
    public static final EventBus MOD = new EventBus();

    private final List<Method> listeners = new ArrayList<>();

    /** Adds every static {@code @SubscribeEvent} method of the class that takes one event parameter. */
    public void register(Class<?> subscriber) {
        for (Method m : subscriber.getDeclaredMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                listeners.add(m);
            }
        }
    }

    /** Calls the listeners in registration order and hands the event back, so a caller can read its cancel flag. */
    public <E extends Event> E post(E event) {
        for (Method m : List.copyOf(listeners)) {
            if (m.getParameterTypes()[0].isInstance(event)) {
                try {
                    m.invoke(null, event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException r) throw r;
                    if (cause instanceof Error err) throw err;
                    throw new IllegalStateException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return event;
    }
}
