/*
 * Checks and requests runtime permissions for one activity and reports a PermissionModel to a
 * caller-supplied Observer. requestPermissions stores the observer, then either answers
 * synchronously or launches the system dialog. It answers synchronously below API 23, when
 * everything is granted, or when a rationale is due. The dialog's result arrives in the launcher
 * callback registered at construction, so an instance must be created before the activity reaches
 * STARTED. Only the latest observer is kept, so overlapping requests replace each other's
 * receiver.
 */
package com.fenvovik.ebook.common.b2c.util

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import logging.AppLog

class PermissionRequester(private val activity: AppCompatActivity) {
    /**
     * Replaced on each requestPermissions call. The launcher callback skips delivery if no request
     * has set it yet.
     */
    private lateinit var resultObserver: Observer<PermissionModel>

    private val permissionLauncher: ActivityResultLauncher<Array<String>> = activity.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grantResultMap ->
        var isAllGranted = grantResultMap.isNotEmpty()
        var deniedPermission = ""
        // 처음으로 거부된 퍼미션을 결과로 전달
        for (map in grantResultMap) {
            if(!map.value){
                isAllGranted = false
                deniedPermission = map.key
                break
            }
        }
        // Dialog results always carry isRationale false; a rationale is detected only before
        // launching, in evaluatePermissions.
        if (::resultObserver.isInitialized) resultObserver.onChanged(PermissionModel(
            isAllGranted = isAllGranted,
            isRationale = false,
            deniedPermission = deniedPermission
        ))
    }

    /**
     *    Android 23 Marshmallow 이전은 앱 설치시 퍼미션이 자동 허가
     *    따라서 true 리턴하고 아래 코드를 실행하지 않아야 함
     */
    private fun isBelowMarshmallow(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AppLog.debug2("device sdk version < M")
            return true
        }
        return false
    }

    /**
     * Walks the permissions in array order and stops at the first one not granted. It reports a
     * rationale if one should be shown, otherwise a plain denial naming that permission. For
     * example, [FINE, COARSE] with FINE granted and no rationale for COARSE yields (false, false,
     * COARSE). An empty array yields all granted.
     */
    private fun evaluatePermissions(permissions: Array<String>): PermissionModel {
        permissions.forEach { permission ->
            //해당 퍼미션 접근 허용 여부 확인
            val result = when {
                ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED -> {
                    PermissionModel(
                        isAllGranted = true,
                        isRationale = false,
                        deniedPermission = ""
                    )
                }
                //Permission 요청 횟수가 1회 이상이면서('다시 묻지 않기' 포함)
                //'거부' 단추가 눌러진 경우 재요청 공지할 사유가 있는지 점검
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> {
                    PermissionModel(
                        isAllGranted = false,
                        isRationale = true,
                        deniedPermission = permission
                    )
                }
                //퍼미션이 없거나, 요청 횟수가 1회 이상이면서('다시 묻지 않기' 미선택시)
                //'거부' 단추가 눌러져 재요청 가능한 경우
                else -> {
                    PermissionModel(
                        isAllGranted = false,
                        isRationale = false,
                        deniedPermission = permission
                    )
                }
            }
            //요청 공지할 퍼미션 사유가 있다면 즉시 결과내고 루프 종료
            if (result.isRationale) {
                return PermissionModel(
                    isAllGranted = false,
                    isRationale = true,
                    deniedPermission = result.deniedPermission
                )
            }
            //허가된 퍼미션이면 다음 퍼미션 확인
            if (result.isAllGranted) {
                return@forEach
            } else {
                //퍼미션이 없거나, 요청 횟수가 1회 이상이면서('다시 묻지 않기' 미선택시)
                //'거부' 단추가 눌러져 재요청 가능한 경우
                return PermissionModel(
                    isAllGranted = false,
                    isRationale = false,
                    deniedPermission = result.deniedPermission
                )
            }
        }
        return PermissionModel(isAllGranted = true, isRationale = false, deniedPermission = "")
    }

    fun requestPermissions(permissions: Array<String>, observer: Observer<PermissionModel>) {
        resultObserver = observer

        if (isBelowMarshmallow()) {
            resultObserver.onChanged(PermissionModel(true, isRationale = false, deniedPermission = ""))
            return
        }

        val result = evaluatePermissions(permissions)
        // In both of these cases the observer runs before this method returns. A rationale result
        // is delivered without opening the dialog, and the caller decides whether to explain and
        // retry.
        if (result.isAllGranted || result.isRationale) {
            resultObserver.onChanged(
                PermissionModel(
                    isAllGranted = result.isAllGranted,
                    isRationale = result.isRationale,
                    deniedPermission = result.deniedPermission
                )
            )
        } else {
            // The whole array is launched, including permissions already granted, and the outcome
            // arrives asynchronously in the launcher callback.
            permissionLauncher.launch(permissions)
        }
    }

    /**
     * Uses the same LiveData wrapping as requestLocationPermission, for POST_NOTIFICATIONS.
     */
    fun requestNotificationPermission(): LiveData<PermissionModel> {
        val liveData = MutableLiveData<PermissionModel>()

        requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS)) { result ->
            liveData.value = result
        }

        return liveData
    }

    /**
     * A plain grant check with no prompt and no rationale lookup; hasLocationPermission builds on
     * it.
     */
    fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) ==
                PackageManager.PERMISSION_GRANTED
    }

    companion object
}
