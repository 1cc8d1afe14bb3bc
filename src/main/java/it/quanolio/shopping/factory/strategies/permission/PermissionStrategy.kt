/*
 * Chooses which runtime permissions to request and asks for them one at a time. Location
 * permissions are fixed at construction, with rationale text picked by whether the map needs
 * location. Home-tab permissions are the extras passed in. Both entry points share one filter,
 * then ask only for the first permission that passes it. The only state kept between calls is a
 * per-permission declined flag in SharedPrefs.
 */
package it.quanolio.shopping.factory.strategies.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import it.quanolio.shopping.QuanolioApplication
import it.quanolio.shopping.R
import it.quanolio.shopping.util.Permission
import it.quanolio.shopping.util.SharedPrefs

class PermissionStrategy(
    private val mapRequiresLocationPermission: Boolean,
    private val extraHomeTabPermissions: List<Permission>? = null,
) {
    /**
     * Empty, so the home tab requests only extraHomeTabPermissions.
     */
    private val defaultHomeTabPermissions = emptyList<Permission>()

    /**
     * The getter reads the string on each access and runs while locationPermissions is
     * initialized, so the application context is read during construction of this class.
     */
    private val locationRationaleMessage: String
        get() =
            QuanolioApplication.appContext.getString(
                if (mapRequiresLocationPermission) {
                    R.string.permission_location_rationale_map_mall
                } else {
                    R.string.permission_location_rationale_base
                },
            )

    private val bluetoothRationaleMessage: String
        get() =
            QuanolioApplication.appContext.getString(
                if (mapRequiresLocationPermission) {
                    R.string.permission_bluetooth_rationale_map_mall
                } else {
                    R.string.permission_bluetooth_rationale_base
                },
            )

    /**
     * Above API 30 the list adds Bluetooth scan and connect, which share the Bluetooth rationale;
     * older versions ask only for fine location.
     */
    val locationPermissions: List<Permission> =
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            listOf(
                Permission.Required(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Permission.Rationale(message = locationRationaleMessage),
                ),
                Permission.Required(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Permission.Rationale(message = locationRationaleMessage),
                ),
                Permission.Required(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Permission.Rationale(message = bluetoothRationaleMessage),
                ),
                Permission.Required(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Permission.Rationale(message = bluetoothRationaleMessage),
                ),
            )
        } else {
            listOf(
                Permission.Required(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Permission.Rationale(message = locationRationaleMessage),
                ),
            )
        }

    /**
     * Built once at construction; a null or empty extras list leaves it empty.
     */
    private val homeTabPermissions =
        defaultHomeTabPermissions
            .toMutableList()
            .apply {
                if (!extraHomeTabPermissions.isNullOrEmpty()) {
                    addAll(extraHomeTabPermissions)
                }
            }

    fun askLocationPermissionsAndIgnoreResponse(activity: Activity) {
        requestPermissions(activity, locationPermissions)
    }

    fun askHomeTabPermissionsAndIgnoreResponse(activity: Activity) {
        requestPermissions(activity, homeTabPermissions)
    }

    private fun requestPermissions(
        activity: Activity,
        permissions: List<Permission>,
    ) {
        // Keeps a permission only if it is not granted, its declined flag is unset, and, for an
        // Optional with requiresPermission, that parent is already granted. For example, an
        // Optional requiring fine location stays out until fine location is granted.
        val permissionsToRequest =
            permissions.filter { permission ->
                val isMissingPermission =
                    ContextCompat.checkSelfPermission(activity, permission.key) != PackageManager.PERMISSION_GRANTED
                val hasEnabledParentPermission =
                    if (permission is Permission.Optional && permission.requiresPermission != null) {
                        ContextCompat.checkSelfPermission(activity, permission.requiresPermission) == PackageManager.PERMISSION_GRANTED
                    } else {
                        true
                    }
                val hasntDeclinedPermission = SharedPrefs.getBoolean(HAS_DECLINED_CONFIRMATION_DIALOG_OF + permission.key).not()

                isMissingPermission && hasEnabledParentPermission && hasntDeclinedPermission
            }

        // Only the first remaining permission is requested per call. On API 31+ with nothing
        // granted and no hint text, a call asks for fine location alone, and the rest wait for
        // later calls.
        if (permissionsToRequest.isNotEmpty()) {
            val permission = permissionsToRequest.first()
            if (!permission.hintDialogText.isNullOrBlank()) {
                // With hint text, a dialog comes first and only OK triggers the system request.
                // The dismiss listener then marks the key as declined, so the filter above leaves
                // this permission out of every later call.
                AlertDialog
                    .Builder(activity)
                    .setMessage(permission.hintDialogText)
                    .setNegativeButton(R.string.cancel) { _, _ -> }
                    .setPositiveButton(R.string.ok) { _, _ ->
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(permission.key),
                            PERMISSION_REQUEST_CODE,
                        )
                    }.setOnDismissListener { SharedPrefs.put(HAS_DECLINED_CONFIRMATION_DIALOG_OF + permission.key, true) }
                    .show()
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf(permission.key), PERMISSION_REQUEST_CODE)
            }
        }
    }

    private companion object {
        private const val PERMISSION_REQUEST_CODE = 53240

        /**
         * Prefixed to the permission key to form one SharedPrefs flag per permission.
         */
        private const val HAS_DECLINED_CONFIRMATION_DIALOG_OF = "has_declined_dialog_of_"
    }
}
