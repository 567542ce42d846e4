/*
 * Receives fused location updates for a screen and keeps the latest fix. The constructor stores
 * the two PermissionActivity references and wraps the caller's handler, so each fix is saved in
 * locationResponse before it is forwarded. requestLocationUpdates first needs a fine or coarse
 * location grant. It then builds the request once, swaps out any earlier callback and registers a
 * new one on the main looper. fusedLocationClient must already be set when a granted call reaches
 * the client, because it is dereferenced with !!.
 */
package app.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper

import androidx.core.content.ContextCompat

import app.core.SplashBinding
import com.belvalix.ui.PermissionActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority

class LocationTracker {

    @JvmField
    val aggregator: PermissionActivity

    @JvmField
    val options: PermissionActivity

    /**
     * Records each fix as locationResponse, then hands it to the screen's handler.
     */
    @JvmField
    val listener: (Any?) -> Unit

    @JvmField
    var fusedLocationClient: FusedLocationProviderClient? = null

    @JvmField
    var locationRequest: LocationRequest? = null

    @JvmField
    var locationCallback: LocationCallback? = null

    @JvmField
    var locationResponse: Location? = null

    /**
     * The fields hold context, activity and listener here.
     */
    constructor(context: PermissionActivity, activity: PermissionActivity, onLocationReceived: (Any?) -> Unit) {
        aggregator = context
        options = activity
        // The cast means a non-null argument that is not a Location throws ClassCastException
        // before the handler runs, while null is stored and forwarded.
        listener = { fix ->
            locationResponse = fix as Location?
            onLocationReceived(fix)
        }
    }

    /**
     * checks whether user has location permission
     */
    fun canRequestLocation(): Boolean {
        val context = aggregator
        // Either grant is enough, so a coarse-only grant still returns true.
        return ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates() {
        // Without a grant this returns quietly and creates no request or callback.
        if (!canRequestLocation()) return

        //Declare location request
        if (locationRequest == null) {
            // Built on the first call and then reused: a 5000 ms target interval, fixes no closer
            // than 2000 ms apart, and delivery batched for up to 10000 ms.
            locationRequest =
                LocationRequest.Builder(
                    Priority.PRIORITY_HIGH_ACCURACY, 5000L).apply {
                setMinUpdateIntervalMillis(2000L)
                setMaxUpdateDelayMillis(10000L)
            }.build()
        }

        //Declare location request callback
        locationCallback?.let { fusedLocationClient!!.removeLocationUpdates(it) }
        // The old callback is unregistered just above, so calling this again replaces the callback
        // rather than adding a second one; the new SplashBinding is given this tracker.
        locationCallback = SplashBinding(0, this)

        //first parameter is the request, second is the callback
        fusedLocationClient!!.requestLocationUpdates(
            locationRequest!!, locationCallback!!, Looper.getMainLooper())
    }
}
