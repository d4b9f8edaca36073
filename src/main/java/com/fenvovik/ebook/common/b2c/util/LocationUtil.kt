/*
 * Fetches one current device location and hands it to the callback set through setOnLocation. That
 * callback must be set before requestLocation is called, because dispatchLocation invokes it.
 * requestLocation raises awaitingLocation, checks that location services are on, then asks the
 * fused client for one high-accuracy fix. Success, failure, disabled services and a caught
 * exception each end in dispatchLocation, which delivers once and lowers the flag. When no
 * location is available the caller receives 0.0, 0.0.
 */
package com.fenvovik.ebook.common.b2c.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import logging.AppLog

/**
 * 캐시된 마지막 위치 대신 현재 위치를 한 번 조회하기 위해 사용되는 위치 유틸이다.
 */
class LocationUtil(private val context: Context) {

    private val locationRequest = LocationRequest.create().apply {
        interval = 1000 * 60L
        fastestInterval = 1000 * 15L
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    /**
     * True only between requestLocation and the next delivery. dispatchLocation drops any result
     * while it is false, so a second result for the same request is not forwarded.
     */
    private var awaitingLocation = false
    private val cancellationTokenSource = CancellationTokenSource()
    private val fusedLocationClient by lazy { LocationServices.getFusedLocationProviderClient(context) }

    private lateinit var onLocation: ((lat: Double, lng: Double) -> Unit)

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            for (location in locationResult.locations) {
                AppLog.debugTagged("LocationUtil", "locationCallback : $location")
                dispatchLocation(location)
            }
        }
    }

    // 위치 요청이 진행 중일 때만 한 번 결과를 전달한다
    private fun dispatchLocation(location: Location?) {
        if (!awaitingLocation) return
        // A null location maps to 0.0 for both coordinates. For example, with location services
        // off the callback receives (0.0, 0.0).
        val latitude = location?.latitude ?: 0.0
        val longitude = location?.longitude ?: 0.0
        onLocation(latitude, longitude)
        awaitingLocation = false
    }

    /**
     *
     * 한 번만 위치를 요청하고 싶은 경우
     */
    @SuppressLint("MissingPermission")
    fun requestLocation() {
        awaitingLocation = true
        try {
            // When services are off, the fused client is never called, and the callback runs
            // synchronously before requestLocation returns.
            val isEnabled = isLocationEnabled()
            if (!isEnabled) {
                dispatchLocation(null)
                return
            }

            // getCurrentLocation asks for a fresh fix rather than the cached last one. Its
            // listeners run later, so on this path requestLocation returns before the callback
            // fires.
            fusedLocationClient.getCurrentLocation(
                Priority.PRIORITY_HIGH_ACCURACY,
                cancellationTokenSource.token
            ).addOnSuccessListener { location ->
                awaitingLocation = true
                dispatchLocation(location)
            }.addOnFailureListener { e ->
                AppLog.errorTagged("LocationUtil", e.message.toString())
                dispatchLocation(null)
            }

        } catch (e: Exception) {
            AppLog.errorTagged("LocationUtil", e.message.toString())
            dispatchLocation(null)
        }
    }

    fun isLocationEnabled(): Boolean {
        // API 28 and above read the switch from LocationManager. Older versions read the
        // LOCATION_MODE secure setting and treat a missing value as off.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.isLocationEnabled
        } else {
            // 기기의 현재 위치 설정 모드값을 받아옴
            // 하이 헤큐러시 / 디바이스 온리 / 배터리 세이빙
            val mode =
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)

            mode != Settings.Secure.LOCATION_MODE_OFF
        }
    }


    fun setOnLocation(onLocation:(lat: Double, lng: Double) -> Unit) {
        this.onLocation = onLocation
    }

    companion object
}
