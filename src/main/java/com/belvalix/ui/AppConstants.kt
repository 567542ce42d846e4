package com.belvalix.ui

/** Keys and texts shared by the loan-offer screen and the pages it opens. */
object AppConstants {
    object Extras {
        const val URL = "web_url"
        const val PROCESSING_FEE_AMOUNT = "processing_fee_amount"
        const val SOURCE = "source"
        const val ADVERTISING_ID = "advertising_id"
        // value of SOURCE when the page is opened from the app's own flow
        const val APP_ACTIVITY = "app_activity"
    }

    object Prefs {
        const val ACCEPTANCE_URL = "acceptance_url"
    }

    object Messages {
        const val SOMETHING_WENT_WRONG = "Something went wrong"
    }

    // Texts looked for in an error's message
    object Status {
        // a request that never reached the server (OkHttp: "Failed to connect to host/ip:port")
        const val UNABLE_TO_CONNECT_TO_SERVER = "Failed to connect"
        // the repository's text for a server error without a message of its own
        const val SOMETHING_WENT_WRONG = "Something went wrong"
    }
}
