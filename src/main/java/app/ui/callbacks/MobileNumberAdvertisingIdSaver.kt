package app.ui.callbacks

import androidx.core.content.edit
import com.belvalix.ui.MobileNumberActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the advertising id off the main thread and stores it in the app preferences. */
class MobileNumberAdvertisingIdSaver(private val activity: MobileNumberActivity) {
    suspend fun save() {
        // The id is fetched on IO. The preference write below runs back on the caller's context.
        activity.advertisingId = withContext(Dispatchers.IO) { activity.fetchAdvertisingId() }
        // Mode 0 is MODE_PRIVATE. The KTX edit applies asynchronously because commit defaults to
        // false.
        activity.getSharedPreferences("AppPrefs", 0).edit {
            putString("google_advertising_id", activity.advertisingId)
        }
    }
}
