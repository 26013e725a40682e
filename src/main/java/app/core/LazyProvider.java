/*
 * Provider that returns the instance held by a lazy holder built around an instance factory; a
 * shared INSTANCE is created when the class loads.
 */
package app.core;

public final class LazyProvider implements ValueProvider {
   public static final LazyProvider INSTANCE;
   public final LazyHolder holder;

   public LazyProvider() {
      this.holder = new LazyHolder(new InstanceFactory());
   }

   @Override
   public final Object get() {
      return (ProvidedInstance)this.holder.value;
   }

   static {
      LazyProvider instance = new LazyProvider();
      INSTANCE = instance;
   }
}
