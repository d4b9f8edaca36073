/*
 * Adds location-permission helpers to PermissionRequester: one wraps its observer-based request in
 * LiveData, and the other checks current grants without prompting.
 */
package com.fenvovik.ebook.common.b2c.util

import android.Manifest
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

fun PermissionRequester.requestLocationPermission(): LiveData<PermissionModel> {
    val liveData = MutableLiveData<PermissionModel>()

    requestPermissions(arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )) { result ->
        liveData.value = result
    }

    // The LiveData already holds a value if no dialog was needed; otherwise it is set later, from
    // the launcher result.
    return liveData
}

fun PermissionRequester.hasLocationPermission(): Boolean {
    // From Android 12 either the fine or the coarse grant is enough. Earlier versions require
    // both.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) ||
        isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
    } else {
        isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) &&
        isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
    }
}
