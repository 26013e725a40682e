/*
 * Holds shared static objects: an initially empty raw HashMap, two private module loaders and five
 * public load policy constants, all created once at class initialization and never reassigned.
 */
package com.google.android.gms.dynamite;

import java.util.HashMap;

import unnamed.PrimaryModuleLoader;
import unnamed.SecondaryModuleLoader;
import unnamed.FirstLoadPolicy;
import unnamed.SecondLoadPolicy;
import unnamed.ThirdLoadPolicy;
import unnamed.FourthLoadPolicy;
import unnamed.FifthLoadPolicy;
import unnamed.LoadPolicy;
import unnamed.ModuleLoader;

public final class DynamiteModule {
    /**
     * Declared as a raw type, so entries are untyped Objects; final fixes the reference, not the
     * map's contents.
     */
    private static final HashMap f = new HashMap();
    private static final ModuleLoader g = new PrimaryModuleLoader();
    private static final ModuleLoader h = new SecondaryModuleLoader();
    /**
     * Each public constant is a separate instance of a different LoadPolicy implementation.
     */
    public static final LoadPolicy a = new FirstLoadPolicy();
    public static final LoadPolicy b = new SecondLoadPolicy();
    public static final LoadPolicy c = new ThirdLoadPolicy();

    public static final LoadPolicy d = new FourthLoadPolicy();
    public static final LoadPolicy e = new FifthLoadPolicy();
}
