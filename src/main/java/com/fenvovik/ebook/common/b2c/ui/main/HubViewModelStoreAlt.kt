/*
 * Same lookup as HubViewModelStore: each invocation returns the wrapped activity's current
 * view-model store.
 */
package com.fenvovik.ebook.common.b2c.ui.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class HubViewModelStoreAlt(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        activity.viewModelStore
}
