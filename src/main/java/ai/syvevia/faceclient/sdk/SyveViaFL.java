/*
 * Sets up the SDK by checking its inputs, saving the client credentials, an initiated flag and the
 * chosen environment to the "SYVEVIA" preferences store, and then registering a sensor biometrics
 * helper. The preferences handle is held by the LoadingDialog singleton, so the later putString
 * calls and the environment write all go through that shared instance.
 */
package ai.syvevia.faceclient.sdk;

import ai.syvevia.faceclient.config.DTFLConfig;
import ai.syvevia.faceclient.exception.DTException;
import ai.syvevia.faceclient.utils.DTSensorBiometrics;
import ai.syvevia.faceclient.utils.SyveViaEnvironment;
import ai.syvevia.faceclient.utils.GlobalData;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Keep;

import storage.LoadingDialog;

@Keep
public class SyveViaFL {

    /**
     * Inputs are checked in this order: context, client id, client secret, config, then the
     * config's environment. The first failure throws DTException with INVALID_INPUT before
     * anything is written. TextUtils.isEmpty rejects both null and "" for the id and secret.
     */
    public static void init(Context context, DTFLConfig dtflConfig, String clientId, String clientSecret) throws DTException {

        if (context == null) {
            throw new DTException(DTException.SyveViaSdkErrorCode.INVALID_INPUT, "Context should not be null");
        }

        if (TextUtils.isEmpty(clientId)) {
            throw new DTException(DTException.SyveViaSdkErrorCode.INVALID_INPUT, "Client id should not be null");
        }

        if (TextUtils.isEmpty(clientSecret)) {
            throw new DTException(DTException.SyveViaSdkErrorCode.INVALID_INPUT, "Client secret should not be null");
        }

        if (dtflConfig == null) {
            throw new DTException(DTException.SyveViaSdkErrorCode.INVALID_INPUT, "DTFLConfig should not be null");
        }

        if (dtflConfig.getSyveViaEnvironment() == null) {
            throw new DTException(DTException.SyveViaSdkErrorCode.INVALID_INPUT, "SyveviaEnvironment should be mentioned in DTFLConfig");
        }

        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        // Mode 0 is Context.MODE_PRIVATE. This is assigned before the putString calls and before
        // the store is read back below.
        loadingDialog.sharedPreferences = context.getSharedPreferences("SYVEVIA", 0);
        // These putString calls depend on the sharedPreferences field assigned just above.
        LoadingDialog.getInstance().putString("DT_FL_INITIATED", "true");
        LoadingDialog.getInstance().putString("DT_FL_CLIENT_SECRET", clientSecret);
        LoadingDialog.getInstance().putString("DT_FL_CLIENT_ID", clientId);

        // Store the selected environment, falling back to production
        LoadingDialog envStore = LoadingDialog.getInstance();
        // The environment's string value is passed back through valueOf, and the value written
        // under ENV is the string value of the environment it resolves to.
        String stringValue = dtflConfig.getSyveViaEnvironment().getStringValue();
        SharedPreferences preferences = (SharedPreferences) envStore.sharedPreferences;
        if (preferences != null) {
            // A fresh editor is kept on the store's editor field, and apply writes the ENV value
            // asynchronously.
            envStore.editor = preferences.edit();
            SyveViaEnvironment environment = SyveViaEnvironment.valueOf(stringValue);
            if (environment != null) {
                ((SharedPreferences.Editor) envStore.editor).putString("ENV", environment.getStringValue());
            } else {
                ((SharedPreferences.Editor) envStore.editor).putString("ENV", SyveViaEnvironment.PRODUCTION.getStringValue());
            }
            ((SharedPreferences.Editor) envStore.editor).apply();
        }

        // The helper is registered on the GlobalData singleton as the last step, after the
        // credentials and environment are stored.
        GlobalData.getInstance().setDtSensorBiometrics(new DTSensorBiometrics(context, false));

    }

}
