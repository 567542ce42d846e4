package app.core

import android.location.Location
import app.collections.MultiplexedDispatcher
import app.location.LocationTracker
import app.ui.callbacks.PermissionActivityHandler

class LocationUpdateHandler(val owner: LocationTracker, val kind:Int) : Function1<Any?, Unit> {
    override fun invoke(result: Any?) {
        // Kind 0 starts a location request; any other kind receives its result.
        when(kind){
            0 ->{
                if (owner.canRequestLocation() && owner.canRequestLocation()) {
                    val client: H2.f_2 = owner.fusedLocationClient as a3.a_2
                    // Requests a location through the client; results go to the kind 1 handlers.
                    val callBuilder = E3.i_2()
                    callBuilder.b = true
                    callBuilder.d = g4.a_2.m
                    callBuilder.c = 2414
                    val locationTask = client.c(0, callBuilder.a())
                    // Code 26 routes successful results through the dispatcher to the kind 1
                    // handler.
                    locationTask.e(
                        h3.i_2.a,
                        MultiplexedDispatcher(
                            26,
                            LocationUpdateHandler(owner,1)
                        )
                    )
                    // Failures go to the kind 1 failure handler, which calls
                    // requestLocationUpdates again.
                    locationTask.c(
                        h3.i_2.a,
                        LocationFailureHandler(owner, 1)
                    )
                }
            }
            else -> {
                // A null location doesn't reach the listener; requestLocationUpdates is called
                // again instead.
                val location = result as Location?
                if (location != null) {
                    (owner.listener as PermissionActivityHandler).invoke(location)
                } else {
                    owner.requestLocationUpdates()
                }
            }
        }

    }



}
