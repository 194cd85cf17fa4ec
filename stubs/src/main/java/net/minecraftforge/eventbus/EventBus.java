// Stand-in for Forge's event bus implementation: priorities, receiveCanceled, @SubscribeEvent scanning.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Unlike Forge's bus, which builds a listener list per event class and resolves a lambda's event
 * type when it is added, this keeps one immutable snapshot of all listeners, sorted by priority,
 * and scans it on every post. Lambdas are called to learn their type.
 */
public class EventBus implements IEventBus {
    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type; // null: a lambda whose event type is learned per posted class
        final Consumer<Event> target;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> target) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.target = target;
        }
    }

    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());
    private volatile List<Listener> listeners = List.of();

    private synchronized void add(Listener listener) {
        List<Listener> copy = new ArrayList<>(listeners);
        copy.add(listener);
        copy.sort(Comparator.comparing(l -> l.priority)); // stable: registration order within a priority
        listeners = List.copyOf(copy);
    }

    @Override
    public synchronized void register(Object target) {
        if (!registered.add(target)) return;
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (Modifier.isStatic(m.getModifiers()) != isClass) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + (isClass
                        ? " must be static when a class is registered" : " must not be static when an object is registered"));
            }
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event");
            }
            m.setAccessible(true);
            Object instance = isClass ? null : target;
            add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], e -> invoke(m, instance, e)));
        }
    }

    /**
     * Forge's bus hands a listener's exception to its exception handler before rethrowing. Here a
     * RuntimeException or Error from a listener leaves post unwrapped, and the remaining listeners
     * for that event are skipped.
     */
    private static void invoke(Method m, Object instance, Event event) {
        try {
            m.invoke(instance, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, null, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, (Consumer<Event>) consumer));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null) {
                if (l.type.isInstance(event)) l.target.accept(event);
            } else {
                tryLambda(l, event);
            }
        }
        return event.isCanceled();
    }

    // A lambda listener's event type is unknown (erased), so it is called and a ClassCastException thrown by
    // its own cast (top frame is this method or the consumer's accept, message names the posted class) means "not my type".
    private void tryLambda(Listener l, Event event) {
        Class<?> cls = event.getClass();
        if (Boolean.FALSE.equals(l.accepts.get(cls))) return;
        try {
            l.target.accept(event);
            l.accepts.putIfAbsent(cls, Boolean.TRUE);
        } catch (ClassCastException e) {
            StackTraceElement[] st = e.getStackTrace();
            String msg = String.valueOf(e.getMessage());
            boolean boundary = st.length > 0 && msg.startsWith("class " + cls.getName() + " cannot be cast")
                    && ((st[0].getClassName().equals(EventBus.class.getName()) && st[0].getMethodName().equals("tryLambda"))
                    || (st[0].getClassName().equals(l.target.getClass().getName()) && st[0].getMethodName().equals("accept")));
            if (!boundary || Boolean.TRUE.equals(l.accepts.get(cls))) throw e;
            l.accepts.put(cls, Boolean.FALSE);
        }
    }
}
