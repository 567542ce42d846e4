/*
 * Runs a permission screen that ends by sending the device location. requestNextPermission walks
 * requiredPermissions by permissionIndex and asks for one missing permission at a time.
 * onRequestPermissionsResult moves the index on after a grant, or shows a retry or settings dialog
 * after a denial. Once the list is done, it asks for a battery optimization exemption and calls
 * startLocationUpdates, which is guarded by isLocating and a 30 second timeout. The
 * LocationTracker callback stores latitude and longitude and calls
 * viewModel.updateCustomerLocation, whose responses and errors are observed into
 * PermissionActivityHandler.
 */
package com.belvalix.ui

import app.adapters.DetailAdapter
import androidx.appcompat.app.AlertDialog
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import databinding.ActivityPermissionBinding
import app.ui.callbacks.PermissionActivityHandler
import app.ui.callbacks.PermissionClickListener
import app.ui.callbacks.PermissionDialogListener
import com.belvalix.R
import com.belvalix.models.PermissionItem
import com.belvalix.models.UpdateLocationUpdateRequest
import com.belvalix.viewmodel.PermissionViewModel
import com.appsflyer.AppsFlyerLib
import app.core.LocationFailureHandler
import app.core.LocationUpdateHandler
import dagger.hilt.android.AndroidEntryPoint
import dialogs.LoadingDialog
import app.collections.MultiplexedDispatcher
import com.google.android.gms.location.LocationServices
import app.support.PollRunnable
import app.location.LocationTracker
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import app.kyc.ObserverAdapter
import androidx.core.content.ContextCompat
import androidx.core.app.ActivityCompat
import app.prefs.SharedPrefHelper
import com.google.android.gms.tasks.TaskExecutors
import util.RadioButtonUtil
import androidx.viewbinding.ViewBindings as ChildViewFinder

@AndroidEntryPoint
class PermissionActivity : Hilt_PermissionActivity() {
    /**
     * Assigned in onCreate only after every required view has been found in the inflated layout.
     */
    lateinit var binding: ActivityPermissionBinding

    val viewModel: PermissionViewModel by viewModels()

    /**
     * Tags each permission request so onRequestPermissionsResult can ignore results that belong to
     * other requests.
     */
    private val permissionRequestCode = 101
    lateinit var loadingDialog: LoadingDialog

    lateinit var authPrefs: SharedPrefHelper
    /**
     * Read from the "xcc-auth" key, or an empty string when that key is absent, and passed with
     * every location update.
     */
    var authToken: String? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: DetailAdapter
    private lateinit var checkboxConfirm: CheckBox

    // Location Properties
    private lateinit var locationHelper: LocationTracker
    /**
     * Both stay null until the LocationTracker callback first runs, and submitLocation retries
     * location while either is still null.
     */
    var latitude: Double? = null
    var longitude: Double? = null
    /**
     * True while an attempt is running: startLocationUpdates returns early when it is set, and
     * onResume uses it to restart the attempt.
     */
    var isLocating = false
    /**
     * Bound to the main looper so the timeout runnable can show its Toast from the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Posted by each startLocationUpdates call; unless stopLocationUpdates removes it first, it
     * ends the attempt after 30 seconds and shows a Toast.
     */
    private val locationTimeoutRunnable = Runnable {
        stopLocationUpdates()

        Toast.makeText(
            this,
            getResources().getString(R.string.location_is_not_recognized_please_try_again),
            Toast.LENGTH_SHORT
        ).show()
    }

    // Permission Chain Properties
    private val requiredPermissions = arrayListOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CAMERA
    )
    /**
     * Only ever incremented, so once it reaches the list size of four, every later
     * requestNextPermission call goes straight to the battery and location step.
     */
    private var permissionIndex = PermissionActivity.INITIAL_INDEX
    var callbackPending = false
    val handler = Handler()
    var permissionTimeoutRunnable: PollRunnable? = null
    companion object {
        const val INITIAL_INDEX = 0
    }
    /**
     * Loaded from AppPrefs in onCreate and sent with the AppsFlyer event in submitLocation.
     */
    private var advertisingId: String? = null

    var locationRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent so the required views can be checked before the view becomes
        // the content view.
        val view = getLayoutInflater().inflate(R.layout.activity_permission, null, false)

        // Bind the layout's views; the id of the first missing one is reported
        var inflated: ActivityPermissionBinding? = null
        // Example: if the card view is absent, the chain stops while missingId holds
        // R.id.cardView, and that name goes into the exception.
        var missingId = R.id.btnEnable
        val enableButton = ChildViewFinder.findChildViewById<Button>(view, R.id.btnEnable)
        if (enableButton != null) {
            missingId = R.id.btnBack
            val backButton = ChildViewFinder.findChildViewById<ImageView>(view, R.id.btnBack)
            if (backButton != null) {
                missingId = R.id.cardView
                if (ChildViewFinder.findChildViewById<CardView>(view, R.id.cardView) != null) {
                    missingId = R.id.confirmCheckbox
                    val checkBox = ChildViewFinder.findChildViewById<CheckBox>(view, R.id.confirmCheckbox)
                    if (checkBox != null) {
                        missingId = R.id.detailRecyclerView
                        if (ChildViewFinder.findChildViewById<RecyclerView>(view, R.id.detailRecyclerView) != null) {
                            missingId = R.id.tvTitle
                            if (ChildViewFinder.findChildViewById<TextView>(view, R.id.tvTitle) != null) {
                                // Only four views are kept in the binding, while the card, list
                                // and title are just checked for presence; the cast requires the
                                // layout root to be a ConstraintLayout.
                                inflated = ActivityPermissionBinding(view as ConstraintLayout, enableButton, backButton, checkBox)
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives a full name such as com.belvalix:id/tvTitle, so the crash message
        // names the view that is missing.
        binding = inflated ?: throw NullPointerException(
            "Missing required view with ID: " + view.getResources().getResourceName(missingId)
        )
        setContentView(view)


        // Initialize UI components
        loadingDialog = LoadingDialog(this)

        // Initialize shared preferences and other dependencies
        authPrefs = SharedPrefHelper(this)
        authToken = authPrefs.prefs.getString("xcc-auth", "")

        // Get advertising ID from preferences
        val sharedPrefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        advertisingId = sharedPrefs.getString("google_advertising_id", "")
        // Initialize location helper
        locationHelper = LocationTracker(this, this) {
            // Handle the updated location here
            latitude = locationHelper.locationResponse?.latitude!!
            longitude = locationHelper.locationResponse?.longitude!!

            // Both coordinates must be strictly positive, so a latitude of -12.5 or a longitude of
            // 0.0 takes the Toast branch and nothing is sent.
            if (latitude != null && latitude!! > 0 && longitude != null && longitude!! > 0) {
                viewModel.updateCustomerLocation(
                    authToken, UpdateLocationUpdateRequest(latitude!!, longitude!!))
            } else {
                Toast.makeText(
                    this, getResources().getString(R.string.unable_to_get_location), Toast.LENGTH_SHORT
                ).show()
            }
        }
        // btnBack is an ImageView in the binding, and its clicks go through onBackPressed, which
        // also closes the rest of the task.
        val toolbar = binding.btnBack
        // Setup toolbar
        toolbar.setOnClickListener { onBackPressed() }

        // Setup recycler view with details
        recyclerView = findViewById(R.id.detailRecyclerView)
        checkboxConfirm = findViewById(R.id.confirmCheckbox)
        // The confirm text is built from three strings; the id of a tapped link goes to
        // viewModel.setOpenUrl, and the openUrl observer below opens the resulting address.
        RadioButtonUtil.setCheckboxWithLinks(
            this,
            checkboxConfirm,
            getString(R.string.permission_confirm_title),
            getString(R.string.linked_entities),
            getString(R.string.and_text_)
        ) { id ->
            viewModel.setOpenUrl(id)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)

        val details = listOf(
            PermissionItem(
                title = getString(R.string.Location_Title),
                description = getString(R.string.Location_description)
            ),
            PermissionItem(
                title = getString(R.string.showOnAppTitle),
                description = getString(R.string.desc_showOnApp)
            ),
            PermissionItem(
                title = getString(R.string.SafeGuardTtile),
                description = getString(R.string.desc_safeguard)
            ),
        )

        adapter = DetailAdapter(details, 1)
        recyclerView.adapter = adapter

        // Setup enable button click
        binding.btnEnable.setOnClickListener(PermissionClickListener(this, 1))

        // Observe viewModel liveData

        viewModel.openUrl.observe(this, ObserverAdapter(25) { url ->
            Cmn.openWebView(this, url)
        })

        // Responses to updateCustomerLocation, whether called from the tracker callback or from
        // submitLocation, go to PermissionActivityHandler; errors go to a second handler in the
        // next observer.
        viewModel.updateCustomerLocationResponse.observe(this, ObserverAdapter(25, PermissionActivityHandler(this, 1)))

        viewModel.updateErrorMessageResponse.observe(this, ObserverAdapter(25, PermissionActivityHandler(this, 2)))
    }


    /**
     * finishAffinity runs after the normal back handling and closes this activity along with every
     * activity below it in the same task.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Results with another request code are ignored, and so are empty arrays, which Android
        // delivers when a request is interrupted. Only index 0 is read because
        // requestNextPermission asks for one permission per request.
        if (requestCode != permissionRequestCode || permissions.isEmpty() || grantResults.isEmpty()) return

        // permissions[0] = the first permission that was requested (e.g. CAMERA)
        // grantResults[0] = whether your app got it (0 = granted, non-zero = denied)
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // ✅ Permission granted — move to next one in the chain
            permissionIndex++
            requestNextPermission()
        } else {
            // ❌ Permission denied
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                // User selected "Don't ask again"
                // → Show a dialog directing them to Settings to enable manually
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Permissions Required")
                builder.setMessage("You have denied a permission permanently. Please allow it from settings.")
                // Both the settings button and the retry and cancel buttons of the other dialog
                // are handled by PermissionDialogListener.
                builder.setPositiveButton("Go to Settings", PermissionDialogListener(this, 2))
                // This button has no listener, so cancelling leaves permissionIndex unchanged and
                // the chain stops until requestNextPermission is called again.
                builder.setNegativeButton("Cancel", null)
                // Neither dialog can be dismissed by back or an outside tap, so the user has to
                // pick a button.
                builder.setCancelable(false)
                builder.create().show()
            } else {
                // User simply denied but can be asked again
                // → Give them option to retry
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getResources().getString(R.string.permission_not_found))
                builder.setMessage(getResources().getString(R.string.permission_not_granted))
                builder.setPositiveButton("Retry", PermissionDialogListener(this, 0))
                builder.setNegativeButton("Cancel", PermissionDialogListener(this, 1))
                builder.setCancelable(false)
                builder.create().show()
            }
        }
    }

    // Permission chain methods

    /** Begin requesting each permission one-by-one */
    fun requestNextPermission() {
        // Entries that are already granted are skipped by recursion. For example, with both
        // location permissions granted, indices 0 and 1 are passed over and the first prompt is
        // for index 2 if that entry is still missing. There are never more than four nested calls.
        if (permissionIndex < requiredPermissions.size) {
            val permission = requiredPermissions[permissionIndex]
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // The answer comes back later in onRequestPermissionsResult, which continues the
                // chain.
                ActivityCompat.requestPermissions(this, arrayOf(permission), permissionRequestCode)
            } else {
                permissionIndex++
                requestNextPermission()
            }
        } else {
            // ✅ All permissions granted
            // 👉 Ask for battery optimization exemption
            val packageName = packageName
            val pm = getSystemService(POWER_SERVICE) as PowerManager?
            if (!pm!!.isIgnoringBatteryOptimizations(packageName)) {
                // startActivity does not wait for the exemption screen, so startLocationUpdates
                // below runs while that screen is shown, and onResume restarts the attempt when
                // the user comes back.
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.setData("package:$packageName".toUri())
                startActivity(intent)
            }

            // 👉 Start location updates after battery optimization intent
            startLocationUpdates()
        }
    }

    // Location methods
    private fun startLocationUpdates() {
        // Start repeated location request after permissions
        if (isLocating) return
        // This flag and the guard above stop a second call from showing another dialog or posting
        // a second timeout while an attempt is running.
        isLocating = true

        // Show loading state
        loadingDialog.show()
        // Stays disabled until stopLocationUpdates enables it again, so the enable button cannot
        // start overlapping attempts.
        binding.btnEnable.setEnabled(false)

        // aggregator serves as the Context for system services, the settings screen and the
        // location clients.
        val activity = locationHelper.aggregator
        val locationManager = activity.getSystemService(LOCATION_SERVICE) as LocationManager

        // Check if GPS is enabled
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
            !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        ) {
            // With neither the GPS nor the network provider on, the user is sent to location
            // settings. isLocating stays true and the timeout is still posted, so onResume
            // restarts the attempt if a provider is on when the user returns.
            android.widget.Toast.makeText(
                activity, "Please enable GPS", android.widget.Toast.LENGTH_LONG
            ).show()
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            activity.startActivity(intent)
        } else {
            // Assigned only on this branch, and stopLocationUpdates depends on it whenever a
            // location callback exists.
            locationHelper.fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
            // Create location request
            val requestBuilder = LocationRequest.Builder(100, 5000L)
            // Minimum interval for updates
            requestBuilder.setMinUpdateIntervalMillis(2000L)
            // Maximum delay before batched updates
            requestBuilder.setMaxUpdateDelayMillis(10000L)
            // The request asks for an update every 5000 ms, accepts updates no faster than every
            // 2000 ms and allows batching for up to 10000 ms; the first builder argument is the
            // priority.
            locationHelper.locationRequest = requestBuilder.build()


            val builder = LocationSettingsRequest.Builder()
            locationHelper.locationRequest?.let {
                builder.addLocationRequest(it)
            }
            builder.setAlwaysShow(true)
            val client: SettingsClient = LocationServices.getSettingsClient(locationHelper.aggregator)

            // Check the device location settings before requesting updates
            val settingsRequest = builder.build()
            // The settings check is asynchronous: success goes to LocationUpdateHandler through a
            // MultiplexedDispatcher, and failure goes to LocationFailureHandler on the main
            // thread, both working on locationHelper.
            val task = client.checkLocationSettings(settingsRequest)
            task.addOnSuccessListener(MultiplexedDispatcher(25, LocationUpdateHandler(locationHelper, 0)))
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, LocationFailureHandler(locationHelper, 0))
        }

        // Posted in both branches, so even the settings detour ends after 30000 ms unless
        // stopLocationUpdates runs first.
        mainHandler.postDelayed(locationTimeoutRunnable, 30000) // 30 seconds timeout
    }

    /**
     * Resets isLocating so startLocationUpdates can run again, returns the button and dialog to
     * idle, and removes the timeout and any registered location callback.
     */
    fun stopLocationUpdates() {
        isLocating = false
        loadingDialog.dismiss()

        binding.btnEnable.setEnabled(true)

        // Remove timeout callback
        mainHandler.removeCallbacks(locationTimeoutRunnable)

        if (locationHelper.locationCallback != null) {
            locationHelper.fusedLocationClient!!.removeLocationUpdates(locationHelper.locationCallback!!)
        }
    }

    /**
     * Removes any pending permission poll from handler and clears callbackPending; onDestroy calls
     * it during teardown.
     */
    fun cancelTimeout() {
        if (permissionTimeoutRunnable != null) {
            handler.removeCallbacks(permissionTimeoutRunnable!!)
        }
        callbackPending = false
    }

    override fun onResume() {
        // On resume, check if location services were enabled while user was away
        super.onResume()
        // On the first resume isLocating is false and nothing happens. When the user comes back
        // from the settings or battery screen with a provider enabled, a fresh attempt starts with
        // a new timeout.
        if (isLocating) {
            val locationManager =
                locationHelper.aggregator.getSystemService(LOCATION_SERVICE) as LocationManager
            val gpsEnabled =
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
                    LocationManager.NETWORK_PROVIDER
                )

            if (gpsEnabled) {
                // User has enabled location services, so stop the loading indicator and retry
                stopLocationUpdates()
                startLocationUpdates()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the timeout and the location callback here stops either of them from touching
        // the UI after the activity is gone.
        stopLocationUpdates()
        cancelTimeout()
        loadingDialog.dismiss()
    }

    /**
     * Sends the stored coordinates and logs an AppsFlyer event with the advertising id, which is
     * empty when none was stored. With no fix yet, it shows a Toast and restarts location, and
     * that restart does nothing if an attempt is already running.
     */
    fun submitLocation() {

        if (latitude != null && longitude != null) {
            val request = UpdateLocationUpdateRequest(latitude!!, longitude!!)

            val eventValues = HashMap<String, Any>()
            eventValues["google_advertising_id"] = java.lang.String.valueOf(advertisingId)
            AppsFlyerLib.getInstance().logEvent(this, "enable_permission_button_clicked", eventValues)
            viewModel.updateCustomerLocation(authToken, request)

        } else {
            Toast.makeText(
                this,
                getResources().getString(R.string.unable_to_get_coordinates),
                Toast.LENGTH_SHORT
            ).show()
            startLocationUpdates() // retry
        }
    }



    /**
     * redirection is always put, even when null, while "data" is added only for a non-null
     * applicationId; finish then removes this screen from the back stack.
     */
    fun navigateToLoanSteps(redirection: String?, applicationId: String?) {
        val intent = Intent(this, LoanStepsActivity::class.java)

        intent.putExtra("redirection", redirection)

        if (applicationId != null) {
            intent.putExtra("data", applicationId)
        }

        startActivity(intent)
        finish()
    }






}
