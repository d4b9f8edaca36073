/*
 * Wraps an activity so callers can fetch its default view-model factory on demand; each call reads
 * the activity's current factory.
 */
package com.fenvovik.ebook.common.b2c.ui.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/** Supplies the activity's default view model factory. */
class HubDefaultFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        activity.defaultViewModelProviderFactory
}
