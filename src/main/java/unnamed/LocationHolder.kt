package unnamed

import android.location.Location
import android.location.LocationListener
import java.util.concurrent.Executor

/**
 * Relays locations through [executor] to the listener of the current [registration] (tasks 10 and
 * 11). The registration is null once unregistered, and nothing is delivered then.
 */
class LocationHolder(private val executor: Executor, @Volatile var registration: Registration?) : LocationListener {
    class Registration(val listener: LocationListener)

    override fun onLocationChanged(location: Location) {
        executor.execute(DispatchRunnable(11, this, location))
    }

    override fun onLocationChanged(locations: List<Location>) {
        executor.execute(DispatchRunnable(10, this, locations))
    }
}
