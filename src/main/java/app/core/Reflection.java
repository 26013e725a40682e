/*
 * Chooses one ReflectionProvider when the class loads. It uses the Kotlin reflection factory if
 * that class loads and instantiates, and a plain provider otherwise.
 */
package app.core;

public abstract class Reflection
{

	public static ClassRef kotlinClassOf(final Class cls)
    {
        return new ClassRef(cls);
    }

    public static final ReflectionProvider factory;
    static
    {
        ReflectionProvider result = null;
        // Any of the caught failures leaves result null, so the plain provider is used instead.
        try
        {
            result = (ReflectionProvider)Class
                .forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl")
                    .newInstance();
        }
        catch(ClassCastException | ClassNotFoundException |
            InstantiationException | IllegalAccessException e) { }
        factory = null != result? result : new ReflectionProvider();
    }
}
