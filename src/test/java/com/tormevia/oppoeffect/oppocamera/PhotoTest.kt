package com.tormevia.oppoeffect.oppocamera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import com.makeramen.roundedimageview.RoundedDrawable
import com.tormevia.oppoeffect.oppocamera.gl.programs.ShaderProgram
import com.tormevia.oppoeffect.oppocamera.utils.AppPreferences
import devicehost.CameraStandIn
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * NATIVE graphics gives real bitmap encoding and decoding, so the saved file's type and size can
 * be read back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GlDraws::class])
class PhotoTest : CameraTestSupport() {
    @Test
    fun captureSavesAJpegAtThePictureSizeThroughTheChosenFilter() {
        val scene = File.createTempFile("scene", ".png")
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
            .compress(Bitmap.CompressFormat.PNG, 100, scene.outputStream())
        System.setProperty(CameraStandIn.IMAGE_PROPERTY, scene.path)
        launch()
        startRenderer()
        // Opens the filter list, lets it show for a second, then picks row 2, which the shader
        // check at the end ties to camera_fragment_filter_02.
        activity.img_filter.performClick()
        idle(1000)
        activity.rv_filter.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Cleared so the later check only sees shaders compiled after the filter was chosen,
        // during the capture.
        GlDraws.shaderSources.clear()

        activity.img_capture.performClick()
        // A second tap straight after the first; pictureCount of 1 below shows it takes no second
        // picture.
        activity.img_capture.performClick()
        waitUntil { !activity.isCaptureImage }
        assertEquals(1, standIn().pictureCount)
        assertTrue(standIn().isPreviewing && standIn().isDetectingFaces)
        val photo = File(activity.lastPath)
        assertEquals("OppoCameraFilter", photo.parentFile!!.name)
        assertTrue(photo.name.matches(Regex("IMG_\\d{8}_\\d{6}\\.jpg")))
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(photo.path, bounds)
        assertEquals("image/jpeg", bounds.outMimeType)
        // The back camera's 2048x1536 picture size with width and height swapped, a portrait
        // image.
        assertEquals(1536 to 2048, bounds.outWidth to bounds.outHeight)
        // Only the last broadcast is checked: it must be a scan of exactly this file's URI.
        val scan = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE to Uri.fromFile(photo), scan.action to scan.data)
        // The capture renderer samples a 2D texture, so it builds the filter as written.
        assertTrue(ShaderProgram.readRaw(activity, R.raw.camera_fragment_filter_02) in GlDraws.shaderSources)
        // Glide shows the photo in the thumbnail, cropped to the view, in place of the 96 px placeholder.
        waitUntil { (activity.img_thumb.drawable as? RoundedDrawable)?.sourceBitmap?.width == activity.img_thumb.width }
    }

    @Test
    fun aPhotoThatCannotBeWrittenLeavesTheLastPathAndThumbnail() {
        // A plain file where the folder should be, so the folder can't be made.
        File(Environment.getExternalStorageDirectory(), "OppoCameraFilter").writeText("not a folder")
        launch()
        startRenderer()
        // Counted before the tap, so equality afterwards shows no scan broadcast was sent.
        val broadcasts = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.size
        activity.img_capture.performClick()
        waitUntil { !activity.isCaptureImage }
        // The path stays empty when the save fails.
        assertEquals("", activity.lastPath)
        assertEquals(broadcasts, shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.size)
    }

    @Test
    fun timerCyclesAndCountsDownBeforeThePicture() {
        launch()
        startRenderer()
        // Each click moves to the next value and reads the stored preference: 3, 5, 10, 15, then
        // back to 0.
        val cycle = (1..5).map { activity.layout_timer.performClick(); AppPreferences.timerCapture }
        assertEquals(listOf(3, 5, 10, 15, 0), cycle)
        activity.layout_timer.performClick()
        activity.img_capture.performClick()
        // This click comes during the countdown; the timer staying at 3 shows it is ignored.
        activity.layout_timer.performClick()
        assertEquals(3, AppPreferences.timerCapture)
        val shown = mutableListOf<String>()
        // Eight 500 ms steps cover four seconds, long enough for a 3-second countdown; sampling
        // each half second catches every shown digit, and "0" and repeats are filtered out.
        repeat(8) {
            if (activity.tv_timer_count_down.visibility == View.VISIBLE) {
                shown += activity.tv_timer_count_down.text.toString()
            }
            idle(500)
        }
        assertEquals(listOf("3", "2", "1"), shown.filter { it != "0" }.distinct())
        assertEquals(View.GONE, activity.tv_timer_count_down.visibility)
        // The countdown ends in exactly one picture.
        assertEquals(1, standIn().pictureCount)
        waitUntil { !activity.isCaptureImage }
    }
}
