/*
 * Singleton ValueProvider whose get returns the value of a LazyHolder built over a
 * FlagInitializer, cast to Flag.
 */
package app.core;

public final class SharedProvider implements ValueProvider {

	public static final SharedProvider INSTANCE = new SharedProvider();

	public final LazyHolder provider;



	public SharedProvider() {
		FlagInitializer object = new FlagInitializer();
		provider = new LazyHolder(object);
	}

	
	@Override
	public final Object get() {
		return (Flag) provider.value;
	}

}
