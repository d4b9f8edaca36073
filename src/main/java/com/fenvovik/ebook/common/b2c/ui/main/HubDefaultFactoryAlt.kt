/*
 * Returns the wrapped activity's default view-model factory each time it is invoked, the same
 * lookup as HubDefaultFactory.
 */
package com.fenvovik.ebook.common.b2c.ui.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class HubDefaultFactoryAlt(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        activity.defaultViewModelProviderFactory
}
