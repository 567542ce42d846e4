// Stand-in for the phone's key-frame interpolator (android.graphics.Interpolator, native on a phone)
// where Robolectric runs without its native graphics (legacy mode; the native mode has its own).
// Views fade their scroll bars with it: without an answer the fade never ends and each frame asks
// for the next one, so the main looper never goes idle. Values run linearly from key frame to key
// frame; before the first frame they stay at it (FREEZE_START), after the last at it (FREEZE_END).
package stubs.device;

import android.graphics.Interpolator;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativeInterpolator;

@Implements(value = Interpolator.class, shadowPicker = InterpolatorShadow.Picker.class)
public class InterpolatorShadow {
    /** Picks this shadow in legacy graphics and Robolectric's own in native graphics. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(InterpolatorShadow.class, ShadowNativeInterpolator.class);
        }
    }

    /** One interpolator's key frames: times and, per frame, its values. */
    static final class Frames {
        int[] times;
        float[][] values;
    }

    static final Map<Long, Frames> interpolators = new HashMap<>();
    static long lastHandle;

    @Implementation
    protected static synchronized long nativeConstructor(int valueCount, int frameCount) {
        interpolators.put(++lastHandle, new Frames());
        nativeReset(lastHandle, valueCount, frameCount);
        return lastHandle;
    }

    @Implementation
    protected static synchronized void nativeDestructor(long handle) {
        interpolators.remove(handle);
    }

    @Implementation
    protected static synchronized void nativeReset(long handle, int valueCount, int frameCount) {
        Frames frames = interpolators.get(handle);
        frames.times = new int[frameCount];
        frames.values = new float[frameCount][valueCount];
    }

    @Implementation
    protected static synchronized void nativeSetKeyFrame(long handle, int index, int msec, float[] values, float[] blend) {
        Frames frames = interpolators.get(handle);
        frames.times[index] = msec;
        if (values != null) {
            System.arraycopy(values, 0, frames.values[index], 0, frames.values[index].length);
        }
    }

    /** 0 = NORMAL, 1 = FREEZE_START, 2 = FREEZE_END (Interpolator.Result's order). */
    @Implementation
    protected static synchronized int nativeTimeToValues(long handle, int msec, float[] values) {
        Frames frames = interpolators.get(handle);
        int last = frames.times.length - 1;
        if (msec < frames.times[0]) {
            copy(frames.values[0], values);
            return 1;
        }
        if (msec >= frames.times[last]) {
            copy(frames.values[last], values);
            return 2;
        }
        int i = 0;
        while (frames.times[i + 1] <= msec) {
            i++;
        }
        float t = (msec - frames.times[i]) / (float) (frames.times[i + 1] - frames.times[i]);
        if (values != null) {
            for (int v = 0; v < values.length && v < frames.values[i].length; v++) {
                values[v] = frames.values[i][v] + t * (frames.values[i + 1][v] - frames.values[i][v]);
            }
        }
        return 0;
    }

    static void copy(float[] from, float[] to) {
        if (to != null) {
            System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
        }
    }
}
