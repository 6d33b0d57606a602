// Stand-in for the camera device under Robolectric, the host here (Robolectric's own Camera shadow
// has one ratio, no zoom, no flash and no faces). Two cameras with a phone's parameters: the back
// one with preview and picture sizes of 16:9, 4:3, 1:1 and 2:1, zoom up to 4x and flash; the front
// one without 2:1, flash or a 2x zoom step; focus modes, video sizes and face detection on both.
// Like a device, setParameters refuses a zoom past the camera's max. takePicture hands back a real JPEG at the set picture size,
// made from the image file that the system property camera.standin.image names (a plain picture
// when none is); startFaceDetection reports the faces that camera.standin.faces lists, as
// "left,top,right,bottom" on the -1000..1000 sensor grid, separated by ";".
package devicehost

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import java.io.ByteArrayOutputStream

@Implements(Camera::class)
class CameraStandIn {
    @RealObject
    private lateinit var realCamera: Camera
    var cameraId = 0
        private set
    private var flattenedParameters = ""
    var previewTexture: SurfaceTexture? = null
        private set
    var isPreviewing = false
        private set
    var isReleased = false
        private set
    var isDetectingFaces = false
        private set
    var pictureCount = 0
        private set
    private var faceDetectionListener: Camera.FaceDetectionListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @Implementation
    fun getParameters(): Camera.Parameters {
        // Camera.Parameters is an inner class; its own code parses and writes the flattened form.
        val constructor = Camera.Parameters::class.java.getDeclaredConstructor(Camera::class.java)
        constructor.isAccessible = true
        return constructor.newInstance(realCamera).apply { unflatten(flattenedParameters) }
    }

    @Implementation
    fun setParameters(parameters: Camera.Parameters) {
        if (parameters.zoom > parameters.maxZoom) {
            throw RuntimeException("setParameters failed")
        }
        flattenedParameters = parameters.flatten()
    }

    @Implementation
    fun setPreviewTexture(surfaceTexture: SurfaceTexture?) {
        previewTexture = surfaceTexture
    }

    @Implementation
    fun startPreview() {
        isPreviewing = true
    }

    @Implementation
    fun stopPreview() {
        isPreviewing = false
    }

    @Implementation
    fun release() {
        isPreviewing = false
        isDetectingFaces = false
        isReleased = true
    }

    @Implementation
    fun setFaceDetectionListener(listener: Camera.FaceDetectionListener?) {
        faceDetectionListener = listener
    }

    @Implementation
    fun startFaceDetection() {
        isDetectingFaces = true
        val faces = (System.getProperty(FACES_PROPERTY) ?: "").split(";").filter { it.isNotBlank() }.mapIndexed { i, text ->
            val (left, top, right, bottom) = text.split(",").map { it.trim().toInt() }
            Camera.Face().apply {
                rect = Rect(left, top, right, bottom)
                score = 100
                id = i
            }
        }.toTypedArray()
        mainHandler.post {
            if (isDetectingFaces) {
                faceDetectionListener?.onFaceDetection(faces, realCamera)
            }
        }
    }

    @Implementation
    fun stopFaceDetection() {
        isDetectingFaces = false
    }

    /**
     * As a device does, the picture stops the preview and face detection; the callbacks come later
     * on the main thread.
     */
    @Implementation
    fun takePicture(
        shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?,
        postview: Camera.PictureCallback?, jpeg: Camera.PictureCallback?
    ) {
        isPreviewing = false
        isDetectingFaces = false
        pictureCount++
        val size = getParameters().pictureSize
        mainHandler.post {
            shutter?.onShutter()
            jpeg?.onPictureTaken(makeJpeg(size.width, size.height), realCamera)
        }
    }

    private fun makeJpeg(width: Int, height: Int): ByteArray {
        val imagePath = System.getProperty(IMAGE_PROPERTY)
        val picture = if (imagePath != null) {
            Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imagePath), width, height, true)
        } else {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(90, 140, 200)) }
        }
        return ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    companion object {
        const val IMAGE_PROPERTY = "camera.standin.image"
        const val FACES_PROPERTY = "camera.standin.faces"
        private const val BACK_PARAMETERS =
            "preview-size=1920x1080;preview-size-values=1920x1080,1440x1080,1080x1080,2160x1080,1280x720,640x480;" +
                    "picture-size=1920x1080;picture-size-values=4000x3000,2048x1536,1920x1080,1440x1440,2160x1080,1280x720;" +
                    "video-size=1920x1080;video-size-values=1920x1080,1280x720,640x480;" +
                    "focus-mode=auto;focus-mode-values=auto,continuous-picture,continuous-video;" +
                    "zoom-supported=true;zoom=0;max-zoom=7;zoom-ratios=100,125,150,175,200,250,300,400;" +
                    "max-num-detected-faces-hw=5;jpeg-quality=90"
        private const val FRONT_PARAMETERS =
            "preview-size=1920x1080;preview-size-values=1920x1080,1440x1080,1080x1080,1280x720,640x480;" +
                    "picture-size=1920x1080;picture-size-values=2048x1536,1920x1080,1440x1440,1280x720;" +
                    "video-size=1920x1080;video-size-values=1920x1080,1280x720,640x480;" +
                    "focus-mode=fixed;focus-mode-values=fixed;" +
                    "zoom-supported=true;zoom=0;max-zoom=3;zoom-ratios=100,125,150,175;" +
                    "max-num-detected-faces-hw=5;jpeg-quality=90"
        private const val FLASH_PARAMETERS = ";flash-mode=off;flash-mode-values=off,on,auto,torch"
        /**
         * The cameras opened so far, in order.
         */
        val openedCameras = mutableListOf<Camera>()

        @JvmStatic
        @Implementation
        fun open(cameraId: Int): Camera {
            val camera = Shadow.newInstanceOf(Camera::class.java)
            val standIn = Shadow.extract<CameraStandIn>(camera)
            standIn.cameraId = cameraId
            standIn.flattenedParameters = if (cameraId == 0) BACK_PARAMETERS + FLASH_PARAMETERS else FRONT_PARAMETERS
            openedCameras += camera
            return camera
        }

        @JvmStatic
        @Implementation
        fun getNumberOfCameras(): Int = 2

        @JvmStatic
        @Implementation
        fun getCameraInfo(cameraId: Int, cameraInfo: Camera.CameraInfo) {
            cameraInfo.facing = if (cameraId == 0) Camera.CameraInfo.CAMERA_FACING_BACK else Camera.CameraInfo.CAMERA_FACING_FRONT
            cameraInfo.orientation = if (cameraId == 0) 90 else 270
        }
    }
}

/**
 * Lets Camera.Parameters run its own code in place of Robolectric's fixed values.
 */
@Implements(Camera.Parameters::class)
class CameraParametersStandIn
