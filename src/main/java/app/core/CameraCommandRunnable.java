/*
 * Runs a camera command on the camera thread. Command 2 switches the torch by setting the flash
 * mode on the controller's cached parameters, applying them to the camera, and then recording the
 * new mode under the controller's lock.
 */
package app.core;

import android.hardware.Camera;

/**
 * A command run on the camera thread. Command 2 toggles the torch between FLASH_MODE_TORCH and
 * FLASH_MODE_OFF; it does nothing without an open camera that supports the torch.
 */
public final class CameraCommandRunnable implements Runnable {
    public final CameraController controller;
    public final int command;

    public CameraCommandRunnable(CameraController controller, int command) {
        this.controller = controller;
        this.command = command;
    }

    @Override
    public void run() {
        // Other command values do nothing.
        if (command == 2) {
            CameraController c = controller;
            if (c.camera == null || !c.torchSupported || c.params == null) {
                return;
            }
            // Any recorded mode other than torch, including null, turns the torch on; only torch
            // turns it off.
            String mode = Camera.Parameters.FLASH_MODE_TORCH.equals(c.flashMode)
                    ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH;
            try {
                c.params.setFlashMode(mode);
                c.camera.setParameters(c.params);
                // The mode is recorded only after setParameters succeeds, so a failed change
                // leaves flashMode as it was.
                synchronized (c.lock) {
                    c.flashMode = mode;
                }
            } catch (RuntimeException e) {
                Logger.log(e);
            }
        }
    }
}
