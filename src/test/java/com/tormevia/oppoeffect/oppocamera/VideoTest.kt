/*
 * Checks video recording: it is started by video mode plus a capture tap, and the tests cover the
 * MediaRecorder's state and output path, the clock text, the refusal toasts while recording, and
 * pausing mid-recording. A pause deletes the file and releases the camera, and resume opens a new
 * one. Each test ends by waiting for isWaitRecord to clear.
 */
package com.tormevia.oppoeffect.oppocamera

import android.opengl.GLES20
import android.view.View
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GlDraws::class])
class VideoTest : CameraTestSupport() {
    /**
     * Leaves the activity recording: switches to video mode, then one capture tap starts it.
     */
    private fun startRecording() {
        launch()
        startRenderer()
        activity.tv_video.performClick()
        activity.img_capture.performClick()
    }

    @Test
    fun recordingRunsUntilTheSecondTapWithTheClockShown() {
        startRecording()
        assertTrue(cameraView.isRecording)
        assertEquals(R.drawable.ic_recording, shadowOf(activity.img_capture.drawable).createdFromResId)
        val recorder = shadowOf(cameraView.cameraRenderer.videoRecorder!!.mediaRecorder)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.state)
        assertTrue(activity.lastPath.matches(Regex(".*/OppoCameraFilter/VIDEO_\\d{8}_\\d{6}\\.mp4")))
        assertEquals(activity.lastPath, recorder.outputPath)
        cameraView.cameraRenderer.onDrawFrame(null)
        // Two four-vertex strips per frame while recording, one more than the plain preview draws.
        assertEquals(2, GlDraws.calls.count { it == "${GLES20.GL_TRIANGLE_STRIP}:4" })
        // Waits for at least half a second of recording, then idles a further simulated second so
        // the clock ends in ":01".
        waitUntil { activity.timeRecorded >= 500 }
        idle(1000)
        assertTrue(activity.tv_time_record.text.endsWith(":01"))

        activity.img_capture.performClick()
        // A tap while isWaitRecord is still set is ignored, so recording goes on.
        assertTrue(cameraView.isRecording)
        waitUntil { !activity.isWaitRecord }
        activity.img_capture.performClick()
        // After the wait, the next tap stops it: the recorder is released, the clock is cleared
        // and hidden, timeRecorded is reset and the capture icon comes back.
        assertFalse(cameraView.isRecording)
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.state)
        assertEquals("" to View.GONE, activity.tv_time_record.text.toString() to activity.tv_time_record.visibility)
        assertEquals(0L, activity.timeRecorded)
        assertEquals(R.drawable.ic_capture, shadowOf(activity.img_capture.drawable).createdFromResId)
        // Stopping sets isWaitRecord again, so the test waits for it to clear before clean-up.
        waitUntil { !activity.isWaitRecord }
    }

    @Test
    fun whileRecordingPhotoModeSwitchAndGalleryAreRefused() {
        startRecording()
        // Each view that must be refused and the toast it should show; only the latest toast is
        // checked after each click.
        val refusals = listOf(
            activity.tv_photo to R.string.please_stop_record_video_to_capture_camera,
            activity.img_change_cam to R.string.please_stop_record_video_to_change_camera,
            activity.img_thumb to R.string.please_stop_record_video_to_open_gallery
        )
        for ((view, message) in refusals) {
            view.performClick()
            assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast())
        }
        // The ratio button stays hidden, the camera is still the back one (id 0) and recording
        // continues.
        assertEquals(View.GONE, activity.img_ratio.visibility)
        assertEquals(0, standIn().cameraId)
        assertTrue(cameraView.isRecording)
    }

    @Test
    fun pausingWhileRecordingDeletesTheVideoAndResumeOpensTheCameraAgain() {
        startRecording()
        // Puts a file on disk at the output path so its deletion on pause can be seen.
        val video = File(activity.lastPath).apply { writeText("unfinished") }
        // Keeps the old camera, because cameraView holds a different one after resume.
        val camera = cameraView.getCamera()
        controller.pause()
        assertFalse(video.exists())
        assertFalse(cameraView.isRecording)
        assertEquals("", activity.lastPath)
        assertTrue(standIn(camera).isReleased)
        controller.resume()
        // Resume opens a new Camera instance rather than reusing the released one.
        assertNotSame(camera, cameraView.getCamera())
        // Runs the surface callbacks again before checking that the new camera previews.
        startRenderer()
        assertTrue(standIn().isPreviewing)
        waitUntil { !activity.isWaitRecord }
    }
}
