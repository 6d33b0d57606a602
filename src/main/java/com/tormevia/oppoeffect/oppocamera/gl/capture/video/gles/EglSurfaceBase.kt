/*
 * Holds one EGL surface made by an EglCore, and passes it to that core for the current, swap and
 * timestamp calls.
 */
package com.tormevia.oppoeffect.oppocamera.gl.capture.video.gles

import android.opengl.EGL14
import android.opengl.EGLSurface

/**
 * One EGL surface, window or pbuffer, on the EglCore that made it.
 */
open class EglSurfaceBase(protected var mEglCore: EglCore) {
    /**
     * EGL_NO_SURFACE until createWindowSurface or createOffscreenSurface runs.
     */
    private var mEGLSurface: EGLSurface? = EGL14.EGL_NO_SURFACE

    fun createWindowSurface(surface: Any) {
        mEGLSurface = mEglCore.createWindowSurface(surface)
    }

    fun createOffscreenSurface(width: Int, height: Int) {
        mEGLSurface = mEglCore.createOffscreenSurface(width, height)
    }

    fun releaseEglSurface() {
        mEglCore.releaseSurface(mEGLSurface)
        // Reset, so later calls no longer pass the destroyed surface.
        mEGLSurface = EGL14.EGL_NO_SURFACE
    }

    fun makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface)
    }

    fun swapBuffers(): Boolean = mEglCore.swapBuffers(mEGLSurface)

    fun setPresentationTime(nsecs: Long) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs)
    }
}
