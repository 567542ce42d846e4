/*
 * Gathers many unrelated callbacks and helpers behind one class: kind tags the role an instance
 * plays and target holds the single object that each method casts to its own expected type. So
 * each method works only on an instance built around that type. The roles include a Retrofit
 * face-match callback, profile-install result reporting, building a Sentry outbox sender, and
 * handling an upload reply that deletes or re-queues stored rows. Others cover toolbar menu
 * routing, inset handling, a state holder read by getState and updated by setState, and a file
 * cache named by cacheFileName. Static helpers probe for root binaries and for an enabled
 * measurement receiver.
 */
package app.wrapper

import A1.C_2
import G4.A_2
import I2.o_2
import L0.r0_2
import L0.u_2
import T0.T_2
import T0.a0_2
import T0.b0_2
import T2.h_2
import ai.syvevia.faceclient.model.FLFMResponseModel
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteException
import android.os.SystemClock
import android.text.Layout
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.f_2
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.location.RootPaths
import data.BankListBinding
import common.ErrorRetryListener
import app.measurement.K_2
import app.measurement.W0_2
import app.measurement.X_2
import facematch.FrontLiveFaceMatch
import h3.e_2
import io.sentry.P1_2
import io.sentry.R1_2
import io.sentry.X0_2
import io.sentry.android.core.m_2
import io.sentry.h2_2
import io.sentry.k0_2
import io.sentry.t1_2
import io.sentry.u1_2
import app.state.E_2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.LinkedHashMap
import logging.ChildViewFinder
import o.j_2
import o.l
import p.g1_2
import p.n_2
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import strings.Concat

class TaggedDelegate : z4.a_2, o_2, K_2,
    Callback<FLFMResponseModel>,
    e_2,
    k0_2,
    u1_2,
    g1_2,
    k1.d_2,
    u_2,
    j_2,
    M0.o_2 {

    // Selects which of the merged behaviours this instance stands for.
    @JvmField
    val kind: Int

    /**
     * A method called on an instance built around another type throws ClassCastException, and a
     * null target fails every non-null cast.
     */
    @JvmField
    var target: Any?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int, target: Any?, @Suppress("UNUSED_PARAMETER") extra: Any?) {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int, @Suppress("UNUSED_PARAMETER") flag: Boolean) {
        this.kind = kind
        this.target = null
    }

    /**
     * Kind 24 gets an access-ordered LinkedHashMap, so iteration runs from least to most recently
     * accessed entry; every other kind gets the J4.K_2 wrapper around b0_2.b that getState and
     * setState read and update.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            24 -> this.target = LinkedHashMap<Any?, Any?>(0, 0.75f, true)
            else -> this.target = J4.K_2(b0_2.b as a0_2)
        }
    }

    /**
     * Always kind 8; only produceMigrations is kept as target, while name and scope are discarded.
     */
    constructor(@Suppress("UNUSED_PARAMETER") name: String, produceMigrations: Function1<*, *>, @Suppress("UNUSED_PARAMETER") scope: A_2) {
        this.kind = 8
        this.target = produceMigrations
    }

    constructor(layout: Layout) {
        this.kind = 17
        this.target = layout
    }

    override fun a(view: View): Boolean {

        val view = view as ViewPager2

        // The next index comes from the view passed in, but the page change goes to the binding's
        // pager, and only while its z flag is set; true is returned either way.
        val next = view.getCurrentItem() + 1
        val viewpager = (this.target as BankListBinding).viewPager as ViewPager2

        if (viewpager.z) {
            viewpager.b(next)
        }
        return true
    }

    override fun b(i: Int, serializable: Serializable?) {

        // Example: 7 maps to "RESULT_IO_EXCEPTION"; 9 and any unlisted code give an empty string.
        val s1 =
            when(i) {
                1 -> "RESULT_INSTALL_SUCCESS"
                2 -> "RESULT_ALREADY_INSTALLED"
                3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                4 -> "RESULT_NOT_WRITABLE"
                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                7 -> "RESULT_IO_EXCEPTION"
                8 -> "RESULT_PARSE_EXCEPTION"
                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""

            }

        // Codes 6, 7 and 8 go to the second call with the serializable cast to Throwable, so there
        // it must be null or a Throwable; every other code is a plain debug log.
        if (i != 6 && i != 7 && i != 8) {
            Log.d("ProfileInstaller", s1)
        } else {
            io.sentry.android.core.u_2.d("ProfileInstaller", s1, serializable as Throwable?)
        }

        (this.target as ProfileInstallReceiver).setResultCode(i)
    }

    override fun c(scopes: t1_2, options: h2_2): f_2? {
        h_2.z(scopes, "Scopes are required")
        h_2.z(options, "SentryOptions is required")
        val integration: m_2 = this.target as m_2
        // The outbox path comes from the integration's d field and is kept only when u1_2.k
        // accepts it with the options' logger; otherwise an error is logged and null is returned.
        val outboxDir = integration.d.getOutboxPath()?.takeIf {
            u1_2.k(options.getLogger(), it)
        }
        if (outboxDir != null) {
            // The sender takes the reader, serializer, logger, flush timeout and queue limit from
            // the same options, and the result is given a File made from the outbox path.
            val envelopeSender = X0_2(
                scopes,
                options.getEnvelopeReader(),
                options.getSerializer(),
                options.getLogger(),
                options.getFlushTimeoutMillis(),
                options.getMaxQueueSize(),
            )
            return f_2(
                options.getLogger(),
                outboxDir,
                envelopeSender,
                File(outboxDir),
            )
        } else {
            options.getLogger().e(R1_2.ERROR, "No outbox dir path is defined in options.")
            return null
        }
    }

    override fun d(source: String?, i: Int, exception: IOException?, bytes: ByteArray?, map: Map<*, *>?) {

        // K() and G() run before any work, and the outer finally always clears q and calls s(),
        // whether the reply succeeded, failed or threw.
        val upload: W0_2 = this.target as W0_2
        upload.K()
        upload.G()

        try {
            // A null body counts as zero bytes, so the size logged on success is 0.
            val responseBody = bytes ?: ByteArray(0)
            // The row ids of this batch are taken out of upload.u and the field is cleared before
            // the outcome is known, so each branch below handles them.
            val backoff = upload.u
            upload.u = null
            val runtime = upload.i
            // Only 200 or 204 with no exception counts as success; for example 201, or 200 with an
            // IOException, takes the retry branch.
            if ((i == 200 || i == 204) && exception == null) {
                try {
                    val prefs = runtime.h
                    X_2.g(prefs)
                    prefs.f.b(System.currentTimeMillis())
                    val prefs2 = runtime.h
                    X_2.g(prefs2)
                    val backoffTime = prefs2.g
                    backoffTime.b(0L)
                    upload.N()

                    val log = runtime.i
                    X_2.m(log)
                    val verboseLog = log.o
                    verboseLog.b(i, "Successful upload. Got network response. code, size", responseBody.size)

                    upload.C().d0()

                    try {
                        // Each id must delete exactly one row of the queue table; a failed delete
                        // is logged and rethrown, and is swallowed only if the id is also in
                        // upload.v. Any other failure leaves the loop, skips C().v() and lands in
                        // the outer SQLiteException catch.
                        for (rowId in backoff as ArrayList<Long>) {
                            try {
                                val store = upload.C()
                                val longValue: Long = rowId
                                store.l()
                                store.p()
                                val database = store.w()
                                val columns = arrayOf(longValue.toString())
                                try {
                                    if (database.delete("queue", "rowid=?", columns) != 1) {
                                        throw SQLiteException("Deleted fewer rows from queue than expected")
                                    }
                                } catch (deleteError: SQLiteException) {
                                    store.e().g.a(deleteError, "Failed to delete a bundle in a queue table")
                                    throw deleteError
                                }
                            } catch (e: SQLiteException) {
                                val pendingFailedTaskIds = upload.v
                                if (pendingFailedTaskIds == null || !pendingFailedTaskIds.contains(rowId)) {
                                    throw e
                                }
                            }
                        }

                        upload.C().v()
                    } finally {
                        // C().g0() runs even when a delete throws, pairing with the earlier
                        // C().d0().
                        upload.C().g0()
                    }

                    // Clearing v here means its ids excuse failed deletes for this one batch only.
                    upload.v = null

                    val network = upload.b
                    W0_2.w(network)

                    if (network.W() && upload.M()) {
                        upload.H()
                    } else {
                        upload.w = -1L
                        upload.N()
                    }

                    // upload.l is 0 after a clean pass and an elapsedRealtime stamp after a
                    // database error.
                    upload.l = 0L

                } catch (e: SQLiteException) {
                    val errorLog = runtime.i
                    X_2.m(errorLog)

                    val errors = errorLog.g
                    errors.a(e, "Database error while trying to delete uploaded bundles")

                    upload.l = SystemClock.elapsedRealtime()

                    val disableLog = runtime.i
                    X_2.m(disableLog)
                    val verboseLog = disableLog.o
                    verboseLog.a(upload.l, "Disable upload, time")
                }
            } else {
                val failureLog = runtime.i
                X_2.m(failureLog)

                val verboseLog = failureLog.o
                verboseLog.b(i, "Network upload failed. Will retry later. code, error", exception)
                val prefs = runtime.h
                X_2.g(prefs)
                val backoffTime = prefs.g
                backoffTime.b(System.currentTimeMillis())

                // Every failure stamps the g time with now; 503 and 429 also stamp h, so only
                // those two codes touch that second time.
                if (i == 503 || i == 429) {
                    val serverBackoff = prefs.h
                    serverBackoff.b(System.currentTimeMillis())
                }

                // The ids taken from u are handed back through C().N(backoff) instead of being
                // deleted.
                upload.C().N(backoff)
                upload.N()
            }
        } finally {
            upload.q = false
            upload.s()
        }
    }

    override fun e(): Boolean {
        val options: h2_2 = this.target as h2_2
        return P1_2.d().c(options.getFatalLogger())
    }

    override fun g(menu: l, item: MenuItem): Boolean {
        val absMenuView = this.target as ActionMenuView

        // Without a listener on the menu view the item is reported as unhandled.
        val listener: n_2 = absMenuView.J ?: return false

        val target = (listener as j2.l).e as Toolbar

        // The toolbar's P gets the first chance; if it declines, a TaggedDelegate stored in the
        // toolbar's R forwards the item, with 0 as first argument, to the window callback reached
        // through its E_2 target.
        val handled: Boolean =
            if (target.P.a(item)) {
                true
            } else {
                val g1: g1_2? = target.R
                if (g1 != null) {
                    val delegate = (g1 as TaggedDelegate).target as E_2
                    val windowCallback = delegate.b.d
                    windowCallback.onMenuItemSelected(0, item)
                } else {
                    false
                }
            }

        return if (handled) {
            true
        } else {
            false
        }

    }

    /**
     * The one-argument constructor sets up this wrapper for every kind except 24.
     */
    fun getState(): a0_2 {
        val state = this.target as J4.K_2
        return state.d() as a0_2
    }

    fun hasRootManagementApp(list: ArrayList<String>): Boolean {
        val packageManager = (this.target as Context).packageManager
        var rootAppExist = false

        for (packageName in list) {
            try {
                packageManager.getPackageInfo(packageName, 0)
                ChildViewFinder.logRootDetected("$packageName ROOT management app detected!")
                rootAppExist = true
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }

        return rootAppExist
    }

    override fun l() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun m(menu: l) {
        val callback: j_2? = (this.target as ActionMenuView).E
        callback?.m(menu)
    }

    fun hideView(view: View) {
        // A view without a parent keeps its visibility, but target.a(0) runs in both cases.
        if (view.parent != null) {
            view.visibility = View.GONE
        }
        (this.target as F3.i_2).a(0)
    }

    /**
     * The parcel is filled in a fixed order: client, a binder wrapping the callback, then a null
     * string, before it goes to y with 63.
     */
    override fun o(api: Any?, taskSource: Any?) {
        val callback = taskSource as h3.h_2
        val connectionResult = api as a3.i_2
        val client = this.target as c3.d_2
        val serviceProxy = connectionResult.t() as a3.x_2
        val binder = a3.e_2(0, callback)
        val parcel = serviceProxy.v()

        a3.b_2.b(parcel, client)
        parcel.writeStrongBinder(binder)
        parcel.writeString(null)
        serviceProxy.y(parcel, 63)
    }

    override fun onFailure(call: Call<FLFMResponseModel>?, t: Throwable?) {

        val flf = this.target as FrontLiveFaceMatch
        flf.reportError(if (t == null) "Throwable null" else (if (t.message != null) t.message else "Throwable null")!!)
    }

    override fun onResponse(
        call: Call<FLFMResponseModel>?,
        response: Response<FLFMResponseModel>,
    ) {
        val flf = this.target as FrontLiveFaceMatch

        if (response.isSuccessful()) {
            val flfmResponseModel: FLFMResponseModel? = response.body()
            if (flfmResponseModel != null) {
                if (response.body()!!.getStatusCode() == "200" && response.body()!!.getResult() != null) {
                    val flfmResponseModel2: FLFMResponseModel? = response.body()
                    flf.responseParser.parseResponse(flfmResponseModel2!!)
                    return
                }
            }
            flf.reportError("Response is not valid")
            return
        }

        flf.reportError("Response unsuccessful. Code : ${response.code()}")
    }

    /**
     * The result value is ignored; success only calls r() on the a field of the callback held in
     * target.d.
     */
    override fun onSuccess(result: Any?) {
        val connectionResult = result as Void?
        val connectionResult1 = (this.target as F2.j_2).d as h3.h_2

        connectionResult1.a.r()
    }

    override fun p(view: View?, insets: r0_2): r0_2 {

        val drawer = this.target as n3.e_2

        // The old inset object leaves drawer.o.W before a new one is built from drawer.r and these
        // insets, so the list keeps no stale entry; the contains check stops duplicates, and the
        // insets are returned unchanged.
        drawer.v?.let { drawer.o.W.remove(it) }

        drawer.v = n3.d_2(drawer.r, insets).apply {
            b(drawer.window)
        }

        drawer.v?.let {
            if (!drawer.o.W.contains(it)) {
                drawer.o.W.add(it)
            }
        }

        return insets
    }

    fun removeChildAt(index: Int) {
        val recyclerView = this.target as RecyclerView
        val childAt = recyclerView.getChildAt(index)
        // A missing child skips r() and clearAnimation(), but removeViewAt(index) still runs.
        if (childAt != null) {
            recyclerView.r(childAt)
            childAt.clearAnimation()
        }
        recyclerView.removeViewAt(index)
    }

    // Replaces the cached state unless it is final or at least as new as the given one.
    fun setState(newState: a0_2) {
        var ref: J4.K_2
        var expectedSt: Any?
        var updated: Any?
        do {
            // Each pass rereads ref.d() and retries until ref.e(expectedSt, updated) returns true.
            // T_2 or b0_2.b is replaced outright, T0.P_2 is kept, any other value throws k4.j_2,
            // and a null expected or updated value becomes K4.c_2.b before the call. Example: a
            // current c_2 with a = 3 gives way to a newState with a = 5, but with a = 3 it is
            // written back unchanged.
            ref = this.target as J4.K_2
            expectedSt = ref.d()
            updated = expectedSt as a0_2?

            if (updated is T_2 || updated == b0_2.b) {
                updated = newState
            } else if (updated is T0.c_2) {
                if (newState.a > updated.a) {
                    updated = newState
                }
            } else if (updated !is T0.P_2) {
                throw k4.j_2(0)
            }
            val ur = K4.c_2.b
            if (expectedSt == null) {
                expectedSt = ur
            }
            if (updated == null) {
                updated = ur
            }
        } while (!ref.e(expectedSt, updated))
    }

    val networkCacheDir: File
        get() {
            val fetchResult = this.target as C_2
            // A plain file at the cache path is deleted so the directory can be created; the File
            // is returned whether or not mkdirs succeeds.
            val networkCacheDir = File(fetchResult.d.cacheDir, "lottie_network_cache")
            if (networkCacheDir.isFile) {
                networkCacheDir.delete()
            }
            if (!networkCacheDir.exists()) {
                networkCacheDir.mkdirs()
            }

            return networkCacheDir
        }

    @Throws(IOException::class)
    fun writeTempCacheFile(url: String, stream: InputStream, extension: CacheExtension): File {
        // The name ends in ".temp" plus the extension, so it differs from the name built with
        // isTemp false.
        val fileName = cacheFileName(url, extension, true)
        val file = File(networkCacheDir, fileName)
        try {
            val output: OutputStream = androidx.datastore.preferences.protobuf.k0_2.i(FileOutputStream(file), file)
            try {
                // Copies in 1024-byte chunks until read returns -1; output is flushed and closed
                // in the inner finally, and the input stream is closed by the outer one even when
                // opening the file throws.
                val buffer = ByteArray(1024)
                while (true) {
                    val read = stream.read(buffer)
                    if (read == -1) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                output.flush()
            } finally {
                output.close()
            }
        } finally {
            stream.close()
        }
        return file
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 4 prints its target through Concat.wrapWith with "<" and '>'; every other
            // kind uses the default Object text.
            4    -> Concat.wrapWith(StringBuilder("<"), this.target as String?, '>')
            else -> super.toString()
        }
    }

    companion object {
        @JvmStatic
        fun hasSuBinary(binaryName: String): Boolean {
            // Every path from RootPaths is checked rather than stopping at the first match, so
            // each hit is logged.
            var superuser = false

            for (pathDir in RootPaths.paths()) {
                val file = Concat.joinPath(pathDir, binaryName)
                val superuserExist = File(pathDir, binaryName).exists()

                if (superuserExist) {
                    ChildViewFinder.logDetected("$file binary detected!")
                    superuser = true
                }
            }
            return superuser
        }

        @JvmStatic
        fun cacheFileName(url: String, extension: CacheExtension, isTemp: Boolean): String {
            val suffix: String
            // For example an extension ".json" gives ".temp.json".
            if (isTemp) {
                suffix = ".temp" + extension.extension
            } else {
                suffix = extension.extension
            }

            // Removes every character that is not a letter, digit or underscore; for example
            // "a/b.c-d" becomes "abcd".
            var requestedFilenameNoSymbols = url.replace("\\W+".toRegex(), "")
            // The room for the name part shrinks with the suffix: with ".temp.json" (10
            // characters) it is 232.
            val maxFileNameLength = 242 - suffix.length
            if (requestedFilenameNoSymbols.length > maxFileNameLength) {
                val messageDigest: MessageDigest

                try {
                    messageDigest = MessageDigest.getInstance("MD5")
                } catch (exception: NoSuchAlgorithmException) {
                    // Without MD5 the long name is cut to the limit instead of hashed.
                    requestedFilenameNoSymbols = requestedFilenameNoSymbols.substring(0, maxFileNameLength)
                    return Concat.concatCacheName(
                        "lottie_cache_",
                        requestedFilenameNoSymbols,
                        suffix,
                    )
                }

                // An MD5 digest is 16 bytes, each formatted as two lowercase hex digits, so any
                // over-long name becomes 32 characters.
                val hashedName = messageDigest.digest(requestedFilenameNoSymbols.toByteArray())
                val sb = StringBuilder()

                for (i in hashedName.indices) {
                    sb.append(String.format("%02x", hashedName[i]))
                }

                requestedFilenameNoSymbols = sb.toString()
            }

            return Concat.concatCacheName("lottie_cache_", requestedFilenameNoSymbols, suffix)
        }

        @JvmStatic
        fun hasAnalyticsReceiver(context: Context): Boolean {
            ErrorRetryListener.validate(context)

            try {
                val packageManager = context.packageManager
                if (packageManager == null) {
                    return false
                } else {
                    val component =
                        ComponentName(
                            context,
                            "com.google.android.gms.measurement.AppMeasurementReceiver",
                        )
                    val receiverInfo = packageManager.getReceiverInfo(component, 0)
                    // The receiver counts only when the package manager knows it in the context's
                    // package and its enabled flag is set; a null package manager or
                    // NameNotFoundException both give false.
                    return receiverInfo != null && receiverInfo.enabled
                }
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }
        }
    }
}
