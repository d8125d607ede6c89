/*
 * Keeps one static concurrent map from each registered object to its subscriber methods. register
 * fills it by reflection once per object, post scans every entry and schedules one call per
 * matching method, and deliver checks the map again when that call runs. Since the scan happens at
 * post time, an event reaches only objects registered by then, in no fixed order.
 */
package tv.miroro.zues.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * The app's event bus. register finds the object's {@link Subscribe} methods (one parameter each,
 * in the class and its superclasses); post hands the event to every registered method whose
 * parameter type accepts it, on the thread the annotation names (the main thread unless it says
 * otherwise). An object unregistered before a delivery runs does not get it.
 */
public final class BusProvider {

    /**
     * Keys compare by the subscriber's equals and hashCode, so two equal objects count as one
     * registration.
     */
    private static final Map<Object, List<Method>> SUBSCRIBERS = new ConcurrentHashMap<>();

    private BusProvider() {
    }

    public static void register(Object subscriber) {
        // A repeat register is ignored, so each method is called once per event however often
        // register runs.
        if (subscriber == null || SUBSCRIBERS.containsKey(subscriber)) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        // Subclass methods are collected first, so an override hides the superclass method it
        // replaces.
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && !isOverridden(methods, method)) {
                    // Lets private subscriber methods be invoked.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        SUBSCRIBERS.put(subscriber, methods);
    }

    private static boolean isOverridden(List<Method> methods, Method method) {
        // Private and static methods are never treated as overridden, so a superclass's private
        // method with the same signature is kept and called as well.
        if (Modifier.isPrivate(method.getModifiers()) || Modifier.isStatic(method.getModifiers())) {
            return false;
        }
        for (Method m : methods) {
            if (m.getName().equals(method.getName())
                    && Arrays.equals(m.getParameterTypes(), method.getParameterTypes())) {
                return true;
            }
        }
        return false;
    }

    public static void unregister(Object subscriber) {
        if (subscriber != null) {
            SUBSCRIBERS.remove(subscriber);
        }
    }

    public static void post(final Object event) {
        if (event == null) {
            return;
        }
        for (final Map.Entry<Object, List<Method>> entry : SUBSCRIBERS.entrySet()) {
            for (final Method method : entry.getValue()) {
                // isInstance lets a method taking a supertype hear subtypes too; a primitive
                // parameter never matches.
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                RxExecutor.post(null, method.getAnnotation(Subscribe.class).thread(), new Runnable() {
                    @Override
                    public void run() {
                        deliver(entry.getKey(), entry.getValue(), method, event);
                    }
                });
            }
        }
    }

    private static void deliver(Object subscriber, List<Method> methods, Method method, Object event) {
        // Compared by identity: after unregister the entry is gone, and after unregister then
        // register a new list is stored, so a call scheduled earlier is skipped either way.
        if (SUBSCRIBERS.get(subscriber) != methods) {
            return;
        }
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot call " + method, e);
        } catch (InvocationTargetException e) {
            // The subscriber's own exception becomes the cause, thrown on whichever thread ran the
            // delivery.
            throw new RuntimeException("subscriber failed: " + method, e.getCause());
        }
    }
}
