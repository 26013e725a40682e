/*
 * Chooses, once at class load, a way to allocate objects without running their constructors. It
 * tries three reflective strategies in order and keeps the first whose lookup succeeds. INSTANCE
 * holds the chosen creator, and callers allocate through its newInstance.
 */
package app.core;

import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class InstanceCreator {
    public static final InstanceCreator INSTANCE = createUnsafeAllocator();

    public abstract Object newInstance(Class type) throws InvocationTargetException, IllegalAccessException;

    private static InstanceCreator createUnsafeAllocator() {
        // First choice is the Unsafe singleton's allocateInstance, reached through its private
        // static field.
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field f = unsafeClass.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            Method allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
            return new UnsafeInstanceCreator(allocateInstance, unsafe);
        } catch (Exception e) {
            // If Unsafe is unreachable, fall back to ObjectStreamClass's hidden newInstance,
            // paired with the constructor id of Object.
            try {
                Method getConstructorId = ObjectStreamClass.class.getDeclaredMethod("getConstructorId", Class.class);
                getConstructorId.setAccessible(true);
                int constructorId = ((Integer) getConstructorId.invoke(null, Object.class)).intValue();
                Method newInstance = ObjectStreamClass.class.getDeclaredMethod("newInstance", Class.class, Integer.TYPE);
                newInstance.setAccessible(true);
                return new ConstructorIdInstanceCreator(constructorId, newInstance);
            } catch (Exception e2) {
                // Last reflective option is ObjectInputStream's private newInstance that takes two
                // classes.
                try {
                    Method newInstance2 = ObjectInputStream.class.getDeclaredMethod("newInstance", Class.class, Class.class);
                    newInstance2.setAccessible(true);
                    return new StreamInstanceCreator(newInstance2);
                } catch (Exception e3) {
                    // When all three lookups fail, an unsupported creator is returned instead of
                    // throwing, so class initialisation still succeeds.
                    return new UnsupportedInstanceCreator();
                }
            }
        }
    }
}
