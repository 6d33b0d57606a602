package com.tormevia.oppoeffect.oppocamera

import android.graphics.Rect
import android.hardware.Camera
import android.opengl.GLES20
import android.view.View
import devicehost.CameraStandIn
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GlDraws::class])
class StickerTest : CameraTestSupport() {
    /**
     * One point per face; GL_POINTS is 0, so this reads "0:2".
     */
    private val twoSprites = "${GLES20.GL_POINTS}:2"

    /**
     * Clears the log, draws one frame and reports whether two points were drawn; used inside
     * waitUntil, so every poll draws a fresh frame.
     */
    private fun drawsSprites(): Boolean {
        GlDraws.calls.clear()
        cameraView.cameraRenderer.onDrawFrame(null)
        return twoSprites in GlDraws.calls
    }

    @Test
    fun aChosenStickerIsDrawnAtEachFaceInPreviewAndPhoto() {
        // Two faces on the -1000..1000 grid, one with x from -600 to -200 and one from 200 to 600,
        // both with y from -400 to 0.
        System.setProperty(CameraStandIn.FACES_PROPERTY, "-600,-400,-200,0;200,-400,600,0")
        launch()
        startRenderer()
        idle()
        assertEquals(2, cameraView.listRectFace.size)
        activity.img_sticker.performClick()
        assertEquals(View.VISIBLE, activity.layout_sticker.visibility)
        for ((tab, theme) in listOf(activity.tv_tab_cute to "cute", activity.tv_tab_cat to "cat", activity.tv_tab_funny to "funny")) {
            tab.performClick()
            val thumbs = activity.stickerAdapter!!.listSticker
            assertEquals(10, thumbs.size)
            assertTrue(thumbs.all { it.startsWith("sticker/$theme/") && it.endsWith(".png") })
        }
        idle()
        val firstSticker = activity.rv_sticker.findViewHolderForAdapterPosition(0)!!.itemView
        firstSticker.performClick()
        waitUntil { drawsSprites() }
        // x, y, z, size each: both faces right of centre, the first above it and the second below.
        val sprites = GlDraws.sprites
        // Four floats per sprite, so indices 0 and 4 are the two x values, 1 and 5 the two y
        // values, and 3 is the first size.
        assertTrue(sprites[0] > 0 && sprites[4] > 0 && sprites[1] > 0 && sprites[5] < 0 && sprites[3] > 0)

        GlDraws.calls.clear()
        activity.img_capture_2.performClick()
        waitUntil { !activity.isCaptureImage }
        assertTrue(twoSprites in GlDraws.calls)

        idle()
        // Clicking the same sticker again turns it off, so the sprite draw has to stop.
        firstSticker.performClick()
        waitUntil { !drawsSprites() }
    }

    @Test
    fun faceRectsAreMappedToTheViewAndMirroredForTheFrontCamera() {
        launch()
        // Sensor rect (-500,-500,0,0) maps on the back camera to x from half to three quarters of
        // the width and y from a quarter to half of the height; on the front camera the x span
        // mirrors to a quarter to half.
        val face = Camera.Face().apply { rect = Rect(-500, -500, 0, 0) }
        val width = cameraView.width
        // The heights are rounded, while the expected x values use integer division of the width.
        val quarter = Math.round(cameraView.height / 4f)
        val half = Math.round(cameraView.height / 2f)
        cameraView.detectFace(arrayOf(face))
        assertEquals(listOf(Rect(width / 2, quarter, width * 3 / 4, half)), cameraView.listRectFace)
        activity.img_change_cam.performClick()
        // Lets the switch to the front camera finish before the face is fed in again.
        idle()
        cameraView.detectFace(arrayOf(face))
        assertEquals(listOf(Rect(width / 4, quarter, width / 2, half)), cameraView.listRectFace)
        cameraView.removeFace()
        assertTrue(cameraView.listRectFace.isEmpty())
    }
}
