package com.tormevia.oppoeffect.oppocamera.gl

import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Camera
import android.opengl.GLSurfaceView
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.tormevia.oppoeffect.oppocamera.gl.capture.video.VideoRecorder
import com.tormevia.oppoeffect.oppocamera.gl.renderer.CameraRenderer
import com.tormevia.oppoeffect.oppocamera.models.StickerModel
import com.tormevia.oppoeffect.oppocamera.screens.MainActivity

/**
 * The camera's preview, drawn by CameraRenderer. The view gives its camera back when it pauses and
 * when it leaves the window; MainActivity hands it a newly opened one on resume.
 */
class CameraView(context: Context, private var camera: Camera, private var cameraId: Int) : GLSurfaceView(context) {
    val cameraRenderer = CameraRenderer(this)
    /**
     * The detected faces in this view's pixels.
     */
    var listRectFace: MutableList<Rect> = mutableListOf()
    var isRecording = false
        private set
    /**
     * An index into the camera's zoom ratios.
     */
    private var zoomValue = 0
    private var cameraViewCallBack: CameraViewCallBack? = null
    private var isCameraReleased = false

    val angleOrientation: Int
        get() = (context as MainActivity).angleOrientation

    interface CameraViewCallBack {
        fun onZoom(zoomValue: Int)
    }

    private val scaleGestureDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val parameters = camera.parameters
            if (!parameters.isZoomSupported) {
                return false
            }
            // One zoom step per scale event, in or out.
            val step = if (detector.scaleFactor > 1f) 1 else -1
            zoomValue = (zoomValue + step).coerceIn(0, parameters.maxZoom)
            parameters.zoom = zoomValue
            camera.parameters = parameters
            cameraViewCallBack?.onZoom(zoomValue)
            return true
        }
    })

    init {
        setEGLContextClientVersion(2)
        setRenderer(cameraRenderer)
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    fun getCamera(): Camera = camera

    fun setCamera(camera: Camera) {
        this.camera = camera
        isCameraReleased = false
    }

    fun getCameraId(): Int = cameraId

    fun setCameraId(cameraId: Int) {
        this.cameraId = cameraId
    }

    fun setCameraViewCallBack(callBack: CameraViewCallBack) {
        cameraViewCallBack = callBack
    }

    fun getZoomValue(): Int = zoomValue

    fun setZoomValue(zoomValue: Int) {
        this.zoomValue = zoomValue
    }

    fun changeFilter(res: Int) {
        queueEvent { cameraRenderer.setResFilter(res) }
    }

    fun changeSticker(model: StickerModel?) {
        queueEvent { cameraRenderer.changeSticker(model) }
    }

    /**
     * Maps the camera's face rects (-1000..1000 on the sensor) to this view's pixels.
     */
    fun detectFace(faces: Array<out Camera.Face>) {
        val matrix = Matrix()
        matrix.setScale(if (cameraId == 1) -1f else 1f, 1f)
        matrix.postRotate(angleOrientation.toFloat())
        matrix.postScale(width / 2000f, height / 2000f)
        matrix.postTranslate(width / 2f, height / 2f)
        listRectFace = faces.map { face ->
            val rect = RectF(face.rect)
            matrix.mapRect(rect)
            Rect().also { rect.round(it) }
        }.toMutableList()
    }

    fun removeFace() {
        listRectFace = mutableListOf()
    }

    /**
     * The first call starts recording to path, the next stops it.
     */
    fun handleRecording(path: String) {
        if (!isRecording) {
            val parameters = camera.parameters
            val size = (parameters.supportedVideoSizes ?: parameters.supportedPreviewSizes)
                .first { it.width * 9 == it.height * 16 }
            // Portrait, as the preview shows it.
            val recorder = VideoRecorder(path, size.height, size.width)
            recorder.start()
            cameraRenderer.videoRecorder = recorder
            isRecording = true
        } else {
            val recorder = cameraRenderer.videoRecorder
            cameraRenderer.videoRecorder = null
            recorder?.stop()
            isRecording = false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleGestureDetector.onTouchEvent(event)
        return true
    }

    override fun onPause() {
        super.onPause()
        releaseCamera()
    }

    override fun onDetachedFromWindow() {
        releaseCamera()
        super.onDetachedFromWindow()
    }

    /**
     * Release also stops the preview; a camera is released once.
     */
    private fun releaseCamera() {
        if (!isCameraReleased) {
            camera.release()
            isCameraReleased = true
            cameraRenderer.isLockCamera = true
        }
    }
}
