/*
 * Robolectric tests that launch MainActivity, click its views, and check the result in the
 * camera's parameters, the drawables on its icons and AppPreferences. Every test begins with
 * launch. The tests that change ratio, flash, zoom or mode call startRenderer first, and the ratio
 * test shows that a click made before startRenderer has no effect.
 */
package com.tormevia.oppoeffect.oppocamera

import android.content.Intent
import android.hardware.Camera
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.makeramen.roundedimageview.RoundedDrawable
import com.tormevia.oppoeffect.oppocamera.utils.AppPreferences
import devicehost.CameraStandIn
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.text.DecimalFormat

@RunWith(RobolectricTestRunner::class)
class CameraScreenTest : CameraTestSupport() {
    /**
     * The resource id the view's current drawable was created from, so icons are compared by id.
     */
    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /**
     * The camera's picture size as "WxH", for example "1440x1440" for the square ratio.
     */
    private fun pictureSize() = cameraView.getCamera().parameters.pictureSize.let { "${it.width}x${it.height}" }

    @Test
    fun withoutPermissionsItAsksAgainUntilTheyAreDeniedForGoodAndOpensNothing() {
        // With grant = false the activity requests permissions with code 111 and opens neither a
        // camera nor a CameraView.
        launch(grant = false)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(111, request.requestCode)
        assertArrayEquals(PERMISSIONS, request.requestedPermissions)
        assertNull(activity.cameraView)
        assertTrue(CameraStandIn.openedCameras.isEmpty())
        // Answers the pending request with every permission refused (-1 is
        // PackageManager.PERMISSION_DENIED); canAskAgain is what
        // shouldShowRequestPermissionRationale reports.
        fun deny(canAskAgain: Boolean) {
            PERMISSIONS.forEach { shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(it, canAskAgain) }
            // The system clears its pending request before it delivers the result.
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
            activity.onRequestPermissionsResult(111, PERMISSIONS, IntArray(4) { -1 })
        }
        deny(canAskAgain = true)
        val again = shadowOf(activity).lastRequestedPermission
        // A refusal that can still be asked again makes the activity send a new request object.
        assertNotSame(request, again)
        // "Don't ask again": the system would answer a new request at once, with no dialog.
        deny(canAskAgain = false)
        // After the final refusal no new request is made, so the last request is still the same
        // object.
        assertSame(again, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun opensTheBackCameraWithTheStoredSettingsShown() {
        // Stored before launch: flash 1 (on), a 5 second timer and the square ratio. The activity
        // must apply them to both the camera and the icons.
        AppPreferences.flashState = 1
        AppPreferences.timerCapture = 5
        AppPreferences.ratioImage = "RATIO_1_1"
        launch()
        assertEquals(0, standIn().cameraId)
        // Id 0 is the camera opened first, and its view is the only child of layout_camera.
        assertSame(cameraView, activity.layout_camera.getChildAt(0))
        assertEquals(Camera.Parameters.FLASH_MODE_ON, cameraView.getCamera().parameters.flashMode)
        assertEquals("1440x1440", pictureSize())
        assertEquals(R.drawable.ic_flash_on, icon(activity.img_flash))
        assertEquals(R.drawable.ic_timer_05, icon(activity.img_timer))
        assertEquals(R.drawable.ic_size_11, icon(activity.img_ratio))
        val thumb = (activity.img_thumb.drawable as RoundedDrawable).sourceBitmap
        assertEquals(R.drawable.background_thumb, shadowOf(thumb).createdFromResId)
    }

    @Test
    fun flashCyclesOffOnAutoAndIsOffOnACameraWithoutOne() {
        launch()
        startRenderer()
        // Three clicks from the default flashState 0 step to 1, to 2 and back to 0, pairing the
        // camera's flash mode with the icon after each click.
        val states = (1..3).map {
            activity.layout_flash.performClick()
            cameraView.getCamera().parameters.flashMode to icon(activity.img_flash)
        }
        assertEquals(
            listOf(
                Camera.Parameters.FLASH_MODE_ON to R.drawable.ic_flash_on,
                Camera.Parameters.FLASH_MODE_AUTO to R.drawable.ic_flash_auto,
                Camera.Parameters.FLASH_MODE_OFF to R.drawable.ic_flash_off
            ), states
        )
        // Auto is stored and then camera 1 is opened. There the stored state is cleared to 0, and
        // a further flash click leaves it at 0.
        AppPreferences.flashState = 2
        activity.img_change_cam.performClick()
        assertEquals(0, AppPreferences.flashState)
        assertEquals(R.drawable.ic_flash_off, icon(activity.img_flash))
        activity.layout_flash.performClick()
        assertEquals(0, AppPreferences.flashState)
    }

    @Test
    fun ratioStepsThroughTheFourRatiosOnceThePreviewRuns() {
        launch()
        // The preview is not running yet, since CameraRenderer.isLockCamera starts true, so this
        // click leaves the default RATIO_3_4.
        activity.layout_ratio.performClick()
        assertEquals("RATIO_3_4", AppPreferences.ratioImage)
        startRenderer()
        // Each click moves one step: from 3_4 to 1_1, then FULL, then 9_16, then back to 3_4, and
        // the picture size changes with it.
        val steps = (1..4).map {
            activity.layout_ratio.performClick()
            Triple(AppPreferences.ratioImage, icon(activity.img_ratio), pictureSize())
        }
        assertEquals(
            listOf(
                Triple("RATIO_1_1", R.drawable.ic_size_11, "1440x1440"),
                Triple("RATIO_FULL", R.drawable.ic_size_full, "2160x1080"),
                Triple("RATIO_9_16", R.drawable.ic_size_169, "1920x1080"),
                Triple("RATIO_3_4", R.drawable.ic_size_43, "2048x1536")
            ), steps
        )
        // A fifth click returns to 1_1, and the camera layout becomes square, with its height
        // equal to its width.
        activity.layout_ratio.performClick()
        assertEquals(activity.layout_camera.width, activity.layout_camera.layoutParams.height)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun ratioSkipsFullWhenTheScreenHasAFixedRatio() {
        AppPreferences.ratioImage = "RATIO_1_1"
        launch()
        startRenderer()
        activity.layout_ratio.performClick()
        assertEquals("RATIO_9_16", AppPreferences.ratioImage)
    }

    @Test
    fun zoomTogglesBetween1xAnd2xAndAPinchSetsTheCameraZoom() {
        launch()
        startRenderer()
        // The zoom text toggles: 2.0X sets zoom index 4, and the next click goes back to index 0
        // and 1.0X.
        activity.tv_zoom.performClick()
        assertEquals("2.0X" to 4, activity.tv_zoom.text to cameraView.getCamera().parameters.zoom)
        activity.tv_zoom.performClick()
        assertEquals("1.0X" to 0, activity.tv_zoom.text to cameraView.getCamera().parameters.zoom)

        val time = SystemClock.uptimeMillis()
        // Two finger pointers, with ids 0 and 1, to build a pinch by hand.
        val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun touch(action: Int, x: Float, at: Long) = MotionEvent.obtain(
            time, at, action, 2, properties,
            arrayOf(MotionEvent.PointerCoords().apply { this.x = 100f; y = 300f }, MotionEvent.PointerCoords().apply { this.x = x; y = 300f }),
            0, 0, 1f, 1f, 0, 0, 0, 0
        )
        cameraView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 300f, 0))
        // The second finger lands 40 px to the right of the first, and the four moves spread the
        // fingers to 90, 140, 190 and 240 px apart. Each scale event therefore has a factor above
        // 1, and CameraView's onScale adds one zoom step for each.
        cameraView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140f, time))
        for (i in 1..4) {
            cameraView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140f + 50 * i, time + 20 * i))
        }
        val parameters = cameraView.getCamera().parameters
        assertTrue(parameters.zoom > 0)
        assertEquals(parameters.zoom, cameraView.getZoomValue())
        // The label is the zoom ratio at that index divided by 100, shown to one decimal place; a
        // ratio of 150 gives "1.5X".
        assertEquals(DecimalFormat("#.0").format(parameters.zoomRatios[parameters.zoom] / 100f) + "X", activity.tv_zoom.text)
    }

    @Test
    fun switchOpensTheOtherCameraInANewViewAndGivesTheOldOneBack() {
        launch()
        startRenderer()
        // 2x is set on the back camera first, to check that the new view starts again from 1.0X.
        activity.tv_zoom.performClick()
        val old = cameraView
        activity.img_change_cam.performClick()
        assertNotSame(old, cameraView)
        assertEquals(1, activity.layout_camera.childCount)
        assertSame(cameraView, activity.layout_camera.getChildAt(0))
        assertEquals(1, standIn().cameraId)
        // The old view's camera is released once the new view replaces it.
        assertTrue(standIn(old.getCamera()).isReleased)
        assertEquals("1.0X", activity.tv_zoom.text)
    }

    @Test
    fun switchToAFrontCameraWithoutTheStoredRatioOrA2xStepKeepsWorking() {
        // RATIO_FULL is stored, but the front camera lacks it, so the switch falls back to
        // RATIO_9_16 with a 1920x1080 picture.
        AppPreferences.ratioImage = "RATIO_FULL"
        launch()
        startRenderer()
        activity.tv_zoom.performClick()
        activity.img_change_cam.performClick()
        assertEquals(1, standIn().cameraId)
        assertEquals("RATIO_9_16" to R.drawable.ic_size_169, AppPreferences.ratioImage to icon(activity.img_ratio))
        assertEquals("1920x1080", pictureSize())
        // The front camera's ratios stop at 1.75x, so the 2x step of the back camera is not kept.
        activity.tv_zoom.performClick()
        assertEquals(0, cameraView.getCamera().parameters.zoom)
    }

    @Test
    fun videoModeIs169AndPhotoModeBringsTheStoredRatioBack() {
        launch()
        startRenderer()
        // Video mode hides the ratio and timer, shows the recording time and uses a 16:9 picture.
        activity.tv_video.performClick()
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE),
            listOf(activity.img_ratio.visibility, activity.img_timer.visibility, activity.layout_time_record.visibility))
        assertEquals("1920x1080", pictureSize())
        // 1.7777778 is 16 / 9, so the preview is width * 16 / 9 tall, capped at the screen height.
        assertEquals(minOf((activity.layout_camera.width * 1.7777778f).toInt(), activity.screenHeight), activity.layout_camera.layoutParams.height)
        activity.tv_photo.performClick()
        assertEquals(View.VISIBLE, activity.img_ratio.visibility)
        // Photo mode brings back the size for the stored RATIO_3_4, which is 2048x1536.
        assertEquals("2048x1536", pictureSize())
    }

    @Test
    fun thumbnailOpensTheLastCaptureOrSaysThereIsNone() {
        launch()
        // Before any capture path is set, the click shows a toast instead of opening anything.
        activity.img_thumb.performClick()
        assertEquals(activity.getString(R.string.no_photo_in_gallery), ShadowToast.getTextOfLatestToast())
        val folder = File(Environment.getExternalStorageDirectory(), "OppoCameraFilter")
        // A photo and a video are each opened with ACTION_VIEW, a MIME type that matches the
        // extension, and a content URI from the app's provider under captures/.
        for ((name, type) in listOf("IMG_1.jpg" to "image/*", "VIDEO_1.mp4" to "video/mp4")) {
            activity.lastPath = File(folder, name).apply { writeText("capture") }.path
            activity.img_thumb.performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(type, intent.type)
            assertEquals("content://com.tormevia.oppoeffect.oppocamera.provider/captures/$name", intent.data.toString())
        }
    }

    @Test
    fun settingsAndTheLastPathComeBackAfterARestart() {
        launch()
        startRenderer()
        // One click each from the defaults sets the ratio to 1_1, the flash to on and the timer to
        // its first step; after the restart these must be shown again.
        activity.layout_ratio.performClick()
        activity.layout_flash.performClick()
        activity.layout_timer.performClick()
        val capture = File(File(Environment.getExternalStorageDirectory(), "OppoCameraFilter"), "IMG_2.jpg")
        activity.lastPath = capture.apply { writeText("capture") }.path
        // The activity is fully destroyed here, so whatever comes back must have been stored.
        controller.pause().stop().destroy()
        launch()
        assertEquals(R.drawable.ic_size_11, icon(activity.img_ratio))
        assertEquals(R.drawable.ic_flash_on, icon(activity.img_flash))
        assertEquals(R.drawable.ic_timer_03, icon(activity.img_timer))
        assertEquals("1440x1440", pictureSize())
        assertEquals(capture.path, activity.lastPath)
    }
}
