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
