/*
 * Maps a File to its length in bytes; missing files give 0.
 */
package com.fenvovik.ebook.common.b2c.util

import java.io.File

internal object FileLengthSelector : (File) -> Long {
    override fun invoke(file: File): Long = file.length()
}
