/*
 * Accepts regular files only, so directories are skipped when listing.
 */
package com.tormevia.oppoeffect.oppocamera.screens

import java.io.File
import java.io.FileFilter

internal object ThumbFileFilter : FileFilter {
    override
    fun accept(f: File): Boolean {
        return f.isFile
    }
}
