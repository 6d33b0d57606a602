/*
 * Runs the camera screen. It opens an android.hardware.Camera and sets its picture size, focus,
 * flash and zoom. It hosts a CameraView that draws the preview with filters and stickers, and it
 * switches between photo and video modes. Values stored in AppPreferences (ratio, flash state,
 * timer and last saved path) set the controls at start and are written back as the user taps them.
 * setUpCamera must run before most handlers, since it opens the camera and fills listPreviewSize,
 * listImageSize and zoomRatios, which they read with non-null assertions. Layout follows the
 * chosen aspect ratio through ConstraintSet changes to layout_control, layout_camera and
 * layout_capture, and video mode re-applies the 16:9 layout after each camera setup.
 */
package com.tormevia.oppoeffect.oppocamera.screens

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.tormevia.oppoeffect.oppocamera.R
import com.tormevia.oppoeffect.oppocamera.gl.CameraView
import com.tormevia.oppoeffect.oppocamera.models.StickerModel
import com.tormevia.oppoeffect.oppocamera.utils.AppPreferences
import com.tormevia.oppoeffect.oppocamera.utils.PermissionUtil
import com.tormevia.oppoeffect.oppocamera.utils.generate.StickerGenerate
import com.tormevia.oppoeffect.oppocamera.utils.helper.CameraHelper.TimerSet
import com.znitenda.A
import com.znitenda.ZAndroidSDK

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.TimeZone
import kotlin.random.Random

class MainActivity : AppCompatActivity() {
    /**
     * All four must be granted before onResume creates the CameraView. setUpUI and
     * onRequestPermissionsResult both ask for this exact set with request code 111.
     */
    private val listPermission = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO
    )
    /**
     * Null until a resume finds every permission granted. handleChangeCam replaces it with a new
     * instance, so the callback is attached again there.
     */
    var cameraView: CameraView? = null
    private var camera: Camera? = null
    /**
     * handleChangeCam only ever toggles it between 0 and 1. getAngleDisplayCamera has one table
     * for 0 and another for every other id.
     */
    var cameraId: Int = 0
    /**
     * handleRecordVideo sets it before toggling recording. While it is true, capture presses in
     * video mode are ignored.
     */
    var isWaitRecord: Boolean = false
    /**
     * True for about one second after each switch attempt. In that window it blocks further
     * switches and video record presses.
     */
    private var isWaitChangeCam: Boolean = false
    private var isPhotoMode = true
    /**
     * Milliseconds shown on the recording clock. The loop in handleRecordVideo raises it in 500 ms
     * steps, and it is reset to 0 when recording stops.
     */
    var timeRecorded = 0L
    /**
     * True from a photo request, including its countdown. While true, new captures, ratio changes
     * and timer changes are refused. In this class it is cleared only when a countdown is
     * cancelled.
     */
    var isCaptureImage = false
    /**
     * Zoom ratios from Camera.Parameters, scaled by 100 and indexed by zoom step. For example, 150
     * means 1.5x.
     */
    private var zoomRatios: List<Int>? = null
    /**
     * The picture size chosen by setUpCamera for each ratio key. A key is absent when the camera
     * has no qualifying size for that ratio.
     */
    var listImageSize: HashMap<String, Camera.Size> = HashMap<String, Camera.Size>()
    /**
     * Whether the camera offers a preview size of each ratio key. setUpCamera resets all four keys
     * to false on every run, so the !! lookups elsewhere find a value once it has run.
     */
    private var listPreviewSize: HashMap<String, Boolean> = HashMap()
    var filterAdapter: FilterAdapter? = null
    var stickerAdapter: StickerAdapter? = null
    /**
     * Thumbnails for the sticker tab at indexTabSticker, handed to StickerAdapter.
     */
    private var listSticker: MutableList<String>? = null
    /**
     * Path of the newest video started here, or the value read back from AppPreferences. The
     * thumbnail and the gallery intent both use it.
     */
    var lastPath: String = ""
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    /**
     * Set by getAngleDisplayCamera from the display rotation and cameraId.
     */
    var angleOrientation: Int = 0
    /**
     * Index into zoomRatios of the first ratio whose integer part is 2 (200..299), or 0 when the
     * open camera has no such ratio.
     */
    private var zoomScale2x: Int = 0
    /**
     * Kept so the countdown can be cancelled on pause or when switching to video. It is not
     * cleared after the timer finishes.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * 0, 1 or 2 for the funny, cute and cat tabs. setUpListSticker and the sticker listener both
     * read it.
     */
    var indexTabSticker: Int = 0
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity. The recording clock runs on it.
     */
    var handler: Handler = Handler()
    /**
     * The order matters. Screen size must be known before any layout is computed, and setUpUI
     * posts a size pass that needs the content view already set. The camera itself is opened
     * later, in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen()
        setContentView(R.layout.activity_main)
        getScreenSize()
        getAngleDisplayCamera()
        setUpUI()
        setUpFilterList()
        setUpListSticker()
        setOnClickView()
        ZAndroidSDK.init(this)
    }

    /**
     * If a view already exists, setUpCamera reopens the camera and hands it to that view.
     * Otherwise a view is made only when checkPermission returns 0, the value this code treats as
     * all granted. setUpCamera ends by laying out the stored photo ratio, so video mode re-applies
     * the 16:9 layout after it.
     */
    override fun onResume() {
        super.onResume()
        if (cameraView != null) {
            setUpCamera()
            cameraView!!.setCamera(camera!!)
            cameraView!!.setCameraId(cameraId)
            cameraView!!.onResume()
            if (!isPhotoMode) {
                calculateCameraView169()
            }
        } else {
            if (PermissionUtil.checkPermission(this, listPermission) == 0) {
                setUpCamera()
                cameraView = CameraView(this, camera!!, cameraId)
                // The view fills layout_camera, and its callback reports zoom steps to
                // cameraViewCallBack.
                layout_camera.addView(cameraView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                cameraView!!.setCameraViewCallBack(cameraViewCallBack)
            }
            if (!isPhotoMode) {
                calculateCameraView169()
            }
        }
        // Runs on every resume, so a photo or video saved in the meantime shows up in the
        // thumbnail.
        setUpThumbGallery()
    }

    /**
     * Cancelling a pending countdown clears isCaptureImage, so capture works again after
     * returning. A recording still running is stopped through handleRecordVideo, its file is
     * deleted, and lastPath is rolled back to the stored value so the thumbnail never names the
     * discarded clip. Otherwise the current lastPath is stored.
     */
    override fun onPause() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            isCaptureImage = false
        }
        if (cameraView != null) {
            if (cameraView!!.isRecording) {
                handleRecordVideo()
                // The stop branch of handleRecordVideo leaves lastPath unchanged, so it still
                // names the clip that was just stopped.
                val file = File(lastPath)
                if (file.exists()) {
                    file.delete()
                }
                lastPath = AppPreferences.lastPath
            } else {
                AppPreferences.lastPath = lastPath
            }
        } else {
            AppPreferences.lastPath = lastPath
        }
        if (cameraView != null) {
            // Face detection is stopped before the view pauses. setUpCamera sets the listener
            // again on the next resume.
            camera!!.stopFaceDetection()
            cameraView!!.onPause()
        }
        super.onPause()
    }

    /**
     * Request code 111 matches setUpUI. As long as any permission is still denied and may still be
     * asked for, the request is made again; once all denied ones are refused for good, it stops.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            111 -> {
                if (PermissionUtil.checkPermission(this, listPermission) != 0) {
                    // The rationale flag is false for granted permissions and for ones refused for good.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && listPermission.any { shouldShowRequestPermissionRationale(it) }) {
                        requestPermissions(listPermission, 111)
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * lastPath is read back from preferences first. The placeholder is shown when the folder is
     * newly made or when ThumbFileFilter accepts no file in it. Otherwise Glide loads lastPath and
     * falls back to the placeholder if loading fails.
     */
    private fun setUpThumbGallery() {
        lastPath = AppPreferences.lastPath
        // This is the same folder under the external storage root that handleRecordVideo writes
        // into.
        val direct = File(Environment.getExternalStorageDirectory().absolutePath, "OppoCameraFilter")
        if (!direct.exists()) {
            img_thumb.setImageResource(R.drawable.background_thumb)
            direct.mkdirs()
        } else {
            val listFiles = direct.listFiles(ThumbFileFilter)
            if (listFiles == null || listFiles.isEmpty()) {
                img_thumb.setImageResource(R.drawable.background_thumb)
            } else {
                Glide.with(this).load(lastPath).error(R.drawable.background_thumb).into(img_thumb)
            }
        }
    }

    /**
     * On KitKat and later it hides the status and navigation bars with sticky immersive flags, and
     * gives FullScreenListener the same flag set for later visibility changes. Keeping the screen
     * on applies on every version.
     */
    private fun setFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            this.window.decorView.setOnSystemUiVisibilityChangeListener(
                FullScreenListener(
                    this.window.decorView,
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
            )
        }

        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    }

    /**
     * Asks for permissions on Android 6 and later when any is missing. Sets the flash and timer
     * icons from the stored values and marks photo mode as selected. Flash state 2 and any unknown
     * value show the auto icon; an unknown timer value shows the 15 s icon.
     */
    @SuppressLint("SetTextI18n")
    private fun setUpUI() {
        if (PermissionUtil.checkPermission(this, listPermission) != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(listPermission, 111)
            }
        }
        img_flash.setImageResource(
            when (AppPreferences.flashState) {
                0 -> R.drawable.ic_flash_off
                1 -> R.drawable.ic_flash_on
                2 -> R.drawable.ic_flash_auto
                else -> R.drawable.ic_flash_auto
            }
        )
        img_timer.setImageResource(
            when (AppPreferences.timerCapture) {
                TimerSet.TIMER_OFF -> R.drawable.ic_timer_off
                TimerSet.TIMER_3S -> R.drawable.ic_timer_03
                TimerSet.TIMER_5S -> R.drawable.ic_timer_05
                TimerSet.TIMER_10S -> R.drawable.ic_timer_10
                TimerSet.TIMER_15S -> R.drawable.ic_timer_15
                else -> R.drawable.ic_timer_15
            }
        )
        // Posted so it runs after layout, when layout_camera.width has been measured.
        // calculateCameraViewSize derives the preview height from that width.
        layout_camera.post(object : Runnable {
            override fun run() {
                Log.e("CAMERA_SIZE", layout_camera.width.toString() + " " + layout_camera.height)
                calculateCameraViewSize()
            }
        })
        tv_photo.setTextColor(resources.getColor(R.color.colorPink))
        tv_video.setTextColor(Color.parseColor("#000000"))
    }

    /**
     * The adapter survives repeated calls, so its listener is attached only once.
     */
    private fun setUpFilterList() {
        rv_filter.setHasFixedSize(true)
        rv_filter.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        if (filterAdapter == null) {
            filterAdapter = FilterAdapter(this)
            filterAdapter!!.listener = filterAdapterListener
        }
        rv_filter.adapter = filterAdapter
    }

    /**
     * Rebuilds the sticker grid for indexTabSticker, five columns wide with vertical scrolling
     * turned off, and clears any sticker shown in the preview. Tab handlers must set
     * indexTabSticker before calling this.
     */
    private fun setUpListSticker() {
        rv_sticker.setHasFixedSize(true)
        rv_sticker.layoutManager = object : GridLayoutManager(this, 5) {
            override fun canScrollVertically(): Boolean {
                return false
            }

        }
        listSticker = StickerGenerate.getListThumbSticker(this, indexTabSticker)
        stickerAdapter = StickerAdapter(this, listSticker!!)
        stickerAdapter!!.listener = stickerAdapterListener
        rv_sticker.adapter = stickerAdapter
        if (cameraView != null) {
            cameraView!!.changeSticker(null)
        }
    }

    /**
     * Applies the stored ratio's constraints and sets layout_camera's height from its width. With
     * width 1080, 9:16 gives 1920, 3:4 gives 1440 and 1:1 gives 1080, while full uses
     * screenHeight. Unlike handleRatioCamera, these heights are not capped at screenHeight, and an
     * unknown ratio leaves the height as it is.
     */
    private fun calculateCameraViewSize() {
        when (AppPreferences.ratioImage) {
            "RATIO_FULL" -> {
                calculateCameraViewFull()
                layout_camera.layoutParams.height = screenHeight
            }
            "RATIO_9_16" -> {
                calculateCameraView169()
                layout_camera.layoutParams.height = (layout_camera.width * (16 / 9f)).toInt()
            }
            "RATIO_3_4" -> {
                calculateCameraView34()
                layout_camera.layoutParams.height = (layout_camera.width * (4 / 3f)).toInt()
            }
            "RATIO_1_1" -> {
                calculateCameraView11()
                layout_camera.layoutParams.height = layout_camera.width
            }
        }
        layout_camera.requestLayout()
    }

    /**
     * Opens cameraId and picks settings from its supported lists. Preview sizes mark which ratios
     * exist by exact float equality of width/height; for example, 1440x1080 gives 4/3 and marks
     * RATIO_3_4. Picture sizes are then taken per ratio, keeping the first one in the camera's
     * order whose width is under 3000 and whose ratio has a preview. Focus, flash and zoom follow,
     * and everything is written back in one assignment before the layout is recomputed.
     */
    private fun setUpCamera() {
        listImageSize.clear()
        listPreviewSize["RATIO_FULL"] = false
        listPreviewSize["RATIO_9_16"] = false
        listPreviewSize["RATIO_3_4"] = false
        listPreviewSize["RATIO_1_1"] = false
        // Camera.open throws a RuntimeException when the camera is in use or cannot be connected.
        camera = Camera.open(cameraId)
        val parameters = camera!!.parameters
        val listCameraSize = parameters.supportedPreviewSizes
        Log.d("PreviewSize", "screen: " + screenWidth + " " + screenHeight)
        for (size in listCameraSize) {
            Log.d("PreviewSize", "Support: " + size.width + " " + size.height)
            val ratio = size.width.toFloat() / size.height
            if (ratio == 16 / 9f) {
                Log.d("PreviewSize", "16:09 " + size.width + " " + size.height)
                listPreviewSize["RATIO_9_16"] = true
            } else if (ratio == 4 / 3f) {
                listPreviewSize["RATIO_3_4"] = true
            } else if (ratio == 1f) {
                listPreviewSize["RATIO_1_1"] = true
            } else if (ratio == 2f) {
                Log.d("PreviewSize", "full " + size.width + " " + size.height)
                listPreviewSize["RATIO_FULL"] = true
            }
        }
        // A screen whose width/height exactly equals one of the four ratios loses the full mode,
        // since full would match that fixed ratio. For example, 1080x1920 gives 0.5625, which
        // equals 9/16, so RATIO_FULL is turned off.
        val ratioScreen = screenWidth.toFloat() / screenHeight
        if (ratioScreen == 9f / 16 ||
            ratioScreen == 3f / 4 ||
            ratioScreen == 1f ||
            ratioScreen == 2f
        ) {
            Log.d("PreviewSize", "full false " + screenWidth + " " + screenHeight)
            listPreviewSize["RATIO_FULL"] = false
        }

        val listPictureSize = parameters.supportedPictureSizes
        for (size in listPictureSize) {
            Log.d("PictureSize", "Support: " + size.width + " " + size.height)
            val ratio = size.width.toFloat() / size.height
            if (ratio == 16 / 9f) {
                if (listPreviewSize["RATIO_9_16"]!! &&
                    listImageSize["RATIO_9_16"] == null
                ) {
                    // 2560x1440 passes this cap and 4000x2250 does not. Because the key stays
                    // empty until some size passes, a smaller 16:9 size later in the list can
                    // still fill the slot.
                    if (size.width < 3000) {
                        listImageSize["RATIO_9_16"] = size
                    }
                }
            } else if (ratio == 4 / 3f) {
                if (listPreviewSize["RATIO_3_4"]!! &&
                    listImageSize["RATIO_3_4"] == null
                ) {
                    Log.e("PictureSize", "Support set: " + size.width + " " + size.height)
                    if (size.width < 3000) {
                        listImageSize["RATIO_3_4"] = size
                    }
                }
            } else if (ratio == 1f) {
                if (listPreviewSize["RATIO_1_1"]!! &&
                    listImageSize["RATIO_1_1"] == null
                ) {
                    if (size.width < 3000) {
                        listImageSize["RATIO_1_1"] = size
                    }
                }
            } else if (ratio == 2f) {
                if (listPreviewSize["RATIO_FULL"]!! &&
                    listImageSize["RATIO_FULL"] == null
                ) {
                    if (size.width < 3000) {
                        listImageSize["RATIO_FULL"] = size
                    }
                }
            }
        }
        // A camera without sizes for the stored ratio falls back to the first it has, and that ratio
        // is stored, as the flash state is below.
        if (listImageSize[AppPreferences.ratioImage] == null) {
            // The list order makes 9:16 the preferred fallback. first throws
            // NoSuchElementException if no ratio got a size.
            AppPreferences.ratioImage = listOf("RATIO_9_16", "RATIO_3_4", "RATIO_1_1", "RATIO_FULL").first { listImageSize[it] != null }
        }
        val sizeChange = listImageSize[AppPreferences.ratioImage]
        Log.d("PictureSize", "set: " + sizeChange!!.width + " " + sizeChange.height)
        parameters.setPictureSize(sizeChange.width, sizeChange.height)

        // Continuous-picture focus is set only when the camera lists it; otherwise the camera's
        // default mode stays.
        val listFocusMode = parameters.supportedFocusModes
        for (mode in listFocusMode) {
            if (mode == Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                break
            }
        }

        for (size in parameters.supportedVideoSizes) {
            Log.e("VIDEO_SUPPORTED", size.width.toString() + " " + size.height)
        }

        // Without flash modes, the stored state is forced to 0 and the icon to off. With flash
        // modes, an unknown stored value leaves the flash mode as the camera reports it.
        if (parameters.supportedFlashModes != null) {
            Log.e("FLASH_MODE", parameters.supportedFlashModes.size.toString())
            when (AppPreferences.flashState) {
                0 -> {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                }
                1 -> {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_ON
                }
                2 -> {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_AUTO
                }
            }
        } else {
            AppPreferences.flashState = 0
            img_flash.setImageResource(R.drawable.ic_flash_off)
        }
        zoomRatios = parameters.zoomRatios

        Log.e("RATIO_ZOOM", "max_zoom " + parameters.maxZoom)
        // Walks zoomRatios for the first ratio whose integer division by 100 is 2. For example,
        // [100, 150, 200, 250] stops at index 2. Without such a ratio, zoomScale2x stays 0.
        var j = 0
        zoomScale2x = 0
        for (ratio in zoomRatios!!) {
            Log.e(
                "RATIO_ZOOM",
                "$j ratio: $ratio"
            )
            if (ratio / 100 == 2) {
                zoomScale2x = j
                break
            }
            j++
        }
        // Resets the existing view's zoom step to 0 before the new parameters are applied.
        if (cameraView != null) {
            cameraView!!.setZoomValue(0)
        }

        // Camera.Parameters is a copy, so none of the changes above take effect until this
        // assignment.
        camera!!.parameters = parameters
        camera!!.setFaceDetectionListener(faceDetectionListener)
        // Applies the stored photo ratio's layout and icon. Callers in video mode re-apply the
        // 16:9 layout after this.
        calculateCameraView()
    }

    private fun setOnClickView() {
        img_capture.setOnClickListener(onClickListener)
        layout_flash.setOnClickListener(onClickListener)
        layout_ratio.setOnClickListener(onClickListener)
        layout_timer.setOnClickListener(onClickListener)
        tv_zoom.setOnClickListener(onClickListener)
        img_filter.setOnClickListener(onClickListener)
        tv_photo.setOnClickListener(onClickListener)
        tv_video.setOnClickListener(onClickListener)
        img_change_cam.setOnClickListener(onClickListener)
        img_thumb.setOnClickListener(onClickListener)
        tv_tab_funny.setOnClickListener(onClickListener)
        tv_tab_cute.setOnClickListener(onClickListener)
        tv_tab_cat.setOnClickListener(onClickListener)
        img_capture_2.setOnClickListener(onClickListener)
        img_sticker.setOnClickListener(onClickListener)
        img_down.setOnClickListener(onClickListener)
    }

    /**
     * One listener dispatches by view id. In photo mode a capture press takes a photo. In video
     * mode it toggles recording, unless a record toggle or a camera switch is still pending.
     */
    private val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.img_capture, R.id.img_capture_2 -> {
                if (isPhotoMode) {
                    handleCaptureImage()
                } else {
                    if (!isWaitRecord && !isWaitChangeCam) {
                        handleRecordVideo()
                    }
                }
            }
            R.id.layout_flash -> {
                handleFlash()
            }
            R.id.layout_ratio -> {
                // Ratio changes wait while a photo is pending or while the renderer reports a
                // lock.
                if (!isCaptureImage && !cameraView!!.cameraRenderer.isLockCamera) {
                    handleRatioCamera()
                }
            }

            R.id.layout_timer -> {
                handleTimer()
            }

            R.id.tv_zoom -> {
                handleZoom()
            }

            R.id.img_filter -> {
                handleFilter()
            }

            R.id.img_sticker -> {
                handleSticker()
            }

            R.id.tv_photo -> {
                if (!isPhotoMode) {
                    handlePhoto()
                }
            }

            R.id.tv_video -> {
                if (isPhotoMode) {
                    // Cancels a running countdown so no photo fires after the switch to video, and
                    // resets the countdown label.
                    if (countDownTimer != null) {
                        countDownTimer!!.cancel()
                        tv_timer_count_down.visibility = View.GONE
                        tv_timer_count_down.text = "0"
                        isCaptureImage = false
                    }
                    handleVideo()
                }
            }

            R.id.img_change_cam -> {
                if (!isWaitChangeCam) {
                    handleChangeCam()
                }
            }

            R.id.img_thumb -> {
                try {
                    if (!cameraView!!.isRecording) {
                        val file = File(lastPath)
                        val type =
                            if (file.extension == "jpg") "image/*" else "video/mp4"
                        val intent = Intent(Intent.ACTION_VIEW)
                            .setDataAndType(
                                FileProvider.getUriForFile(
                                    this@MainActivity,
                                    packageName + ".provider", file
                                ), type
                            )
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivity(intent)
                    } else {
                        Toast.makeText(
                            this@MainActivity,
                            R.string.please_stop_record_video_to_open_gallery,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this@MainActivity, R.string.no_photo_in_gallery, Toast.LENGTH_SHORT)
                        .show()
                }
            }

            // Each tab handler sets indexTabSticker before setUpListSticker reads it.
            R.id.tv_tab_funny -> {
                handleTabFunny()
                setUpListSticker()
            }

            R.id.tv_tab_cute -> {
                handleTabCute()
                setUpListSticker()
            }
            R.id.tv_tab_cat -> {
                handleTabCat()
                setUpListSticker()
            }

            // The down arrow toggles the sticker panel exactly as img_sticker does.
            R.id.img_down->{
                handleSticker()
            }
        }
    }

    /**
     * getRealMetrics gives the whole display in pixels, including system bar areas. The
     * full-screen layouts rely on this because the bars are hidden.
     */
    private fun getScreenSize() {
        val realMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(realMetrics)
        screenHeight = realMetrics.heightPixels
        screenWidth = realMetrics.widthPixels

        Log.e("SCREEN_SIZE", "$screenWidth $screenHeight")
    }

    /**
     * Maps the display rotation to degrees, with one table for camera id 0 and another for every
     * other id. For example, ROTATION_0 gives 90 for id 0 and 270 otherwise. It must run again
     * whenever cameraId changes, as handleChangeCam does.
     */
    private fun getAngleDisplayCamera() {
        val display = windowManager.defaultDisplay
        val rotation = display.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> {
                if (cameraId == 0) {
                    degrees = 90
                } else {
                    degrees = 270
                }
            }
            Surface.ROTATION_90 -> {
                if (cameraId == 0) {
                    degrees = 0
                } else {
                    degrees = 180
                }
            }
            Surface.ROTATION_180 -> {
                if (cameraId == 0) {
                    degrees = 270
                } else {
                    degrees = 90
                }
            }
            Surface.ROTATION_270 -> {
                if (cameraId == 0) {
                    degrees = 180
                } else {
                    degrees = 0
                }
            }
            else -> {
                if (cameraId == 0) {
                    degrees = 90
                } else {
                    degrees = 0
                }
            }
        }
        angleOrientation = degrees
    }

    /**
     * Toggles the filter strip with a slide animation. The strip becomes VISIBLE or GONE only in
     * onAnimationEnd, so a second tap during the show animation still finds it GONE and starts
     * showing it again. The zoom label hides at once when showing, but comes back only when the
     * hide animation ends.
     */
    private fun handleFilter() {
        if (rv_filter.visibility == View.GONE) {
            tv_zoom.visibility = View.GONE
            val animSlideLeft = AnimationUtils.loadAnimation(this, R.anim.anim_slide_left)

            animSlideLeft.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    rv_filter.visibility = View.VISIBLE
                }


            })
            rv_filter.startAnimation(animSlideLeft)
        } else {
            val animSlideRight = AnimationUtils.loadAnimation(this, R.anim.anim_slide_right)
            animSlideRight.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    rv_filter.visibility = View.GONE
                    tv_zoom.visibility = View.VISIBLE
                }


            })
            rv_filter.startAnimation(animSlideRight)
        }
    }

    /**
     * Cycles off, 3, 5, 10 and 15 seconds and back to off, storing and showing each step. Ignored
     * while a capture is pending, and an unknown stored value is left unchanged.
     */
    @SuppressLint("SetTextI18n")
    private fun handleTimer() {
        if (!isCaptureImage) {
            when (AppPreferences.timerCapture) {
                TimerSet.TIMER_OFF -> {
                    AppPreferences.timerCapture = TimerSet.TIMER_3S
                    img_timer.setImageResource(R.drawable.ic_timer_03)
                }
                TimerSet.TIMER_3S -> {
                    AppPreferences.timerCapture = TimerSet.TIMER_5S
                    img_timer.setImageResource(R.drawable.ic_timer_05)
                }
                TimerSet.TIMER_5S -> {
                    AppPreferences.timerCapture = TimerSet.TIMER_10S
                    img_timer.setImageResource(R.drawable.ic_timer_10)
                }
                TimerSet.TIMER_10S -> {
                    AppPreferences.timerCapture = TimerSet.TIMER_15S
                    img_timer.setImageResource(R.drawable.ic_timer_15)
                }
                TimerSet.TIMER_15S -> {
                    AppPreferences.timerCapture = TimerSet.TIMER_OFF
                    img_timer.setImageResource(R.drawable.ic_timer_off)
                }
            }
        }

    }

    /**
     * Cycles flash 0 (off), 1 (on) and 2 (auto) and back, sending any other stored value to off.
     * Returns without changes when the camera lists no flash modes.
     */
    @SuppressLint("SetTextI18n")
    private fun handleFlash() {
        val parameters = camera!!.parameters
        if (parameters.supportedFlashModes == null || parameters.supportedFlashModes.size <= 0) {
            return
        }
        when (AppPreferences.flashState) {
            0 -> {
                AppPreferences.flashState = 1
                img_flash.setImageResource(R.drawable.ic_flash_on)
                parameters.flashMode = Camera.Parameters.FLASH_MODE_ON
            }
            1 -> {
                AppPreferences.flashState = 2
                img_flash.setImageResource(R.drawable.ic_flash_auto)
                parameters.flashMode = Camera.Parameters.FLASH_MODE_AUTO
            }
            else -> {
                AppPreferences.flashState = 0
                img_flash.setImageResource(R.drawable.ic_flash_off)
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
            }
        }

        camera!!.parameters = parameters
    }

    /**
     * Takes a photo at once or after the stored timer. isCaptureImage is set first so repeated
     * taps are ignored. takePicture hands the JPEG data to pictureCallBack.
     */
    private fun handleCaptureImage() {
        if (!isCaptureImage &&
            !cameraView!!.cameraRenderer.isLockCamera
        ) {
            isCaptureImage = true

            if (AppPreferences.timerCapture == TimerSet.TIMER_OFF) {
                camera!!.takePicture(shutterCallback, null, pictureCallBack)
            } else {
                tv_timer_count_down.visibility = View.VISIBLE

                // The stored timer value times 1000 gives the countdown length in milliseconds,
                // with a tick every 500 ms.
                countDownTimer = object : CountDownTimer(
                    (AppPreferences.timerCapture * 1000).toLong(),
                    500
                ) {
                    override fun onFinish() {
                        camera!!.takePicture(shutterCallback, null, pictureCallBack)

                        tv_timer_count_down.visibility = View.GONE
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onTick(millisUntilFinished: Long) {
                        // Rounds up to whole seconds. With a 3 s timer, 2999 ms left gives 3 and
                        // 1400 ms gives 2. A tick at exactly 3000 ms would give 4, which the check
                        // below keeps off screen.
                        val count = ((millisUntilFinished / 1000) + 1)
                        if (count <= AppPreferences.timerCapture) {
                            tv_timer_count_down.text = "" + count
                        }
                    }

                }.start()
            }
        }
    }

    /**
     * Moves to the next ratio in the cycle 9:16, 3:4, 1:1, full, skipping any whose preview the
     * camera lacks. If none of the others exists, the ratio stays. Heights for 3:4 and 9:16 are
     * capped at screenHeight: width 1080 on an 1800 px screen gives 1920 for 9:16, cut to 1800.
     * The picture size is then set from listImageSize for the new ratio.
     */
    private fun handleRatioCamera() {
        when (AppPreferences.ratioImage) {
            "RATIO_9_16" -> {
                if (listPreviewSize["RATIO_3_4"]!!) {
                    AppPreferences.ratioImage =
                            "RATIO_3_4"
                    layout_camera.layoutParams.height = if ((layout_camera.width * (4 / 3f)).toInt() <= screenHeight) {
                        (layout_camera.width * (4 / 3f)).toInt()
                    } else {
                        screenHeight
                    }
                } else if (listPreviewSize["RATIO_1_1"]!!) {
                    AppPreferences.ratioImage =
                            "RATIO_1_1"
                    layout_camera.layoutParams.height = layout_camera.width
                } else if (listPreviewSize["RATIO_FULL"]!!) {
                    AppPreferences.ratioImage =
                            "RATIO_FULL"
                    layout_camera.layoutParams.height = screenHeight
                }
            }
            "RATIO_3_4" -> {
                if (listPreviewSize["RATIO_1_1"]!!) {
                    AppPreferences.ratioImage =
                            "RATIO_1_1"
                    layout_camera.layoutParams.height = layout_camera.width
                } else if (listPreviewSize["RATIO_FULL"]!!) {
                    AppPreferences.ratioImage =
                            "RATIO_FULL"
                    layout_camera.layoutParams.height = screenHeight
                } else if (listPreviewSize["RATIO_9_16"]!!) {
                    AppPreferences.ratioImage =
                            "RATIO_9_16"
                    layout_camera.layoutParams.height = if ((layout_camera.width * (16 / 9f)).toInt() <= screenHeight) {
                        (layout_camera.width * (16 / 9f)).toInt()
                    } else {
                        screenHeight
                    }
                }
            }
            "RATIO_1_1" -> {
                if (listPreviewSize["RATIO_FULL"]!!) {
                    AppPreferences.ratioImage =
                            "RATIO_FULL"
                    layout_camera.layoutParams.height = screenHeight
                } else if (listPreviewSize["RATIO_9_16"]!!) {
                    AppPreferences.ratioImage =
                            "RATIO_9_16"
                    layout_camera.layoutParams.height = if ((layout_camera.width * (16 / 9f)).toInt() <= screenHeight) {
                        (layout_camera.width * (16 / 9f)).toInt()
                    } else {
                        screenHeight
                    }
                } else if (listPreviewSize["RATIO_3_4"]!!) {
                    AppPreferences.ratioImage =
                            "RATIO_3_4"
                    layout_camera.layoutParams.height = if ((layout_camera.width * (4 / 3f)).toInt() <= screenHeight) {
                        (layout_camera.width * (4 / 3f)).toInt()
                    } else {
                        screenHeight
                    }
                }
            }
            // RATIO_FULL and any other stored value
            else -> {
                if (listPreviewSize["RATIO_9_16"]!!) {
                    AppPreferences.ratioImage = "RATIO_9_16"
                    layout_camera.layoutParams.height = if ((layout_camera.width * (16 / 9f)).toInt() <= screenHeight) {
                        (layout_camera.width * (16 / 9f)).toInt()
                    } else {
                        screenHeight
                    }
                } else if (listPreviewSize["RATIO_3_4"]!!) {
                    AppPreferences.ratioImage = "RATIO_3_4"
                    layout_camera.layoutParams.height = if ((layout_camera.width * (4 / 3f)).toInt() <= screenHeight) {
                        (layout_camera.width * (4 / 3f)).toInt()
                    } else {
                        screenHeight
                    }
                } else if (listPreviewSize["RATIO_1_1"]!!) {
                    AppPreferences.ratioImage = "RATIO_1_1"
                    layout_camera.layoutParams.height = layout_camera.width
                }
            }
        }
        // Updates constraints and the ratio icon before the new picture size is written.
        calculateCameraView()
        val parameters = camera!!.parameters
        val size = listImageSize[AppPreferences.ratioImage]
        Log.e("PictureSize", "CHANGE_SIZE " + size!!.width + " " + size.height)
        parameters.setPictureSize(size.width, size.height)
        camera!!.parameters = parameters
        layout_camera.requestLayout()
    }

    /**
     * Any unknown stored ratio falls back to the full layout and the full icon.
     */
    private fun calculateCameraView() {
        val ratioIcon: Int
        when (AppPreferences.ratioImage) {
            "RATIO_FULL" -> {
                calculateCameraViewFull()
                ratioIcon = R.drawable.ic_size_full
            }

            "RATIO_9_16" -> {
                calculateCameraView169()
                ratioIcon = R.drawable.ic_size_169
            }

            "RATIO_3_4" -> {
                calculateCameraView34()
                ratioIcon = R.drawable.ic_size_43
            }

            "RATIO_1_1" -> {
                calculateCameraView11()
                ratioIcon = R.drawable.ic_size_11
            }
            else -> {
                calculateCameraViewFull()
                ratioIcon = R.drawable.ic_size_full
            }
        }
        img_ratio.setImageResource(ratioIcon)
    }

    /**
     * Stretches layout_camera from the parent's top to its bottom. layout_control and
     * layout_capture then sit over the preview with a see-through tint, and the control bar gets
     * its fixed 50sdp height.
     */
    private fun calculateCameraViewFull() {
        val constraint = ConstraintSet()
        constraint.clone(layout_activity_main)
        constraint.clear(layout_control.id, ConstraintSet.BOTTOM)
        constraint.clear(layout_capture.id, ConstraintSet.TOP)
        constraint.clear(layout_camera.id, ConstraintSet.TOP)
        constraint.clear(layout_camera.id, ConstraintSet.BOTTOM)

        constraint.connect(layout_camera.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraint.connect(layout_camera.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        layout_control.setBackgroundColor(Color.parseColor("#30ffffff"))
        layout_capture.setBackgroundColor(Color.parseColor("#30ffffff"))
        constraint.applyTo(layout_activity_main)
        layout_control.layoutParams.height = resources.getDimensionPixelSize(R.dimen._50sdp)
        layout_control.requestLayout()
    }

    /**
     * Collapses layout_control to height 0 and chains it above layout_camera, which ends at
     * layout_capture's top. Both bars get an opaque white background. The caller sets
     * layout_camera's height equal to its width.
     */
    private fun calculateCameraView11() {
        layout_control.layoutParams.height = 0
        layout_control.requestLayout()

        val constraint = ConstraintSet()
        constraint.clone(layout_activity_main)
        constraint.clear(layout_control.id, ConstraintSet.BOTTOM)
        constraint.clear(layout_capture.id, ConstraintSet.TOP)
        constraint.clear(layout_camera.id, ConstraintSet.TOP)
        constraint.clear(layout_camera.id, ConstraintSet.BOTTOM)

        constraint.connect(layout_camera.id, ConstraintSet.BOTTOM, layout_capture.id, ConstraintSet.TOP)
        constraint.connect(layout_control.id, ConstraintSet.BOTTOM, layout_camera.id, ConstraintSet.TOP)
        layout_control.setBackgroundColor(Color.parseColor("#ffffff"))
        layout_capture.setBackgroundColor(Color.parseColor("#ffffff"))
        constraint.applyTo(layout_activity_main)
    }

    /**
     * Puts a white control bar above a 3:4 preview when the screen has room; otherwise the preview
     * starts at the top with a tinted 50sdp bar over it. Example: a 1080x2340 screen with capture
     * height 300 gives 1080*4/3 = 1440, and 1440+300 = 1740 < 2340, so the bar is 2340-300-1440 =
     * 600 px.
     */
    private fun calculateCameraView34() {
        val layoutParams = layout_control.layoutParams
        Log.e("SIZE", layout_capture.layoutParams.height.toString())
        // Reads layout_capture's height from its layout params. The sum therefore assumes a fixed
        // pixel value, not the negative wrap or match constants.
        val heightLayoutControl = screenHeight - layout_capture.layoutParams.height -
                (screenWidth * 4.0f / 3).toInt()
        layoutParams.height = if ((screenWidth * 4.0f / 3).toInt() +
            layout_capture.layoutParams.height >= screenHeight
        ) {
            resources.getDimensionPixelSize(R.dimen._50sdp)
        } else {
            heightLayoutControl
        }
        layout_control.layoutParams = layoutParams
        layout_control.requestLayout()

        val constraint = ConstraintSet()
        constraint.clone(layout_activity_main)
        constraint.clear(layout_control.id, ConstraintSet.BOTTOM)
        constraint.clear(layout_capture.id, ConstraintSet.TOP)
        constraint.clear(layout_camera.id, ConstraintSet.TOP)
        constraint.clear(layout_camera.id, ConstraintSet.BOTTOM)

        constraint.connect(layout_camera.id, ConstraintSet.BOTTOM, layout_capture.id, ConstraintSet.TOP)
        if ((screenWidth * 4.0f / 3).toInt() +
            layout_capture.layoutParams.height < screenHeight
        ) {
            constraint.connect(layout_camera.id, ConstraintSet.TOP, layout_control.id, ConstraintSet.BOTTOM)
            layout_control.setBackgroundColor(Color.parseColor("#ffffff"))
        } else {
            constraint.connect(
                layout_camera.id, ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP
            )
            Log.e("calculateCameraView34", "Not Full")
            layout_control.setBackgroundColor(Color.parseColor("#30ffffff"))

            layout_control.requestLayout()
            layout_control.layoutParams.height = resources.getDimensionPixelSize(R.dimen._50sdp)
        }
        layout_capture.setBackgroundColor(Color.parseColor("#ffffff"))
        constraint.applyTo(layout_activity_main)
    }

    /**
     * Same idea for 16:9, but layout_capture is left out of the sum. The preview is anchored to
     * the bottom, and the control bar fills what is left above it. With width 1080, 1080*16/9 =
     * 1920: on a 2340 px screen the bar is 420 px and white, while on a 1920 px screen it is 50sdp
     * and tinted over the preview.
     */
    private fun calculateCameraView169() {
        val layoutParams = layout_control.layoutParams
        val heightLayoutControl = screenHeight -
                (screenWidth * 16.0f / 9).toInt()
        if ((screenWidth * 16.0f / 9).toInt() >= screenHeight) {
            Log.e(
                "CAL_SIZE", "1 " + (screenWidth * 16.0f / 9).toInt() +
                        " " + screenHeight
            )
            layoutParams.height = resources.getDimensionPixelSize(R.dimen._50sdp)
        } else {
            Log.e(
                "CAL_SIZE", "2 " + (screenWidth * 16.0f / 9).toInt() +
                        " " + screenHeight
            )
            layoutParams.height = heightLayoutControl
        }
        layout_control.layoutParams = layoutParams
        layout_control.requestLayout()

        val constraint = ConstraintSet()
        constraint.clone(layout_activity_main)
        constraint.clear(layout_control.id, ConstraintSet.BOTTOM)
        constraint.clear(layout_capture.id, ConstraintSet.TOP)
        constraint.clear(layout_camera.id, ConstraintSet.TOP)
        constraint.clear(layout_camera.id, ConstraintSet.BOTTOM)
        constraint.connect(layout_camera.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        if ((screenWidth * 16.0f / 9).toInt() < screenHeight) {
            layout_control.setBackgroundColor(Color.parseColor("#ffffff"))
            constraint.connect(layout_camera.id, ConstraintSet.TOP, layout_control.id, ConstraintSet.BOTTOM)
        } else {
            layout_control.setBackgroundColor(Color.parseColor("#30ffffff"))
            constraint.connect(layout_camera.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        }
        // layout_capture always keeps the tint here, because the 16:9 preview runs to the parent's
        // bottom underneath it.
        layout_capture.setBackgroundColor(Color.parseColor("#30ffffff"))
        constraint.applyTo(layout_activity_main)
    }

    /**
     * Runs only when the device reports exactly two cameras. If not recording, it flips cameraId
     * between 0 and 1, reopens the camera through setUpCamera and replaces the CameraView with a
     * new one. The wait flag clears on a background thread after one second, whether or not the
     * switch happened.
     */
    @SuppressLint("SetTextI18n")
    private fun handleChangeCam() {
        if (Camera.getNumberOfCameras() == 2) {
            isWaitChangeCam = true
            camera!!.stopFaceDetection()
            if (!cameraView!!.isRecording) {
                cameraId = if (cameraId == 0) 1 else 0
                getAngleDisplayCamera()
                layout_camera.removeAllViews()
                setUpCamera()
                cameraView = CameraView(this, camera!!, cameraId)
                // The callback is set on each view instance, so the new view needs it again.
                cameraView!!.setCameraViewCallBack(cameraViewCallBack)
                layout_camera.addView(cameraView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // setUpCamera laid out the stored photo ratio, so video mode restores 16:9.
                if (!isPhotoMode) {
                    calculateCameraView169()
                }
                tv_zoom.text = "1.0X"
            } else {
                Toast.makeText(
                    this@MainActivity,
                    R.string.please_stop_record_video_to_change_camera, Toast.LENGTH_SHORT
                ).show()
            }
            Thread(object : Runnable {
                override fun run() {
                    Thread.sleep(1000)
                    isWaitChangeCam = false
                }

            }).start()
        }
    }

    /**
     * Switches the UI to video. It shows the record timer, hides the ratio and timer icons,
     * applies the 16:9 layout and anchors layout_tab's end to the capture button. It then caps the
     * preview height at screenHeight and sets the 9:16 picture size, and only after all that sets
     * isPhotoMode to false.
     */
    private fun handleVideo() {
        tv_video.setTextColor(resources.getColor(R.color.colorPink))
        tv_photo.setTextColor(Color.parseColor("#000000"))
        img_ratio.visibility = View.GONE
        img_timer.visibility = View.GONE
        layout_time_record.visibility = View.VISIBLE
        calculateCameraView169()
        val constraint = ConstraintSet()
        constraint.clone(layout_activity_main)

        constraint.connect(layout_tab.id, ConstraintSet.END, img_capture.id, ConstraintSet.END)

        constraint.clear(layout_tab.id, ConstraintSet.START)
        constraint.applyTo(layout_activity_main)

        val cameraLayoutParams = layout_camera.layoutParams
        cameraLayoutParams.height = if ((layout_camera.width * (16 / 9f)).toInt() <= screenHeight) {
            (layout_camera.width * (16 / 9f)).toInt()
        } else {
            screenHeight
        }

        val parameters = camera!!.parameters
        // Uses the 9:16 slot whatever photo ratio is stored, so setUpCamera must have found a 9:16
        // size.
        val size = listImageSize["RATIO_9_16"]
        Log.e("PictureSize", "CHANGE_SIZE " + size!!.width + " " + size.height)
        parameters.setPictureSize(size.width, size.height)
        camera!!.parameters = parameters

        layout_camera.requestLayout()

        isPhotoMode = false
    }

    /**
     * Refused while recording. Otherwise it restores the photo UI, lays out the stored ratio,
     * anchors layout_tab's start to the capture button and restores that ratio's picture size.
     */
    private fun handlePhoto() {
        if (!cameraView!!.isRecording) {
            tv_photo.setTextColor(resources.getColor(R.color.colorPink))
            tv_video.setTextColor(Color.parseColor("#000000"))
            img_ratio.visibility = View.VISIBLE
            img_timer.visibility = View.VISIBLE
            layout_time_record.visibility = View.GONE
            Log.e("CAMERA_SIZE", AppPreferences.ratioImage)
            calculateCameraViewSize()
            val constraint = ConstraintSet()
            constraint.clone(layout_activity_main)

            constraint.connect(layout_tab.id, ConstraintSet.START, img_capture.id, ConstraintSet.START)
            constraint.clear(layout_tab.id, ConstraintSet.END)
            constraint.applyTo(layout_activity_main)
            layout_camera.requestLayout()

            val parameters = camera!!.parameters
            val size = listImageSize[AppPreferences.ratioImage]
            Log.e(
                "PictureSize",
                "CAMERA_SIZE CHANGE_SIZE " + AppPreferences.ratioImage + " " + size!!.width +
                        " " + size.height
            )
            parameters.setPictureSize(size.width, size.height)
            camera!!.parameters = parameters

            isPhotoMode = true
        } else {
            Toast.makeText(
                this@MainActivity,
                R.string.please_stop_record_video_to_capture_camera, Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Toggles between step 0 and zoomScale2x by reading the ratio at the view's current step. With
     * ratios [100, 150, 200], step 1 reads 1.5, which is below 2, so zoom goes to step 2; from
     * step 2 it goes back to 0. Any ratio of 2.0 or more, however it was reached, returns to step
     * 0.
     */
    private fun handleZoom() {
        val parameters = camera!!.parameters
        if (parameters.isZoomSupported) {
            val ratio = zoomRatios!![cameraView!!.getZoomValue()].toFloat() / 100
            if (ratio < 2.0f) {
                Log.e("MAX_ZOOM", parameters.maxZoom.toString())
                parameters.zoom = zoomScale2x
                tv_zoom.text = "2.0X"
            } else {
                Log.e("MAX_ZOOM", parameters.maxZoom.toString())
                parameters.zoom = 0
                tv_zoom.text = "1.0X"
            }
            // Keeps the view's step in line with the camera, so the next press and onZoom read the
            // same index.
            cameraView!!.setZoomValue(parameters.zoom)
            camera!!.parameters = parameters
        }
    }

    /**
     * Toggles recording through cameraView.handleRecording, then reads isRecording to tell a start
     * from a stop. A start saves the new file as lastPath and begins a 500 ms clock. A stop clears
     * every pending post on handler, which ends the clock, and resets the UI. A RecordVideoThread
     * for this activity starts in both cases.
     */
    @SuppressLint("SimpleDateFormat")
    private fun handleRecordVideo() {
        isWaitRecord = true
        val direct = File(Environment.getExternalStorageDirectory().absolutePath, "OppoCameraFilter")
        if (!direct.exists()) {
            direct.mkdirs()
        }
        // The name is built from local time to the second, so two starts within the same second
        // produce the same name.
        val name = "VIDEO_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + ".mp4"

        val file = File(direct.absolutePath, name)
        cameraView!!.handleRecording(file.absolutePath)

        if (cameraView!!.isRecording) {
            lastPath = file.absolutePath
            tv_time_record.visibility = View.VISIBLE
            view_record.visibility = View.VISIBLE
            img_capture.setImageResource(R.drawable.ic_recording)
            img_capture_2.setImageResource(R.drawable.ic_recording)
            // Re-posts itself every 500 ms to advance the recording clock
            val loop = object : Runnable {
                override fun run() {
                    handler.postDelayed(this, 500)
                    // The first run shows 00:00 at 500 ms; at 65000 ms, sdf gives 01:05.
                    timeRecorded += 500
                    tv_time_record.visibility = View.VISIBLE
                    try {
                        tv_time_record.text = sdf.format(Date(timeRecorded))

                    } catch (e: Exception) {
                    }
                }
            }
            handler.post(loop)

        } else {
            // Passing null removes every callback and message on handler, not only the clock loop.
            handler.removeCallbacksAndMessages(null)
            tv_time_record.text = ""
            tv_time_record.visibility = View.GONE
            view_record.visibility = View.GONE
            timeRecorded = 0
            img_capture.setImageResource(R.drawable.ic_capture)
            img_capture_2.setImageResource(R.drawable.ic_capture)
        }
        Thread(
            RecordVideoThread(
                this
            )
        ).start()
    }

    /**
     * Format for the elapsed recording clock, in UTC so that the zone's offset is not added.
     */
    var sdf = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Toggles the sticker panel and its tabs. Opening it hides the zoom label and closes the
     * filter strip if that is open; closing it shows the zoom label again.
     */
    private fun handleSticker() {
        if (layout_sticker.visibility == View.GONE) {
            layout_sticker.visibility = View.VISIBLE
            layout_tab_sticker.visibility = View.VISIBLE
            tv_zoom.visibility = View.GONE
            if (rv_filter.visibility == View.VISIBLE) {
                handleFilter()
            }
        } else {
            layout_sticker.visibility = View.GONE
            layout_tab_sticker.visibility = View.GONE
            tv_zoom.visibility = View.VISIBLE
        }
    }

    /**
     * Passed as the JPEG callback of both takePicture calls in handleCaptureImage.
     */
    private val pictureCallBack = PictureTakenCallback(this)

    /**
     * Passed as the shutter callback; the raw-data callback is always null.
     */
    private val shutterCallback = NoOpShutterCallback

    /**
     * On each filter pick, Random.nextInt() % 3 == 0 holds for about one value in three, negatives
     * included since Kotlin's % keeps the sign; when it holds and nothing is recording, A.f is
     * called. The filter is then read from filterAdapter.filterRes, not from position, and any
     * exception from changeFilter is only printed.
     */
    private val filterAdapterListener = object : FilterAdapter.FilterAdapterListener {
        override fun onItemClick(position: Int) {
            val rand = Random.nextInt()
            if (rand % 3 == 0) {
                if (!cameraView!!.isRecording) {
                    A.f(this@MainActivity)
                }
            }
            try {
                cameraView!!.changeFilter(filterAdapter!!.filterRes)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
    /**
     * Position -1 clears the sticker by passing null. Any other position goes through the same
     * one-in-three A.f check as filter picks, then maps through StickerGenerate for the current
     * tab.
     */
    private val stickerAdapterListener = object : StickerAdapter.StickerAdapterListener {
        override fun onClickView(position: Int) {
            var sticker: StickerModel? = null
            if (position != -1) {
                val rand = Random.nextInt()
                if (rand % 3 == 0) {
                    if (!cameraView!!.isRecording) {
                        A.f(this@MainActivity)
                    }
                }
                sticker = StickerGenerate.getSticker(indexTabSticker, position)
            }
            cameraView!!.changeSticker(sticker)
        }
    }

    /**
     * Marks one tab selected and the other two normal, and sets the index that setUpListSticker
     * reads next.
     */
    private fun handleTabCat() {
        tv_tab_funny.setBackgroundResource(R.drawable.background_tab_normal)
        tv_tab_cute.setBackgroundResource(R.drawable.background_tab_normal)
        tv_tab_cat.setBackgroundResource(R.drawable.background_tab_selected)
        indexTabSticker = 2
    }

    private fun handleTabCute() {
        tv_tab_funny.setBackgroundResource(R.drawable.background_tab_normal)
        tv_tab_cute.setBackgroundResource(R.drawable.background_tab_selected)
        tv_tab_cat.setBackgroundResource(R.drawable.background_tab_normal)
        indexTabSticker = 1
    }

    private fun handleTabFunny() {
        tv_tab_funny.setBackgroundResource(R.drawable.background_tab_selected)
        tv_tab_cute.setBackgroundResource(R.drawable.background_tab_normal)
        tv_tab_cat.setBackgroundResource(R.drawable.background_tab_normal)
        indexTabSticker = 0
    }

    /**
     * Shows the ratio for the view's zoom step with one decimal. The step indexes zoomRatios, so
     * 150 becomes 1.5 and shows 1.5X, and 100 shows 1.0X.
     */
    private val cameraViewCallBack = object : CameraView.CameraViewCallBack {
        @SuppressLint("SetTextI18n")
        override fun onZoom(zoomValue: Int) {
            val decimalFormat = DecimalFormat("#.0")
            val zoomRatio = zoomRatios!![zoomValue].toFloat() / 100
            Log.e(
                "RATIO_ZOOM_111",
                "" + zoomRatio
            )
            tv_zoom.text = decimalFormat.format(zoomRatio) + "X"
        }

    }

    /**
     * Passes all detected faces to the view, or calls removeFace when the array is empty. Only the
     * first face is logged.
     */
    private val faceDetectionListener = object : Camera.FaceDetectionListener {
        override fun onFaceDetection(
            faces: Array<out Camera.Face>?,
            camera: Camera?
        ) {
            if (faces!!.isNotEmpty()) {
                Log.d(
                    "FaceDetection", "ID: " + faces[0].id + "Location X: " + faces[0].rect.centerX() +
                            " Y: " + faces[0].rect.centerY() + " ||| Score: " + faces[0].score
                )
                cameraView!!.detectFace(faces)
            } else {
                cameraView!!.removeFace()
            }
        }
    }

    companion object {
        const val TAG = "MainActivity"
    }
}
