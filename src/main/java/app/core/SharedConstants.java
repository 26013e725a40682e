package app.core;

/**
 * Base of the constant holders (ConstantsBase); it declares nothing itself.
 */
public abstract class SharedConstants {
}
