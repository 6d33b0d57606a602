package com.tormevia.oppoeffect.oppocamera.utils.helper

import android.opengl.GLES20

/**
 * Preparing shader code for openGL
 */
object ShaderHelper {
    /**
     * Must run on a thread with a current GL context. Returns the handle whether or not
     * compilation succeeded. Compile errors show only through the link result or the shader info
     * log.
     */
    private fun loadShader(type: Int, shaderCode: String): Int {

        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        return GLES20.glCreateShader(type).also { shader ->

            // add the source code to the shader and compile it
            GLES20.glShaderSource(shader, shaderCode)
            GLES20.glCompileShader(shader)
        }
    }

    /**
     * Link status is not checked, so a failed link still returns a nonzero program handle.
     */
    fun createProgram(vertexShaderSource: String, fragmentShaderSource: String): Int {
        return GLES20.glCreateProgram().also {

            // add the vertex shader to program
            GLES20.glAttachShader(it, loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource))

            // add the fragment shader to program
            GLES20.glAttachShader(it, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource))
            // creates OpenGL ES program executables
            GLES20.glLinkProgram(it)
        }
    }
}
