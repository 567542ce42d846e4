package app.security

/**
 * Folders searched for a su binary: the usual su locations, then every folder on PATH, each
 * ending in "/".
 */
object RootPaths {
    private val suPaths = arrayOf(
        "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/", "/system/bin/",
        "/system/bin/.ext/", "/system/bin/failsafe/", "/system/sd/xbin/", "/system/usr/we-need-root/",
        "/system/xbin/", "/cache/", "/data/", "/dev/"
    )

    /** Packages of root management apps. */
    val commonPaths = listOf(
        "com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu",
        "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su", "com.topjohnwu.magisk",
        "com.kingroot.kinguser", "com.kingo.root", "com.smedialink.oneclickroot", "com.zhiqupk.root.global",
        "com.alephzain.framaroot"
    )

    /** Packages of apps that patch or tamper with other apps. */
    val extraPaths = listOf(
        "com.koushikdutta.rommanager", "com.koushikdutta.rommanager.license", "com.dimonvideo.luckypatcher",
        "com.chelpus.lackypatch", "com.ramdroid.appquarantine", "com.ramdroid.appquarantinepro",
        "com.android.vending.billing.InAppBillingService.COIN", "com.android.vending.billing.InAppBillingService.LUCK",
        "com.chelpus.luckypatcher", "com.blackmartalpha", "org.blackmart.market", "com.allinone.free",
        "com.repodroid.app", "org.creeplays.hack", "com.baseappfull.fwd", "com.zmapp", "com.dv.marketmod.installer",
        "org.mobilism.android", "com.android.wp.net.log", "com.android.camera.update", "cc.madkite.freedom",
        "com.solohsu.android.edxp.manager", "org.meowcat.edxposed.manager", "com.xmodgame", "com.cih.game_cih",
        "com.charles.lpoqasert", "catch_.me_.if_.you_.can_"
    )

    /** System folders that must not be mounted writable. */
    val mountPaths = listOf("/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc")

    /** The folders a su binary is looked for in, as the native check takes them. */
    fun pathPrefixes(): Array<String> = paths()

    fun paths(): Array<String> {
        val paths = suPaths.toMutableList()
        val sysPaths = System.getenv("PATH")
        if (!sysPaths.isNullOrEmpty()) {
            for (path in sysPaths.split(":")) {
                val folder = if (path.endsWith("/")) path else "$path/"
                if (folder !in paths) paths.add(folder)
            }
        }
        return paths.toTypedArray()
    }
}
