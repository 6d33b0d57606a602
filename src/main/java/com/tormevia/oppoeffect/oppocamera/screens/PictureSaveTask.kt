/*
 * Turns the camera's JPEG bytes into a filtered, stickered image file off the UI thread and then
 * updates the activity. doInBackground decodes the bytes using the activity's camera id and angle.
 * It then builds a CameraRenderer in capture mode with the current filter and sticker, rescales
 * the detected faces to the bitmap, and hands it all to ImageCapture to render and save.
 * onPostExecute runs on the UI thread with the saved path, asks the media scanner to index it,
 * stores it as lastPath and shows it in the thumbnail.
 */
package com.tormevia.oppoeffect.oppocamera.screens

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.AsyncTask
import com.bumptech.glide.Glide
import com.tormevia.oppoeffect.oppocamera.R
import com.tormevia.oppoeffect.oppocamera.gl.renderer.CameraRenderer
import com.tormevia.oppoeffect.oppocamera.utils.AppPreferences
import com.tormevia.oppoeffect.oppocamera.utils.generate.StickerGenerate
import com.tormevia.oppoeffect.oppocamera.utils.helper.ImageHelper
import com.tormevia.s10camera.s10galaxycamera.gl.capture.ImageCapture
import com.makeramen.roundedimageview.RoundedImageView
import java.io.File

@SuppressLint("StaticFieldLeak")
internal class PictureSaveTask(private val callback: PictureTakenCallback, private val data: ByteArray?) : AsyncTask<Void, Void, String>() {

    override fun doInBackground(vararg voids: Void): String? {
        val bitmap = ImageHelper.getBitmapFromCamera(data!!, callback.activity.cameraId ,callback.activity.angleOrientation)
        // The output size is the entry stored for the current ratio preference; a missing entry
        // throws here.
        val imageCapture = ImageCapture(callback.activity.listImageSize[AppPreferences.ratioImage]!!.height,callback.activity.listImageSize[AppPreferences.ratioImage]!!.width)

        val renderer = CameraRenderer(callback.activity.cameraView!!)
        renderer.setBitmapCapture(bitmap)
        renderer.isCapture = true
        if (callback.activity.filterAdapter != null) {
            renderer.setResFilter(callback.activity.filterAdapter!!.filterRes)
        }
        // An indexSticker of -1 means no sticker is chosen, so the renderer gets none.
        if (callback.activity.stickerAdapter != null && callback.activity.stickerAdapter!!.indexSticker != -1) {
            renderer.setSticker(StickerGenerate.getSticker(callback.activity.indexTabSticker, callback.activity.stickerAdapter!!.indexSticker))
        }
        // Map the detected face rectangles from screen coordinates to the captured bitmap
        val rectFaceTemps: MutableList<Rect> = mutableListOf()
        if (!callback.activity.cameraView!!.listRectFace.isEmpty()) {
            for (rect in callback.activity.cameraView!!.listRectFace) {
                // Horizontal edges scale by bitmap height over screen height and vertical edges by
                // bitmap width over screen width, so the axes are swapped; with screenHeight 1920
                // and a bitmap 3840 high, left 100 becomes 200.
                rect.right = (rect.right * (bitmap!!.height.toFloat() / callback.activity.screenHeight)).toInt()
                rect.left = (rect.left * (bitmap.height.toFloat() / callback.activity.screenHeight)).toInt()
                rect.top = (rect.top * (bitmap.width.toFloat() / callback.activity.screenWidth)).toInt()
                rect.bottom = (rect.bottom * (bitmap.width.toFloat() / callback.activity.screenWidth)).toInt()
                rectFaceTemps.add(rect)
            }
        }
        imageCapture.setListRectFace(rectFaceTemps)


        imageCapture.setRendererOnGL(renderer)

        // Returns the saved file's path, or null when nothing was saved, which onPostExecute reads.
        return ImageHelper.renderImageFromCamera(imageCapture)

    }

    override fun onPostExecute(file: String?) {
        super.onPostExecute(file)
        if (file == null) {
            // Nothing was saved, so lastPath and the thumbnail stay as they were.
            callback.activity.isCaptureImage = false
            return
        }
        // The scan broadcast lets the gallery see the new file.
        callback.activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(file))))
        callback.activity.lastPath = file
        callback.activity.isCaptureImage = false
        Glide.with(callback.activity).load(callback.activity.lastPath).into(callback.activity.findViewById<RoundedImageView>(R.id.img_thumb))
    }
}
