/*
 * Reads and writes four settings in one private SharedPreferences file. init must run first,
 * because until then preferences is unset and any property access throws
 * UninitializedPropertyAccessException. The setters use apply, which changes the in-memory values
 * at once and writes them to disk in the background.
 */
package com.tormevia.oppoeffect.oppocamera.utils

import android.content.Context
import android.content.SharedPreferences
import com.tormevia.oppoeffect.oppocamera.utils.helper.CameraHelper

/**
 * The camera settings and the last capture, kept in SharedPreferences across restarts.
 */
object AppPreferences {
    /**
     * File and key names; renaming one leaves any value stored under the old name unread.
     */
    private const val NAME = "oppo_camera"
    private const val RATIO_IMAGE = "ratio_image"
    private const val FLASH_STATE = "flash_state"
    private const val TIMER_CAPTURE = "timer_capture"
    private const val LAST_PATH = "last_path"
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    /**
     * One of the CameraHelper.CameraSize keys.
     */
    var ratioImage: String
        get() = preferences.getString(RATIO_IMAGE, CameraHelper.CameraSize.RATIO_3_4)!!
        set(value) = preferences.edit().putString(RATIO_IMAGE, value).apply()

    /**
     * 0 off, 1 on, 2 auto.
     */
    var flashState: Int
        get() = preferences.getInt(FLASH_STATE, 0)
        set(value) = preferences.edit().putInt(FLASH_STATE, value).apply()

    /**
     * Seconds, one of the CameraHelper.TimerSet values.
     */
    var timerCapture: Int
        get() = preferences.getInt(TIMER_CAPTURE, CameraHelper.TimerSet.TIMER_OFF)
        set(value) = preferences.edit().putInt(TIMER_CAPTURE, value).apply()

    /**
     * The file path of the most recent capture.
     */
    var lastPath: String
        get() = preferences.getString(LAST_PATH, "")!!
        set(value) = preferences.edit().putString(LAST_PATH, value).apply()
}
