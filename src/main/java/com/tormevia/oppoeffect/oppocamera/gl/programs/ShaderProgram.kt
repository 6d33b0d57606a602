package com.tormevia.oppoeffect.oppocamera.gl.programs

import android.content.Context
import android.opengl.GLES20
import com.tormevia.oppoeffect.oppocamera.utils.helper.ShaderHelper

/**
 * A program built from two raw shader resources, with the attribute and uniform names that its
 * shaders share.
 */
open class ShaderProgram(context: Context, vertexShaderRes: Int, fragmentShaderRes: Int) {
    val program: Int = ShaderHelper.createProgram(
        readRaw(context, vertexShaderRes),
        readRaw(context, fragmentShaderRes)
    )

    fun useProgram() {
        GLES20.glUseProgram(program)
    }

    companion object {
        const val U_MATRIX = "u_Matrix"
        const val U_TEXTURE_UNIT = "u_TextureUnit"
        const val A_POSITION = "a_Position"
        const val A_POINT_SIZE = "a_PointSize"

        fun readRaw(context: Context, res: Int): String =
            context.resources.openRawResource(res).bufferedReader().use { it.readText() }
    }
}
