package com.belvalix.ui

import app.adapters.DetailAdapter
import alerts.DialogBuilder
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
import apicall.ApiCallBuilder
import apiclient.ApiClientBase
import apiclient.ClientSettings
import apiclient.NoApiOptions
import data.BankListBinding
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
import fusedlocation.FusedLocationApiClient
import app.support.PollRunnable
import app.location.LocationTracker
import locrequest.SettingsCheckRequest
import locrequest.UpdateRequestBuilder
import locsettings.SettingsRequestBuilder
import app.kyc.ObserverAdapter
import permissioncheck.PermissionStatus
import permissionrequest.PermissionPrompt
import remote.RemoteCallAdapter
import storage.SharedPrefHelper
import tasks.MainExecutors
import util.RadioButtonUtil
import views.ChildViewFinder

@AndroidEntryPoint
class PermissionActivity : Hilt_PermissionActivity() {
    private lateinit var binding: BankListBinding

    val viewModel: PermissionViewModel by viewModels()

    private val permissionRequestCode = 101
    private lateinit var loadingDialog: LoadingDialog

    private lateinit var authPrefs: SharedPrefHelper
    private var authToken: String? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: DetailAdapter
    private lateinit var checkboxConfirm: CheckBox

    // Location Properties
    private lateinit var locationHelper: LocationTracker
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var isLocating = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Posted 30 seconds after each start of location updates. stopLocationUpdates removes it, so
     * it only fires when no response arrived in time.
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
     * Position in requiredPermissions. It advances only on a grant or an already-held permission,
     * so after a denial a retry asks for the same permission again.
     */
    private var permissionIndex = PermissionActivity.INITIAL_INDEX
    private var callbackPending = false
    private val handler = Handler()
    private var permissionTimeoutRunnable: PollRunnable? = null
    companion object {
        const val INITIAL_INDEX = 0
    }
    private var advertisingId: String? = null

    private var locationRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = getLayoutInflater().inflate(R.layout.activity_permission, null, false)

        // Bind the layout's views; the id of the first missing one is reported
        var inflated: BankListBinding? = null
        // Set to the next id before each lookup, so on failure it names the first view that was
        // not found.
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
                                // The binding is built only when all six views exist. Card, list
                                // and title are checked but not kept in the binding.
                                inflated = BankListBinding(view as ConstraintLayout, enableButton, backButton, checkBox)
                            }
                        }
                    }
                }
            }
        }
        binding = inflated ?: throw NullPointerException(
            "Missing required view with ID: " + view.getResources().getResourceName(missingId)
        )
        setContentView(view)


        // Initialize UI components
        loadingDialog = LoadingDialog(this)

        // Initialize shared preferences and other dependencies
        authPrefs = SharedPrefHelper(this)
        // An empty token is passed on unchanged to every location update call.
        authToken = authPrefs.prefs.getString("xcc-auth", "")

        // Get advertising ID from preferences
        val sharedPrefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        advertisingId = sharedPrefs.getString("google_advertising_id", "")
        // Initialize location helper
        locationHelper = LocationTracker(this, this) {
            // Handle the updated location here
            latitude = locationHelper.locationResponse?.latitude!!
            longitude = locationHelper.locationResponse?.longitude!!

            // Only strictly positive latitude and longitude are sent. Zero or negative values show
            // the toast instead.
            if (latitude != null && latitude!! > 0 && longitude != null && longitude!! > 0) {
                viewModel.updateCustomerLocation(
                    authToken, UpdateLocationUpdateRequest(latitude!!, longitude!!))
            } else {
                Toast.makeText(
                    this, getResources().getString(R.string.unable_to_get_location), Toast.LENGTH_SHORT
                ).show()
            }
        }
        val toolbar = binding.btnBack
        // Setup toolbar
        toolbar.setOnClickListener { onBackPressed() }

        // Setup recycler view with details
        recyclerView = findViewById(R.id.detailRecyclerView)
        checkboxConfirm = findViewById(R.id.confirmCheckbox)
        RadioButtonUtil.setCheckboxWithLinks(
            this,
            checkboxConfirm,
            getString(R.string.permission_confirm_title),
            getString(R.string.linked_entities),
            getString(R.string.and_text_)
        ) { id ->
            viewModel.triggerOpenUrl(id)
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
        binding.btnEnable.setOnClickListener {

            // A repeated click clears the earlier pending state before setting it again.
            if (callbackPending) {
                cancelTimeout()
            }

            callbackPending = true


            // Only the first click walks the permission chain. Later clicks send the last known
            // coordinates.
            if (!locationRequested) {
                locationRequested = true
                requestNextPermission() // start permission chain
            } else {
                // If all enabled, move directly to Loan Steps
                submitLocation();

            }
        }

        // Observe viewModel liveData

        viewModel.openUrl.observe(this, ObserverAdapter(25) { url ->
            Cmn.openWebView(this, url)
        })

        viewModel.updateCustomerLocationResponse.observe(this, ObserverAdapter(25) { response ->
            stopLocationUpdates()
            // A null or empty application id both lead to no "data" extra on the next screen.
            if (response.applicationId.isNullOrEmpty()) {
                navigateToLoanSteps(response.application_state, null)
            } else {
                navigateToLoanSteps(response.application_state, response.applicationId)
            }
        })

        viewModel.updateErrorMessageResponse.observe(this, ObserverAdapter(25) { error ->
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
        })
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity also closes the activities beneath this one in the task, so going back
        // leaves the flow instead of showing an earlier screen.
        finishAffinity()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Results for other request codes are ignored. So is an interrupted request, which arrives
        // with empty arrays, and permissionIndex stays where it was.
        if (requestCode != permissionRequestCode || permissions.isEmpty() || grantResults.isEmpty()) return

        // permissions[0] = the first permission that was requested (e.g. CAMERA)
        // grantResults[0] = whether your app got it (0 = granted, non-zero = denied)
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // ✅ Permission granted — move to next one in the chain
            permissionIndex++
            requestNextPermission()
        } else {
            // ❌ Permission denied
            if (!PermissionPrompt.shouldShowRationale(this, permissions[0])) {
                // User selected "Don't ask again"
                // → Show a dialog directing them to Settings to enable manually
                val builder = DialogBuilder(this)
                val params = builder.params
                params.title = "Permissions Required"
                params.message = "You have denied a permission permanently. Please allow it from settings."
                params.positiveText = "Go to Settings"
                params.positiveListener = PermissionDialogListener(this, 2)
                params.negativeText = "Cancel"
                params.negativeListener = null
                params.cancelable = false
                builder.create().show()
            } else {
                // User simply denied but can be asked again
                // → Give them option to retry
                val builder = DialogBuilder(this)
                val params = builder.params
                params.title = getResources().getString(R.string.permission_not_found)
                params.message = getResources().getString(R.string.permission_not_granted)
                params.positiveText = "Retry"
                params.positiveListener = PermissionDialogListener(this, 0)
                params.negativeText = "Cancel"
                params.negativeListener = PermissionDialogListener(this, 1)
                params.cancelable = false
                builder.create().show()
            }
        }
    }

    // Permission chain methods

    /** Begin requesting each permission one-by-one */
    private fun requestNextPermission() {
        // Permissions already held are skipped by recursion. The depth is at most the list size,
        // four here.
        if (permissionIndex < requiredPermissions.size) {
            val permission = requiredPermissions[permissionIndex]
            if (PermissionStatus.check(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Asking for one permission at a time keeps index 0 of the result arrays tied to
                // this permission.
                PermissionPrompt.request(this, arrayOf(permission), permissionRequestCode)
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
                // startActivity returns at once, so location updates below start while the battery
                // screen is still open. The user's answer there is not awaited.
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
        // The guard stops a second start from stacking dialogs and timeouts. Only
        // stopLocationUpdates clears it.
        isLocating = true

        // Show loading state
        loadingDialog.show()
        // The button stays disabled until stopLocationUpdates enables it again.
        binding.btnEnable.setEnabled(false)

        val activity = locationHelper.aggregator
        val locationManager = activity.getSystemService(LOCATION_SERVICE) as LocationManager

        // Check if GPS is enabled
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
            !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        ) {
            android.widget.Toast.makeText(
                activity, "Please enable GPS", android.widget.Toast.LENGTH_LONG
            ).show()
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            activity.startActivity(intent)
        } else {
            locationHelper.fusedLocationClient = FusedLocationApiClient(
                activity, null, FusedLocationApiClient.API, NoApiOptions.INSTANCE, ClientSettings.DEFAULT
            )
            // Create location request
            val requestBuilder = UpdateRequestBuilder(100, 5000L)
            // Minimum interval for updates
            requestBuilder.setMinUpdateIntervalMillis(2000L)
            // Maximum delay before batched updates
            requestBuilder.setMaxUpdateDelayMillis(10000L)
            locationHelper.locationRequest = requestBuilder.build()


            val builder = SettingsRequestBuilder()
            locationHelper.locationRequest?.let {
                builder.requests.add(it)
            }
            builder.alwaysShow = true
            val client: ApiClientBase = FusedLocationApiClient(
                locationHelper.aggregator, null, FusedLocationApiClient.API, NoApiOptions.INSTANCE, ClientSettings.DEFAULT
            )

            // Check the device location settings before requesting updates
            val settingsRequest = SettingsCheckRequest(builder.requests, builder.alwaysShow, false)
            val callBuilder = ApiCallBuilder()
            callBuilder.enabled = true
            callBuilder.call = RemoteCallAdapter(9, settingsRequest)
            callBuilder.callId = 2426
            // The settings check runs first, and the success and failure handlers take over from
            // there.
            val task = client.runTask(0, callBuilder.build())
            task.addOnSuccessListener(MultiplexedDispatcher(25, LocationUpdateHandler(locationHelper, 0)))
            // The failure handler runs on the main thread, where UI work is allowed.
            task.addOnFailureListener(MainExecutors.MAIN_THREAD, LocationFailureHandler(locationHelper, 0))
        }

        // The timeout is posted in both branches, including while the user is away in location
        // settings.
        mainHandler.postDelayed(locationTimeoutRunnable, 30000) // 30 seconds timeout
    }

    private fun stopLocationUpdates() {
        isLocating = false
        loadingDialog.dismiss()

        binding.btnEnable.setEnabled(true)

        // Remove timeout callback
        mainHandler.removeCallbacks(locationTimeoutRunnable)

        // Updates are removed only when a callback exists. In that case fusedLocationClient is
        // expected to be set as well.
        if (locationHelper.locationCallback != null) {
            locationHelper.fusedLocationClient!!.removeLocationUpdates(locationHelper.locationCallback!!)
        }
    }

    private fun cancelTimeout() {
        if (permissionTimeoutRunnable != null) {
            handler.removeCallbacks(permissionTimeoutRunnable!!)
        }
        callbackPending = false
    }

    override fun onResume() {
        // On resume, check if location services were enabled while user was away
        super.onResume()
        // Only an attempt still running is retried. Stop comes first because the isLocating guard
        // would otherwise make the start return early.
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
        // Removing the timeout here keeps its toast from firing after the activity is gone.
        stopLocationUpdates()
        cancelTimeout()
        loadingDialog.dismiss()
    }

    fun submitLocation() {

        // The coordinates come from the last location callback and stay null until the first fix.
        // Without them a new attempt starts, and the isLocating guard keeps it from stacking.
        if (latitude != null && longitude != null) {
            val request = UpdateLocationUpdateRequest(latitude!!, longitude!!)

            val eventValues = HashMap<String, Any>()
            // A null id would be sent as the text "null". Missing preferences give an empty string
            // instead.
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
     * finish() removes this screen, so back from loan steps does not return to the permission
     * flow.
     */
    private fun navigateToLoanSteps(redirection: String?, applicationId: String?) {
        val intent = Intent(this, LoanStepsActivity::class.java)

        intent.putExtra("redirection", redirection)

        if (applicationId != null) {
            intent.putExtra("data", applicationId)
        }

        startActivity(intent)
        finish()
    }






}
