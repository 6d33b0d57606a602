package com.tormevia.oppoeffect.oppocamera.gl.renderer

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import com.tormevia.oppoeffect.oppocamera.R
import com.tormevia.oppoeffect.oppocamera.gl.CameraView
import com.tormevia.oppoeffect.oppocamera.gl.capture.video.VideoRecorder
import com.tormevia.oppoeffect.oppocamera.gl.capture.video.gles.Point2dProgram
import com.tormevia.oppoeffect.oppocamera.gl.entities.Point
import com.tormevia.oppoeffect.oppocamera.gl.entities.StickerPosition
import com.tormevia.oppoeffect.oppocamera.gl.programs.ShaderProgram
import com.tormevia.oppoeffect.oppocamera.models.StickerModel
import com.tormevia.oppoeffect.oppocamera.utils.helper.ShaderHelper
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.max

/**
 * Draws the camera's frames through the chosen filter, and the chosen sticker at each face. In
 * capture mode it draws bitmapCapture instead, for ImageCapture.
 */
class CameraRenderer(private val cameraView: CameraView) : GLSurfaceView.Renderer,
    SurfaceTexture.OnFrameAvailableListener {
    /**
     * True while no preview runs on the view's camera; captures and ratio changes wait for it.
     */
    var isLockCamera = true
    var isCapture = false
    /**
     * The faces of a capture, in the bitmap's pixels; the preview uses cameraView.listRectFace.
     */
    var listRectFaceCapture: List<Rect> = emptyList()
    @Volatile
    var videoRecorder: VideoRecorder? = null
    var resFilter = R.raw.camera_fragment_filter
        private set
    private var programFilter = 0
    private var stickerModel: StickerModel? = null
    private var point2dProgram: Point2dProgram? = null
    private var bitmapCapture: Bitmap? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var textureId = 0
    private var isSurfaceCreated = false
    private var width = 0
    private var height = 0
    private val surfaceMatrix = FloatArray(16)
    private val orientationMatrix = FloatArray(16)
    private val texMatrix = FloatArray(16)
    private val stickerMatrix = FloatArray(16)

    init {
        // Undoes the x scale that Point2dProgram.addSticker applies.
        Matrix.orthoM(stickerMatrix, 0, -1.8f, 1.8f, -1f, 1f, -1f, 1f)
    }

    fun setBitmapCapture(bitmap: Bitmap) {
        bitmapCapture = bitmap
    }

    /**
     * Before the surface exists the filter is only kept; on the GL thread the program is rebuilt.
     */
    fun setResFilter(res: Int) {
        resFilter = res
        if (isSurfaceCreated) {
            GLES20.glDeleteProgram(programFilter)
            programFilter = buildFilterProgram(res)
        }
    }

    /**
     * Keeps the sticker for the surface that is still to be created (capture mode).
     */
    fun setSticker(model: StickerModel) {
        stickerModel = model
    }

    /**
     * On the GL thread: loads the model's frames, or removes the sticker when model is null.
     */
    fun changeSticker(model: StickerModel?) {
        stickerModel = model
        point2dProgram = if (model != null && isSurfaceCreated) {
            Point2dProgram(cameraView.context, model.pathThumb)
        } else {
            null
        }
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        val target = if (isCapture) GLES20.GL_TEXTURE_2D else GLES11Ext.GL_TEXTURE_EXTERNAL_OES
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        textureId = textures[0]
        GLES20.glBindTexture(target, textureId)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        if (isCapture) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmapCapture, 0)
            // Bitmap rows go top down, so t is flipped to draw the photo the right way up.
            Matrix.setIdentityM(texMatrix, 0)
            Matrix.translateM(texMatrix, 0, 0f, 1f, 0f)
            Matrix.scaleM(texMatrix, 0, 1f, -1f, 1f)
        } else {
            startPreview()
        }
        programFilter = buildFilterProgram(resFilter)
        isSurfaceCreated = true
        changeSticker(stickerModel)
    }

    private fun startPreview() {
        // The sensor's frames are turned upright for the display, and mirrored for the front camera.
        Matrix.setIdentityM(orientationMatrix, 0)
        Matrix.translateM(orientationMatrix, 0, 0.5f, 0.5f, 0f)
        Matrix.rotateM(orientationMatrix, 0, cameraView.angleOrientation.toFloat(), 0f, 0f, 1f)
        if (cameraView.getCameraId() == 1) {
            Matrix.scaleM(orientationMatrix, 0, -1f, 1f, 1f)
        }
        Matrix.translateM(orientationMatrix, 0, -0.5f, -0.5f, 0f)
        val camera = cameraView.getCamera()
        surfaceTexture = SurfaceTexture(textureId).also { it.setOnFrameAvailableListener(this) }
        camera.setPreviewTexture(surfaceTexture)
        camera.startPreview()
        if (camera.parameters.maxNumDetectedFaces > 0) {
            camera.startFaceDetection()
        }
        isLockCamera = false
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        this.width = width
        this.height = height
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        if (!isCapture) {
            surfaceTexture?.updateTexImage()
            surfaceTexture?.getTransformMatrix(surfaceMatrix)
            Matrix.multiplyMM(texMatrix, 0, surfaceMatrix, 0, orientationMatrix, 0)
        }
        drawFrame()
        videoRecorder?.drawFrame { drawFrame() }
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        cameraView.requestRender()
    }

    private fun drawFrame() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glUseProgram(programFilter)
        val positionLocation = GLES20.glGetAttribLocation(programFilter, "aPosition")
        val textureCoordLocation = GLES20.glGetAttribLocation(programFilter, "aTextureCoord")
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, VERTICES)
        GLES20.glEnableVertexAttribArray(positionLocation)
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 8, TEXTURE_COORDS)
        GLES20.glEnableVertexAttribArray(textureCoordLocation)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programFilter, "uTexMatrix"), 1, false, texMatrix, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(if (isCapture) GLES20.GL_TEXTURE_2D else GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(positionLocation)
        GLES20.glDisableVertexAttribArray(textureCoordLocation)
        drawSticker()
    }

    private fun drawSticker() {
        val program = point2dProgram ?: return
        val model = stickerModel ?: return
        val faces = if (isCapture) listRectFaceCapture else cameraView.listRectFace
        if (faces.isEmpty()) {
            return
        }
        program.clearSticker(faces.size)
        for (rect in faces) {
            // Normalised to -1..1 with y down; Point2dProgram turns y up. Deltas are parts of the face.
            val x = (rect.exactCenterX() + model.deltaHorizontal * rect.width()) / width * 2 - 1
            val y = (rect.exactCenterY() - model.deltaVerticle * rect.height()) / height * 2 - 1
            val size = max(rect.width() * model.stickerWidth, rect.height() * model.stickerHeight)
            program.addSticker(StickerPosition(Point(x, y, 0f), size))
        }
        program.draw(stickerMatrix)
    }

    /**
     * The preview samples an external OES texture, so its copy of the filter is rewritten for one.
     */
    private fun buildFilterProgram(res: Int): Int {
        val context = cameraView.context
        var fragmentShader = ShaderProgram.readRaw(context, res)
        if (!isCapture) {
            fragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
                    fragmentShader.replace("sampler2D", "samplerExternalOES")
        }
        return ShaderHelper.createProgram(ShaderProgram.readRaw(context, R.raw.camera_vertex_shader), fragmentShader)
    }

    companion object {
        private val VERTICES = floatBuffer(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
        private val TEXTURE_COORDS = floatBuffer(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))

        private fun floatBuffer(values: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values)
                position(0)
            }
    }
}
