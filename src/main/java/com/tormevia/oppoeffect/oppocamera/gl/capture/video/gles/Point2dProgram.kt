/*
 * Draws an animated sticker sprite with alpha blending, one draw per face update. clearSticker
 * resets the sprite batch and arms isDetectFace, addSticker queues sprite positions, and draw
 * renders the queued sprites. Each draw also advances to the next texture frame and disarms the
 * flag. So the call order per frame is clearSticker, then addSticker for each sticker, then draw;
 * if draw is not preceded by clearSticker, it does nothing.
 */
package com.tormevia.oppoeffect.oppocamera.gl.capture.video.gles

import android.content.Context
import android.opengl.GLES20.*
import android.util.Log
import com.tormevia.oppoeffect.oppocamera.R
import com.tormevia.oppoeffect.oppocamera.gl.entities.Point
import com.tormevia.oppoeffect.oppocamera.gl.entities.StickerPosition
import com.tormevia.oppoeffect.oppocamera.gl.objects.StickerSpriteObject
import com.tormevia.oppoeffect.oppocamera.gl.programs.StickerSpriteProgram
import com.tormevia.oppoeffect.oppocamera.utils.TextureLoader

class Point2dProgram(context: Context, stickerPath: String) {
    private var indexStickerSprite = 0
    private lateinit var stickerTextures: IntArray
    private lateinit var stickerProgram: StickerSpriteProgram
    private lateinit var stickerObject: StickerSpriteObject

    var isDetectFace = false


    init {
        stickerProgram = StickerSpriteProgram(context, R.raw.sticker_sprite_vertex_shader, R.raw.sticker_sprite_fragment_shader)
        stickerObject = StickerSpriteObject(3)
        stickerTextures = TextureLoader.loadTextures(context, stickerPath)
    }

    fun draw(mvpMatrix: FloatArray) {
        if (isDetectFace) {
            glEnable(GL_BLEND)
            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)

            stickerProgram.useProgram()
            stickerProgram.setUniforms(mvpMatrix, stickerTextures[indexStickerSprite])
            stickerObject.bindData(stickerProgram)
            stickerObject.draw()

            glDisable(GL_BLEND)

            // Frames loop: with three textures the index runs 0, 1, 2, 0.
            indexStickerSprite++
            if (indexStickerSprite > (stickerTextures.size - 1)) {
                indexStickerSprite = 0
            }
            // Disarms drawing until the next clearSticker call.
            isDetectFace = false
        }
    }

    fun addSticker(stickerPosition: StickerPosition) {
        Log.e("POSITION_STICKER", stickerPosition.point.x.toString() + " " + stickerPosition.point.y.toString() + " " + stickerPosition.size.toString())
        // The x coordinate is scaled by 1.8 and y is negated, so (0.5, 0.2) becomes (0.9, -0.2).
        stickerObject.addSprite(
            Point(stickerPosition.point.x * 1.8f, stickerPosition.point.y * -1, stickerPosition.point.z),
            stickerPosition.size
        )
    }

    fun clearSticker(stickerCount: Int) {
        stickerObject.clearSticker(stickerCount)
        isDetectFace = true
    }


}
