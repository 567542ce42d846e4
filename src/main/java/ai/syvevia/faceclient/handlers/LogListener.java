/*
 * Receives log entries as a level, a message and a map of extra fields, all three declared
 * non-null.
 */
package ai.syvevia.faceclient.handlers;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.Map;

@Keep
public interface LogListener {

  void onLog(@NonNull String level, @NonNull String message, @NonNull Map<String, Object> mapObject);

}
