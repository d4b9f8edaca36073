/*
 * Formats one byte as two lowercase hex digits; -1 gives "ff".
 */
package com.fenvovik.ebook.common.b2c.util

internal object ByteHexFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02x".format(byte)
}
