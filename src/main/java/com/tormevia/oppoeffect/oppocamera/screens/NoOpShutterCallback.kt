/*
 * Shutter callback that does nothing when the camera fires its shutter.
 */
package com.tormevia.oppoeffect.oppocamera.screens

import android.hardware.Camera

internal object NoOpShutterCallback : Camera.ShutterCallback {
    override
    fun onShutter() {
    }
}
