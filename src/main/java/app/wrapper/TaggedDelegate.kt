/*
 * Checks for root through installed package names and through a named binary in known directories,
 * and handles face-match responses as a Retrofit callback. Each method casts the shared target to
 * the type it needs, a Context for the package check and a FrontLiveFaceMatch for the callback, so
 * an instance only serves the role its constructor set up.
 */
package app.wrapper

import ai.syvevia.faceclient.model.FLFMResponseModel
import android.content.Context
import android.content.pm.PackageManager
import android.text.Layout
import app.security.RootPaths
import com.scottyab.rootbeer.util.QLog
import facematch.FrontLiveFaceMatch
import java.io.File
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TaggedDelegate : Callback<FLFMResponseModel> {

    // Selects which of the merged behaviours this instance stands for.
    @JvmField
    val kind: Int

    @JvmField
    var target: Any?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int, @Suppress("UNUSED_PARAMETER") flag: Boolean) {
        this.kind = kind
        this.target = null
    }

    constructor(layout: Layout) {
        this.kind = 17
        this.target = layout
    }

    /**
     * Keeps checking after a hit so every installed name gets logged; an uninstalled name throws
     * NameNotFoundException, which leaves the flag unchanged, and an empty list gives false.
     */
    fun hasRootManagementApp(list: ArrayList<String>): Boolean {
        val packageManager = (this.target as Context).packageManager
        var rootAppExist = false

        for (packageName in list) {
            try {
                packageManager.getPackageInfo(packageName, 0)
                QLog.e("$packageName ROOT management app detected!")
                rootAppExist = true
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }

        return rootAppExist
    }

    override fun onFailure(call: Call<FLFMResponseModel>?, t: Throwable?) {

        val flf = this.target as FrontLiveFaceMatch
        // Both a null throwable and one with a null message report "Throwable null".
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
                // Only a body with status code string "200" and a non-null result reaches the
                // parser; a successful HTTP reply failing either test reports "Response is not
                // valid".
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

    companion object {
        @JvmStatic
        fun hasSuBinary(binaryName: String): Boolean {
            var superuser = false

            for (pathDir in RootPaths.paths()) {
                // The logged name is plain concatenation, while the existence check builds
                // File(pathDir, binaryName), which supplies the separator itself.
                val file = pathDir + binaryName
                val superuserExist = File(pathDir, binaryName).exists()

                if (superuserExist) {
                    QLog.v("$file binary detected!")
                    superuser = true
                }
            }
            return superuser
        }
    }
}
