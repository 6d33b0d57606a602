/*
 * When the fullscreen bit is cleared, meaning the system bars have come back, the stored flags are
 * applied again to hide them.
 */
package com.tormevia.oppoeffect.oppocamera.screens

import android.view.View

internal class FullScreenListener(private val decorView: View, private val flags: Int) : View.OnSystemUiVisibilityChangeListener {
    override
    fun onSystemUiVisibilityChange(visibility: Int) {
        if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
            decorView.systemUiVisibility = flags
        }
    }
}
