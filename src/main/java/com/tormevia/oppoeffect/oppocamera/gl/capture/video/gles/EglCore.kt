/*
 * Sets up an EGL display and one OpenGL ES 2.0 context, then creates, binds, swaps and destroys
 * surfaces on them. A caller builds the core, creates a window or pbuffer surface, calls
 * makeCurrent, draws, stamps the frame with setPresentationTime before swapBuffers, and frees its
 * surfaces with releaseSurface before calling release. Each creation step checks eglGetError and
 * throws a RuntimeException on failure.
 */
package com.tormevia.oppoeffect.oppocamera.gl.capture.video.gles

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLExt
import android.opengl.EGLSurface

/**
 * An EGL display and an OpenGL ES 2.0 context, optionally sharing objects with sharedContext.
 * FLAG_RECORDABLE picks a config whose window surfaces can feed a video encoder.
 */
class EglCore(sharedContext: EGLContext? = null, flags: Int = 0) {
    private val eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    private val eglConfig: EGLConfig
    private val eglContext: EGLContext

    init {
        val version = IntArray(2)
        // eglInitialize writes the major version into version[0] and the minor into version[1].
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw RuntimeException("unable to initialize EGL14")
        }
        // Asks for eight bits each of red, green, blue and alpha, and ES 2.0 rendering.
        val attributes = mutableListOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT
        )
        if (flags and FLAG_RECORDABLE != 0) {
            // The recordable attribute is added only when flags has the FLAG_RECORDABLE bit; flags
            // 0 leaves it out.
            attributes += listOf(EGL_RECORDABLE_ANDROID, 1)
        }
        // EGL_NONE ends the list; eglChooseConfig reads attribute pairs up to it.
        attributes += EGL14.EGL_NONE
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        if (!EGL14.eglChooseConfig(eglDisplay, attributes.toIntArray(), 0, configs, 0, 1, numConfigs, 0)) {
            throw RuntimeException("unable to find an RGBA8888 ES2 EGL config")
        }
        eglConfig = configs[0]!!
        // With a sharedContext, textures and programs made there can also be used in this context;
        // null gives a context that shares nothing.
        eglContext = EGL14.eglCreateContext(
            eglDisplay, eglConfig, sharedContext ?: EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        checkEglError("eglCreateContext")
    }

    /**
     * surface is a Surface or a SurfaceTexture.
     */
    fun createWindowSurface(surface: Any): EGLSurface {
        val eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, intArrayOf(EGL14.EGL_NONE), 0)
        checkEglError("eglCreateWindowSurface")
        return eglSurface ?: throw RuntimeException("surface was null")
    }

    fun createOffscreenSurface(width: Int, height: Int): EGLSurface {
        val attributes = intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE)
        val eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, attributes, 0)
        checkEglError("eglCreatePbufferSurface")
        return eglSurface ?: throw RuntimeException("surface was null")
    }

    fun makeCurrent(eglSurface: EGLSurface?) {
        // The same surface serves for both drawing and reading.
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    /**
     * Returns false when EGL cannot post the frame.
     */
    fun swapBuffers(eglSurface: EGLSurface?): Boolean = EGL14.eglSwapBuffers(eglDisplay, eglSurface)

    fun setPresentationTime(eglSurface: EGLSurface?, nsecs: Long) {
        // Timestamp in nanoseconds that an encoder reading this surface takes for the frame.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nsecs)
    }

    fun releaseSurface(eglSurface: EGLSurface?) {
        EGL14.eglDestroySurface(eglDisplay, eglSurface)
    }

    /**
     * Frees the context; the display stays, since other cores on this thread may use it.
     */
    fun release() {
        // Unbinds first if this context is current on the calling thread, so it is not destroyed
        // while still bound.
        if (EGL14.eglGetCurrentContext() == eglContext) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        }
        EGL14.eglDestroyContext(eglDisplay, eglContext)
    }

    private fun checkEglError(msg: String) {
        // eglGetError returns the thread's last error and clears it.
        val error = EGL14.eglGetError()
        if (error != EGL14.EGL_SUCCESS) {
            throw RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error))
        }
    }

    companion object {
        const val FLAG_RECORDABLE = 0x01
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
