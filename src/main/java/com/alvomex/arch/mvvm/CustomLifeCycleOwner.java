/*
 * Creates an ni around itself and feeds it from four methods annotated with np. The constructor
 * passes nd.b.INITIALIZED, and each annotated method passes the a() value of an nd.a constant.
 * Every value is preceded by a call that passes a fixed string. a() returns that same ni to
 * callers.
 */
package com.alvomex.arch.mvvm;

import unnamed.nd;
import unnamed.ng;
import unnamed.nh;
import unnamed.ni;
import unnamed.np;

public class CustomLifeCycleOwner implements ng, nh {

    private final boolean enabled = false;
    private final String tag = CustomLifeCycleOwner.class.getSimpleName();

    private ni registry;

    public CustomLifeCycleOwner() {
        registry = new ni(this);
        // The string call comes before the value call here and in each of the four annotated
        // methods.
        registry.a("setCurrentState");
        registry.a(nd.b.INITIALIZED);
    }

    @np(a = nd.a.ON_CREATE)
    public void onCreate() {
        registry.a("handleLifecycleEvent");
        registry.a(nd.a.ON_CREATE.a());
    }

    @np(a = nd.a.ON_RESUME)
    public void onActive() {
        registry.a("handleLifecycleEvent");
        registry.a(nd.a.ON_START.a());

    }

    @np(a = nd.a.ON_PAUSE)
    public void onInactive() {
        registry.a("handleLifecycleEvent");
        registry.a(nd.a.ON_STOP.a());
    }

    @np(a = nd.a.ON_DESTROY)
    public void onDestroy() {
        registry.a("handleLifecycleEvent");
        registry.a(nd.a.ON_DESTROY.a());
    }

    @Override
    public final nd a() {
        return registry;
    }
}
