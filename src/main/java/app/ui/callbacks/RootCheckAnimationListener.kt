/*
 * Gates app start on the splash screen once its animation ends. The root check runs first, then
 * the network check, then the developer-options check, and only when all pass does it request the
 * app message. isRooted runs independent probes in a fixed order and returns true at the first
 * that fires: root-management packages, an su binary, getprop values, rw mount options, test-keys
 * build tags, `which su`, a native check and a magisk binary. A rooted device gets a snackbar and
 * the activity finishes.
 */
package app.ui.callbacks

import android.animation.Animator
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.InfoDialog
import app.security.RootPaths
import com.scottyab.rootbeer.util.QLog
import messages.MessageSnackbar
import app.wrapper.TaggedDelegate
import com.belvalix.R
import com.belvalix.ui.SplashActivity
import com.scottyab.rootbeer.RootBeerNative
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.NoSuchElementException
import java.util.Scanner

class RootCheckAnimationListener(private val activity: SplashActivity) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        if (isRooted()) {
            val message = activity.resources.getString(R.string.device_rooted)
            MessageSnackbar.make(activity.binding.root as ConstraintLayout, message).show()
            activity.finish()
            // The return keeps the network and settings checks from running on a rooted device.
            return
        }

        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val nw = cm.activeNetwork
        val actNw = nw?.let { cm.getNetworkCapabilities(it) }
        // Online requires an active network with both INTERNET and VALIDATED capabilities;
        // anything less shows only the connection snackbar and goes no further.
        val isConnected = nw != null && actNw != null &&
                actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

        if (!isConnected) {
            val message = activity.resources.getString(R.string.check_connection)
            MessageSnackbar.make(activity.binding.root as ConstraintLayout, message).show()
        } else if (Settings.Global.getInt(
                activity.contentResolver,
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0
            ) != 0
        ) {
            // When developer options are on (the setting is non-zero, with 0 when absent), this
            // sheet is shown instead of loading the app message.
            val developerModeSheet = InfoDialog()
            developerModeSheet.show(activity.supportFragmentManager, "DeveloperModeSheet")
        } else {
            // Only a device that is not rooted, is online and has developer options off reaches
            // the app-message request.
            activity.viewModel.updateAppMessage(activity.authToken)
        }
    }

    fun isRooted(): Boolean {
        val tagged = TaggedDelegate(6, activity)
        val commonPaths = ArrayList<String>().apply { addAll(RootPaths.commonPaths) }
        // Common paths are checked before extra ones, and the su binary check runs only when
        // neither list matches.
        if (tagged.hasRootManagementApp(commonPaths)) return true

        val extraPaths = ArrayList<String>().apply { addAll(RootPaths.extraPaths) }
        if (tagged.hasRootManagementApp(extraPaths)) return true
        if (TaggedDelegate.hasSuBinary("su")) return true

        // A line must contain both the property name and its value in brackets; for example
        // "[ro.secure]: [0]" matches because it contains ro.secure and [0].
        val constantMap = HashMap<String, String>().apply {
            put("ro.debuggable", "1")
            put("ro.secure", "0")
        }
        var rootDetected = false
        // The "\A" delimiter makes next() return the whole output as one token, which is split
        // into lines with trailing empty ones dropped. An empty stream makes next() throw
        // NoSuchElementException, caught like IOException, so output becomes null and this probe
        // is skipped.
        val output = try {
            val getpropProcess = Runtime.getRuntime().exec("getprop")
            try {
                getpropProcess.inputStream?.let {
                    Scanner(it).use { scanner ->
                        scanner.useDelimiter("\\A").next().split("\n").dropLastWhile { line -> line.isEmpty() }
                    }
                }
            } finally {
                // destroy sits in finally so the child process is stopped even when reading
                // throws.
                getpropProcess.destroy()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: NoSuchElementException) {
            e.printStackTrace()
            null
        }
        output?.let {
            for (line in it) {
                for (key in constantMap.keys) {
                    // Scanning continues over every line and key after a hit, so later matches
                    // only log again.
                    if (line.contains(key) && line.contains("[${constantMap[key]}]")) {
                        val message = "$key = [${constantMap[key]}] detected!"
                        QLog.w(message)
                        rootDetected = true
                    }
                }
            }
        }
        if (rootDetected) return true

        val mountOutput = try {
            val mountProcess = Runtime.getRuntime().exec("mount")
            try {
                mountProcess.inputStream?.let {
                    Scanner(it).use { scanner ->
                        scanner.useDelimiter("\\A").next().split("\n").dropLastWhile { line -> line.isEmpty() }
                    }
                }
            } finally {
                mountProcess.destroy()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: NoSuchElementException) {
            e.printStackTrace()
            null
        }
        if (mountOutput != null) {
            for (line in mountOutput) {
                // Fields 2 and 5 are taken as mount point and options; for example
                // "/dev/block/dm-0 on /system type ext4 (ro,seclabel)" gives "/system" and
                // "(ro,seclabel)".
                val arr = line.split(" ").dropLastWhile { it.isEmpty() }
                // Lines with fewer than six fields are logged and skipped without stopping the
                // scan.
                if (arr.size < 6) {
                    val message = "Error formatting mount line: $line"
                    QLog.e(message)
                    continue
                }
                val mountPoint = arr[2]
                var mountOptions = arr[5]
                for (pathToCheck in RootPaths.mountPaths) {
                    if (mountPoint.equals(pathToCheck, ignoreCase = true)) {
                        // Parentheses are stripped so "(rw,seclabel)" splits into "rw" and
                        // "seclabel", and "rw" then matches ignoring case.
                        mountOptions = mountOptions.replace("(", "").replace(")", "")
                        val mountOptionArray = mountOptions.split(",")
                        for (option in mountOptionArray) {
                            if (option.equals("rw", ignoreCase = true)) {
                                val message = "$pathToCheck " +
                                        "path is mounted with rw permissions! $line"
                                QLog.w(message)
                                rootDetected = true
                                // break leaves only the options loop; the remaining mount paths
                                // and lines are still scanned.
                                break
                            }
                        }
                    }
                }
            }
        }
        if (rootDetected) return true
        val buildTags = Build.TAGS
        // A "test-keys" tag in Build.TAGS marks a build signed with test keys.
        if (buildTags != null && buildTags.contains("test-keys")) return true
        var process: Process? = null
        var suInPath = false
        try {
            process = Runtime.getRuntime().exec(arrayOf("which", "su"))
            val input = BufferedReader(InputStreamReader(process.inputStream))
            // Any line printed by `which su` counts as su on the PATH; any Throwable leaves
            // suInPath false.
            suInPath = input.readLine() != null
        } catch (ignored: Throwable) {
        } finally {
            process?.destroy()
        }
        if (suInPath) return true
        // If the native library did not load, the native probe counts as not rooted and only the
        // magisk check can still return true.
        val rootBeerNativeCheck = if (!RootBeerNative().wasNativeLibraryLoaded()) {
            QLog.e("We could not load the native library to test for root")
            false
        } else {
            // "su" is appended to each prefix to form the paths handed to the native check, where
            // a count above zero means root.
            val pathsThatShouldNotBeWrittenTo = RootPaths.pathPrefixes().map { it + "su" }.toTypedArray()
            val rootBeerNative = RootBeerNative()
            try {
                rootBeerNative.setLogDebugMessages(true)
                rootBeerNative.checkForRoot(pathsThatShouldNotBeWrittenTo) > 0
            } catch (ule: UnsatisfiedLinkError) {
                false
            }
        }
        // The result is true when either the native check or the magisk binary check succeeds.
        if (!rootBeerNativeCheck &&
            !TaggedDelegate.hasSuBinary("magisk")
        ) {
            return false
        }
        return true
    }
}
