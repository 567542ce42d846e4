/*
 * Drives a LocationTracker's lookup in two steps chosen by kind. Kind 0 ignores its argument,
 * checks that the tracker may request location and then asks for the last known location on the
 * main thread. Kind 1 receives that result and passes a found location to the tracker's listener.
 */
package app.core

import android.location.Location
import app.collections.MultiplexedDispatcher
import app.location.LocationTracker
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.TaskExecutors

class LocationUpdateHandler(val owner: LocationTracker, val kind:Int) : Function1<Any?, Unit> {
    override fun invoke(result: Any?) {
        when(kind){
            0 ->{
                if (owner.canRequestLocation() && owner.canRequestLocation()) {
                    // Throws if the tracker's client has not been set.
                    val client: FusedLocationProviderClient = owner.fusedLocationClient!!
                    // Requests a location through the client; results go to the kind 1 handlers.
                    val locationTask = client.lastLocation
                    locationTask.addOnSuccessListener(
                        TaskExecutors.MAIN_THREAD,
                        MultiplexedDispatcher(
                            26,
                            LocationUpdateHandler(owner,1)
                        )
                    )
                    locationTask.addOnFailureListener(
                        TaskExecutors.MAIN_THREAD,
                        LocationFailureHandler(owner, 1)
                    )
                }
            }
            else -> {
                // A null result means there is no last known location, so the code falls back to
                // requesting live updates, and a non-Location value makes this cast throw.
                val location = result as Location?
                if (location != null) {
                    owner.listener.invoke(location)
                } else {
                    owner.requestLocationUpdates()
                }
            }
        }

    }



}
