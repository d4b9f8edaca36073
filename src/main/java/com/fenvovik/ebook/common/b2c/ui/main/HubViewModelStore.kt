/*
 * Gives callers the wrapped activity's view-model store, read from the activity on every
 * invocation.
 */
package com.fenvovik.ebook.common.b2c.ui.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class HubViewModelStore(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        activity.viewModelStore
}
