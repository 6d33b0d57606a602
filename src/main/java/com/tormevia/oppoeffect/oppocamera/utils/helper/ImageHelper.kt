package com.tormevia.oppoeffect.oppocamera.utils.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Environment
import android.util.Log
import com.tormevia.s10camera.s10galaxycamera.gl.capture.ImageCapture
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object ImageHelper {
    /**
     * Returns a new bitmap and leaves the input untouched. createBitmap shifts the rotated result
     * back to the origin. For 90 or 270 degrees width and height swap, so a 400x300 input becomes
     * 300x400.
     */
    fun rotate(bitmap: Bitmap, degree: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val mtx = Matrix()
        mtx.setRotate(degree.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true)
    }

    /**
     * Decodes the bytes, rotates them, then mirrors when cameraId is 1. Bytes that fail to decode
     * give null, and passing null to rotate throws.
     */
    fun getBitmapFromCamera(
        data: ByteArray,
        cameraId: Int,
        angleOrientation: Int
    ): Bitmap {
        val exportImage = BitmapFactory.decodeByteArray(data, 0, data.size)
        var exportRotate = rotate(exportImage, angleOrientation)
        if (cameraId == 1) {
            val matrixMirror = Matrix()
            // Mirroring after rotation flips left-right as the image is displayed. Mirroring
            // before a 90 or 270 rotation would flip it top-bottom instead.
            matrixMirror.preScale(-1.0f, 1.0f)
            exportRotate = Bitmap.createBitmap(
                exportRotate, 0, 0, exportRotate.width, exportRotate.height,
                matrixMirror, true
            )
        }
        return exportRotate
    }

    fun renderImageFromCamera(
        data: ByteArray,
        cameraId: Int,
        angleOrientation: Int
    ): String? {
        val mediaStorageDir = File(
            Environment.getExternalStorageDirectory(),
            "OppoCameraFilter"
        )

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // The result is ignored. If the directory cannot be made, the write fails later and
            // null is returned.
            mediaStorageDir.mkdirs()
        }

        // Create a media file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val mediaFile = File(mediaStorageDir.absolutePath, "IMG_$timeStamp.jpg")
        val exportImage = BitmapFactory.decodeByteArray(data, 0, data.size)

        var exportRotate = rotate(exportImage, angleOrientation)
        if (cameraId == 1) {
            val matrixMirror = Matrix()
            matrixMirror.preScale(-1.0f, 1.0f)
            exportRotate = Bitmap.createBitmap(
                exportRotate, 0, 0, exportRotate.width, exportRotate.height,
                matrixMirror, true
            )
        }
        return if (saveBitmap(exportRotate, mediaFile.absolutePath)) mediaFile.absolutePath else null
    }

    /**
     * Render image from updated bitmap
     */
    fun renderImageFromCamera(
        bitmap: Bitmap,
        cameraId: Int,
        angleOrientation: Int
    ): String? {
        val mediaStorageDir = File(Environment.getExternalStorageDirectory(), "OppoCameraFilter")

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }

        // Create a media file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val mediaFile = File(mediaStorageDir.absolutePath, "IMG_$timeStamp.jpg")
        // cameraId and angleOrientation are ignored here. The bitmap is always rotated 180 and
        // mirrored, and the net effect is a top-bottom flip.
        var exportRotate = rotate(bitmap, 180)

        val matrixMirror = Matrix()
        matrixMirror.preScale(-1.0f, 1.0f)
        exportRotate =
            Bitmap.createBitmap(exportRotate, 0, 0, exportRotate.width, exportRotate.height, matrixMirror, true)
        return if (saveBitmap(exportRotate, mediaFile.absolutePath)) mediaFile.absolutePath else null
    }

    /**
     * Render from openGL to capture image
     */
    fun renderImageFromCamera(imageCapture: ImageCapture): String? {
        val mediaStorageDir = File(Environment.getExternalStorageDirectory(), "OppoCameraFilter")

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }

        // Create a media file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val mediaFile = File(mediaStorageDir.absolutePath, "IMG_$timeStamp.jpg")
        // Saved exactly as captured, with no rotation or mirroring. `!!` throws if the capture
        // holds no bitmap.
        return if (saveBitmap(imageCapture.bitmap!!, mediaFile.absolutePath)) mediaFile.absolutePath else null
    }

    /**
     * Writes a JPEG at quality 100, replacing any existing file. Errors are logged, not thrown, and
     * false tells the callers that nothing was written.
     */
    fun saveBitmap(bitmap: Bitmap, path: String): Boolean {
        val file = File(path)
        try {
            val out = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
            return true
        } catch (e: FileNotFoundException) {
            Log.e("GREC", e.message, e)
        } catch (e: IOException) {
            Log.e("GREC", e.message, e)
        }
        return false
    }
}
