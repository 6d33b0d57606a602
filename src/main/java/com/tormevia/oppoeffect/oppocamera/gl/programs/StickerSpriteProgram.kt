/*
 * A ShaderProgram that gives the sprite shaders their transform matrix and a 2D texture.
 */
package com.tormevia.oppoeffect.oppocamera.gl.programs

import android.content.Context
import android.opengl.GLES20

class StickerSpriteProgram(context: Context, vertexShaderRes: Int, fragmentShaderRes: Int) :
    ShaderProgram(context, vertexShaderRes, fragmentShaderRes) {
    /**
     * Looked up once, when the program is built, on the thread whose GL context is current.
     */
    private val uMatrixLocation = GLES20.glGetUniformLocation(program, U_MATRIX)
    private val uTextureUnitLocation = GLES20.glGetUniformLocation(program, U_TEXTURE_UNIT)

    fun setUniforms(mvpMatrix: FloatArray, textureId: Int) {
        GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, mvpMatrix, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        // 0 names texture unit 0, which was made active and bound just above.
        GLES20.glUniform1i(uTextureUnitLocation, 0)
    }
}
