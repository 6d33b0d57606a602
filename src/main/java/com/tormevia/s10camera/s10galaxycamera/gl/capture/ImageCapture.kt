package com.tormevia.s10camera.s10galaxycamera.gl.capture

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.opengl.GLES20
import com.tormevia.oppoeffect.oppocamera.gl.capture.video.gles.EglCore
import com.tormevia.oppoeffect.oppocamera.gl.capture.video.gles.OffscreenSurface
import com.tormevia.oppoeffect.oppocamera.gl.renderer.CameraRenderer
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Renders a photo off screen, at width x height, and keeps the result in bitmap.
 */
class ImageCapture(private val width: Int, private val height: Int) {
    var bitmap: Bitmap? = null
    private var listRectFace: List<Rect> = emptyList()

    fun setListRectFace(listRectFace: List<Rect>) {
        this.listRectFace = listRectFace
    }

    /**
     * Runs the renderer once on a pbuffer of this size on the calling thread and reads the pixels.
     */
    fun setRendererOnGL(renderer: CameraRenderer) {
        val eglCore = EglCore()
        val surface = OffscreenSurface(eglCore, width, height)
        surface.makeCurrent()
        renderer.listRectFaceCapture = listRectFace
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, width, height)
        renderer.onDrawFrame(null)
        val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        val flipped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        flipped.copyPixelsFromBuffer(pixels)
        // GL's rows start at the bottom.
        val matrix = Matrix()
        matrix.preScale(1f, -1f)
        bitmap = Bitmap.createBitmap(flipped, 0, 0, width, height, matrix, false)
        flipped.recycle()
        surface.release()
        eglCore.release()
    }
}
