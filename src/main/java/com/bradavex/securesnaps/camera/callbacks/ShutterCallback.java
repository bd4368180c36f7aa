/*
 * An empty shutter callback whose constructor discards the context, so an instance keeps no
 * reference to its caller.
 */
package com.bradavex.securesnaps.camera.callbacks;

import android.content.Context;
import android.hardware.Camera;

/**
 * Shutter callback handed to Camera.takePicture. Giving the camera a shutter callback lets it play
 * its shutter sound at the moment of capture; nothing else happens here.
 */
public class ShutterCallback implements Camera.ShutterCallback {

    /**
     * The context is not needed by the shutter itself.
     */
    public ShutterCallback(Context context) {
    }

    /**
     * Runs at the moment of capture and is left empty, since the camera plays the sound itself.
     */
    @Override
    public void onShutter() {
    }
}
