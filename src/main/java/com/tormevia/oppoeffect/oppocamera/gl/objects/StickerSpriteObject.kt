/*
 * Packs sprites into one direct float buffer, four floats each, and draws them as points. Each
 * frame calls clearSticker with the count it will add, addSprite once per sprite, bindData with
 * the linked program, then draw. The same buffer is reused from frame to frame and is replaced
 * only when a larger count needs more room.
 */
package com.tormevia.oppoeffect.oppocamera.gl.objects

import android.opengl.GLES20
import com.tormevia.oppoeffect.oppocamera.gl.entities.Point
import com.tormevia.oppoeffect.oppocamera.gl.programs.ShaderProgram
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Point sprites, one per sticker: x, y, z and a size each, drawn as GL_POINTS.
 */
class StickerSpriteObject(maxSpriteCount: Int) {
    private var sprites = allocate(maxSpriteCount)
    private var spriteCount = 0

    /**
     * Empties the list and makes room for stickerCount sprites.
     */
    fun clearSticker(stickerCount: Int) {
        // capacity() counts floats. For 3 stickers, 3 * 4 = 12 floats are needed, so a buffer made
        // for 2 sprites (8 floats) is replaced; a smaller count keeps the buffer.
        if (stickerCount * TOTAL_COMPONENT_COUNT > sprites.capacity()) {
            sprites = allocate(stickerCount)
        }
        // Puts the position back to 0 and the limit back to capacity, undoing the limit that
        // bindData set.
        sprites.clear()
        spriteCount = 0
    }

    fun addSprite(point: Point, size: Float) {
        // Adding more sprites than the buffer has room for makes put throw
        // BufferOverflowException.
        sprites.put(point.x).put(point.y).put(point.z).put(size)
        spriteCount++
    }

    fun bindData(program: ShaderProgram) {
        val positionLocation = GLES20.glGetAttribLocation(program.program, ShaderProgram.A_POSITION)
        val sizeLocation = GLES20.glGetAttribLocation(program.program, ShaderProgram.A_POINT_SIZE)
        // The limit ends the data after the last added sprite.
        sprites.limit(spriteCount * TOTAL_COMPONENT_COUNT)
        sprites.position(0)
        GLES20.glVertexAttribPointer(positionLocation, POSITION_COMPONENT_COUNT, GLES20.GL_FLOAT, false, STRIDE, sprites)
        GLES20.glEnableVertexAttribArray(positionLocation)
        // Position 3 makes the size pointer start at the fourth float; with the 16-byte stride it
        // then reads each sprite's size.
        sprites.position(POSITION_COMPONENT_COUNT)
        GLES20.glVertexAttribPointer(sizeLocation, SIZE_COMPONENT_COUNT, GLES20.GL_FLOAT, false, STRIDE, sprites)
        GLES20.glEnableVertexAttribArray(sizeLocation)
    }

    fun draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, spriteCount)
    }

    companion object {
        private const val POSITION_COMPONENT_COUNT = 3
        private const val SIZE_COMPONENT_COUNT = 1
        private const val TOTAL_COMPONENT_COUNT = POSITION_COMPONENT_COUNT + SIZE_COMPONENT_COUNT
        /**
         * Bytes per sprite: 4 floats of 4 bytes each, which is 16.
         */
        private const val STRIDE = TOTAL_COMPONENT_COUNT * 4

        /**
         * One direct buffer, kept across frames, for spriteCount sprites.
         */
        private fun allocate(spriteCount: Int): FloatBuffer =
            ByteBuffer.allocateDirect(spriteCount * STRIDE).order(ByteOrder.nativeOrder()).asFloatBuffer()
    }
}
