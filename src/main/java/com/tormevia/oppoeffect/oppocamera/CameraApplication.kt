package com.tormevia.oppoeffect.oppocamera

import android.app.Application
import com.tormevia.oppoeffect.oppocamera.utils.AppPreferences

/**
 * Named in the manifest, so AppPreferences is ready before any activity reads it.
 */
class CameraApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppPreferences.init(this)
    }
}
