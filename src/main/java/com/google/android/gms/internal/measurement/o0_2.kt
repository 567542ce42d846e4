package com.google.android.gms.internal.measurement

/**
 * The technical-issue page's view binding under the name that screen uses: [e] is the root
 * layout and [i] the try-again button. The screen builds it with kind 7.
 */
class o0_2(val kind: Int, val e: Any, val i: Any)
