package com.tormevia.oppoeffect.oppocamera.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtil {
    /**
     * Returns how many of the permissions are not granted, so 0 means all are.
     */
    fun checkPermission(activity: Activity, permissions: Array<String>): Int {
        return permissions.count {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
    }
}
