/*
 * Receives the captured bytes and starts a PictureSaveTask to save them. It then restarts the
 * preview and face detection, since both stop after a capture.
 */
package com.tormevia.oppoeffect.oppocamera.screens

import android.hardware.Camera
import android.util.Log

internal class PictureTakenCallback(val activity: MainActivity) : Camera.PictureCallback {
    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
        val task = PictureSaveTask(this, data)
        task.execute(null)
        camera!!.startPreview()
        val maxNumFaces = camera.parameters.maxNumDetectedFaces
        if (maxNumFaces > 0) {
            Log.e("CAMERA_PARAM", "face supported $maxNumFaces")
            camera.startFaceDetection()
        }

    }
}
