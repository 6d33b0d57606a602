package com.tormevia.oppoeffect.oppocamera.gl.capture.video

import android.media.MediaRecorder
import android.opengl.EGL14
import android.opengl.GLES20
import com.tormevia.oppoeffect.oppocamera.gl.capture.video.gles.EglCore
import com.tormevia.oppoeffect.oppocamera.gl.capture.video.gles.WindowSurface

/**
 * Records an MP4 with the microphone's sound. Its video comes from the renderer, which draws each
 * frame again into the recorder's surface, so the video shows what the screen shows.
 */
class VideoRecorder(private val path: String, private val width: Int, private val height: Int) {
    val mediaRecorder = MediaRecorder()
    private var eglCore: EglCore? = null
    private var windowSurface: WindowSurface? = null
    private var isRunning = false

    fun start() {
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setOutputFile(path)
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        mediaRecorder.setVideoEncodingBitRate(6000000)
        mediaRecorder.setVideoFrameRate(30)
        mediaRecorder.setVideoSize(width, height)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.prepare()
        mediaRecorder.start()
        isRunning = true
    }

    /**
     * On the GL thread, after the screen's frame: draws it again into the recorder's surface, on a
     * context that shares the screen's textures and programs, then makes the screen current again.
     */
    @Synchronized
    fun drawFrame(draw: () -> Unit) {
        if (!isRunning) {
            return
        }
        val display = EGL14.eglGetCurrentDisplay()
        val drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
        val readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ)
        val context = EGL14.eglGetCurrentContext()
        val surface = windowSurface ?: WindowSurface(
            EglCore(context, EglCore.FLAG_RECORDABLE).also { eglCore = it }, mediaRecorder.surface, false
        ).also { windowSurface = it }
        surface.makeCurrent()
        GLES20.glViewport(0, 0, width, height)
        draw()
        surface.setPresentationTime(System.nanoTime())
        surface.swapBuffers()
        EGL14.eglMakeCurrent(display, drawSurface, readSurface, context)
    }

    /**
     * Finishes the file.
     */
    @Synchronized
    fun stop() {
        isRunning = false
        mediaRecorder.stop()
        mediaRecorder.release()
        windowSurface?.release()
        eglCore?.release()
    }
}
