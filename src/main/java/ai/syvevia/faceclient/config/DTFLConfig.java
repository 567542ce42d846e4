/*
 * Holds three settings behind plain getters and setters with no checks: an OTP requirement flag, a
 * logo string and a SyveViaEnvironment. Each getter returns exactly the last value set, null
 * included.
 */
package ai.syvevia.faceclient.config;

import ai.syvevia.faceclient.utils.SyveViaEnvironment;

import androidx.annotation.Keep;

/**
 * A plain holder. Until set, otpRequired is false and logo and syveViaEnvironment are null.
 */
@Keep
public class DTFLConfig {

    private boolean otpRequired;
    private String logo;
    private SyveViaEnvironment syveViaEnvironment;

    public SyveViaEnvironment getSyveViaEnvironment() {
        return syveViaEnvironment;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isOtpRequired() {
        return otpRequired;
    }

    public void setSyveViaEnvironment(SyveViaEnvironment syveViaEnvironment) {
        this.syveViaEnvironment = syveViaEnvironment;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setOtpRequired(boolean otpRequired) {
        this.otpRequired = otpRequired;
    }

}
