/*
 * Receives a boolean flag and does nothing with it.
 */
package com.fenvovik.ebook.common.b2c.ui.main

internal object BillingFlagHandler : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {}
}
