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
            val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource)
            GLES20.glAttachShader(it, vertexShader)

            // add the fragment shader to program
            val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource)
            GLES20.glAttachShader(it, fragmentShader)
            // creates OpenGL ES program executables
            GLES20.glLinkProgram(it)
            // The shaders are only flagged here; GL frees them with the program.
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)
        }
    }
}
