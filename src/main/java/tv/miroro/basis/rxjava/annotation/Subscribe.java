/*
 * Runtime-retained method annotation, so the bus can find subscriber methods by reflection. thread
 * picks the delivery thread, and MAIN_THREAD is the default.
 */
package tv.miroro.basis.rxjava.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * Marks a one-argument method that the bus calls with each posted event of the argument's type,
 * on the given thread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    EventThread thread() default EventThread.MAIN_THREAD;
}
