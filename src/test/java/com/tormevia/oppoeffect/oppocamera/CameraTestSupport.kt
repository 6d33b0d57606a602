package com.tormevia.oppoeffect.oppocamera

import android.Manifest
import android.hardware.Camera
import android.opengl.GLES20
import android.os.Looper
import androidx.core.content.FileProvider
import com.tormevia.oppoeffect.oppocamera.gl.CameraView
import com.tormevia.oppoeffect.oppocamera.screens.MainActivity
import devicehost.CameraStandIn
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowGLES20
import org.robolectric.util.ReflectionHelpers
import java.nio.Buffer
import java.nio.FloatBuffer
import java.time.Duration

/**
 * Passed to grantPermissions by launch only when grant is true.
 */
val PERMISSIONS = arrayOf(
    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
)

/**
 * Starts MainActivity as the launcher does, and does GLSurfaceView's part on demand.
 */
abstract class CameraTestSupport {
    // Reading this, activity or cameraView before launch throws
    // UninitializedPropertyAccessException.
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    // The !! throws NullPointerException if the activity has no cameraView yet.
    val cameraView: CameraView get() = activity.cameraView!!

    fun launch(grant: Boolean = true): MainActivity {
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PERMISSIONS)
        }
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the views are laid out and have a size.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return activity
    }

    // Calls onSurfaceCreated and then onSurfaceChanged on the test thread, with null GL objects
    // and the view's laid-out width and height; creation has to come before the size.
    fun startRenderer(view: CameraView = cameraView) {
        view.cameraRenderer.onSurfaceCreated(null, null)
        view.cameraRenderer.onSurfaceChanged(null, view.width, view.height)
    }

    // idleFor runs tasks that fall due within millis of simulated time; the default 0 runs only
    // tasks already due.
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /**
     * Runs the main looper until condition holds, for work on the GL and background threads.
     */
    fun waitUntil(condition: () -> Boolean) {
        // Ten-second wall-clock limit, after which check throws IllegalStateException("timed
        // out"); each pass sleeps 20 ms so other threads can progress, then runs due main-looper
        // tasks before testing again.
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }

    // Defaults to the view's current camera; pass an earlier Camera to inspect one that has since
    // been released.
    fun standIn(camera: Camera = cameraView.getCamera()): CameraStandIn = Shadow.extract(camera)

    // The companion lists, system properties and openedCameras are static, so without this
    // clean-up a test would see the previous test's draws, image, faces and cameras.
    @After
    fun clearSystemProperties() {
        System.clearProperty(CameraStandIn.IMAGE_PROPERTY)
        System.clearProperty(CameraStandIn.FACES_PROPERTY)
        GlDraws.calls.clear()
        GlDraws.shaderSources.clear()
        CameraStandIn.openedCameras.clear()
        // FileProvider keeps its roots across tests, and each test has its own storage folder.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }
}

/**
 * Robolectric's GLES20 stand-in, which also keeps the draw calls as "mode:count", the shader
 * sources and the last x, y, z, size data of the sticker sprites.
 */
@Implements(GLES20::class)
class GlDraws : ShadowGLES20() {
    companion object {
        /**
         * Synchronized because draws can be added from threads other than the one asserting.
         */
        val calls: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

        @JvmStatic
        @Implementation
        fun glDrawArrays(mode: Int, first: Int, count: Int) {
            // Records mode and vertex count only, so a GL_TRIANGLE_STRIP draw of 4 vertices
            // becomes "5:4"; first is dropped.
            calls += "$mode:$count"
        }

        val shaderSources: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

        @JvmStatic
        @Implementation
        fun glShaderSource(shader: Int, source: String) {
            // The shader handle is ignored; every source is appended in order and repeats are
            // kept.
            shaderSources += source
        }

        /**
         * Replaced on each matching call, so it holds only the latest data; empty until the first
         * one arrives.
         */
        var sprites = FloatArray(0)

        @JvmStatic
        @Implementation
        fun glVertexAttribPointer(index: Int, size: Int, type: Int, normalized: Boolean, stride: Int, data: Buffer) {
            // Only attributes with 3 components are copied; calls with any other size are dropped
            // without effect.
            if (size == 3) {
                // duplicate() gets its own position, so reading the floats leaves the caller's
                // buffer position alone; the copy runs from the current position to the limit.
                val floats = (data as FloatBuffer).duplicate()
                sprites = FloatArray(floats.remaining()).also { floats.get(it) }
            }
        }
    }
}
