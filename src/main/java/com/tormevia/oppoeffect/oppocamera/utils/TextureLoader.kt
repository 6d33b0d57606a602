/*
 * Turns the images in an asset folder into OpenGL 2D textures, so it must be called on a thread
 * whose GL context is current.
 */
package com.tormevia.oppoeffect.oppocamera.utils

import android.content.Context
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils

object TextureLoader {
    /**
     * Loads every image in the asset folder, in the order the folder lists them, as a 2D texture.
     */
    fun loadTextures(context: Context, folder: String): IntArray {
        val names = context.assets.list(folder)!!
        val textureIds = IntArray(names.size)
        // One call creates all the texture names; textureIds[i] will hold the image names[i].
        GLES20.glGenTextures(names.size, textureIds, 0)
        names.forEachIndexed { i, name ->
            val bitmap = context.assets.open("$folder/$name").use { BitmapFactory.decodeStream(it) }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i])
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            // texImage2D has already copied the pixels into GL, so the bitmap can be freed.
            bitmap.recycle()
        }
        // Leaves no 2D texture bound after loading.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        return textureIds
    }
}
