/*
 * Implements ComponentApi by holding a CameraUiBridge as its delegate.
 */
package app.core;

public final class ComponentWrapper implements ComponentApi {
    public final CameraUiBridge delegate;

    public ComponentWrapper(CameraUiBridge cameraUiBridge) {
        this.delegate = cameraUiBridge;
    }
}
