package com.tormevia.oppoeffect.oppocamera.gl.capture.video.gles

import android.graphics.SurfaceTexture
import android.view.Surface

/**
 * mSurface stays null for the SurfaceTexture constructor, so recreate() works only for
 * Surface-backed instances.
 */
class WindowSurface : EglSurfaceBase {
    private var mSurface: Surface? = null
    private var mReleaseSurface = false

    /**
     * Associates an EGL surface with the native window surface.
     *
     *
     * Set releaseSurface to true if you want the Surface to be released when release() is
     * called.
     */
    constructor(
        eglCore: EglCore, surface: Surface,
        releaseSurface: Boolean
    ) : super(eglCore) {
        createWindowSurface(surface)
        mSurface = surface
        mReleaseSurface = releaseSurface
    }



    /**
     * Associates an EGL surface with the SurfaceTexture.
     */
    constructor(eglCore: EglCore, surfaceTexture: SurfaceTexture) : super(eglCore) {
        createWindowSurface(surfaceTexture)
    }

    /**
     * The EGL surface is always released; the Surface only when releaseSurface was true, and the
     * reference is dropped either way.
     */
    fun release() {
        releaseEglSurface()
        if (mSurface != null) {
            if (mReleaseSurface) {
                mSurface!!.release()
            }
            mSurface = null
        }
    }

    /**
     * Recreate the EGLSurface, using the new EglCore.  The caller should have already
     * freed the old EGLSurface with releaseEglSurface().
     *
     *
     * This creates a new EGLSurface for the Surface we were handed earlier; it is not
     * supported for a SurfaceTexture.
     */
    fun recreate(newEglCore: EglCore) {
        if (mSurface == null) {
            throw RuntimeException("not yet implemented for SurfaceTexture")
        }
        // Set before createWindowSurface so the new EGL surface is created on the new EglCore.
        mEglCore = newEglCore
        createWindowSurface(mSurface!!)
    }
}
