/*
 * Statically holds DefaultFunction.INSTANCE as SCHEDULER, after first passing it to
 * ArityCheck.require with 3.
 */
package app.core;

public abstract class SchedulerHolder {

    public static final TriFunction SCHEDULER;

    static {
        DefaultFunction instance = DefaultFunction.INSTANCE;
        ArityCheck.require(3, instance);
        SCHEDULER = instance;
    }
}
