/*
 * Lazily created process-wide singleton that holds one shared DTSensorBiometrics reference; the
 * getter returns null until the setter has stored one.
 */
package ai.syvevia.faceclient.utils;

import androidx.annotation.Keep;

/**
 * Process-wide holder of the sensor recorder that SyveViaFL.init creates and DTFaceActivity uses.
 */
@Keep
public class GlobalData {
    private static GlobalData instance;
    private DTSensorBiometrics dtSensorBiometrics;

    /**
     * Synchronized so that two threads calling this first at the same moment cannot create two
     * instances.
     */
    public static synchronized GlobalData getInstance() {
        if (instance == null) {
            instance = new GlobalData();
        }
        return instance;
    }

    public DTSensorBiometrics getDtSensorBiometrics() {
        return dtSensorBiometrics;
    }

    public void setDtSensorBiometrics(DTSensorBiometrics dtSensorBiometrics) {
        this.dtSensorBiometrics = dtSensorBiometrics;
    }
}
