package com.fenvovik.ebook.common.b2c.util

import android.Manifest
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The location permission the store page's getLocation needs, asked through the screen's
 * PermissionRequester.
 */
object LocationPermissionUtil {
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @JvmStatic
    fun requestLocationPermission(permissionManager: PermissionRequester): LiveData<PermissionModel> {
        val liveData = MutableLiveData<PermissionModel>()
        permissionManager.requestPermissions(permissions) { result ->
            liveData.value = result
        }
        return liveData
    }

    /** True while at least one location permission (fine or coarse) is granted, so a location can still be asked for. */
    @JvmStatic
    fun canRequestLocation(permissionManager: PermissionRequester): Boolean =
        permissions.any { permissionManager.isPermissionGranted(it) }
}
