package storage;

import android.content.SharedPreferences;

/**
 * The face client's settings store: the "SYVEVIA" preferences that SyveViaFL.init attaches. Until
 * a store is attached, reads give the default and writes are dropped.
 */
public final class LoadingDialog {
    private static LoadingDialog instance;
    /**
     * The attached SharedPreferences and the editor of the last write.
     */
    public Object sharedPreferences;
    public Object editor;

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences preferences = (SharedPreferences) sharedPreferences;
        return preferences == null ? defaultValue : preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        SharedPreferences preferences = (SharedPreferences) sharedPreferences;
        if (preferences != null) {
            editor = preferences.edit();
            ((SharedPreferences.Editor) editor).putString(key, value).apply();
        }
    }

    /**
     * Stored as an int under DT_FL_LOG_STATE, where DTFaceActivity.isLogEnabled reads it.
     */
    public void setLogState(int logState) {
        SharedPreferences preferences = (SharedPreferences) sharedPreferences;
        if (preferences != null) {
            editor = preferences.edit();
            ((SharedPreferences.Editor) editor).putInt("DT_FL_LOG_STATE", logState).apply();
        }
    }
}
