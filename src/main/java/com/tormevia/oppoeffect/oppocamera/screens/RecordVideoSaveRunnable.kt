/*
 * Runs on the UI thread after a recording ends. Once the camera view is no longer recording, it
 * shows lastPath in the thumbnail through a FileProvider content URI and then calls A.f with the
 * activity.
 */
package com.tormevia.oppoeffect.oppocamera.screens

import android.util.Log
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.tormevia.oppoeffect.oppocamera.R
import com.makeramen.roundedimageview.RoundedImageView
import com.znitenda.A
import java.io.File

internal class RecordVideoSaveRunnable(private val thread: RecordVideoThread) : Runnable {
    override fun run() {
        Log.e("VIDEO_RECORDING", "save")
        try {
            with(thread.activity) {
                if (!cameraView!!.isRecording) {
                    val photoURI = FileProvider.getUriForFile(
                            this, "$packageName.provider",
                            File(lastPath))
                    Glide.with(this).load(photoURI).into(findViewById<RoundedImageView>(R.id.img_thumb))

                    A.f(this)
                }
            }
        } catch (e: Exception) {
            // Any exception, such as a path the provider does not cover, is printed and ignored.
            e.printStackTrace()
        }

    }

}
