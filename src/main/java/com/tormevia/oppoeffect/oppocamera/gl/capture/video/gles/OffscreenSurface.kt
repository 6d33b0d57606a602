package com.tormevia.oppoeffect.oppocamera.gl.capture.video.gles

/**
 * Wraps a pbuffer surface of the given size, created as soon as the object is constructed.
 */
class OffscreenSurface(eglCore: EglCore, width: Int, height: Int):
    EglSurfaceBase(eglCore) {
    /**
     * Creates an off-screen surface with the specified width and height.
     */
    init {
        // Create a pbuffer surface.
        createOffscreenSurface(width, height)
    }

    /**
     * Releases any resources associated with the surface.
     */
    fun release() {
        // This class never releases the EglCore; only the surface is freed here.
        releaseEglSurface()
    }


}
