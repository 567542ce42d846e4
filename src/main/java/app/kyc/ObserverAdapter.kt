package app.kyc

import androidx.lifecycle.Observer

/**
 * Lets a screen's handler or lambda observe a LiveData: each value is passed on to [handler].
 * The kind names the screen that registers it and does not change what the adapter does.
 */
class ObserverAdapter<T>(
    private val kind: Int,
    private val handler: (T) -> Unit
) : Observer<T> {
    override fun onChanged(value: T) {
        handler(value)
    }
}
