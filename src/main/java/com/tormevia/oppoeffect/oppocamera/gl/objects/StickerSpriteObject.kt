package com.tormevia.oppoeffect.oppocamera.gl.objects

import android.opengl.GLES20
import com.tormevia.oppoeffect.oppocamera.gl.entities.Point
import com.tormevia.oppoeffect.oppocamera.gl.programs.ShaderProgram3
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Point sprites, one per sticker: x, y, z and a size each, drawn as GL_POINTS.
 */
class StickerSpriteObject(maxSpriteCount: Int) {
    private var sprites = FloatArray(maxSpriteCount * TOTAL_COMPONENT_COUNT)
    private var spriteCount = 0

    /**
     * Empties the list and makes room for stickerCount sprites.
     */
    fun clearSticker(stickerCount: Int) {
        if (stickerCount * TOTAL_COMPONENT_COUNT > sprites.size) {
            sprites = FloatArray(stickerCount * TOTAL_COMPONENT_COUNT)
        }
        spriteCount = 0
    }

    fun addSprite(point: Point, size: Float) {
        var offset = spriteCount * TOTAL_COMPONENT_COUNT
        sprites[offset++] = point.x
        sprites[offset++] = point.y
        sprites[offset++] = point.z
        sprites[offset] = size
        spriteCount++
    }

    fun bindData(program: ShaderProgram3) {
        val buffer = ByteBuffer.allocateDirect(spriteCount * STRIDE).order(ByteOrder.nativeOrder()).asFloatBuffer()
        buffer.put(sprites, 0, spriteCount * TOTAL_COMPONENT_COUNT)
        val positionLocation = GLES20.glGetAttribLocation(program.program, ShaderProgram3.A_POSITION)
        val sizeLocation = GLES20.glGetAttribLocation(program.program, ShaderProgram3.A_POINT_SIZE)
        buffer.position(0)
        GLES20.glVertexAttribPointer(positionLocation, POSITION_COMPONENT_COUNT, GLES20.GL_FLOAT, false, STRIDE, buffer)
        GLES20.glEnableVertexAttribArray(positionLocation)
        buffer.position(POSITION_COMPONENT_COUNT)
        GLES20.glVertexAttribPointer(sizeLocation, SIZE_COMPONENT_COUNT, GLES20.GL_FLOAT, false, STRIDE, buffer)
        GLES20.glEnableVertexAttribArray(sizeLocation)
    }

    fun draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, spriteCount)
    }

    companion object {
        private const val POSITION_COMPONENT_COUNT = 3
        private const val SIZE_COMPONENT_COUNT = 1
        private const val TOTAL_COMPONENT_COUNT = POSITION_COMPONENT_COUNT + SIZE_COMPONENT_COUNT
        private const val STRIDE = TOTAL_COMPONENT_COUNT * 4
    }
}
