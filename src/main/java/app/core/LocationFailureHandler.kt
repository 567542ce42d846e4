/*
 * Handles failed location tasks for a LocationTracker and picks its behavior by kind. Kind 0
 * handles a location-settings failure. A resolvable error launches its resolution from the
 * tracker's PermissionActivity, and any other error only shows a toast. Every other kind retries
 * by asking the tracker for location updates.
 */
package app.core

import android.content.IntentSender
import android.widget.Toast
import androidx.activity.ComponentActivity
import app.location.LocationTracker
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.OnFailureListener
import com.belvalix.ui.PermissionActivity

class LocationFailureHandler(val owner:LocationTracker,  val kind: Int) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when(kind){
            0 -> {
                // owner.aggregator and owner.options must be PermissionActivity instances, or
                // these casts throw.
                val activity = owner.aggregator as PermissionActivity
                if (e is ResolvableApiException) {
                    try {
                        val resolvable: ApiException = e
                        val host: ComponentActivity = owner.options as PermissionActivity
                        val pendingIntent = resolvable.status.resolution
                        if (pendingIntent != null) {
                            Preconditions.checkNotNull(pendingIntent)
                            // The result returns to the host activity with request code 1001.
                            host.startIntentSenderForResult(pendingIntent.intentSender, 1001, null, 0, 0, 0)
                        }
                    } catch(sendError: IntentSender.SendIntentException) {
                        Toast.makeText(activity, "Cannot open GPS settings", 0).show()
                    }
                } else {
                    Toast.makeText(activity, "Location settings are not satisfied", 0).show()
                }
            }
            else -> {
                // Failures of the last-location lookup land here and fall back to live updates.
                owner.requestLocationUpdates()
            }
        }

    }
}
