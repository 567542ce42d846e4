/*
 * Lets a suspending caller run IpManager.fetchAndCachePublicIp for the stored application object.
 */
package app.di

import com.belvalix.BelvaLixApp
import com.belvalix.utils.IpManager

class PublicIpFetcher(

    private val app: BelvaLixApp

) {

    suspend fun fetch() {

        IpManager.fetchAndCachePublicIp(app)

    }

}
