/*
 * Builds one OkHttp CertificatePinner tying the API host to the hash that SslPinning supplies.
 */
package api;

import com.belvalix.utils.SslPinning;

import okhttp3.CertificatePinner;

public abstract class Pinning {
    public static final CertificatePinner certificatePinner = new CertificatePinner.Builder()
            .add("api.production.lending.example", SslPinning.INSTANCE.getPinnedHash())
            .build();
}
